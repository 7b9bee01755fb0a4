/*
 * Follows one online-paid order from a logged-in user: the cart is filled, an address is added,
 * online payment is picked and the order is submitted, which opens the pay screen for a new order
 * in state 14. The test then checks the pay screen's text, a pay attempt that fails with a toast
 * and leaves the order unchanged, and finally the path from an order the server has moved to state
 * 15 through the status screen to the order's detail.
 */
package com.mellenor.ui.activity;

import android.content.Intent;

import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.rpc.PayResultReq;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.UserModel_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order online: the payment stand-in answers unpaid, so the order waits for payment. */
public class PayOnlineActivityTest extends OrderTestSupport {

	@Test
	public void onlineOrderStaysUnpaidWithItsCountdownUntilItLapses() throws Exception {
		login("13800000201");
		ActivityController<ConfirmOrderActivity_> confirm = confirm("SZ01", "SZ01-3");
		addAndChooseAddress(confirm, "赵六");
		// Without this click the order would go out with the confirm screen's other payment
		// choice.
		click(confirm.get(), R.id.pay_online);
		click(confirm.get(), R.id.fm_confirmorder_submit);
		waitUntil(() -> shadowOf(confirm.get()).peekNextStartedActivity() != null);
		ActivityController<PayOnlineActivity> pay = next(confirm, PayOnlineActivity.class);
		String oId = orderId(pay.get());
		assertEquals(14, detail(oId).getState());
		// The screen fills in after its own loading, so the test polls; matching only the "请在29分"
		// prefix keeps the check free of the countdown's seconds.
		poll(() -> screen(pay.get()).contains("潮汕牛肉粿条(华强北店)") && screen(pay.get()).contains("￥26.00")
				&& screen(pay.get()).toString().contains("请在29分"));
		assertTrue(shows(pay.get(), oId));

		click(pay.get(), R.id.weixinpay);
		click(pay.get(), R.id.pay_confirm);
		// Runs the posted failure handling so its toast exists before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals("支付失败，请尝试重新支付！", ShadowToast.getTextOfLatestToast());
		// A failed payment keeps the user on the pay screen, so no screen has been started.
		assertEquals(null, shadowOf(pay.get()).peekNextStartedActivity());
		PayResultReq req = new PayResultReq();
		req.setoId(oId);
		req.setuId(UserModel_.getInstance_(app).getUserInfo().getuId());
		req.setPwd(UserModel_.getInstance_(app).getUserInfo().getPwd());
		assertEquals(0, OrderModel_.getInstance_(app).v2_3queryPayResult(req).getCode());
		assertEquals(14, detail(oId).getState());

		// the pay time runs out while the user is away; back on the screen, the order has none left: its
		// status screen finds it no longer payable and opens the order's detail
		server.setOrderState(oId, 15);
		// Pausing and resuming the screen is how the test makes it look at the order again after
		// the state change.
		pay.pause();
		pay.resume();
		poll(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
		ActivityController<OrderStatusActivity_> status = next(pay, OrderStatusActivity_.class);
		poll(() -> shadowOf(status.get()).peekNextStartedActivity() != null);
		Intent detail = shadowOf(status.get()).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the order number itself as the Info's data.
		assertEquals(oId, ((Info<?>) detail.getSerializableExtra(Constant.INFO_NAME)).getData());
	}
}
