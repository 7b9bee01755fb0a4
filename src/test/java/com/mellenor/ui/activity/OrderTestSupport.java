package com.mellenor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Info;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.GoodsListReq;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.model.UserModel_;
import com.mellenor.utils.Configure;
import com.mellenor.utils.eventbus.SendOrderData;
import com.mironor.ideliver.R;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The order screens' shared steps: a cart filled from the server's menu, the confirm screen opened as the
 * menu's "选好了" opens it, an address added and chosen on the address screens, a child screen's result.
 * A phone-sized screen (the delivery-time panel is sized from the screen height less the dp650 dimension, 210dp).
 */
@Config(qualifiers = "w360dp-h1000dp-xhdpi")
public abstract class OrderTestSupport extends AppTestSupport {

	@Before
	public void setUpDevice() {
		// the screen height HomeActivityPresenter records at the app's start
		Configure.screenHeight = app.getResources().getDisplayMetrics().heightPixels;
		// the device plays the order sounds (R.raw.success/error)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	/** The shop as the Shops tab lists it. */
	protected ShopItem shop(String sId) {
		ShopListReq req = new ShopListReq();
		req.setPage(1);
		req.setLat(LAT);
		req.setLng(LNG);
		req.setKey("");
		req.setScope("");
		req.setSortType("");
		req.setCodeList(new String[] {});
		for (ShopItem s : ShopsModel_.getInstance_(app).v2_3queryShopList(req).getList()) {
			if (s.getsId().equals(sId)) {
				return s;
			}
		}
		throw new AssertionError(sId);
	}

	/**
	 * Fills an empty cart the way the shop's menu does (the shop's detail and goods from the server, one of each
	 * goods given) and opens the confirm screen with the Intent of the menu's "选好了".
	 */
	protected ActivityController<ConfirmOrderActivity_> confirm(String sId, String... gIds) {
		ShopsModel shops = ShopsModel_.getInstance_(app);
		ShopDetailReq detailReq = new ShopDetailReq();
		detailReq.setuId(UserModel_.getInstance_(app).getUserInfo().getuId());
		detailReq.setsId(sId);
		detailReq.setLat(LAT);
		detailReq.setLng(LNG);
		ShopDetail detail = shops.v2_5queryShopInfo(detailReq).getData();
		ShoppingCarModel cart = ShoppingCarModel_.getInstance_(app);
		cart.clearShopppingCar(); // as the status screen's way back to the shops leaves it
		cart.setShopDetail(detail);
		GoodsListReq goodsReq = new GoodsListReq();
		goodsReq.setsId(sId);
		goodsReq.setPage(1);
		goodsReq.setKey("");
		goodsReq.setsType("");
		for (Goods goods : shops.v2_2queryGoodsList(goodsReq).getData()) {
			if (Arrays.asList(gIds).contains(goods.getgId())) {
				cart.addGoods(goods);
			}
		}
		SendOrderData data = new SendOrderData();
		data.setShopItem(shop(sId));
		data.setShopDetail(detail);
		Info<SendOrderData> info = new Info<SendOrderData>(data);
		info.setOrigin(ShopInfoActivity.class);
		Intent intent = new Intent(app, ConfirmOrderActivity_.class).putExtra(Constant.INFO_NAME, info);
		ActivityController<ConfirmOrderActivity_> confirm = Robolectric.buildActivity(ConfirmOrderActivity_.class,
				intent).setup();
		// the times arrive on a worker thread, which then posts the preselected "尽快送达" to the screen
		waitUntil(() -> confirm.get().deliverTime != null);
		return confirm;
	}

	/** The next screen the activity started, built from its Intent (the starting screen pauses). */
	protected static <T extends Activity> ActivityController<T> next(ActivityController<? extends Activity> from,
			Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		from.pause();
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** Hands the finished child's result back to the screen that started it for a result, which resumes. */
	protected static void back(ActivityController<? extends Activity> parent, Activity child) {
		assertTrue(child.isFinishing());
		shadowOf(parent.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		parent.resume();
	}

	/** Adds an address at the fix's place on PutAddrActivity ("添加外送地址"), then picks it on SelectAddrActivity. */
	protected void addAndChooseAddress(ActivityController<ConfirmOrderActivity_> confirm, String name) {
		confirm.get().findViewById(R.id.fm_confirmorder_putaddr).performClick();
		PutAddrActivity_ put = next(confirm, PutAddrActivity_.class).get();
		((EditText) put.findViewById(R.id.putaddr_name)).setText(name);
		put.findViewById(R.id.putaddr_nan).performClick();
		put.findViewById(R.id.putaddr_latlngbtn).performClick();
		waitUntil(() -> ((EditText) put.findViewById(R.id.putaddr_addr)).length() > 0);
		put.findViewById(R.id.submitbtn).performClick();
		waitUntil(put::isFinishing);
		confirm.resume();
		chooseAddress(confirm);
	}

	/** Picks the first saved address on SelectAddrActivity ("选择外送地址"). */
	protected static void chooseAddress(ActivityController<ConfirmOrderActivity_> confirm) {
		confirm.get().findViewById(R.id.fm_confirmorder_chooseaddr).performClick();
		SelectAddrActivity_ select = next(confirm, SelectAddrActivity_.class).get();
		ListView list = (ListView) select.findViewById(R.id.addr_list);
		list.getChildAt(0).findViewById(R.id.addr_select_rl).performClick();
		back(confirm, select);
	}

	/** The order number the order screens pass along ("orderid"). */
	protected static String orderId(Activity screen) {
		Info<?> info = (Info<?>) screen.getIntent().getSerializableExtra(Constant.INFO_NAME);
		return (String) ((Map<?, ?>) info.getData()).get("orderid");
	}

	/** The order as the user's order detail shows it. */
	protected OrderDetail detail(String oId) {
		OrderDefaultReq req = new OrderDefaultReq();
		req.setoId(oId);
		req.setuId(UserModel_.getInstance_(app).getUserInfo().getuId());
		req.setPwd(UserModel_.getInstance_(app).getUserInfo().getPwd());
		return OrderModel_.getInstance_(app).v2_3queryOrderDetail(req).getData();
	}

	/** The message the index-th button of that type on the page at url sends, as its script would. */
	protected static String pageMessage(String url, String type, int index) throws Exception {
		try (Scanner in = new Scanner(new URL(url).openStream(), "UTF-8")) {
			String html = in.useDelimiter("\\A").next().replace("&quot;", "\"").replace("&#39;", "'")
					.replace("&amp;", "&");
			Matcher m = Pattern.compile("send\\('" + type + "',(.*?)\\)\">")
					.matcher(html);
			for (int i = 0; i <= index; i++) {
				assertTrue(html, m.find());
			}
			JSONObject message = new JSONObject();
			message.put("messageType", type);
			message.put("params", m.group(1));
			return message.toString();
		}
	}

	/**
	 * Lets the screens' timers run (half a second of the main looper's clock per round, while background work
	 * finishes) until the condition holds, or fails after 10 s.
	 */
	protected static void poll(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("condition not reached in 10 s", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			Thread.sleep(50);
		}
	}

	/** The visible texts of the activity's window. */
	protected static List<String> screen(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	protected static boolean shows(Activity activity, String text) {
		return screen(activity).contains(text);
	}

	/** The screen goes back to the shop page below it: the page comes to the top again, with the shop it shows. */
	protected static void assertBackToShop(Activity screen) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), intent.getComponent().getClassName());
		int back = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
		assertEquals(back, intent.getFlags() & back);
		assertTrue(screen.isFinishing());
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
	}
}
