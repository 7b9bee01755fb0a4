package com.mironor.ideliver;

import android.content.Intent;
import android.view.ViewGroup;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older release's screens run in their own program's Application (BiandangAPP), as the old release did. The older release's root screens: its splash reads the same server override file as the app's, opens the
 * introduction on the first run, whose button leads on to the old home entry; the city screen shows its title.
 */
@Config(application = BiandangAPP.class)
public class RootScreensTest extends AppTestSupport {

	@Test
	public void splashLeadsThroughIntroductionAndCityScreenShowsItsTitle() {
		final FlashActivity flash = Robolectric.buildActivity(FlashActivity.class).setup().get();
		assertTrue(((ViewGroup) flash.findViewById(android.R.id.content)).getChildCount() > 0);
		assertEquals("http://127.0.0.1:" + server.port() + "/", Constant.SERVER);
		waitUntil(() -> shadowOf(flash).peekNextStartedActivity() != null);
		Intent intro = shadowOf(flash).getNextStartedActivity();
		assertEquals(Introduction.class.getName(), intro.getComponent().getClassName());

		Introduction introduction = Robolectric.buildActivity(Introduction.class, intro).setup().get();
		introduction.findViewById(R.id.enter).performClick();
		assertEquals(WXEntryActivity.class.getName(),
				shadowOf(introduction).getNextStartedActivity().getComponent().getClassName());

		CityActivity city = Robolectric.buildActivity(CityActivity.class).setup().get();
		assertEquals("[选择城市, 选择城市]", texts(city.findViewById(R.id.title)).toString());
	}
}
