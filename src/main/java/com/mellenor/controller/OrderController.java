/*
 * Each public method follows one path: the request bean is wrapped in an MD5Req, and that
 * wrapper's jsonParams, isEncrypted, timeStamp, randomNum and sign fields are passed as separate
 * arguments to the matching OrderService method, whose result is returned unchanged. The
 * OrderService proxy is fetched from the inherited mNeWrapper in onInit. So mNeWrapper must be set
 * and onInit must have run before any request method is called. The class is an application-wide
 * singleton, so every caller shares one service proxy.
 */
package com.mellenor.controller;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.rpc.CouponReq;
import com.mellenor.bean.DeliverTime;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.OrderCommentsReq;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.rpc.QueryActUrlReq;
import com.mellenor.bean.rpc.QueryActUrlRes;
import com.mellenor.bean.rpc.QueryOrderNoReq;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.bean.rpc.ShoppingTimeReq;
import com.mellenor.bean.rpc.OrderConfirmReq;
import com.mellenor.bean.Coupon;
import com.mellenor.model.rpc.OrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

@EBean(scope = EBean.Scope.Singleton)
public class OrderController extends SuperController {

	/**
	 * Network proxy for the order endpoints. It stays null until onInit runs, so a request method
	 * called earlier throws NullPointerException.
	 */
	private OrderService orderService;

	/**
	 * Runs once after injection. It needs mNeWrapper to be assigned already, which
	 * OrderController_.init_ does just before calling it.
	 */
	@AfterInject
	@Override
	public void onInit() {
		orderService = mNeWrapper.getNetService(OrderService.class);
	}

