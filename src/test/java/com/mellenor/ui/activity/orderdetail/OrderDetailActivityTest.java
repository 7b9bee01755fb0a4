/*
 * Exercises the order detail screen through its timeline buttons: cancelling an unpaid or an
 * accepted order, confirming receipt with a delivery time, rating with stars and text, reloading
 * after a network failure, and going on to payment. detailOf logs in a user, places one order at
 * SZ01, forces its state on the server when one is given and opens it from the order list.
 * waitForState then polls until the loaded detail reaches the expected state with the hint view
 * gone. Assertions read the visible texts of the whole window.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.mellenor.bean.UserInfo;
import com.mellenor.ui.activity.PayOnlineActivity;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.ui.activity.orderlist.OrderTestSupport;
import com.mellenor.ui.component.CustomRatingBar;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderDetailActivityTest extends OrderTestSupport {

	/**
	 * A state of 0 skips setOrderState and leaves the order as placed.
	 */
	private OrderDetailActivity detailOf(String phone, int payType, int state) {
		UserInfo user = login(phone);
		String oId = placeOrder(user, "SZ01", "SZ01-3", 1, payType);
		if (state != 0) {
			server.setOrderState(oId, state);
		}
		// Position 2 is the single order row, because 0 is the pull header and 1 is the date line.
		return openDetail(openList(), 2);
	}

	private static void waitForState(OrderDetailActivity detail, int state) {
		// Both the new state and a hidden hint view are required before the caller reads the page.
		waitUntil(() -> detail.mOrderDetail.getState() == state
				&& detail.findViewById(R.id.hintView).getVisibility() != View.VISIBLE);
	}

	private static List<String> shown(OrderDetailActivity detail) {
		return texts(detail.getWindow().getDecorView());
	}

	@Test
	public void cancelUnpaidOrder() {
		OrderDetailActivity detail = detailOf("13800000201", 1, 0);
		assertTrue(shown(detail).containsAll(Arrays.asList("订单未支付", "¥23.00", "我要支付", "取消订单")));

		// withText returns the first visible TextView inside the timeline whose text equals this
		// string exactly.
		withText(detail.findViewById(R.id.timeLineLayout), "取消订单").performClick();
		View overlay = detail.findViewById(R.id.cancel_order);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(texts(overlay).contains("您的订单尚未支付,是否要取消此订单?"));
		overlay.findViewById(R.id.cancelorder_confirm).performClick();
		// For this unpaid order, cancelling ends in state 15.
		waitForState(detail, 15);

		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		List<String> shown = shown(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("订单已取消", "用户取消", "逛逛别家")));
		assertFalse(shown.contains("我要支付"));
	}

	@Test
	public void cancelAcceptedOrderAsksTheShop() {
		OrderDetailActivity detail = detailOf("13800000205", 2, 7);
		assertTrue(shown(detail).contains("订单已接受"));

		withText(detail.findViewById(R.id.timeLineLayout), "取消订单").performClick();
		View overlay = detail.findViewById(R.id.cancel_order);
		assertTrue(texts(overlay).contains("已被接受的订单须征求店铺的同意才能取消"));
		// For an accepted order, the overlay's tx2 line must be visible.
		assertEquals(View.VISIBLE, overlay.findViewById(R.id.tx2).getVisibility());
		overlay.findViewById(R.id.cancelorder_confirm).performClick();
		// Cancelling after acceptance moves the order to 13, not 15. In that state the
		// confirm-receipt button stays and the cancel button is gone.
		waitForState(detail, 13);

		assertEquals("已申请取消，等待商家处理", ShadowToast.getTextOfLatestToast());
		List<String> shown = shown(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("申请取消中", "等待商家处理", "确认收货")));
		assertFalse(shown.contains("取消订单"));
	}

	@Test
	public void confirmReceipt() {
		OrderDetailActivity detail = detailOf("13800000202", 2, 9);
		assertTrue(shown(detail).contains("订单已送出"));

		withText(detail.findViewById(R.id.timeLineLayout), "确认收货").performClick();
		// Runs queued main-looper work so the overlay has been made visible before it is checked.
		ShadowLooper.idleMainLooper();
		View overlay = detail.findViewById(R.id.confirm_order);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ListView times = (ListView) overlay.findViewById(R.id.waittime_lv);
		// The wait-time list offers 13 choices, and OK stays disabled until one of them is picked.
		assertEquals(13, times.getAdapter().getCount());
		View ok = overlay.findViewById(R.id.waittime_ok);
		assertFalse(ok.isEnabled());
		((View) withText(times, "30分钟").getParent()).performClick();
		assertTrue(ok.isEnabled());
		ok.performClick();
		waitForState(detail, 10);

		assertEquals("收货成功!", ShadowToast.getTextOfLatestToast());
		List<String> shown = shown(detail);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("已确认收货", "送餐用时30分钟", "评价")));
	}

	@Test
	public void rateWithStarsAndText() {
		OrderDetailActivity detail = detailOf("13800000203", 2, 10);

		withText(detail.findViewById(R.id.timeLineLayout), "评价").performClick();
		View overlay = detail.findViewById(R.id.assessment_order);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		View confirm = overlay.findViewById(R.id.assessment_confirm);
		assertFalse(confirm.isEnabled());
		CustomRatingBar stars = (CustomRatingBar) overlay.findViewById(R.id.CustomRatingBar);
		// Child 3 is the fourth star; the level image checked at the end must match it.
		stars.getChildAt(3).performClick();
		assertTrue(confirm.isEnabled());
		((EditText) overlay.findViewById(R.id.assessment_edit)).setText("粿条很好吃");
		confirm.performClick();
		waitForState(detail, 11);

		assertEquals("订单评论成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(detail).containsAll(Arrays.asList("订单已评价", "粿条很好吃")));
		ImageView level = (ImageView) detail.findViewById(R.id.evaluation_start);
		// The level image must have been created from R.raw.start4, which matches the four stars
		// tapped.
		assertEquals(R.raw.start4, shadowOf(level.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutNetworkShowsTheNetErrorAndReloads() {
		UserInfo user = login("13800000206");
		placeOrder(user, "SZ01", "SZ01-3", 1, 1);
		MyOrderActivity list = openList();
		ListView lv = listView(list);
		// The row is clicked while the network is still up; only the detail screen built
		// afterwards sees no active network.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so that the same network info can be restored before the reload.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		View hint = detail.findViewById(R.id.hintView);
		waitUntil(() -> texts(hint).equals(Arrays.asList("网络不给力，请检查网络设置", "重新加载")));

		shadowOf(cm).setActiveNetworkInfo(connected);
		withText(hint, "重新加载").performClick();
		// Reloading must fetch the detail again now that the network is back.
		waitUntil(() -> detail.mOrderDetail != null && shown(detail).contains("订单未支付"));
	}

	@Test
	public void payAgainOpensPayment() {
		OrderDetailActivity detail = detailOf("13800000204", 1, 0);
		withText(detail.findViewById(R.id.timeLineLayout), "我要支付").performClick();
		// peek polls for the payment screen without taking the intent that the next line consumes.
		waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(PayOnlineActivity.class.getName(), intent.getComponent().getClassName());
		// The detail screen finishes itself when it hands over to payment.
		assertTrue(detail.isFinishing());

		PayOnlineActivity pay = Robolectric.buildActivity(PayOnlineActivity.class, intent).setup().get();
		List<String> shown = texts(pay.getWindow().getDecorView());
		// The payment screen must show the detail's order number, the shop name and the amount.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(detail.oId, "潮汕牛肉粿条(华强北店)", "￥23.00")));
	}
}
