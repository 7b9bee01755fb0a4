/*
 * Drives the campaign screen the way a user reaches it. Home's index page sends a selectAd message
 * with an ad URL, and the intent Home starts is built into ActivitiesActivity_. One test works
 * through the menu's refresh, browser and share items, watching the server's share count and the
 * page reload that follows a reported share. The other sends the page's bridge messages and checks
 * which screen each one starts and with what data. Pages are read back with a plain HTTP fetch
 * from the in-process server.
 */
package com.mellenor.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.fragment.IndexFragment;
import com.mironor.ideliver.R;
import com.umeng.socialize.controller.SharedContent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ActivitiesActivityTest extends AppTestSupport {

	/**
	 * URL the campaign screen was opened with, taken from Home's intent and used to compare loads,
	 * shares and fetched pages.
	 */
	private String campaign;

	/** Home's page offers the spring campaign; the campaign screen opens on it. */
	private ActivitiesActivity_ openCampaign() throws Exception {
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class))
				.setup().get();
		IndexFragment index = (IndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.indexFragment);
		WebView homeWeb = (WebView) index.getView().findViewById(R.id.webview);
		// Waits until the index WebView has loaded a page before sending it a message.
		waitUntil(() -> shadowOf(homeWeb).getLastLoadedUrl() != null);
		String ad = "http://" + Constant.WEB_SERVER + "/act/spring";
		// An ad with a URL and an empty code list asks Home to open that URL as a campaign.
		index.messageFromJS(new JSONObject().put("messageType", "selectAd")
				.put("params", "{\"AdUrl\":\"" + ad + "\",\"codeList\":[]}").toString());
		Intent intent = shadowOf(home).getNextStartedActivity();
		// The campaign URL is read from the Info rather than built here, so later checks use
		// whatever address Home chose.
		campaign = (String) ((Info<?>) intent.getSerializableExtra(Constant.INFO_NAME)).getData();
		return Robolectric.buildActivity(ActivitiesActivity_.class, intent).setup().get();
	}

	private static WebView web(ActivitiesActivity activity) {
		return (WebView) ((FrameLayout) activity.findViewById(R.id.act_container)).getChildAt(0);
	}

	private static Dialog menu(ActivitiesActivity activity) {
		// Each call opens the menu afresh, and the latest dialog is that menu.
		activity.findViewById(R.id.collection).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void campaignMenuRefreshesOpensTheBrowserAndSharesWithAReport() throws Exception {
		ActivitiesActivity_ activity = openCampaign();
		WebView web = web(activity);
		assertEquals(campaign, shadowOf(web).getLastLoadedUrl());
		assertOtherSitesOpenInTheBrowser(web);
		web.loadUrl(campaign);
		// The share count is read from the server's own page and starts at zero for this campaign.
		assertTrue(fetch(campaign).contains("已有0人分享"));
		// The menu button shows the text 更多 and no other visible text.
		assertEquals("[更多]", texts(activity.findViewById(R.id.collection)).toString());

		menu(activity).findViewById(R.id.activity_refresh).performClick();
		// Refresh reloads the same WebView once rather than loading a new URL.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		menu(activity).findViewById(R.id.activity_browser).performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(campaign, browser.getDataString());

		Dialog menu = menu(activity);
		menu.findViewById(R.id.activity_share).performClick();
		// Choosing share closes the menu.
		assertTrue(!menu.isShowing());
		SharedContent shared = UMServiceFactory.getUMSocialService(Constant.DESCRIPTOR).getLastShared();
		assertEquals(campaign, shared.getTargetUrl());
		assertEquals("我有外卖", shared.getTitle());
		// The share is reported to the server, whose page counts it, so the fetch is repeated
		// until the count reaches one.
		waitUntil(() -> fetch(campaign).contains("已有1人分享"));
		// a reported share reloads the page five seconds after the report's answer, which the app may
		// read a little after the server has counted the share
		waitUntil(() -> {
			// Each round advances the main looper's clock by five seconds so the delayed reload
			// can fire; the wait ends once a second reload is seen.
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
			return shadowOf(web).getReloadInvocations() == 2;
		});

		// shared again and left at once: the reload set for later finds the page gone
		menu(activity).findViewById(R.id.activity_share).performClick();
		activity.findViewById(R.id.back).performClick();
		// The back button finishes the screen while the second share's delayed reload is still
		// pending.
		assertTrue(activity.isFinishing());
		waitUntil(() -> fetch(campaign).contains("已有2人分享"));
		// Twenty rounds of short sleeps and five-second looper advances give the pending reload
		// time to run against the finished screen; the test passes as long as nothing throws.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		}
	}

	@Test
	public void campaignPageOpensItsShopsOrdersAndUpdateCheck() throws Exception {
		ActivitiesActivity_ activity = openCampaign();
		// Three shop codes and no URL open a list of those shops, with the codes passed in order.
		send(activity, "selectAd", "{\"AdUrl\":\"\",\"codeList\":[\"SZ01\",\"GZ01\",\"ST01\"]}");
		Intent shops = shadowOf(activity).getNextStartedActivity();
		assertEquals(SpecificShopsActivity_.class.getName(), shops.getComponent().getClassName());
		assertEquals(Arrays.asList("SZ01", "GZ01", "ST01"), info(shops).getData());
		// A single code opens that shop's info screen directly.
		send(activity, "selectAd", "{\"AdUrl\":\"\",\"codeList\":[\"SZ01\"]}");
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("SZ01", info(shop).getData());
		// orderDetails opens the detail screen with a MyOrderItem carrying the oId given.
		send(activity, "orderDetails", "{\"oId\":\"O1002\"}");
		Intent order = shadowOf(activity).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("O1002", ((MyOrderItem) info(order).getData()).getoId());

		// the spring page links to the lottery campaign, which opens on its own campaign screen
		String lottery = "http://" + Constant.WEB_SERVER + "/act/lottery";
		// The lottery link is first confirmed in the spring page's own HTML.
		assertTrue(fetch(campaign).contains(lottery));
		send(activity, "selectAd", "{\"AdUrl\":\"" + lottery + "\",\"codeList\":[]}");
		Intent next = shadowOf(activity).getNextStartedActivity();
		WebView nextWeb = web(Robolectric.buildActivity(ActivitiesActivity_.class, next).setup().get());
		// The lottery screen loads the URL with a /stPhone= suffix appended, and that page answers
		// with its own content.
		assertTrue(shadowOf(nextWeb).getLastLoadedUrl().startsWith(lottery + "/stPhone="));
		assertTrue(fetch(shadowOf(nextWeb).getLastLoadedUrl()).contains("下单抽奖"));

		send(activity, "checkUpdate", "{}");
		// The update check answers asynchronously, so the wait is for a dialog that holds the
		// version field; 2.0 is the version the server reports.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.versionno) != null);
		assertEquals("2.0", texts(ShadowDialog.getLatestDialog().findViewById(R.id.versionno)).get(0));
	}

	/** What the page's send(type, params) hands the bridge. */
	private static void send(ActivitiesActivity activity, String type, String params) throws Exception {
		// The bridge is looked up under the name ideliver on the screen's WebView and cast to the
		// activity, so the message takes the path a page's script would use.
		JSONObject message = new JSONObject().put("messageType", type).put("params", params);
		((ActivitiesActivity) shadowOf(web(activity)).getJavascriptInterface("ideliver"))
				.messageFromJS(message.toString());
	}

	private static Info<?> info(Intent intent) {
		return (Info<?>) intent.getSerializableExtra(Constant.INFO_NAME);
	}

	private static String fetch(String url) throws IOException {
		try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token; an empty body would make next() throw.
			return s.useDelimiter("\\A").next();
		}
	}
}