	/**
	 * Places an order. The service returns a value directly, so the call blocks until the server
	 * answers and lets the unchecked RetrofitError propagate on failure. Callers should run it off
	 * the main thread and be ready to catch that error.
	 */
	public Result<SendOrderRes> v2_1sendOrder(SendOrderReq orderReq)
			throws RetrofitError {
		// The raw request bean never reaches the service; only these five MD5Req fields do, passed
		// positionally in this order.
		MD5Req<SendOrderReq> md5Req = new MD5Req<SendOrderReq>(orderReq);
		Result<SendOrderRes> result = orderService.v2_1sendOrder(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/**
	 * Same wrap-and-forward path and RetrofitError behaviour as v2_1sendOrder, but the reply is
	 * typed as a CodeResult rather than a Result.
	 */
	public CodeResult<QueryOrderNoRes> queryOrderStatus(
			QueryOrderNoReq queryOrderNoReq) throws RetrofitError {
		MD5Req<QueryOrderNoReq> md5Req = new MD5Req<QueryOrderNoReq>(
				queryOrderNoReq);
		CodeResult<QueryOrderNoRes> result = orderService.queryOrderStatus(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/**
	 * The reply is list-shaped, a CodeListResult of Coupon, rather than a single object.
	 */
	public CodeListResult<Coupon> queryCoupons(CouponReq couponReq)
			throws RetrofitError {
		MD5Req<CouponReq> md5Req = new MD5Req<CouponReq>(couponReq);
		CodeListResult<Coupon> result = orderService.queryCoupons(
				md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign);
		return result;
	}

	/**
	 * Forwards to OrderService.queryTime; the public name differs from the service method, so look
	 * for queryTime when tracing this endpoint.
	 */
	public CodeListResult<DeliverTime> getShoppingTimeList(
			ShoppingTimeReq shoppingTimeReq) throws RetrofitError {
		MD5Req<ShoppingTimeReq> md5Req = new MD5Req<ShoppingTimeReq>(shoppingTimeReq);
		CodeListResult<DeliverTime> result = orderService.queryTime(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}

	/*查询订单详情信息*/
	public Result<OrderDetail> v2_2queryOrderDetail(OrderDefaultReq orderDetailReq) throws RetrofitError{
		MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDetailReq);
		Result<OrderDetail> result = orderService.v2_2queryOrderDetail(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	
	/*订单提醒*/
	public CodeResult reminderOrder(OrderDefaultReq orderDefaultReq) throws RetrofitError{
		// Forwards to OrderService.reminder and returns a CodeResult with no payload type.
		MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDefaultReq);
		CodeResult result = orderService.reminder(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}

	
	/*订单确认收货*/
	public CodeResult orderConfirm(OrderConfirmReq orderConfirmReq) throws RetrofitError{
		MD5Req<OrderConfirmReq> md5Req = new MD5Req<OrderConfirmReq>(orderConfirmReq);
		CodeResult result = orderService.orderConfirm(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}

	/*订单评价*/
	public CodeResult orderComments(OrderCommentsReq orderCommentsReq) throws RetrofitError{
		MD5Req<OrderCommentsReq> md5Req = new MD5Req<OrderCommentsReq>(orderCommentsReq);
		CodeResult result = orderService.orderComments(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}

	/*订单取消*/
	public Result v2_1cancelOrder(OrderDefaultReq orderDefaultReq) throws RetrofitError{
		// Shares the OrderDefaultReq request type with reminderOrder and v2_2queryOrderDetail;
		// only the service method called differs.
		MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDefaultReq);
		Result result = orderService.v2_1cancelOrder(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/*查询活动的跳转地址*/
	public CodeResult<QueryActUrlRes> queryActByOrder(QueryActUrlReq queryActUrlReq) throws RetrofitError{
		MD5Req<QueryActUrlReq> md5Req = new MD5Req<QueryActUrlReq>(queryActUrlReq);
		CodeResult<QueryActUrlRes> result = orderService.queryActByOrder(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	
	
	/*模拟的订单详情请求*/
	@SuppressWarnings("unused")
	private Result<OrderDetail> mockQueryOrderDetail(){
		Result<OrderDetail> result = new Result<OrderDetail>();
		result.code = 1;
		result.msg = "成功";
		OrderDetail detail = new OrderDetail();
		detail.setoId("SHDP013DC1505190013");
		detail.setsId("SHDP013");
		detail.setsName("6号测试店(上海)152");
		detail.setRefuse("你们好啊啊~~");
		detail.setAssess(2);
		detail.setOrderTime("2015-05-19 14:02:42");
		detail.setAcceptTime("2015-05-19 14:03:02");
		detail.setSendTime("2015-05-19 17:05:19");
		detail.setDeliverTime("2015-05-19 17:05:19");
		detail.setAutoTime("2015-05-19 17:05:19");
		detail.setEndTime("2015-05-19 18:11:19");
		detail.setPredictSend("30");
		detail.setAvgDeliver("25");
		detail.setPayType(1);
		detail.setDeliverFee("0.00");
		detail.setMealsBoxSum("1.0");
		detail.setpCoupon("0");
		detail.setsCoupon("2.2");
		detail.setCancelTime("2015-05-19 15:35:33");
		detail.setRejectCancelTime("2015-05-19 16:22:03");
		detail.setState(4+new Random().nextInt(10));
		detail.setCancelType(new Random().nextInt(3)+"");
		OrderGoodsItem item1 = new OrderGoodsItem();
		item1.setgName("BEE扑克");
		item1.setgId("GL000040");
		item1.setQty(1);
		item1.setPrice(15.88F);
		item1.setSubGList(null);
		item1.setOptList(null);
		OrderGoodsItem item2 = new OrderGoodsItem();
		item2.setgName("一根烟");
		item2.setgId("GL000043");
		item2.setQty(1);
		item2.setPrice(4.0F);
		item2.setSubGList(null);
		item2.setOptList(null);
		OrderGoodsItem item3 = new OrderGoodsItem();
		item3.setgName("好家风环保纸杯");
		item3.setgId("GL000044");
		item3.setQty(1);
		item3.setPrice(8.0F);
		item3.setSubGList(null);
		item3.setOptList(null);
		List<OrderGoodsItem> list = new ArrayList<OrderGoodsItem>();
		list.add(item1);
		list.add(item2);
		list.add(item3);
		detail.setGoodsList(list);
		detail.setTotalPrice("27.88");
		detail.setContact("张三");
		detail.setSex(2);
		detail.setuPhone("13800000000");
		detail.setDeliverAddr("示例市示例区示例路1号1室");
		detail.setSelectedTime("尽快送达");
		detail.setsPhone("13900000000");
		result.data = detail;
		return result;
	}

	
}
