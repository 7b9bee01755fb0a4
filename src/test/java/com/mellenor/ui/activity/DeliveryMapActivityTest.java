/*
 * Opens shop SZ01 with ShopInfoActivityTest.openShop and taps through the shop details and address
 * to the delivery map. It then checks the screen's texts and the AMap state: three delivery
 * circles centred on the shop, the camera on that point, and one marker with its info window open.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CircleOptions;
import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DeliveryMapActivityTest extends AppTestSupport {

	@Test
	public void showsTheShopsDeliveryLaddersOnTheMap() {
		ShopInfoActivity shop = ShopInfoActivityTest.openShop("SZ01");
		shop.findViewById(R.id.shopinfo_infos).performClick();
		shop.findViewById(R.id.shopdetail_addr).performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(DeliveryMapActivity_.class.getName(), intent.getComponent().getClassName());

		final DeliveryMapActivity_ map = Robolectric.buildActivity(DeliveryMapActivity_.class, intent).setup().get();
		// The third layout becomes visible once the delivery ladders have loaded.
		waitUntil(() -> map.findViewById(R.id.fm_deliverymap_layout3).getVisibility() == View.VISIBLE);
		// texts walks the whole window, so this also fixes the order and count of the three
		// ladders.
		assertEquals(Arrays.asList("返回", "地图与配送范围", "15元起送  免外送费", "20元起送  3元外送费", "30元起送  6元外送费"),
				texts(map.getWindow().getDecorView()));
		AMap aMap = ((MapView) map.findViewById(R.id.fm_deliverymap_map)).getMap();
		List<Double> radii = new ArrayList<Double>();
		for (CircleOptions circle : aMap.getCircles()) {
			radii.add(circle.getRadius());
			// Each circle's centre must match the shop's point to within 1e-4 degrees.
			assertEquals(22.5448, circle.getCenter().latitude, 1e-4);
			assertEquals(114.0859, circle.getCenter().longitude, 1e-4);
		}
		// The circles are expected largest first: 5000, then 3000, then 1500 metres.
		assertEquals(Arrays.asList(5000.0, 3000.0, 1500.0), radii);
		assertEquals(22.5448, aMap.getCamera().getTarget().latitude, 1e-4);
		assertEquals(1, aMap.getMarkers().size());
		assertTrue(aMap.getMarkers().get(0).isInfoWindowShown());
	}
}
