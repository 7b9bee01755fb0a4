/*
 * Drives the splash screen and checks which activity starts next on each path. A first run goes to
 * the intro and then Home, a guided run goes straight to Home, a tap on the ad opens the campaign
 * screen, and a closed ad server port still leads to the intro. Idling the main looper advances
 * the splash's delays without real waiting. Each started intent is taken from the shadow and built
 * into the next activity by hand.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.view.View;

import com.mellenor.AppTestSupport;
import com.mellenor.model.AdModel_;
import com.mellenor.bean.AdDetails;
import com.mellenor.bean.Info;
import com.mellenor.utils.SharedpreferncesUtil;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the splash reads the server override file, shows the server's splash ad and goes on to the intro on
 * the first run and to Home afterwards. The README's start command runs this class and prints the screens.
 */
public class LaunchTest extends AppTestSupport {

	@Test
	public void firstRunLeadsThroughWelcomeToHome() {
		FlashActivity_ flash = Robolectric.buildActivity(FlashActivity_.class).setup().get();
		print("FlashActivity", flash.getWindow().getDecorView());
		// Three seconds of looper time let the splash's delayed hand-off run. No guided flag has
		// been set, so the next activity must be the intro.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// getNextStartedActivity removes the intent it returns, so a later call would see only
		// intents started after this one.
		Intent welcome = shadowOf(flash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		print("WelcomeActivity", welcomeActivity.getWindow().getDecorView());
		// Tapping the finish button on the intro is what starts Home.
		welcomeActivity.findViewById(R.id.item_introduct_finish).performClick();
		Intent home = shadowOf(welcomeActivity).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());

		HomeActivity_ homeActivity = Robolectric.buildActivity(HomeActivity_.class, home).setup().get();
		// Lets Home's posted work run for a second before its texts are printed.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		print("HomeActivity", homeActivity.getWindow().getDecorView());
	}

	@Test
	public void laterRunGoesStraightHome() {
		// Setting the guided flag is the only difference from the first-run test, and it changes
		// the target from the intro to Home.
		SharedpreferncesUtil.setGuided(app);
		FlashActivity_ flash = Robolectric.buildActivity(FlashActivity_.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(HomeActivity_.class.getName(),
				shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashAdComesFromTheServerAndOpensItsCampaign() {
		final FlashActivity_ flash = Robolectric.buildActivity(FlashActivity_.class).setup().get();
		// The ad view is clicked again on each check until a click starts something, because the
		// ad arrives from the server asynchronously. The peek leaves the intent in place so it can
		// be taken below.
		waitUntil(() -> {
			flash.findViewById(R.id.flash_ad).performClick();
			return shadowOf(flash).peekNextStartedActivity() != null;
		});
		Intent campaign = shadowOf(flash).getNextStartedActivity();
		assertEquals(ActivitiesActivity_.class.getName(), campaign.getComponent().getClassName());
		Info info = (Info) campaign.getSerializableExtra("info");
		// The Info extra records the splash as its origin and carries the ad as its data.
		assertEquals(FlashActivity_.class, info.getOriginClzz());
		AdDetails ad = (AdDetails) info.getData();
		// The detail URL must point at the local test server's /act/ path, which shows the ad data
		// came from that server.
		assertTrue(ad.getAdDetailUrl(), ad.getAdDetailUrl().startsWith("http://127.0.0.1:" + server.port() + "/act/"));
	}

	/** Server down: the ad call's RetrofitError of kind NETWORK reaches its caller, and the splash goes on. */
	@Test
	public void splashGoesOnWhenTheServerIsDown() throws Exception {
		// Binding port 0 gets a free port from the system. Closing the socket at once leaves a
		// port that nothing listens on, so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		int closedPort = socket.getLocalPort();
		socket.close();
		pointAppAt(closedPort);
		try {
			// Called directly, the ad request throws instead of returning, and the error's kind
			// separates a network failure from other failures.
			AdModel_.getInstance_(app).v2_4getADDetails();
			fail("no error from a server that is down");
		} catch (RetrofitError e) {
			assertEquals(RetrofitError.Kind.NETWORK, e.getKind());
		}

		// Even though its ad request fails, the splash still reaches the intro after three
		// seconds.
		FlashActivity_ flash = Robolectric.buildActivity(FlashActivity_.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(WelcomeActivity.class.getName(),
				shadowOf(flash).getNextStartedActivity().getComponent().getClassName());
	}

	/** What the README's start command prints: the screen's visible texts. */
	private static void print(String screen, View root) {
		// One line per screen, prefixed with [start] so the lines can be picked out of the test
		// output.
		System.out.println("[start] " + screen + ": " + texts(root));
	}
}
