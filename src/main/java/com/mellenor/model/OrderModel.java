/*
 * Client-side gateway for order operations. Each network method wraps its request object in an
 * MD5Req, then hands that wrapper's jsonParams, isEncrypted, timeStamp, randomNum and sign fields,
 * in that order, to the matching OrderService call, and returns the server's result unchanged. The
 * orderService field is the only shared state. It is filled once in onInit, which OrderModel_ runs
 * after assigning mNeWrapper, so no request method works before that initialization. The mock
 * methods build fixed results in memory and never touch the network.
 */
package com.mellenor.model;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comment;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.DeliverTime;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderStateLog;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.CouponReq;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.OrderCommentsReq;
import com.mellenor.bean.rpc.OrderConfirmReq;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.rpc.PayResultReq;
import com.mellenor.bean.rpc.QueryActUrlReq;
import com.mellenor.bean.rpc.QueryActUrlRes;
import com.mellenor.bean.rpc.QueryOrderNoReq;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.bean.rpc.ShoppingTimeReq;
import com.mellenor.model.rpc.OrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

/**
 * Singleton scope means OrderModel_ hands out one shared instance bound to the application
 * context, so orderService is created once and reused by all callers.
 */
@EBean(scope = EBean.Scope.Singleton)
public class OrderModel extends SuperModel {

    /**
     * Retrofit proxy for the order endpoints; it is null until onInit runs, and after that every
     * request method delegates to it.
     */
    private OrderService orderService;

    /**
     * Depends on mNeWrapper already being assigned by OrderModel_.init_; otherwise getNetService
     * would be called on null.
     */
    @Override
    @AfterInject
    public void onInit() {
        orderService = mNeWrapper.getNetService(OrderService.class);
    }


