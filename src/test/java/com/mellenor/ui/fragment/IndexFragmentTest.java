/*
 * Tests the Home tab's web page and its JavaScript bridge registered as "ideliver". Robolectric's
 * WebView runs no page script and fetches nothing, so the helpers at the bottom play the page's
 * side. browse() fetches from the test server and passes each redirect through the fragment's
 * WebViewClient. send() calls messageFromJS as the page would. reloadWith() turns the app's
 * javascript:refreshUI_A/B call back into a page request. finished() reports a page title to
 * onPageFinished to see which fallback page the client picks. Every test first calls startHome(),
 * which sets the home, index and web fields the helpers read.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.service.LocationLoopService;
import com.mellenor.ui.activity.ActivitiesActivity_;
import com.mellenor.ui.activity.AppProblemActivity_;
import com.mellenor.ui.activity.HomeActivityPresenter_;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.MyInfoActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.activity.SpecificShopsActivity_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mironor.ideliver.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IndexFragmentTest extends AppTestSupport {

	/**
	 * The controller is kept, not just the activity, so a test can pause Home and deliver a new
	 * intent.
	 */
	private ActivityController<HomeActivity_> home;
	private IndexFragment_ index;
	private WebView web;

	/** Starts the app's Home and waits until the Home tab loads its page for the location fix. */
	private void startHome() {
		home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup();
		index = (IndexFragment_) home.get().getSupportFragmentManager().findFragmentById(R.id.indexFragment);
		web = (WebView) index.getView().findViewById(R.id.webview);
		// The page is loaded only once there is a location fix, so the tests wait for the first
		// URL before they read it.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
	}

	@Test
	public void homeTabShowsTheServersPageForTheFix() throws Exception {
		startHome();
		String url = shadowOf(web).getLastLoadedUrl();
		// The query starts with isEncrypted, so the fix is passed in the URL rather than read by
		// the page.
		assertTrue(url, url.startsWith("http://" + Constant.WEB_SERVER + "/MainPage?isEncrypted="));
		// The fragment itself is the object the page calls through the "ideliver" bridge.
		assertSame(index, shadowOf(web).getJavascriptInterface("ideliver"));
		String page = browse(url);
		assertTrue(page.contains("当前城市：深圳") && page.contains("class=\"userclick\""));
		assertTrue(page.contains("潮汕牛肉粿条(华强北店)") && !page.contains("天河城烧鹅濑粉"));
		// A normal page title leaves the client loading nothing in place of the page.
		assertNull("the page stays", finished(shadowOf(web).getLastLoadedUrl(), title(page)));
		String pageUrl = shadowOf(web).getLastLoadedUrl();
		assertOtherSitesOpenInTheBrowser(web);

		// logged in elsewhere, back on the Home tab: the app hands the page the user (refreshUI_A)
		login("13800000151");
		home.get().findViewById(R.id.home_shops_iv).performClick();
		ShadowLooper.idleMainLooper();
		home.get().findViewById(R.id.home_index_iv).performClick();
		ShadowLooper.idleMainLooper();
		// Switching tabs and back makes the fragment push the logged-in user to the page as
		// refreshUI_A; the reloaded page then greets the user.
		assertTrue(browse(reloadWith(pageUrl, "a")).contains("你好"));
		// and the chosen address (refreshUI_B)
		MyAddress chosen = new MyAddress();
		chosen.setLat("23.3541");
		chosen.setLng("116.6819");
		chosen.setCityName("汕头");
		LocationLoopService.getInstance(app).setChosenAddr(chosen);
		// refreshUI_B is called directly after the chosen address is set, and it pushes that
		// address's city to the page.
		index.refreshUI_B();
		assertTrue(browse(reloadWith(pageUrl, "b")).contains("当前城市：汕头"));

		// the page's city buttons reload it for that city
		send("cityClick", "{\"name\":\"广州\",\"lat\":\"23.1291\",\"lng\":\"113.2644\"}");
		assertTrue(browse(shadowOf(web).getLastLoadedUrl()).contains("当前城市：广州"));
	}

	@Test
	public void bridgeOpensTheScreensThePageAsksFor() throws Exception {
		startHome();
		// Not logged in, the user button leads to the login screen; after login the same message
		// opens the profile screen.
		send("userclick", "{}");
		assertEquals(LoginActivity_.class.getName(), nextScreen().getComponent().getClassName());
		send("orderList", "{}");
		assertEquals(MyOrderActivity.class.getName(), nextScreen().getComponent().getClassName());
		send("orderDetails", "{\"oId\":\"O1001\"}");
		Intent detail = nextScreen();
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("O1001", ((MyOrderItem) info(detail).getData()).getoId());
		send("feedback", "{}");
		assertEquals(AppProblemActivity_.class.getName(), nextScreen().getComponent().getClassName());

		login("13800000152");
		send("userclick", "{}");
		assertEquals(MyInfoActivity_.class.getName(), nextScreen().getComponent().getClassName());
	}

	@Test
	public void adsOpenTheCampaignOrTheirShops() throws Exception {
		startHome();
		String campaign = "http://" + Constant.WEB_SERVER + "/act/spring";
		// A non-empty AdUrl opens the campaign screen, whatever the code list holds.
		send("selectAd", "{\"AdUrl\":\"" + campaign + "\",\"codeList\":[]}");
		Intent act = nextScreen();
		assertEquals(ActivitiesActivity_.class.getName(), act.getComponent().getClassName());
		// The fragment appends the phone (empty here), the fix, the platform and the app version
		// as path segments.
		assertEquals(campaign + "/stPhone=/stLng=" + LNG + "/stLat=" + LAT + "/platform=android/version=1.9",
				info(act).getData());
		assertEquals(IndexFragment_.class, info(act).getOriginClzz());

		// With an empty AdUrl, the number of codes picks the screen: two codes give the shop list,
		// and one code gives that shop directly.
		send("selectAd", "{\"AdUrl\":\"\",\"codeList\":[\"SZ01\",\"GZ01\"]}");
		Intent shops = nextScreen();
		assertEquals(SpecificShopsActivity_.class.getName(), shops.getComponent().getClassName());
		assertEquals(Arrays.asList("SZ01", "GZ01"), info(shops).getData());
		send("selectAd", "{\"AdUrl\":\"\",\"codeList\":[\"SZ02\"]}");
		Intent shop = nextScreen();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("SZ02", info(shop).getData());
	}

	@Test
	public void browseShopsSwitchesHomeToTheShopsTab() throws Exception {
		startHome();
		send("browseShops", "{}");
		assertEquals(ShopsFragment_.class, info(nextScreen()).getData());
		send("browseShops2", "{}");
		Intent shops = nextScreen();
		assertEquals(HomeActivity_.class.getName(), shops.getComponent().getClassName());
		// The started intent is delivered back to the running Home, as happens when an activity
		// that is already open is started again.
		home.pause().newIntent(shops).resume();
		// The presenter's MARK of 1 stands for the shops tab here, as the hidden index and the
		// visible shops fragment show.
		assertEquals(1, HomeActivityPresenter_.getInstance_(app).MARK);
		assertTrue(index.isHidden());
		assertFalse(home.get().getSupportFragmentManager().findFragmentById(R.id.shopsFragment).isHidden());
	}

	@Test
	public void withoutNetworkTheAppsOwnPageShowsAndTryAgainReloads() throws Exception {
		startHome();
		String mainPage = shadowOf(web).getLastLoadedUrl();
		// the load fails: WebView reports the error, then finishes its own error page
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The error is reported first, so the following onPageFinished knows the load failed.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", mainPage);
		// With the network still up, a failed load falls back to load_failed.html; with no active
		// network it falls back to no_network.html.
		assertEquals("file:///android_asset/load_failed.html", finished(mainPage, "网页无法打开"));
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("file:///android_asset/no_network.html", finished(mainPage, "网页无法打开"));
		// the app's page itself stays, and its button asks the app to try again
		String asset = asset("no_network.html");
		// The fallback pages finish with their own titles, which must not trigger another
		// fallback, or the client would keep reloading them.
		assertNull(finished("file:///android_asset/no_network.html", title(asset)));
		assertTrue(asset.contains("tryAgain"));
		web.loadUrl("file:///android_asset/no_network.html");
		send("tryAgain", "{}");
		// The tryAgain message reloads the main page, whose URL contains /MainPage?.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("/MainPage?"));
		assertNull(finished("file:///android_asset/load_failed.html", title(asset("load_failed.html"))));
	}

	// ---- the page's side, which Robolectric's WebView does not run ----

	/** What the page's send(type, params) hands the bridge. */
	private void send(String type, String params) throws Exception {
		// params is put as a string, so the bridge receives the inner JSON as escaped text and not
		// as a nested object.
		JSONObject message = new JSONObject().put("messageType", type).put("params", params);
		((IndexFragment) shadowOf(web).getJavascriptInterface("ideliver")).messageFromJS(message.toString());
	}

	/** The page's refreshUI_A/B: reload with the data the app handed it as a or b. */
	private String reloadWith(String pageUrl, String key) {
		String js = shadowOf(web).getLastLoadedUrl();
		// The last URL must be exactly javascript:refreshUI_A('…') or refreshUI_B('…'); the group
		// holds the data between the quotes.
		Matcher m = Pattern.compile("^javascript:refreshUI_" + (key.equals("a") ? "A" : "B") + "\\('(.*)'\\)$").matcher(js);
		assertTrue(js, m.matches());
		// The data becomes the a or b query parameter of the page URL, which is how the tests show
		// the page what the app handed it.
		return pageUrl + "&" + key + "=" + m.group(1);
	}

	/**
	 * Loads a URL as WebView does: the view opens it, and each redirect of the server goes through the client's
	 * shouldOverrideUrlLoading. Returns the page.
	 */
	private String browse(String url) throws IOException {
		web.loadUrl(url);
		while (true) {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			// Redirects are not followed automatically, so that each Location can be passed to the
			// client as WebView would.
			con.setInstanceFollowRedirects(false);
			// Any non-3xx status ends the loop, and that response's body is returned.
			if (con.getResponseCode() / 100 != 3) {
				try (InputStream in = con.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
					// The \A delimiter makes next() return the whole stream as one token.
					return s.useDelimiter("\\A").next();
				}
			}
			url = con.getHeaderField("Location");
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
			// The client must load each redirect target into the view itself.
			assertEquals(url, shadowOf(web).getLastLoadedUrl());
		}
	}

	/** WebView reports a page finished with its title; returns what the client loads instead, or null. */
	private String finished(String url, final String title) {
		// A throwaway view whose getTitle returns the given title, because Robolectric's WebView
		// reports no real title.
		WebView page = new WebView(home.get()) {
			@Override
			public String getTitle() {
				return title;
			}
		};
		shadowOf(web).getWebViewClient().onPageFinished(page, url);
		// Whatever the client loaded into the throwaway view is its fallback page; null means it
		// loaded nothing.
		return shadowOf(page).getLastLoadedUrl();
	}

	private String asset(String name) throws IOException {
		try (InputStream in = app.getAssets().open(name); Scanner s = new Scanner(in, "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	private static String title(String html) {
		// The lazy group takes the first title only.
		Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(html);
		assertTrue(m.find());
		return m.group(1);
	}

	private Intent nextScreen() {
		// Each call removes one intent from the queue of started activities, so the tests read the
		// screens in the order they were opened.
		return shadowOf(home.get()).getNextStartedActivity();
	}

	private static Info<?> info(Intent intent) {
		// Screens receive their data as a serialized Info stored under Constant.INFO_NAME.
		return (Info<?>) intent.getSerializableExtra(Constant.INFO_NAME);
	}
}
