/*
 * Opens the location tutorial screen and checks its title. It checks that the web view loaded a
 * non-empty packaged asset page and that links to other sites open in the browser. It then presses
 * back and counts the EventInfoSetup events posted while a receiver is registered on the default
 * EventBus.
 */
package com.mellenor.ui.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.utils.eventbus.EventInfoSetup;
import com.mironor.ideliver.R;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationLookBookActivityTest extends AppTestSupport {

	/** Receives what the screen posts on the EventBus when it closes. */
	public static class Received {
		final List<Object> events = new ArrayList<Object>();

		/**
		 * EventBus finds this handler by the onEvent name and its parameter type, so only
		 * EventInfoSetup posts are recorded.
		 */
		public void onEvent(EventInfoSetup event) {
			events.add(event);
		}
	}

	@Test
	public void showsTheTutorialPageAndTellsTheMeTabOnBack() throws Exception {
		LocationLookBookActivity_ activity = Robolectric.buildActivity(LocationLookBookActivity_.class).setup().get();
		assertEquals("定位教程", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		WebView web = (WebView) activity.findViewById(R.id.everyoneweb);
		String url = shadowOf(web).getLastLoadedUrl();
		assertEquals("file:///android_asset/tutorial/index.html", url);
		// Stripping the asset URL prefix leaves tutorial/index.html, the relative path that
		// AssetManager.open expects.
		InputStream page = app.getAssets().open(url.substring("file:///android_asset/".length()));
		// Reading one byte proves the file exists and is not empty.
		assertTrue(page.read() != -1);
		page.close();
		assertOtherSitesOpenInTheBrowser(web);

		Received received = new Received();
		EventBus.getDefault().register(received);
		try {
			activity.findViewById(R.id.myback).performClick();
		} finally {
			// Unregistering in finally keeps the default bus from holding this receiver for later
			// tests, even if the click throws.
			EventBus.getDefault().unregister(received);
		}
		assertTrue(activity.isFinishing());
		// Exactly one event means the back press posts once, not zero or several times.
		assertEquals(1, received.events.size());
	}
}
