/*
 * Exercises OrderModel methods. setUp obtains the model from OrderModel_.getInstance_ with the
 * test context, and then each test fills a request bean with fixed values, calls one model method,
 * asserts on the returned message or payload, and logs the outcome. Send-order results come back
 * as Result with getData, while the status and coupon queries return CodeResult and CodeListResult
 * carrying a code.
 */
package com.mellenor.test;

import android.test.AndroidTestCase;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.CouponReq;
import com.mellenor.bean.rpc.QueryOrderNoReq;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.model.OrderModel;
import com.mellenor.model.OrderModel_;
import com.mellenor.utils.LogUtil;

/**
 * Unit test for OrderModel
 */
public class OrderControllerTest extends AndroidTestCase {
	private static final String TAG = OrderControllerTest.class.getSimpleName();
	private OrderModel mOrderController;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// setUp runs before every test method, so each test gets its model from a separate
		// getInstance_ call.
		mOrderController = OrderModel_.getInstance_(getContext());
	}

	public void testSendOrder() {
		// 参数
		SendOrderReq orderReq = new SendOrderReq();
		orderReq.setuId("112");
		orderReq.setPwd("PASSWORD");
		orderReq.setsId("SHDP001");
		orderReq.setPhone("13800000001");
		orderReq.setOrderDate("2014-12-23");
		orderReq.setTmId("021");
		orderReq.setContactor("张先生");
		orderReq.setAddrName("外卖大厦3楼321室");
		orderReq.setModeId("002");
		orderReq.setToken("token");
		orderReq.setRemarks("重辣");
		orderReq.setStamp("2014-12-23 12:02:56");
		Result<SendOrderRes> result = mOrderController.v2_3sendOrder(orderReq);
		String msg = result.getMsg();
		SendOrderRes orderRes = result.getData();
		// The payload is checked for null before the log line below dereferences it.
		assertEquals(true, orderRes != null);

		LogUtil.i(TAG, "msg:" + msg);
		// get(0) needs at least one goods entry; with an empty list the test ends in an exception
		// rather than an assertion failure.
		LogUtil.i(TAG, "orderRes:" + orderRes.getGoodsList().get(0).toString());
	}

	public void testQueryOrderStatus() {
		// 参数
		QueryOrderNoReq orderNoReq = new QueryOrderNoReq();
		orderNoReq.setOrderNo("order001");
		CodeResult<QueryOrderNoRes> result = mOrderController
				.queryOrderStatus(orderNoReq);
		String msg = result.getMsg();
		int code = result.getCode();
		// The message is compared as exact text; the code is only logged.
		assertEquals("成功", msg);

		LogUtil.i(TAG, "msg:" + msg);
		LogUtil.i(TAG, "code:" + code);
	}

	public void testQueryCoupons() {
		// 参数
		CouponReq couponReq = new CouponReq();
		couponReq.setuId("112");
		couponReq.setPwd("PASSWORD");
		couponReq.setFilter(1);
		couponReq.setLat("34.123456");
		couponReq.setLng("120.123456");
		CodeListResult<Coupon> result = mOrderController.queryCoupons(couponReq);
		String msg = result.getMsg();
		int code = result.getCode();
		// The first coupon is read before the message assertion, so an empty list ends the test
		// before the message is checked.
		Coupon coupon = result.getList().get(0);
		assertEquals("成功", msg);
		assertEquals(true, coupon != null);

		LogUtil.i(TAG, "msg:" + msg);
		LogUtil.i(TAG, "code:" + code);
		LogUtil.i(TAG, "coupon:" + coupon);

	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
