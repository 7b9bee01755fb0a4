/*
 * Checks how the app reacts to push notifications, each sent to it as a broadcast and handled on
 * the main looper under Robolectric. An alert ending in an "[O:id]" tag opens that order's detail
 * screen and later refreshes it. One ending in "[U:url]" opens that page on the campaign screen. A
 * plain alert sent while the app's process is in the background starts Home, then delivers the
 * message to it. Logins and orders go through the app's models to the in-process server that
 * AppTestSupport starts.
 */
package com.mellenor.service.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Info;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.ui.activity.ActivitiesActivity_;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.fragment.ShoppingCarLayout_;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.R;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JPushReceiverTest extends AppTestSupport {

	/** The push service delivers a notification to the app as a broadcast of its action. */
	private void push(String action, String alert) {
		// Only the action and the alert vary between tests; the notification and message ids are
		// fixed.
		Intent push = new Intent(action);
		push.addCategory(app.getPackageName());
		push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7);
		push.putExtra(JPushInterface.EXTRA_MSG_ID, "msg-7");
		push.putExtra(JPushInterface.EXTRA_ALERT, alert);
		app.sendBroadcast(push);
		// Idling the main looper lets the receiver's posted work finish before the test looks for
		// started activities or dialogs.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void orderNoticeOpensTheOrderAndRefreshesItWhenItChanges() {
		UserInfo user = login("13800000161");
		String oId = placeOrder(user);
		// a shop screen's cart panel holds one dish
		Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
		Configure.init(shop);
		ShoppingCarLayout_.build(shop, null);
		ShoppingCarModel cart = ShoppingCarModel_.getInstance_(app);
		Goods goods = new Goods();
		goods.setgId("SZ01-2");
		cart.addGoods(goods);

		// The opened notice carries the order tag; the text before the tag is what the detail
		// screen's dialog shows, as asserted below.
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "订单已提交[O:" + oId + "]");
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), open.getComponent().getClassName());
		// The Info extra records the receiver class as the origin of the screen.
		assertEquals(JPushReceiver_.class, info(open).getOriginClzz());
		// Opening an order notice empties the cart, here the one dish added above.
		assertTrue("the cart is cleared", cart.getChosenGoodsList().isEmpty());
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, open).setup().get();
		assertEquals("订单已提交", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
		// The order fields are filled after a background load, so the test waits for them on the
		// main looper.
		waitUntil(() -> detail.findViewById(R.id.noanswer_oid) != null);
		assertEquals(oId, text(detail, R.id.noanswer_oid));
		assertEquals("新订单", text(detail, R.id.noanswer_status));

		// State 7 is set on the server directly; a received, not opened, notice with the same tag
		// must make the already open detail screen reload and show the new status.
		server.setOrderState(oId, 7);
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "商家已接单[O:" + oId + "]");
		waitUntil(() -> "订单已接受".equals(text(detail, R.id.noanswer_status)));
	}

	@Test
	public void campaignNoticeOpensTheCampaign() {
		String url = "http://" + Constant.WEB_SERVER + "/act/spring";
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "春季美食节开始啦[U:" + url + "]");
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivitiesActivity_.class.getName(), open.getComponent().getClassName());
		ActivitiesActivity_ campaign = Robolectric.buildActivity(ActivitiesActivity_.class, open).setup().get();
		WebView web = (WebView) ((FrameLayout) campaign.findViewById(R.id.act_container)).getChildAt(0);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void otherNoticeInTheBackgroundStartsHomeThenShowsTheMessage() {
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), 1, null);
		// A single process of the app's package at cached importance makes the app look as if it
		// runs in the background.
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "今晚八点全场免配送费");
		Intent start = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), start.getComponent().getClassName());
		ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class, start).setup();
		// the receiver waits for Home, then hands it the message
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the second of main-looper time, the receiver starts Home again, this time carrying
		// the message in its Info.
		Intent message = shadowOf(app).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), message.getComponent().getClassName());
		assertEquals(JPushReceiver_.class, info(message).getOriginClzz());
		// Delivering that intent to the running Home as a new intent shows the message in an alert
		// titled 消息.
		home.pause().newIntent(message).resume();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("消息", shadowOf(dialog).getTitle().toString());
		assertEquals("今晚八点全场免配送费", shadowOf(dialog).getMessage().toString());
	}

	/** A cash order of one 蚝烙 at SZ01, placed through the app's OrderModel. */
	private String placeOrder(UserInfo user) {
		SendOrderReq req = new SendOrderReq();
		req.setsId("SZ01");
		req.setuId(user.getuId());
		req.setPwd(user.getPwd());
		req.setContactor("张先生");
		req.setPhone(user.getPhone());
		req.setAddrName("深圳市福田区华强北路1号");
		// Pay type 2 is the cash payment this method's comment names.
		req.setPayType(2);
		req.setTmId("0");
		OrderGoodsItem item = new OrderGoodsItem();
		item.setgId("SZ01-3");
		item.setQty(1);
		req.getGoodsList().add(item);
		Result<SendOrderRes> result = OrderModel_.getInstance_(app).v2_3sendOrder(req);
		// Code 1 is the success the rest of the test relies on; on any other code the server's
		// message becomes the failure text.
		assertEquals(result.getMsg(), 1, result.getCode());
		return result.getData().getOrderNo();
	}

	private static String text(OrderDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the Info that the app's screens pass under Constant.INFO_NAME.
	 */
	private static Info<?> info(Intent intent) {
		return (Info<?>) intent.getSerializableExtra(Constant.INFO_NAME);
	}
}
