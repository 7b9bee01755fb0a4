/*
 * Follows the coupon flow from the Me tab to the coupon page. The page URL must point at the local
 * server, and the page is fetched over HTTP to find a coupon and its button. That button's message
 * is sent to the screen's JS bridge from a separate thread. The shops list that opens is then
 * checked for order, for staying at two rows when the message is sent again, and for opening a
 * shop on click.
 */
package com.mellenor.ui.activity;

import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyCouPonActivityTest extends AppTestSupport {

	@Test
	public void couponPageThenTheShopsThatTakeACoupon() throws Exception {
		login("13800000061");
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_mine_iv).performClick();
		home.findViewById(R.id.fm_my_couponbtn).performClick(); // checks the pwd first
		// The coupon screen starts only after an asynchronous check, so the test waits for its
		// intent before taking it.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		MyCouPonActivity_ coupons = Robolectric.buildActivity(MyCouPonActivity_.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		String url = shadowOf((WebView) coupons.findViewById(R.id.coupon_webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + server.port() + "/ResultMyCoupon2/?isEncrypted="));
		String page = fetch(url); // the web server accepts the signature and shows this user's coupons
		assertTrue(page.contains("广州满40减8"));
		assertOtherSitesOpenInTheBrowser((WebView) coupons.findViewById(R.id.coupon_webview));

		// the page's "查看可用商家" button for that coupon, pressed on the JavaScript thread
		Matcher button = Pattern.compile("广州满40减8.*?onclick=\"send\\(&#39;selectCoupon&#39;,(.*?)\\)\"").matcher(page);
		assertTrue(button.find());
		JSONObject message = new JSONObject();
		message.put("messageType", "selectCoupon");
		// Html.fromHtml undoes the escaping, so params holds the raw text the page's script would
		// pass.
		message.put("params", Html.fromHtml(button.group(1)).toString());
		// messageFromJS is called off the main thread, as a JavaScript interface method would be.
		// join waits only for the call itself, not for the UI work it posts.
		Thread js = new Thread(() -> coupons.messageFromJS(message.toString()));
		js.start();
		js.join();

		View shops = coupons.findViewById(R.id.coupon_jump_shops);
		waitUntil(() -> shops.getVisibility() == View.VISIBLE);
		ListView list = (ListView) coupons.findViewById(R.id.coupon_shop_list);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
		}
		assertEquals(Arrays.asList("珠江新城茶餐厅", "天河城烧鹅濑粉"), names); // nearest first

		// pressed again: the list is told of each change to its rows, and shows the shops once
		Thread again = new Thread(() -> coupons.messageFromJS(message.toString()));
		again.start();
		again.join();
		// This is checked before the main looper runs. A ListView whose count differs from its
		// adapter's has missed a change notification.
		assertEquals(list.getAdapter().getCount(), list.getCount());
		// Runs the posted work, after which the list must settle at two rows, not four.
		ShadowLooper.idleMainLooper();
		waitUntil(() -> list.getCount() == 2);
		// With a null view, the position alone selects the second shop.
		list.performItemClick(null, 1, 1);
		assertEquals(ShopInfoActivity.class.getName(),
				shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
	}

	private static String fetch(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			for (int b = in.read(); b >= 0; b = in.read()) {
				out.write(b);
			}
		}
		// The bytes are collected first and decoded together as UTF-8, so multibyte characters are
		// never split.
		return out.toString("UTF-8");
	}
}
