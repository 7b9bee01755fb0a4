/*
 * Tests the order list screen. It checks the list is reached from the Me tab and shows the newest
 * order first, with a date line. It checks the row buttons confirm receipt and rate without
 * leaving the list, that an unpaid row's pay button opens payment, that the list pages on when the
 * last row shows, and that it goes to login when no user is signed in. Orders are placed and their
 * states forced through OrderTestSupport before the list opens, so each test starts from known
 * server data.
 */
package com.mellenor.ui.activity.orderlist;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.mellenor.bean.UserInfo;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.PayOnlineActivity;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderActivityTest extends OrderTestSupport {

	@Test
	public void meTabOpensOrdersAndAnOrderItsDetail() {
		UserInfo user = login("13800000101");
		String first = placeOrder(user, "SZ02", "SZ02-2", 2, 2);
		String waiting = placeOrder(user, "SZ01", "SZ01-3", 1, 2);
		// Forcing state 2 on the newer order makes it render as the WaitItemView row on top.
		server.setOrderState(waiting, 2);

		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_mine_iv).performClick();
		home.findViewById(R.id.fm_my_orderbtn).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), intent.getComponent().getClassName());
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		ListView lv = listView(list);
		// A count above three means the header, the waiting row, the date line and the older order
		// have all arrived.
		waitUntil(() -> lv.getAdapter().getCount() > 3);

		// the newest order waits for the shop on top, then a date line and the older order
		assertTrue(lv.getChildAt(1) instanceof WaitItemView);
		assertEquals("[潮汕牛肉粿条(华强北店), 蚝烙1份, 1份, ￥23, 等待商家接单]", texts(lv.getChildAt(1)).toString());
		assertEquals("[今天]", texts(lv.getChildAt(2)).toString());
		List<String> row = texts(lv.getChildAt(3));
		// Only the first four texts of the row are pinned; anything after them is not checked.
		assertEquals("[深大烧腊饭, 新订单, 2份, ￥35]", row.subList(0, 4).toString());

		// Position 3 is the older order, so the detail opened must be the first one placed.
		OrderDetailActivity detail = openDetail(list, 3);
		List<String> shown = texts(detail.getWindow().getDecorView());
		assertEquals(first, detail.oId);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("深大烧腊饭", first, "新订单",
				"订单已提交", "等待商家接单", "叉烧饭", "x2", "￥16", "餐盒费", "￥1.0", "配送费", "￥2", "合计", "￥35",
				"张三", "先生", "货到付款", "尽快送达")));
	}

	@Test
	public void rowButtonsConfirmAndRateThroughTheList() {
		UserInfo user = login("13800000102");
		String oId = placeOrder(user, "SZ02", "SZ02-2", 2, 2);
		// State 9 makes the row show the awaiting-receipt label together with its confirm button.
		server.setOrderState(oId, 9);
		MyOrderActivity list = openList();
		ListView lv = listView(list);
		assertEquals("[深大烧腊饭, 待确认收货, 2份, ￥35]", texts(lv.getChildAt(2)).subList(0, 4).toString());

		withText(lv.getChildAt(2), "确认收货").performClick();
		// Lets queued main-thread work run so the confirm overlay, which belongs to the list
		// screen, is visible.
		ShadowLooper.idleMainLooper();
		View confirm = list.findViewById(R.id.confirm_order);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		ListView times = (ListView) confirm.findViewById(R.id.waittime_lv);
		((View) withText(times, "20分钟").getParent()).performClick();
		confirm.findViewById(R.id.waittime_ok).performClick();
		// The texts of the whole list are polled until the row's label changes after the server
		// call.
		waitUntil(() -> texts(lv).contains("待评价"));
		assertEquals("收货成功!", ShadowToast.getTextOfLatestToast());

		// After receipt the same row offers rating; child 4 of the rating bar is the fifth star.
		withText(lv.getChildAt(2), "评价订单").performClick();
		ShadowLooper.idleMainLooper();
		View rate = list.findViewById(R.id.assessment_order);
		assertEquals(View.VISIBLE, rate.getVisibility());
		((ViewGroup) rate.findViewById(R.id.CustomRatingBar)).getChildAt(4).performClick();
		((EditText) rate.findViewById(R.id.assessment_edit)).setText("准时");
		rate.findViewById(R.id.assessment_confirm).performClick();
		waitUntil(() -> texts(lv).contains("已评价"));
		assertEquals("订单评论成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payButtonOfUnpaidRowOpensPayment() {
		UserInfo user = login("13800000104");
		String oId = placeOrder(user, "SZ01", "SZ01-3", 1, 1);
		MyOrderActivity list = openList();
		// Child 2 is the single order row, after the pull header and the date line.
		View row = listView(list).getChildAt(2);
		assertTrue(texts(row).contains("待支付"));

		withText(row, "我要支付").performClick();
		waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(PayOnlineActivity.class.getName(), intent.getComponent().getClassName());
		PayOnlineActivity pay = Robolectric.buildActivity(PayOnlineActivity.class, intent).setup().get();
		assertTrue(texts(pay.getWindow().getDecorView()).containsAll(Arrays.asList(oId, "￥23.00")));
		// The list finishes itself once it starts payment.
		assertTrue(list.isFinishing());
	}

	@Test
	public void pagesOnWhenTheLastRowShows() {
		UserInfo user = login("13800000103");
		// Eleven orders is one more than the first page shows, as the count below proves.
		for (int i = 0; i < 11; i++) {
			placeOrder(user, "SZ02", "SZ02-2", 2, 2);
		}
		MyOrderActivity list = openList();
		ListView lv = listView(list);
		// pull header, date line, ten orders
		assertEquals(12, lv.getAdapter().getCount());

		scrollToEnd(lv);
		// 13 means exactly one more order was appended, with no further date line.
		waitUntil(() -> lv.getAdapter().getCount() == 13);
	}

	@Test
	public void notLoggedInGoesToLogin() {
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_mine_iv).performClick();
		home.findViewById(R.id.fm_my_orderbtn).performClick();
		// From the Me tab the app goes straight to login, without starting the list.
		assertEquals(LoginActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// other screens (the campaign page) open the list without checking
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(app, MyOrderActivity.class)).setup().get();
		// Opened directly without a user, the list finishes itself, shows a toast and starts
		// login.
		waitUntil(() -> list.isFinishing());
		assertEquals("登录后方可查看订单", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity_.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
