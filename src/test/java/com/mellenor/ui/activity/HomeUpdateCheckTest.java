/*
 * Opens the home screen three times in one process and counts the dialogs that hold a
 * version-number view. The update prompt must appear on the first two starts but not on the third.
 * Each start waits for the web view to load a URL and for the shops list to fill before the
 * activity is destroyed.
 */
package com.mellenor.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HomeUpdateCheckTest extends AppTestSupport {

	@Test
	public void homePromptsForTheNewVersionAtMostTwice() throws Exception {
		// a fresh process (a push opened earlier in this JVM may have left the skip flag set)
		HomeActivity.isShow = true;
		// Dialogs from earlier passes stay in ShadowDialog's record, so prompts() is cumulative:
		// it returns 1 after start 1 and 2 after start 2.
		for (int start = 1; start <= 3; start++) {
			ActivityController<HomeActivity_> home = Robolectric.buildActivity(HomeActivity_.class,
					new Intent(app, HomeActivity_.class)).setup();
			WebView web = (WebView) home.get().findViewById(R.id.webview);
			waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
			if (start <= 2) {
				final int expected = start;
				waitUntil(() -> prompts() == expected);
			} else {
				Thread.sleep(500);
				ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			}
			// the Shops tab loads its list meanwhile: let it finish before this Home goes
			final ListView shops = ((PullToRefreshListView) home.get().findViewById(R.id.shop_list)).getRefreshableView();
			// The list is filled once the adapter has more than one row.
			waitUntil(() -> shops.getAdapter().getCount() > 1);
			home.pause().stop().destroy();
		}
		assertEquals(2, prompts());
	}

	/**
	 * Counts every dialog in the shown-dialog record whose layout has the versionno view, whether
	 * or not it is still showing.
	 */
	private static int prompts() {
		int n = 0;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.versionno) != null) {
				n++;
			}
		}
		return n;
	}
}
