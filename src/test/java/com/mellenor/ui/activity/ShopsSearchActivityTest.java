/*
 * Drives the shop search screen end to end. openSearch reaches the screen from the home screen's
 * shops tab and keeps the intent that the tab starts. search types a keyword and taps the search
 * button. items flattens a list's adapter into shop ids or keyword strings so it can be compared.
 * One test covers results, opening a shop, the order of the keyword history, searching again from
 * history and clearing it. The other covers the blank-keyword toast and the empty-result hint.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShopsSearchActivityTest extends AppTestSupport {

	/**
	 * Captured on the first openSearch call of a test, so later calls in that test skip the home
	 * screen walk and replay this intent.
	 */
	private Intent searchIntent;

	/** The search screen as the Shops tab's 搜索 opens it, once the tab has located. */
	private ShopsSearchActivity_ openSearch() {
		if (searchIntent == null) {
			HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
			home.findViewById(R.id.home_shops_iv).performClick();
			View shops = home.getSupportFragmentManager().findFragmentById(R.id.shopsFragment).getView();
			ListView shopList = ((PullToRefreshListView) shops.findViewById(R.id.shop_list)).getRefreshableView();
			waitUntil(() -> shopList.isShown());
			shops.findViewById(R.id.shop_search).performClick();
			searchIntent = shadowOf(home).getNextStartedActivity();
		}
		// Each call builds a new activity from the same intent, so it reads the stored keyword
		// history again; the history assertions rely on this.
		return Robolectric.buildActivity(ShopsSearchActivity_.class, searchIntent).setup().get();
	}

	private static void search(ShopsSearchActivity search, String key) {
		((EditText) search.findViewById(R.id.shop_search_edit)).setText(key);
		search.findViewById(R.id.shop_search).performClick();
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Shop rows map to their id; any other adapter item is cast to String, which is what
			// the keyword history list holds.
			items.add(item instanceof ShopItem ? ((ShopItem) item).getsId() : (String) item);
		}
		return items;
	}

	@Test
	public void keywordListsShopsIsRememberedAndOpensShop() {
		ShopsSearchActivity_ search = openSearch();
		search(search, "甜品");
		ListView results = (ListView) search.findViewById(R.id.shopsearch_shopslist);
		waitUntil(() -> results.isShown());
		assertEquals(Arrays.asList("SZ04", "SZ03"), items(results));

		// Position 1 is the second result, so the shop opened must be SZ03.
		results.performItemClick(null, 1, 1);
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("SZ03", ((Info<ShopItem>) next.getSerializableExtra(Constant.INFO_NAME)).getData().getsId());

		search = openSearch();
		search(search, "粿条");
		ListView again = (ListView) search.findViewById(R.id.shopsearch_shopslist);
		// This search only adds a second keyword to the history; the list contents are polled
		// because the results arrive later.
		waitUntil(() -> items(again).equals(Arrays.asList("SZ01")));

		// Next time the keywords come back, newest first; one tap searches again.
		search = openSearch();
		ListView keys = (ListView) search.findViewById(R.id.keysList);
		assertEquals(Arrays.asList("粿条", "甜品"), items(keys));
		keys.performItemClick(null, 1, 1);
		ListView fromHistory = (ListView) search.findViewById(R.id.shopsearch_shopslist);
		waitUntil(() -> fromHistory.isShown() && items(fromHistory).equals(Arrays.asList("SZ04", "SZ03")));

		// Clearing history takes two taps, the history label and then confirm; afterwards the
		// history block is hidden and a fresh screen lists no keywords.
		search.findViewById(R.id.shopsearch_history_tv).performClick();
		search.findViewById(R.id.shopsearch_confirm).performClick();
		assertFalse(search.findViewById(R.id.shopsearch_history_rl).isShown());
		assertEquals(new ArrayList<String>(), items((ListView) openSearch().findViewById(R.id.keysList)));
	}

	@Test
	public void blankKeywordIsRefusedAndUnknownOneFindsNothing() {
		ShopsSearchActivity_ search = openSearch();
		// Two spaces count as blank: a toast appears and the keyword panel stays shown.
		search(search, "  ");
		assertEquals("湿主，洒家还不知道您要搜什么?", ShadowToast.getTextOfLatestToast());
		assertTrue(search.findViewById(R.id.keys_bg).isShown());

		search(search, "火锅");
		// The hint view's text is polled until the no-match message appears, since no shop matches
		// this keyword.
		waitUntil(() -> texts(search.findViewById(R.id.hintView)).contains("没找到关键字相关的店铺"));
	}
}
