package com.mellenor.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.activity.ShopInfoActivityTest;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopsFragmentTest extends AppTestSupport {

	private HomeActivity_ home;
	private View root;
	private ListView list;

	/** Starts the app's home screen and opens its Shops tab. */
	private void openShopsTab() {
		home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_shops_iv).performClick();
		root = home.getSupportFragmentManager().findFragmentById(R.id.shopsFragment).getView();
		list = ((PullToRefreshListView) root.findViewById(R.id.shop_list)).getRefreshableView();
	}

	private void waitForShops(String... ids) {
		final List<String> expected = Arrays.asList(ids);
		waitUntil(() -> expected.equals(shopIds(list)) && list.isShown());
	}

	/**
	 * Opens a filter bar's pop and picks the row at position. The bar's list loads in the background (again
	 * on each location fix); until it is there the bar only shows a toast, so the bar is tapped until its pop shows.
	 */
	private void pick(int barId, int listId, int position) {
		waitUntil(() -> {
			root.findViewById(barId).performClick();
			return shadowOf(app).getLatestPopupWindow() != null && shadowOf(app).getLatestPopupWindow().isShowing();
		});
		ListView pop = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(listId);
		pop.performItemClick(null, position, position);
	}

	private String hintTexts() {
		return texts(root.findViewById(R.id.hintView)).toString();
	}

	private String text(int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listsNearbyShopsFiltersPagesAndOpensShop() {
		openShopsTab();
		// Three shops a page: scrolling to the end of the first brings the second; at the end of the
		// last page the list says so.
		waitForShops("SZ01", "SZ04", "SZ03");
		scrollToEnd(list);
		waitForShops("SZ01", "SZ04", "SZ03", "SZ02");
		scrollToEnd(list);
		waitUntil(() -> list.getFooterViewsCount() == 1);
		list.setSelection(list.getCount() - 1);
		waitUntil(() -> texts(list).contains("到底了呢"));
		// the end-of-list row opens nothing
		list.performItemClick(null, list.getCount() - 1, 0);
		assertNull(shadowOf(home).getNextStartedActivity());
		waitUntil(() -> root.findViewById(R.id.shops_filter_type_iv).isShown()
				&& root.findViewById(R.id.shops_filter_activities_iv).isShown());

		pick(R.id.shops_filter_type_ll, R.id.type_listview, 3);
		waitForShops("SZ04", "SZ03");
		assertEquals("甜品饮品", text(R.id.shops_filter_type_tv));

		pick(R.id.shops_filter_conditions_ll, R.id.sort_listview, 2);
		waitForShops("SZ03", "SZ04");
		assertEquals("销量最高", text(R.id.shops_filter_conditions_tv));

		// Any offer: of the nearby dessert shops only SZ04 has one.
		pick(R.id.shops_filter_activities_ll, R.id.act_listview, 0);
		waitForShops("SZ04");
		assertEquals("全部优惠", text(R.id.shops_filter_activities_tv));

		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), next.getComponent().getClassName());
		Info<ShopItem> info = (Info<ShopItem>) next.getSerializableExtra(Constant.INFO_NAME);
		assertEquals("SZ04", info.getData().getsId());
		assertEquals(ShopsFragment_.class, info.getOriginClzz());
	}

	@Test
	public void filterWithoutMatchOffersAllShops() {
		openShopsTab();
		waitForShops("SZ01", "SZ04", "SZ03");
		waitUntil(() -> root.findViewById(R.id.shops_filter_activities_iv).isShown());
		pick(R.id.shops_filter_type_ll, R.id.type_listview, 3);
		waitForShops("SZ04", "SZ03");
		pick(R.id.shops_filter_activities_ll, R.id.act_listview, 1);
		waitUntil(() -> hintTexts().contains("没有符合条件的店铺"));

		clickButton("查看全部店铺");
		waitUntil(() -> shopIds(list).size() >= 3 && shopIds(list).subList(0, 3).equals(Arrays.asList("SZ01", "SZ04", "SZ03")));
		assertEquals("全部类型", text(R.id.shops_filter_type_tv));
	}

	@Test
	public void failedFixShowsLocationHintAndRelocatingFindsNoShops() throws Exception {
		setLocation(null, null, null, null);
		openShopsTab();
		waitUntil(() -> hintTexts().equals("[定位失败, 重新定位]"));

		setLocation("30.0", "100.0", "某县", "某县某路");
		clickButton("重新定位");
		waitUntil(() -> hintTexts().equals("[附近没有外卖店铺]"));
	}

	@Test
	public void noNetworkShowsNetErrorHintAndReloadsWhenBack() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		openShopsTab();
		waitUntil(() -> hintTexts().equals("[网络不给力，请检查网络设置, 重新加载]"));

		shadowOf(cm).setActiveNetworkInfo(connected);
		clickButton("重新加载");
		waitForShops("SZ01", "SZ04", "SZ03");
	}

	@Test
	public void movedPositionPromptsAndReloadsForIt() throws Exception {
		openShopsTab();
		waitForShops("SZ01", "SZ04", "SZ03");
		// 科技园: the location loop checks the position every minute.
		setLocation("22.5405", "113.953", "深圳市", "深圳市南山区科技中一路");
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// Home's update check shows a dialog of its own at its own time: the prompt is found by its text.
		Dialog prompt = ShopInfoActivityTest.dialog("您的位置已变化,使用新位置吗?");
		clickIn(prompt.getWindow().getDecorView(), "更新位置");
		waitForShops("SZ02", "SZ03", "SZ01");
		assertEquals("深圳市南山区科技中一路", text(R.id.search_address));
	}

	private void clickButton(String label) {
		clickIn(root.findViewById(R.id.hintView), label);
	}

	private static void clickIn(View parent, String label) {
		ArrayList<View> found = new ArrayList<View>();
		parent.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}
}
