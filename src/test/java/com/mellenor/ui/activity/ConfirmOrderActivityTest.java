/*
 * Runs the order-confirmation screen end to end with the OrderTestSupport helpers. The first test
 * adds a dish from the shop menu, sets the address, delivery slot, remarks and a coupon, pays on
 * delivery and submits. It then checks the stored order and follows the status screen as the test
 * changes the order's state on the server. The other tests check that a missing address is
 * refused, that sold-out goods open the adjust screen, and that a stale or missing sign-in leads
 * to login. Screens are chained with the helpers next and back, and row polls a list until a child
 * shows the wanted text.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mironor.ideliver.R;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Confirming an order: from the shop's menu through address, time, remarks, coupon and payment to the sent order. */
public class ConfirmOrderActivityTest extends OrderTestSupport {

	@Test
	public void cashOrderFromTheMenuIsSentAndFollowedUntilTheShopAccepts() throws Exception {
		login("13800000101");
		// the shop's menu: "＋" on 蚝烙, then "选好了"
		Info<ShopItem> shopInfo = new Info<ShopItem>(shop("SZ01"));
		shopInfo.setOrigin(ShopsFragment_.class);
		ActivityController<ShopInfoActivity> shop = Robolectric.buildActivity(ShopInfoActivity.class,
				new Intent(app, ShopInfoActivity.class).putExtra(Constant.INFO_NAME, shopInfo)).setup();
		// The menu is a pull-to-refresh list, so row searches its inner ListView for the dish's
		// row.
		row(((PullToRefreshListView) shop.get().findViewById(R.id.item_menulist_lv)).getRefreshableView(), "蚝烙")
				.findViewById(R.id.item_menulist_lv_add).performClick();
		click(shop.get(), R.id.item_menulist_submit);
		ActivityController<ConfirmOrderActivity_> confirm = next(shop, ConfirmOrderActivity_.class);
		ConfirmOrderActivity_ order = confirm.get();
		// deliverTime is set once the screen has loaded, so this waits before reading the screen's
		// texts.
		waitUntil(() -> order.deliverTime != null);
		// Before the coupon, the total is the one dish at ¥26.00.
		assertTrue(screen(order).containsAll(Arrays.asList("添加外送地址", "尽快送达", "蚝烙", "¥26.00")));

		addAndChooseAddress(confirm, "张三");
		assertTrue(screen(order).containsAll(Arrays.asList("张三", "先生", "深圳市福田区深南大道")));

		// delivery time: tomorrow's first slot on the time panel
		click(order, R.id.fm_confirmorder_selecttime);
		// The slot is picked by its text and confirmed with OK, then shown on the order screen.
		row((ListView) order.findViewById(R.id.include_selecttime_lv), "明天11:00-11:30")
				.findViewById(R.id.item_selecttime_view).performClick();
		click(order, R.id.include_selecttime_ok);
		assertTrue(shows(order, "明天11:00-11:30"));

		// remarks: one tag, then submit
		click(order, R.id.fm_confirmorder_remarks);
		RemarksActivity_ remarks = next(confirm, RemarksActivity_.class).get();
		click(remarks, R.id.remark_chila);
		click(remarks, R.id.tv_submit);
		back(confirm, remarks);
		// The chosen tag comes back followed by a comma, and the stored order keeps that same
		// string.
		assertTrue(shows(order, "不吃辣,"));

		// coupon: the page's second "使用" (牛肉粿条专享, ￥3)
		click(order, R.id.fm_confirmorder_coupons);
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		UseCouPonActivity_ coupons = next(confirm, UseCouPonActivity_.class).get();
		String page = shadowOf((WebView) coupons.findViewById(R.id.coupon_webview)).getLastLoadedUrl();
		assertOtherSitesOpenInTheBrowser((WebView) coupons.findViewById(R.id.coupon_webview));
		// Sends the message the coupon page would send for index 1; the total drops from 26.00 by
		// 3 to 23.00.
		coupons.messageFromJS(pageMessage(page, "selectCoupon", 1));
		back(confirm, coupons);
		assertTrue(screen(order).containsAll(Arrays.asList("-￥3", "¥23.00")));

		// Paying on delivery is stored as pay type 2, as asserted below.
		click(order, R.id.pay_deliver);
		click(order, R.id.fm_confirmorder_submit);
		waitUntil(() -> shadowOf(order).peekNextStartedActivity() != null);
		OrderStatusActivity_ status = next(confirm, OrderStatusActivity_.class).get();
		String oId = orderId(status);
		OrderDetail sent = detail(oId);
		assertEquals("张三", sent.getContact());
		assertEquals("深圳市福田区深南大道", sent.getDeliverAddr());
		// The screen shows the slot without a space, but the stored order has "明天 11:00-11:30".
		assertEquals("明天 11:00-11:30", sent.getSelectedTime());
		assertEquals("不吃辣,", sent.getRemarks());
		assertEquals("3.00", sent.getpCoupon());
		assertEquals("23.00", sent.getTotalPrice());
		assertEquals(2, sent.getPayType());
		assertTrue(shows(status, "接通中"));

		// the shop's side: the order reaches the shop, then the shop accepts it
		server.setOrderState(oId, 2);
		poll(() -> shows(status, "订单确认中"));
		server.setOrderState(oId, 7);
		poll(() -> shows(status, "订单已确认!"));
		poll(() -> shows(status, "点击获得抽奖机会"));
		click(status, R.id.include_success_info);
		// Runs the tasks posted by the click so the lottery screen's start is recorded.
		ShadowLooper.idleMainLooper();
		Intent lottery = shadowOf(status).getNextStartedActivity();
		assertEquals(ActivitiesActivity_.class.getName(), lottery.getComponent().getClassName());
		// The lottery address passed on must end with this order's id.
		assertTrue(((Info<?>) lottery.getSerializableExtra(Constant.INFO_NAME)).getData().toString()
				.endsWith("/act/lottery/oId=" + oId));
	}

