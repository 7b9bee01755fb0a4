/*
 * Checks that each of the home screen's four tab buttons leaves exactly one of the four fragments
 * unhidden: the one at the same index as the tapped tab.
 */
package com.mellenor.ui.activity;

import android.support.v4.app.Fragment;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class HomeActivityTest extends AppTestSupport {

	/** Tapping a tab shows its fragment and hides the other three (HomeActivityPresenter.handlTabClick). */
	@Test
	public void eachTabShowsItsFragmentOnly() {
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		// The two arrays are parallel, so tab i belongs to fragment i, and shown() reports indexes
		// into fragments.
		int[] tabs = { R.id.home_index_iv, R.id.home_shops_iv, R.id.home_discover_iv, R.id.home_mine_iv };
		int[] fragments = { R.id.indexFragment, R.id.shopsFragment, R.id.discoverFragment, R.id.mineFragment };
		// Before any tap only the first fragment is visible, so shown() returns "0".
		assertEquals("0", shown(home, fragments));
		// This order moves away from the start tab and later back to it, so each tab is tested as
		// a switch from a different one; for example, tapping tabs[3] must give "3" and not "13".
		for (int i : new int[] { 1, 3, 2, 0 }) {
			home.findViewById(tabs[i]).performClick();
			// The condition is true at once, so this call is used for what waitUntil does around
			// its check, not for the condition.
			waitUntil(() -> true);
			assertEquals(String.valueOf(i), shown(home, fragments));
		}
	}

	/**
	 * Concatenates, in array order, the index of each fragment that is not hidden, so a one-digit
	 * result means exactly one is shown. A fragment id that finds no fragment would make this
	 * throw on the null.
	 */
	private static String shown(HomeActivity_ home, int[] fragments) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < fragments.length; i++) {
			Fragment fragment = home.getSupportFragmentManager().findFragmentById(fragments[i]);
			if (!fragment.isHidden()) {
				shown.append(i);
			}
		}
		return shown.toString();
	}
}
