package com.mellenor.ui.activity;

import android.content.Intent;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

	@Test
	public void firstRunLeadsThroughWelcomeToHome() {
		FlashActivity_ flash = Robolectric.buildActivity(FlashActivity_.class).setup().get();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		Intent welcome = shadowOf(flash).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

		WelcomeActivity welcomeActivity = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
		welcomeActivity.findViewById(R.id.item_introduct_finish).performClick();
		Intent home = shadowOf(welcomeActivity).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), home.getComponent().getClassName());
	}
}
