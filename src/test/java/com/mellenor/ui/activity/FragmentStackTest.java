/*
 * Posts EventOpenFM and EventCloseFM straight onto BusProvider's bus and checks HomeActivity_'s
 * fragment manager. An opened fragment is looked up by its class name as tag and must be visible.
 * Closing it, by its back button, by picking an address, or by a destroy-all close event, hides it
 * and shows the index fragment again. Each post is followed by idling the main looper so the
 * transactions run before the assertions. home is a field so that index() reads the activity the
 * current test built.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.ui.fragment.AddrSearchFragment_;
import com.mellenor.ui.fragment.AppProblemFragment_;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Home's fragment stack: the presenter opens and closes the fragment versions on the Otto bus. */
public class FragmentStackTest extends AppTestSupport {

	private HomeActivity_ home;

	private Fragment openProblemScreen() {
		home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup().get();
		// What a fragment's openFM() posts: the class to open and where the request came from.
		BusProvider.getInstance().post(new EventOpenFM<Class, FmInfoBean>(AppProblemFragment_.class,
				new FmInfoBean<String>(null, IndexFragment_.class)));
		ShadowLooper.idleMainLooper();
		// Fragments are added under their class name as tag, which is how the test finds them.
		return home.getSupportFragmentManager().findFragmentByTag(AppProblemFragment_.class.getName());
	}

	private Fragment index() {
		return home.getSupportFragmentManager().findFragmentById(R.id.indexFragment);
	}

	@Test
	public void openingAFragmentPutsItOnTheTabAndItsBackReturns() {
		Fragment problem = openProblemScreen();
		assertNotNull(problem);
		assertTrue(problem.isVisible());
		assertTrue(texts(problem.getView()).contains("APP问题"));

		// The fragment's own back button closes it without any event posted by the test.
		problem.getView().findViewById(R.id.myback).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(problem.isHidden());
		assertFalse(index().isHidden());
	}

	@Test
	public void addressSearchCanBeOpenedUsedAndClosedAgain() {
		home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup().get();
		// Opening the search twice checks that it can be reopened after closing, and that picking
		// the same address again still leaves one history entry.
		for (int i = 0; i < 2; i++) {
			BusProvider.getInstance().post(new EventOpenFM<Class, FmInfoBean>(AddrSearchFragment_.class,
					new FmInfoBean<String>(null, IndexFragment_.class)));
			ShadowLooper.idleMainLooper();
			Fragment search = home.getSupportFragmentManager().findFragmentByTag(AddrSearchFragment_.class.getName());
			assertTrue(search.isVisible());
			// the list's header: the phone's location, picked once found
			ListView keys = (ListView) search.getView().findViewById(R.id.keysList);
			// The header row fills in once the location is found, so this waits for the address
			// text.
			waitUntil(() -> texts(keys.getChildAt(0)).contains("深圳市福田区深南大道"));
			keys.getChildAt(0).performClick();
			ShadowLooper.idleMainLooper();
			// the history holds the picked address once
			assertEquals(1, keys.getAdapter().getCount() - keys.getHeaderViewsCount());
			assertTrue(search.isHidden());
			assertFalse(index().isHidden());
		}
	}

	@Test
	public void producedEventsWithoutAScreenAreIgnoredAndDestroyAllEmptiesTheStack() {
		Fragment problem = openProblemScreen();
		// Otto hands the presenter each fragment's @Produce result on registering, with no class set yet.
		BusProvider.getInstance().post(new EventOpenFM<Class, FmInfoBean>(null, null));
		BusProvider.getInstance().post(new EventCloseFM<Class, FmInfoBean>(null));
		ShadowLooper.idleMainLooper();
		assertTrue(problem.isVisible());

		EventCloseFM<Class, FmInfoBean> all = new EventCloseFM<Class, FmInfoBean>(null);
		// With destroy-all set, one close event hides the open fragment and returns to the index.
		all.setDestoryAll(true);
		BusProvider.getInstance().post(all);
		ShadowLooper.idleMainLooper();
		assertTrue(problem.isHidden());
		assertFalse(index().isHidden());
	}
}
