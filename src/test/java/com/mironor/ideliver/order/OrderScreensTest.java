package com.mironor.ideliver.order;

import android.content.Intent;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Order;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;

/**
 * The older release's order screens: the order list shows its title; the order detail, opened the way the list
 * opens it (the tapped order in BiandangAPP.cache, a plain intent), shows that order's title and date.
 */
@Config(application = BiandangAPP.class)
public class OrderScreensTest extends AppTestSupport {

	@Test
	public void orderListAndOrderDetailShowTheirViews() {
		OrdersActivity orders = Robolectric.buildActivity(OrdersActivity.class).setup().get();
		assertEquals("[我的订单, 我的订单]", texts(orders.findViewById(R.id.title)).toString());

		Order order = new Order();
		order.OrderCode = "20140512001123";
		order.OrderTime = "2014-05-12 18:30:00";
		order.Status = "已送出";
		order.ShopCode = "S1";
		order.ShopName = "老街快餐";
		BiandangAPP.cache.put("oda_order", order);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(orders, OrderDetailActivity.class)).setup().get();
		assertEquals("123订单", ((TextView) detail.findViewById(R.id.order_title)).getText().toString());
		assertEquals("2014.05.12", ((TextView) detail.findViewById(R.id.date)).getText().toString());
		// no one is logged in, so no detail loads: the loading dialog goes once the load is over
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
