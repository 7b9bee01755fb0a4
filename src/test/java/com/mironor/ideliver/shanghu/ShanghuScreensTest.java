package com.mironor.ideliver.shanghu;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.FlashActivity;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.bean.Goods;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.bean.SubmitBean;
import com.mironor.ideliver.util.DataCacheUtil;
import com.mironor.ideliver.util.JPushUtils;
import com.mironor.ideliver.util.OrderCounter;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The older release's shop screens open from the intents their callers build and fill their layouts: the shop
 * list its title, a shop's menu the shop name split over two title lines, the goods picture its sales line, the
 * order form the cart's goods, the order status the shop's name, the delivery map its title.
 */
@Config(application = BiandangAPP.class)
public class ShanghuScreensTest extends AppTestSupport {

	/**
	 * The old release's push helper is a static singleton that holds the last resumed screen's receiver; a screen
	 * of another test's run (another Robolectric application) can't unregister it: start and leave it afresh.
	 */
	@Before
	@After
	public void freshPushHelper() throws Exception {
		Field instance = JPushUtils.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void shopScreensOpenFromTheirCallersIntents() {
		// the older release starts at its splash, which points it at the server
		Robolectric.buildActivity(FlashActivity.class).setup();

		// IndexSearchView's keyword search
		Intent search = new Intent(app, ShanghusActivityQR.class).putExtra("key", "牛肉");
		ShanghusActivityQR shops = Robolectric.buildActivity(ShanghusActivityQR.class, search).setup().get();
		assertEquals("[外卖商户, 外卖商户]", texts(shops.findViewById(R.id.title)).toString());

		// a coupon's shop, as the coupon list opens it (the cart starts empty); the menu caches the shop's info
		ShopInfo info = new ShopInfo();
		info.ShopId = "SZ01";
		info.ShopName = "潮汕牛肉粿条(华强北店)";
		info.ShopBulletin = "满50减5，满30送豆浆";
		info.MinimumSpending = "15";
		info.DeliveryFee = "0";
		OrderCounter.IGOODS = new HashMap<>();
		OrderCounter.clearAll();
		Intent shop = new Intent(app, ShanghuGoodsActivityQR.class).putExtra("info", info)
				.putExtra("shop", new ShopItem(info)).putExtra("ShopCode", info.ShopId);
		ShanghuGoodsActivityQR menu = Robolectric.buildActivity(ShanghuGoodsActivityQR.class, shop).setup().get();
		assertEquals("[潮汕牛肉粿条, 潮汕牛肉粿条, (华强北店), (华强北店)]",
				texts((View) menu.findViewById(R.id.title).getParent()).toString());
		waitUntil(() -> DataCacheUtil.getInstance().getObjectCache(info.ShopId) != null);

		// a goods row's picture
		GoodsInfoActivity picture = Robolectric.buildActivity(GoodsInfoActivity.class,
				new Intent(app, GoodsInfoActivity.class).putExtra("picUrl", "http://127.0.0.1:" + server.port()
						+ "/img/goods-guotiao.png").putExtra("sendQty", "210人已购买")).setup().get();
		assertEquals("210人已购买", ((TextView) picture.findViewById(R.id.goods_sendpiece)).getText().toString());

		// the menu's checkout with one goods in the cart
		Goods goods = new Goods();
		goods.GoodsCode = "SZ01-1";
		goods.GoodsName = "牛肉粿条";
		goods.SalePrice = "18";
		goods.Unit = "碗";
		goods.Status = "1";
		goods.setBookPieces(1);
		OrderCounter.IGOODS.put(goods.GoodsCode, goods);
		OrderCounter.addPrice(18f);
		OrderDetailActivity order = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(app, OrderDetailActivity.class).putExtra("shop", info)).setup().get();
		assertEquals("[牛肉粿条, ￥18/碗, -, 1, +, 外送费, ￥0]", texts(order.findViewById(R.id.orders)).toString());

		// the order form's submission
		SubmitBean submit = new SubmitBean("1", null, "1", "2026-12-16", "张三", "1", "深圳市福田区深南大道", "",
				"", "[]", "", "", "13800000000", "");
		OrderStatusActivity status = Robolectric.buildActivity(OrderStatusActivity.class,
				new Intent(app, OrderStatusActivity.class).putExtra("submitBean", submit)
						.putExtra("orderNo", "SZ01000001").putExtra("info", info)).setup().get();
		assertEquals("[潮汕牛肉粿条(华强北店), 潮汕牛肉粿条(华强北店)]", texts(status.findViewById(R.id.title)).toString());

		// a new address the map search could not place
		Address address = new Address();
		address.Address = "深圳市福田区深南大道";
		RefMapActivity map = Robolectric.buildActivity(RefMapActivity.class,
				new Intent(app, RefMapActivity.class).putExtra("address", address)).setup().get();
		assertEquals("[送达位置, 送达位置]", texts(map.findViewById(R.id.title)).toString());
	}
}
