package com.mellenor;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.TextView;

import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.model.FileModel_;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.server.BackendServer;
import com.mellenor.utils.DeviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement backend: the server runs in-process, the app's server
 * override file points at it, the Baidu stand-in's location setting holds a fix in Shenzhen, and the app's
 * singletons start fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

	/** A fix near the data file's Shenzhen shops. */
	public static final String LAT = "22.5431";
	public static final String LNG = "114.0579";

	protected static BackendServer server;

	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		if (server == null) {
			server = new BackendServer();
			server.start(0);
		}
		resetSingletons();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		setLocation(LAT, LNG, "深圳市", "深圳市福田区深南大道");
		pointAppAt(server.port());
	}

	/** Writes the app's server override file for a server on this machine and loads it as the launcher does. */
	protected void pointAppAt(int port) throws IOException {
		writeProperties("ideliver/config.properties", "SERVER_ADDRESS=127.0.0.1\nSJ_PORT=" + port
				+ "\nWEB_ADDRESS=127.0.0.1\nWEB_PORT=" + port + "\n");
		FileModel_.getInstance_(app).loadConfig();
	}

	/** The older release's Application installs a JVM-wide crash handler that exits: it goes with its test. */
	@After
	public void dropCrashHandler() {
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Logs a user in the way LoginActivity does (code from the server's SMS, the code plus seven digits as
	 * pwd), then caches the profile as the app does after a login.
	 */
	protected UserInfo login(String phone) {
		UserModel userModel = UserModel_.getInstance_(app);
		PhoneReq phoneReq = new PhoneReq();
		phoneReq.setPhone(phone);
		userModel.getCheckCode(phoneReq);
		String code = server.lastCode(phone);
		LoginReq loginReq = new LoginReq();
		loginReq.setPhone(phone);
		loginReq.setPwd(code + "1235678");
		loginReq.setvCode(code);
		loginReq.setToken(DeviceUtils.getPushToken(app));
		userModel.userLogin(loginReq);
		UserInfo user = userModel.getUserInfo();
		PhonePwdReq phonePwdReq = new PhonePwdReq();
		phonePwdReq.setuId(user.getuId());
		phonePwdReq.setPwd(user.getPwd());
		phonePwdReq.setLat(LAT);
		phonePwdReq.setLng(LNG);
		userModel.v2_1queryUserInfo(phonePwdReq);
		return userModel.getUserInfo();
	}

	/** The Baidu stand-in's location setting; null lat gives a failed fix. */
	protected static void setLocation(String lat, String lng, String city, String addr) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), "baidu/location.properties");
		if (lat == null) {
			file.delete();
		} else {
			writeProperties("baidu/location.properties", "lat=" + lat + "\nlng=" + lng + "\ncity=" + city
					+ "\naddr=" + addr + "\n");
		}
	}

	private static void writeProperties(String path, String content) throws IOException {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content.getBytes("UTF-8"));
		}
	}

	/**
	 * A link on the page the view shows: one to another site opens in the browser, away from the app's JavaScript
	 * bridge; one on the page's own site loads in the view.
	 */
	protected void assertOtherSitesOpenInTheBrowser(WebView web) {
		String page = web.getUrl();
		WebViewClient client = shadowOf(web).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/page"));
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		Intent browser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://other.example/page", browser.getDataString());
		client.shouldOverrideUrlLoading(web, page + "#top");
		assertEquals(page + "#top", shadowOf(web).getLastLoadedUrl());
	}

	/** Runs the main looper until the condition holds (background work posts back to it), or fails. */
	protected static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("condition not reached in 20 s");
				}
				ShadowLooper.idleMainLooper();
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Scrolls a list to its end as a user's fling does: the scroll starts, the last row comes into view, it stops. */
	protected static void scrollToEnd(AbsListView list) {
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL));
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper();
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
	}

	/** The ids of the shops a shop list holds, in list order (header rows left out). */
	protected static List<String> shopIds(AbsListView list) {
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ShopItem) {
				ids.add(((ShopItem) item).getsId());
			}
		}
		return ids;
	}

	/** The texts of the visible TextViews under view, in layout order (a view laid out to no size shows none). */
	protected static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collectTexts(view, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE
				|| view.isLaidOut() && !view.isLayoutRequested() && (view.getWidth() == 0 || view.getHeight() == 0)) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** AndroidAnnotations and hand-written singletons keep the previous test's context: start them afresh. */
	private static void resetSingletons() throws Exception {
		Path classes = Paths.get("target/classes");
		try (Stream<Path> files = Stream.concat(Files.walk(classes.resolve("com/mellenor")),
				Files.walk(classes.resolve("com/mironor")))) {
			for (Path path : (Iterable<Path>) files::iterator) {
				String name = classes.relativize(path).toString();
				if (!name.endsWith(".class") || name.contains("$")) {
					continue;
				}
				Class<?> clazz = Class.forName(name.replace('/', '.').replace(".class", ""), false,
						AppTestSupport.class.getClassLoader());
				for (Field field : clazz.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers()) && field.getType() == clazz
							&& (field.getName().equals("instance_") || field.getName().equals("instance"))) {
						field.setAccessible(true);
						field.set(null, null);
					}
				}
			}
		}
	}
}