    /**
     * Submits an order using the signed parameters prepared by the MD5Req constructor; a
     * RetrofitError from the network or conversion layer propagates to the caller rather than
     * being caught here.
     */
    public Result<SendOrderRes> v2_3sendOrder(SendOrderReq orderReq) throws RetrofitError {
        MD5Req<SendOrderReq> md5Req = new MD5Req<SendOrderReq>(orderReq);
        Result<SendOrderRes> result = orderService.v2_3sendOrder(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    /**
     * Returns a fixed success result with code 1, order number order001 and an empty goods list,
     * without any network call.
     */
    public Result<SendOrderRes> mockv2_3snedOrder(){
        Result<SendOrderRes> result = new Result<SendOrderRes>();
        result.code = 1;
        result.msg="成功";
        SendOrderRes res = new SendOrderRes();
        res.setCreateTime(1441769253L);
        res.setOrderNo("order001");
        res.setGoodsList(new ArrayList<>());
        result.data = res;
        return result;
    }

    /**
     * Uses the same signing flow as the other requests; the typed CodeResult carries the
     * QueryOrderNoRes payload.
     */
    public CodeResult<QueryOrderNoRes> queryOrderStatus(QueryOrderNoReq orderNoReq) throws RetrofitError {
        MD5Req<QueryOrderNoReq> md5Req = new MD5Req<QueryOrderNoReq>(orderNoReq);
        CodeResult<QueryOrderNoRes> result = orderService.queryOrderStatus(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }


    /**
     * A fresh MD5Req is built per call, so its signing fields are never reused across requests.
     */
    public CodeListResult<Coupon> queryCoupons(CouponReq couponReq) throws RetrofitError{
        MD5Req<CouponReq> md5Req = new MD5Req<CouponReq>(couponReq);
        CodeListResult<Coupon> result = orderService.queryCoupons(md5Req.jsonParams,
                md5Req.isEncrypted,md5Req.timeStamp,
                md5Req.randomNum,md5Req.sign);

        return result;
    }

    public CodeListResult<DeliverTime> getShoppingTimeList(ShoppingTimeReq shoppingTimeReq) throws RetrofitError {

        MD5Req<ShoppingTimeReq> md5Req = new MD5Req<ShoppingTimeReq>(shoppingTimeReq);
        // Delivery time slots come from the queryTime endpoint; only the method name differs from
        // the service call.
        CodeListResult<DeliverTime> result = orderService.queryTime(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    /**
     * The wrapper type here is Result rather than CodeResult, matching what
     * OrderService.v2_3queryOrderDetail returns.
     */
    public Result<OrderDetail> v2_3queryOrderDetail(OrderDefaultReq orderDetailReq) throws RetrofitError{
        MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDetailReq);
        Result<OrderDetail> result = orderService.v2_3queryOrderDetail(md5Req.jsonParams,
                md5Req.isEncrypted,md5Req.timeStamp,
                md5Req.randomNum,md5Req.sign);
        return result;
    }

    public CodeResult reminderOrder(OrderDefaultReq orderDefaultReq) throws RetrofitError {
        MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDefaultReq);
        // Calls the reminder endpoint and returns a raw CodeResult with no payload type.
        CodeResult result = orderService.reminder(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    public CodeResult orderConfirm(OrderConfirmReq OrderConfirmReq) throws RetrofitError {
        // The parameter shares its name with the OrderConfirmReq type; on this line the type
        // argument still resolves to the class, and the constructor argument resolves to the
        // parameter.
        MD5Req<OrderConfirmReq> md5Req = new MD5Req<OrderConfirmReq>(OrderConfirmReq);
        CodeResult result = orderService.orderConfirm(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    public CodeResult orderComments(OrderCommentsReq orderCommentsReq) throws RetrofitError {
        MD5Req<OrderCommentsReq> md5Req = new MD5Req<OrderCommentsReq>(orderCommentsReq);
        // Posts the order comment through the same five-field signed call.
        CodeResult result = orderService.orderComments(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    public Result v2_1cancelOrder(OrderDefaultReq orderDefaultReq) throws RetrofitError {
        MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDefaultReq);
        // Cancellation returns a raw Result, unlike the neighbouring calls, which return
        // CodeResult.
        Result result = orderService.v2_1cancelOrder(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    public CodeResult<QueryActUrlRes> queryActByOrder(QueryActUrlReq queryActUrlReq) throws RetrofitError {
        MD5Req<QueryActUrlReq> md5Req = new MD5Req<QueryActUrlReq>(queryActUrlReq);
        // Returns a typed CodeResult whose payload is QueryActUrlRes for the given order.
        CodeResult<QueryActUrlRes> result = orderService.queryActByOrder(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    public CodeResult onlinePayRetryPushOrder(OrderDefaultReq orderDefaultReq) throws RetrofitError {
        MD5Req<OrderDefaultReq> md5Req = new MD5Req<OrderDefaultReq>(orderDefaultReq);
        // Reuses OrderDefaultReq, the same request type as reminder and cancel, for the retry push
        // call.
        CodeResult result = orderService.onlinePayRetryPushOrder(md5Req.jsonParams, md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);

        return result;
    }

    /**
     * Has no throws clause, but RetrofitError is unchecked in Retrofit, so network failures still
     * propagate to the caller.
     */
    public CodeResult v2_3queryPayResult(PayResultReq payResultReq){
        MD5Req<PayResultReq> md5Req = new MD5Req<PayResultReq>(payResultReq);
        CodeResult result = orderService.queryPayResult(md5Req.jsonParams,md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    public CodeResult refund(PayResultReq payResultReq){
        MD5Req<PayResultReq> md5Req = new MD5Req<PayResultReq>(payResultReq);
        // Refund reuses PayResultReq, so one request shape serves both the pay-result query and
        // refund.
        CodeResult result = orderService.refund(md5Req.jsonParams,md5Req.isEncrypted,
                md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
        return result;
    }

    /**
     * Blocks the calling thread for 10000 ms before returning code 1; if interrupted, it prints
     * the stack trace and still returns the result early.
     */
    private CodeResult mockPayResult() {
        CodeResult result = new CodeResult();
        result.setCode(1);
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

    private CodeResult mockOninePayResult() {
        CodeResult result = new CodeResult();
        // nextInt(16) yields 0 to 15, so the code lands in 1 to 16; for example, a draw of 0 gives
        // code 1 and a draw of 15 gives 16.
        result.setCode(new Random().nextInt(16)+1);
        return result;
    }


    /**
     * Builds a fully populated OrderDetail in memory under success code 1: four state log entries,
     * three goods items and a comment.
     */
    private Result<OrderDetail> mockQueryOrderDetail() {
        Result<OrderDetail> result = new Result<OrderDetail>();
        result.code = 1;
        result.msg = "成功";
        OrderDetail detail = new OrderDetail();
        detail.setoId("SHDP013DC1505190013");
        detail.setsId("SHDP013");
        detail.setsName("6号测试店(上海)152");
        detail.setPayType(1);
        detail.setDeliverFee("0.00");
        detail.setMealsBoxSum("1.0");
        detail.setpCoupon("0");
        detail.setsCoupon("2.2");
        detail.setState(13);
        detail.setCancelType(2);


        OrderStateLog o1 = new OrderStateLog();
        o1.setLogDetails("等待商家接单");
        o1.setLogName("订单已提交，等待支付");
        o1.setLogTime(1020352);

        OrderStateLog o2 = new OrderStateLog();
        o2.setLogDetails("商家23秒接单");
        o2.setLogName("商家接受订单");
        o2.setLogTime(1020352);

        OrderStateLog o3 = new OrderStateLog();
        o3.setLogDetails("商家接受");
        o3.setLogName("申请取消中");
        o3.setLogTime(1020352);

        OrderStateLog o4 = new OrderStateLog();
        o4.setLogDetails("商家不方便取消订单，请谅解");
        o4.setLogName("未取消");
        o4.setLogTime(1020352);
        // The logs are added in the order o1 to o4, which fixes their order in the detail's list.
        ArrayList<OrderStateLog> stateLogs = new ArrayList<OrderStateLog>();
        stateLogs.add(o1);
        stateLogs.add(o2);
        stateLogs.add(o3);
        stateLogs.add(o4);
        detail.setOrderStateLog(stateLogs);


        OrderGoodsItem item1 = new OrderGoodsItem();
        item1.setgName("BEE批克");
        item1.setgId("GL000040");
        item1.setQty(1);
        item1.setPrice(15.88f);
        // Sub goods and option lists are left null rather than empty, so anything reading these
        // items must handle null.
        item1.setSubGList(null);
        item1.setOptList(null);

        OrderGoodsItem item2 = new OrderGoodsItem();
        item2.setgName("一根烟");
        item2.setgId("GL000043");
        item2.setQty(1);
        item2.setPrice(4f);
        item2.setSubGList(null);
        item2.setOptList(null);

        OrderGoodsItem item3 = new OrderGoodsItem();
        item3.setgName("好家风环保纸杯");
        item3.setgId("GL000044");
        item3.setQty(1);
        item3.setPrice(8);
        item3.setSubGList(null);
        item3.setOptList(null);

        List<OrderGoodsItem> list = new ArrayList<OrderGoodsItem>();
        list.add(item1);
        list.add(item2);
        list.add(item3);

        detail.setGoodsList(list);
        // The total is set as a literal rather than computed; it matches the items, each with
        // quantity 1: 15.88 + 4 + 8 = 27.88.
        detail.setTotalPrice("27.88");
        detail.setContact("张示例");
        detail.setSex(2);
        detail.setuPhone("13800000000");
        detail.setDeliverAddr("上海市示例区示例路1号101室");
        detail.setSelectedTime("尽快送达");
        detail.setsPhone("13900000000");

        // The attached comment carries the user's text and score, plus a reply with its own time.
        Comment comment = new Comment();
        comment.setComment("我们都是小青蛙");
        comment.setcTime(1442211405);
        comment.setScore(4);
        comment.setReCommnet("我们都是瞎蛤蟆");
        comment.setReTime(1442211775);
        detail.setComment(comment);
        detail.setAcceptTime(1442211405);
        result.data = detail;

        return result;
    }
}
