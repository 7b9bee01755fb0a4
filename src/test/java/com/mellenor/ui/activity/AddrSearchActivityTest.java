/*
 * Tests the address search screen against the in-process server and the location setting that
 * AppTestSupport writes. Picking a searched place sets the app's chosen address, sends Home back
 * to its Shops tab, and narrows both the shops and their type counts. A location fix that never
 * comes leaves a header that can be clicked to locate again. Blank and unmatched keywords each get
 * their own message. The history list keeps picks, drops one on a long-click, and clears on
 * request. Each test waits on the main looper for results posted back from background work.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.ShopType;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.location.BaiduLocationService_;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddrSearchActivityTest extends AppTestSupport {

	/** Opens the address search as the app does: a plain Intent for the screen. */
	private AddrSearchActivity_ openSearch() {
		AddrSearchActivity_ search = Robolectric
				.buildActivity(AddrSearchActivity_.class, new Intent(app, AddrSearchActivity_.class)).setup().get();
		// The first key row shows a locating message until the fix arrives, so the screen is ready
		// once that text changes.
		waitUntil(() -> !keyText(search).startsWith("正在定位"));
		return search;
	}

	private static String keyText(AddrSearchActivity search) {
		ListView keys = (ListView) search.findViewById(R.id.keysList);
		// Row 0 is built straight from the adapter, so its text can be read even before the list
		// has laid it out.
		return ((TextView) keys.getAdapter().getView(0, null, keys).findViewById(R.id.key_text)).getText().toString();
	}

	private static void search(AddrSearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.addrsearch_edit)).setText(keyword);
		search.findViewById(R.id.addr_search).performClick();
		// The results area being shown marks the end of a search, whether or not it found places.
		waitUntil(() -> search.findViewById(R.id.scroll_addr).isShown());
	}

	/** The searched places, or the history after the current-location row. */
	private static List<String> names(AddrSearchActivity search, int listId) {
		ListView list = (ListView) search.findViewById(listId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only MyAddress items count, which leaves out the current-location row at position 0.
			if (item instanceof MyAddress) {
				names.add(((MyAddress) item).getAddrName());
			}
		}
		return names;
	}

	@Test
	public void pickedPlaceBecomesTheShopListsAddress() {
		ActivityController<HomeActivity_> homeController = Robolectric.buildActivity(HomeActivity_.class).setup();
		HomeActivity_ home = homeController.get();
		home.findViewById(R.id.home_shops_iv).performClick();
		View shops = home.getSupportFragmentManager().findFragmentById(R.id.shopsFragment).getView();
		ListView shopList = ((PullToRefreshListView) shops.findViewById(R.id.shop_list)).getRefreshableView();
		// Around the fix from AppTestSupport, the Shops tab lists three shops before any address
		// is picked.
		waitUntil(() -> shopIds(shopList).size() == 3);

		shops.findViewById(R.id.search_address).performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		AddrSearchActivity_ search = Robolectric.buildActivity(AddrSearchActivity_.class, open).setup().get();
		// The header shows the address from the location setting once the fix is in.
		waitUntil(() -> keyText(search).equals("深圳市福田区深南大道"));

		search(search, "机场");
		assertEquals(Arrays.asList("宝安国际机场"), names(search, R.id.keysList_addr));
		// Each result row also shows further text beyond the place's name.
		assertTrue(texts(search.findViewById(R.id.keysList_addr)).contains("航站四路"));
		((ListView) search.findViewById(R.id.keysList_addr)).performItemClick(null, 0, 0);

		// Clicking the result stores it as the chosen address and finishes the search screen.
		assertEquals("宝安国际机场", LocationLoopService.getInstance(app).getChosenAddr().getAddrName());
		assertTrue(search.isFinishing());
		Intent back = shadowOf(search).getNextStartedActivity();
		assertEquals(HomeActivity_.class.getName(), back.getComponent().getClassName());
		// The intent back to Home names ShopsFragment_ as the tab to show.
		assertEquals(ShopsFragment_.class, ((Info) back.getSerializableExtra(Constant.INFO_NAME)).getData());

		// The broadcast has the Shops tab reload for the airport: only two shops lie within reach.
		waitUntil(() -> shopIds(shopList).equals(Arrays.asList("SZ02", "SZ03")) && shopList.isShown());
		// The Shops tab's address button now shows the picked place.
		assertEquals("宝安国际机场", ((TextView) shops.findViewById(R.id.search_address)).getText().toString());
		// Home receives the intent the way a user's return would deliver it, through stop, new
		// intent and restart.
		homeController.pause().stop().newIntent(back).restart().resume();
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.shopsFragment).isVisible());

		// The shop types count the shops near the chosen address.
		shops.findViewById(R.id.shops_filter_type_ll).performClick();
		ListView types = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.type_listview);
		// Row 3 of the type list should count one shop near the airport; the counts load later,
		// hence the wait.
		waitUntil(() -> "1".equals(((ShopType) types.getAdapter().getItem(3)).getNum()));

		// Reopening the search lists the picked place as history.
		assertEquals(Arrays.asList("宝安国际机场"), names(openSearch(), R.id.keysList));
	}

	@Test
	public void aFixThatNeverComesEndsInAHeaderThatLocatesAgain() throws Exception {
		ActivityController<AddrSearchActivity_> controller = Robolectric
				.buildActivity(AddrSearchActivity_.class, new Intent(app, AddrSearchActivity_.class)).create();
		// Stopping the location service after create but before start means the screen's request
		// never gets a fix.
		BaiduLocationService_.getInstance_(app).stop(); // the device gives no fix
		AddrSearchActivity_ search = controller.start().postCreate(null).resume().visible().get();
		// The header row is disabled while locating, so it cannot be clicked mid-request.
		assertFalse(search.findViewById(R.id.keys_item).isEnabled());
		waitUntil(() -> keyText(search).equals("定位失败（点此继续定位）"));
		// The sleep and idle check that the failure text stays and that no late result replaces
		// it.
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals("定位失败（点此继续定位）", keyText(search));
		assertTrue(search.findViewById(R.id.keys_item).isEnabled());

		// A click on the now enabled header starts locating again, and this time the location
		// setting's address comes through.
		search.findViewById(R.id.keys_item).performClick();
		waitUntil(() -> keyText(search).equals("深圳市福田区深南大道"));
	}

	@Test
	public void blankAndUnmatchedKeywordsAreAnswered() {
		AddrSearchActivity_ search = openSearch();
		((EditText) search.findViewById(R.id.addrsearch_edit)).setText("  ");
		search.findViewById(R.id.addr_search).performClick();
		// The blank keyword is rejected with a toast, and no results area is shown.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("湿主，洒家还不知道您要搜什么?", ShadowToast.getTextOfLatestToast());
		assertFalse(search.findViewById(R.id.scroll_addr).isShown());

		// The search keeps to the located city, so a Guangzhou place is not found from Shenzhen.
		search(search, "广州塔");
		assertEquals("[呃...没有找到相关地址]", texts(search.findViewById(R.id.hint_view)).toString());
	}

	@Test
	public void historyKeepsPicksAndCanBeTrimmedOrCleared() {
		// The first row offers the current location.
		AddrSearchActivity_ search = openSearch();
		// Clicking the current-location row adds it to history.
		search.findViewById(R.id.keys_item).performClick();
		search = openSearch();
		search(search, "科技园");
		((ListView) search.findViewById(R.id.keysList_addr)).performItemClick(null, 0, 0);

		search = openSearch();
		// Newest picks come first: the searched place, then the current location.
		assertEquals(Arrays.asList("科技园", "深圳市福田区深南大道"), names(search, R.id.keysList));
		ListView history = (ListView) search.findViewById(R.id.keysList);
		// Position 2 is the second history entry, counting the current-location row at position 0;
		// the long-click asks to delete it, and the confirm row removes it.
		history.getOnItemLongClickListener().onItemLongClick(history, null, 2, 0);
		search.findViewById(R.id.confirm_item).performClick();

		search = openSearch();
		assertEquals(Arrays.asList("科技园"), names(search, R.id.keysList));
		// Clearing all history takes a click on the clear text and then its confirm button, after
		// which the history area is hidden.
		search.findViewById(R.id.addrsearch_history_tv).performClick();
		search.findViewById(R.id.addrsearch_confirm).performClick();
		assertFalse(search.findViewById(R.id.addrsearch_history_rl).isShown());

		search = openSearch();
		// With nothing left, the history stays empty and hidden on the next open.
		assertEquals(new ArrayList<String>(), names(search, R.id.keysList));
		assertFalse(search.findViewById(R.id.addrsearch_history_rl).isShown());
	}
}