	@Test
	public void noAddressIsRefusedAndSoldOutGoodsOpenTheAdjustScreen() {
		login("13800000102");
		// 牛肉丸汤 was put in the cart before it sold out
		ActivityController<ConfirmOrderActivity_> confirm = confirm("SZ01", "SZ01-3", "SZ01-2");
		click(confirm.get(), R.id.pay_deliver);
		// No address has been chosen, so submitting shows the address toast and starts no screen.
		click(confirm.get(), R.id.fm_confirmorder_submit);
		ShadowLooper.idleMainLooper();
		assertEquals("请选择外送地址", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(confirm.get()).peekNextStartedActivity());

		addAndChooseAddress(confirm, "李四");
		click(confirm.get(), R.id.fm_confirmorder_submit);
		waitUntil(() -> shadowOf(confirm.get()).peekNextStartedActivity() != null);
		AdjustOrderActivity_ adjust = next(confirm, AdjustOrderActivity_.class).get();
		// texts lists each row's texts in order, so the entry after a dish's name is its status.
		List<String> goods = texts(adjust.findViewById(R.id.include_returnorder_lv));
		assertEquals("暂缺, 请移除", goods.get(goods.indexOf("牛肉丸汤") + 1));
		assertEquals("正常", goods.get(goods.indexOf("蚝烙") + 1));
		click(adjust, R.id.include_returnorder_adjustorder);
		assertBackToShop(adjust);
	}

	@Test
	public void submittingWithoutAValidSignInOpensLogin() {
		String phone = "13800000103";
		// Keeps the password from the first sign-in; the second sign-in below replaces it on the
		// server.
		String pwd = login(phone).getPwd();
		ActivityController<ConfirmOrderActivity_> confirm = confirm("SZ01", "SZ01-3");
		addAndChooseAddress(confirm, "王五");
		// the account signs in on another phone; this one keeps its own sign-in
		login(phone);
		UserModel user = UserModel_.getInstance_(app);
		// Putting the old password back leaves this device with a sign-in that the server no
		// longer accepts, so submitting sends the user to login.
		user.setUserPwd(pwd);
		click(confirm.get(), R.id.fm_confirmorder_submit);
		waitUntil(() -> shadowOf(confirm.get()).peekNextStartedActivity() != null);
		assertEquals(LoginActivity_.class.getName(),
				shadowOf(confirm.get()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("您的账号已在别处登录，请重新登录", ShadowToast.getTextOfLatestToast());

		// signed out: the screen sends to login without asking the server
		user.setUserId("");
		click(confirm.get(), R.id.fm_confirmorder_submit);
		ShadowLooper.idleMainLooper();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity_.class.getName(),
				shadowOf(confirm.get()).getNextStartedActivity().getComponent().getClassName());
	}

	/** The list row showing text, once the list shows it. */
	static View row(ListView list, String text) throws Exception {
		// A one-element array lets the lambda store the found row; when several children match,
		// the last one wins.
		View[] row = new View[1];
		poll(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (texts(list.getChildAt(i)).contains(text)) {
					row[0] = list.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		return row[0];
	}
}
