package com.mellenor.ui.activity;

import android.view.View;

import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.rpc.MyOrderReq;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.server.TestPayment;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Following a sent order: the status screen polls the server and shows what the shop does. */
public class OrderStatusActivityTest extends OrderTestSupport {

	@Test
	public void cashOrderShowsTheShopsAnswersWithRetry() throws Exception {
		login("13800000301");
		OrderStatusActivity_ status = cashOrder();
		String first = orderId(status);

		// not reached: "重新下单" sends the order again
		server.setOrderState(first, 3);
		poll(() -> visible(status, R.id.include_notconnected_tryagain));
		assertTrue(visible(status, R.id.include_notconnected_back));
		assertFalse(visible(status, R.id.include_notconnected_refund));
		click(status, R.id.include_notconnected_tryagain);
		poll(() -> !latestOrder().equals(first) && shows(status, "接通中"));
		String second = latestOrder();

		// no answer from the shop, again "重新下单"
		server.setOrderState(second, 4);
		poll(() -> visible(status, R.id.include_notaccept_tryagain));
		click(status, R.id.include_notaccept_tryagain);
		poll(() -> !latestOrder().equals(second) && shows(status, "接通中"));
		String third = latestOrder();

		// goods sent back: the list of the order's goods
		server.setOrderState(third, 6);
		poll(() -> visible(status, R.id.include_returnorder_lv));
		assertTrue(texts(status.findViewById(R.id.include_returnorder_lv)).contains("蚝烙"));

		// refused, in the shop's words
		OrderStatusActivity_ refused = cashOrder();
		server.setOrderState(orderId(refused), 5);
		poll(() -> shows(refused, "商家暂时无法接单，请选择其他商家"));
		click(refused, R.id.include_rejected_adjustorder);
		assertBackToShop(refused);

		// not reached, "返回": back to the shop page
		OrderStatusActivity_ unreached = cashOrder();
		server.setOrderState(orderId(unreached), 3);
		poll(() -> visible(unreached, R.id.include_notconnected_back));
		click(unreached, R.id.include_notconnected_back);
		assertBackToShop(unreached);

		// cancelled: a toast, polling stops
		OrderStatusActivity_ cancelled = cashOrder();
		server.setOrderState(orderId(cancelled), 8);
		poll(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));

		// sent on its way: the success view
		OrderStatusActivity_ sent = cashOrder();
		server.setOrderState(orderId(sent), 9);
		poll(() -> visible(sent, R.id.include_success_seeorder));
	}

	@Test
	public void cashRetryRefusedWithoutAnOrderAsksToLogInAgain() throws Exception {
		String phone = "13800000303";
		String pwd = login(phone).getPwd();
		OrderStatusActivity_ status = cashOrder();
		server.setOrderState(orderId(status), 3);
		poll(() -> visible(status, R.id.include_notconnected_tryagain));
		// the account signs in on another phone; the server's refusal carries no new order
		login(phone);
		UserModel_.getInstance_(app).setUserPwd(pwd);
		click(status, R.id.include_notconnected_tryagain);
		ShopInfoActivityTest.dialog("您的手机号已在别处登录,请重新登录");
	}

	@Test
	public void paidOnlineOrderIsPushedAgainOrRefunded() throws Exception {
		login("13800000302");
		ActivityController<ConfirmOrderActivity_> confirm = confirm("SZ01", "SZ01-3");
		// the address lies in the shop's free ring, nearer than the phone: the order keeps the screen's ￥3 delivery
		setLocation("22.5448", "114.0759", "深圳市", "深圳市福田区深南大道");
		addAndChooseAddress(confirm, "钱七");
		click(confirm.get(), R.id.fm_confirmorder_submit);
		waitUntil(() -> shadowOf(confirm.get()).peekNextStartedActivity() != null);
		ActivityController<PayOnlineActivity> pay = next(confirm, PayOnlineActivity.class);
		String oId = orderId(pay.get());
		// paid in the payment app (the payment service tells the server); back on the pay screen
		TestPayment.pay(server, oId);
		pay.pause();
		pay.resume();
		poll(() -> shadowOf(pay.get()).peekNextStartedActivity() != null);
		ActivityController<OrderStatusActivity_> controller = next(pay, OrderStatusActivity_.class);
		OrderStatusActivity_ status = controller.get();

		// the shop is not reached: refund or "重新下单", which pushes the paid order to the shop again
		server.setOrderState(oId, 3);
		poll(() -> visible(status, R.id.include_notconnected_refund));
		assertFalse(visible(status, R.id.include_notconnected_back));
		click(status, R.id.include_notconnected_tryagain);
		poll(() -> shows(status, "订单确认中"));
		assertEquals(2, detail(oId).getState());

		// no answer: the paid sum and a call to the shop
		server.setOrderState(oId, 4);
		poll(() -> visible(status, R.id.include_notaccept_consult));
		assertFalse(visible(status, R.id.include_notaccept_tryagain));
		assertTrue(shows(status, "26.00"));
		click(status, R.id.include_notaccept_consult);
		assertEquals("tel:0755-83000001", shadowOf(status).getNextStartedActivity().getDataString());

		// back from the call the screen follows the order again; not reached: refund
		controller.pause();
		controller.resume();
		server.setOrderState(oId, 3);
		poll(() -> visible(status, R.id.include_notconnected_refund));
		click(status, R.id.include_notconnected_refund);
		// (a state query in flight may answer after it, with the refunded order's "订单已取消")
		poll(() -> ShadowToast.showedToast("退款成功!"));
		assertEquals(8, detail(oId).getState());
		assertEquals(OrderDetailActivity.class.getName(),
				shadowOf(status).getNextStartedActivity().getComponent().getClassName());
	}

	/** A cash order of 蚝烙 from 潮汕牛肉粿条, sent from the confirm screen; its status screen. */
	private OrderStatusActivity_ cashOrder() {
		ActivityController<ConfirmOrderActivity_> confirm = confirm("SZ01", "SZ01-3");
		if (UserModel_.getInstance_(app).queryAddrList().isEmpty()) {
			addAndChooseAddress(confirm, "孙八");
		} else {
			chooseAddress(confirm);
		}
		click(confirm.get(), R.id.pay_deliver);
		click(confirm.get(), R.id.fm_confirmorder_submit);
		waitUntil(() -> shadowOf(confirm.get()).peekNextStartedActivity() != null);
		return next(confirm, OrderStatusActivity_.class).get();
	}

	/** The user's newest order, as the order list gives it. */
	private String latestOrder() {
		UserModel user = UserModel_.getInstance_(app);
		MyOrderReq req = new MyOrderReq();
		req.setuId(user.getUserInfo().getuId());
		req.setPwd(user.getUserInfo().getPwd());
		req.setPage(1);
		MyOrderItem newest = user.v2_3queryMyOrder(req).getData().get(0);
		return newest.getoId();
	}

	private static boolean visible(OrderStatusActivity_ status, int id) {
		View view = status.findViewById(id);
		return view != null && view.isShown();
	}
}
