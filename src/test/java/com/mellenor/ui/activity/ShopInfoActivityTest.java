/*
 * Tests a shop's page against the test server, always reaching it the way a user does. openShop
 * starts Home on the shops tab, clicks the matching row and builds ShopInfoActivity from the
 * Intent Home recorded. List contents are read through rows and row, which ask the adapter for a
 * fresh view at each position and lay it out, so rows off screen are read too. dialog and
 * findDialog search the shown dialogs for one holding a text, and clickButton taps a touchable
 * TextView by its label. The tests cover the menu, type filter, search, details with the licence
 * picture, paged and filtered comments, and the favourite toggle.
 */
package com.mellenor.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.ShopDetailReq;
import com.mellenor.model.ShopsModel_;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A shop's page as the shop list opens it: menu, goods types, goods search, details, comments, favourite.
 * Its static helpers (openShop, menu, rows, row, dialog, clickButton) are shared by the cart, map and goods
 * picture tests.
 */
public class ShopInfoActivityTest extends AppTestSupport {

	/** Opens Home on the shops tab as the app does, taps the shop in the list, opens its page, waits for its menu. */
	public static ShopInfoActivity openShop(String sId) {
		// The Info carries the fragment class Home is to show, which here is the shops tab.
		Info<Class> info = new Info<Class>();
		info.setData(ShopsFragment_.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeActivity_.class)
				.putExtra(Constant.INFO_NAME, info);
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class, intent).setup().get();
		// The pull-to-refresh wrapper holds the real ListView, whose adapter and item clicks the
		// helper uses.
		final ListView list = ((PullToRefreshListView) home.findViewById(R.id.shop_list)).getRefreshableView();
		// Waits until the adapter exists and holds more than one item, the state this helper
		// treats as the shops having loaded.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof ShopItem && sId.equals(((ShopItem) item).getsId())) {
				// The loop does not stop at a match; the started Intent is then taken from what
				// Home recorded.
				list.performItemClick(null, i, i);
			}
		}
		Intent shopIntent = shadowOf(home).getNextStartedActivity();
		ShopInfoActivity shop = Robolectric.buildActivity(ShopInfoActivity.class, shopIntent).setup().get();
		final ListView menu = menu(shop);
		// Waits until the menu adapter holds more than two items and the menu panel is on screen,
		// so callers can read the goods at once.
		waitUntil(() -> menu.getAdapter().getCount() > 2 && shop.findViewById(R.id.item_menulist).isShown());
		return shop;
	}

	public static ListView menu(ShopInfoActivity shop) {
		return ((PullToRefreshListView) shop.findViewById(R.id.item_menulist_lv)).getRefreshableView();
	}

	/** The visible texts of every row the list's adapter gives, header and footer rows included. */
	public static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.addAll(texts(freshRow(list, i)));
		}
		return out;
	}

	/** The adapter's fresh view at position i, laid out at the list's width as on screen. */
	private static View freshRow(ListView list, int i) {
		// Passing null as the convert view forces a new view, so the texts never come from a
		// recycled row.
		View row = list.getAdapter().getView(i, null, list);
		// Before the list has been laid out its width is 0, so the display width is used instead.
		int width = list.getWidth() > 0 ? list.getWidth() : list.getResources().getDisplayMetrics().widthPixels;
		// Exact width with an unspecified height lets the row take its natural height, as it would
		// on screen.
		row.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return row;
	}

	/** The row of the list whose texts hold text (a fresh view, its buttons wired as on screen). */
	public static View row(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = freshRow(list, i);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// The failure message lists every row's texts to show what the list actually held.
		throw new AssertionError("no row " + text + " in " + rows(list));
	}

	/** The showing dialog that reads text (Home's update check shows a dialog of its own meanwhile). */
	public static Dialog dialog(final String text) {
		// Dialogs may appear after background work, so the helper waits and then searches once
		// more to return the match.
		waitUntil(() -> findDialog(text) != null);
		return findDialog(text);
	}

	private static Dialog findDialog(String text) {
		// The isShowing check skips dialogs in the list that are no longer on screen.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)) {
				return d;
			}
		}
		return null;
	}

	/** Taps the dialog's button that reads text. */
	public static void clickButton(Dialog dialog, String text) {
		// Only touchable views are searched, so a label inside a non-clickable TextView does not
		// count as a button.
		for (View v : dialog.getWindow().getDecorView().getTouchables()) {
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/**
	 * The four goods names of shop SZ01, in menu order; comparing goodsShown with this list checks
	 * order as well as membership.
	 */
	private static final List<String> ALL_GOODS = Arrays.asList("牛肉粿条", "牛肉丸汤", "蚝烙", "柠檬茶");

	private static List<String> goodsShown(ListView menu) {
		// retainAll keeps the matching texts in row order and drops prices and headings; for
		// example, rows with a type heading, "牛肉粿条" and "¥18.00/碗" keep only "牛肉粿条".
		List<String> shown = new ArrayList<String>(rows(menu));
		shown.retainAll(ALL_GOODS);
		return shown;
	}

	@Test
	public void openingAShopFromTheListShowsItsMenu() {
		ShopInfoActivity shop = openShop("SZ01");

		assertEquals("潮汕牛肉粿条(华强北店)", ((TextView) shop.findViewById(R.id.head_title)).getText().toString());
		List<String> menu = rows(menu(shop));
		assertTrue(menu.containsAll(Arrays.asList("牛肉粿条", "¥18.00/碗", "蚝烙", "¥22.00/份", "柠檬茶", "¥6.00/杯")));
		// The sold-out goods shows "售罄" and, unlike the other goods, no "＋".
		assertEquals(Arrays.asList("牛肉丸汤", "¥15.00/碗", "售罄"),
				texts(row(menu(shop), "牛肉丸汤").findViewById(R.id.item_goods)));
		// The cart bar of an empty cart reads exactly these three texts.
		assertEquals("[购物篮, 什么都没选, 20元起送]", texts(shop.findViewById(R.id.business_frag)).toString());
	}

	@Test
	public void theDetailButtonShowsTheGoodsDetails() {
		final ShopInfoActivity shop = openShop("SZ01");
		// only a goods with a detail list and no options has the button, with its word
		assertEquals(Arrays.asList("牛肉粿条", "¥18.00/碗", "＋"),
				texts(row(menu(shop), "牛肉粿条").findViewById(R.id.item_goods)));
		View haolao = row(menu(shop), "蚝烙").findViewById(R.id.item_goods);
		assertEquals(Arrays.asList("蚝烙", "¥22.00/份", "详情", "＋"), texts(haolao));

		// Tapping the detail word opens the shop's details panel, and its ingredient texts are
		// awaited because they load asynchronously.
		haolao.findViewById(R.id.item_menulist_lv_detail).performClick();
		final View details = shop.findViewById(R.id.property_details_view);
		waitUntil(() -> details.isShown() && texts(details).containsAll(Arrays.asList("蚝烙", "鲜蚝", "地瓜粉", "鸡蛋")));
	}

	@Test
	public void switchingGoodsTypeNarrowsTheMenu() {
		final ShopInfoActivity shop = openShop("SZ01");

		shop.findViewById(R.id.shopinfo_dishes).performClick();
		// The type list opens in a popup window, which is found through the application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		final ListView types = (ListView) pop.getContentView().findViewById(R.id.pop_dishes_lv);
		assertTrue(pop.isShowing());
		assertEquals(Arrays.asList("全部商品", "招牌粿条", "小吃", "饮品"), typeNames(types));
		// Position 2 is "小吃", which holds only one of the four goods.
		types.performItemClick(null, 2, 2);
		waitUntil(() -> goodsShown(menu(shop)).equals(Arrays.asList("蚝烙")));
		assertEquals("小吃", ((TextView) shop.findViewById(R.id.dishes_type)).getText().toString());
		// Choosing a type also closes the popup.
		assertFalse(pop.isShowing());

		shop.findViewById(R.id.shopinfo_dishes).performClick();
		// Position 0, "全部商品", brings back all four goods in order.
		types.performItemClick(null, 0, 0);
		waitUntil(() -> goodsShown(menu(shop)).equals(ALL_GOODS));
	}

	private static List<String> typeNames(ListView types) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			// A fresh view per position, so type names that are not on screen are read too.
			View row = types.getAdapter().getView(i, null, types);
			names.add(((TextView) row.findViewById(R.id.goodstype_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void searchingGoodsNarrowsTheMenu() {
		final ShopInfoActivity shop = openShop("SZ01");
		assertEquals("[搜索]", texts(shop.findViewById(R.id.goodssearchrelayout)).toString());
		shop.findViewById(R.id.goodssearchrelayout).performClick();
		assertTrue(shop.findViewById(R.id.goodssearchview).isShown());

		// Searching with an empty key only shows a toast.
		shop.findViewById(R.id.goodskeysearchbtn).performClick();
		assertEquals("湿主，洒家还不知道您要搜什么?", ShadowToast.getTextOfLatestToast());

		((EditText) shop.findViewById(R.id.goodskeydetail)).setText("柠檬");
		shop.findViewById(R.id.goodskeysearchbtn).performClick();
		waitUntil(() -> goodsShown(menu(shop)).equals(Arrays.asList("柠檬茶")));

		// the clear button empties the key again (the key is kept app-wide for paging)
		shop.findViewById(R.id.clearkey).performClick();
		// Constant.shoppingkey is static, so the cleared key is checked at app level rather than
		// in the field.
		assertEquals("", Constant.shoppingkey);
	}

	@Test
	public void detailsTabShowsTheShopAndOpensItsLicencePicture() {
		ShopInfoActivity shop = openShop("SZ01");
		shop.findViewById(R.id.shopinfo_infos).performClick();
		// the licence strip lays out on the next frame
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

		// The details view is read through the activity's field.
		List<String> details = texts(shop.shopDetailView);
		assertTrue(details.containsAll(Arrays.asList("(4人评分)", "￥20", "￥3", "深圳市福田区华强北路1002号",
				"10:00-22:00", "满50减5，满30送豆浆", "现切鲜牛肉，每日现熬牛骨汤。", "牛肉丸", "支持在线支付")));
		RecyclerView licences = (RecyclerView) shop.findViewById(R.id.shopdetail_prove);
		assertEquals(1, licences.getChildCount());

		licences.getChildAt(0).findViewById(R.id.ImageView).performClick();
		Intent big = shadowOf(shop).getNextStartedActivity();
		assertEquals(BigPicActivity.class.getName(), big.getComponent().getClassName());
		// The big-picture screen receives the licence picture's URL in the "big_pic" extra.
		assertTrue(big.getStringExtra("big_pic").endsWith("/img/licence-sz01.png"));
		BigPicActivity bigPic = Robolectric.buildActivity(BigPicActivity.class, big).setup().get();
		ImageView picture = (ImageView) bigPic.findViewById(R.id.big_pic_iv);
		assertTrue(picture.isShown());
		// A drawable proves the picture was loaded, not just that its view is shown.
		assertTrue(picture.getDrawable() != null);
	}

	@Test
	public void commentsTabPagesThroughComments() {
		ShopInfoActivity shop = openShop("SZ01");
		shop.findViewById(R.id.shopinfo_comment).performClick();
		final PullToRefreshListView all = (PullToRefreshListView) shop.findViewById(R.id.comment_listview_all);
		// Waits for the first page of comments to load.
		waitUntil(() -> rows(all.getRefreshableView()).contains("Mia"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(all.isShown());
		assertTrue(rows(all.getRefreshableView()).containsAll(Arrays.asList("阿杰", "牛肉很嫩，汤很鲜。", "谢谢支持！", "小林")));
		// This commenter is only on the second page.
		assertFalse(rows(all.getRefreshableView()).contains("老陈"));

		// scrolling to the end loads the next page, and the one after that is the end
		ListView list = all.getRefreshableView();
		// Scrolling to the end of the list loads the next page.
		scrollToEnd(list);
		waitUntil(() -> rows(all.getRefreshableView()).contains("老陈"));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// A second scroll after the last page only adds the end text, which must then be the final
		// text of the list.
		scrollToEnd(list);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		List<String> shown = rows(list);
		assertEquals("到底了呢", shown.get(shown.size() - 1));
		// Exactly one row from the second page, so loading past the end did not add that page
		// again.
		assertEquals(1, countOf(shown, "老陈"));
	}

	/**
	 * Counts exact matches only.
	 */
	private static int countOf(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void eachCommentFilterShowsOnlyItsKind() {
		ShopInfoActivity shop = openShop("SZ01");
		shop.findViewById(R.id.shopinfo_comment).performClick();
		final ListView all = ((PullToRefreshListView) shop.findViewById(R.id.comment_listview_all)).getRefreshableView();
		waitUntil(() -> rows(all).contains("Mia"));

		// Each filter shows only the commenters of its own kind, in list order.
		assertEquals(Arrays.asList("阿杰", "小林"), commenters(shop, R.id.comment_good, R.id.comment_listview_good));
		assertEquals(Arrays.asList("Mia"), commenters(shop, R.id.comment_middle, R.id.comment_listview_middle));
		assertEquals(Arrays.asList("老陈"), commenters(shop, R.id.comment_bad, R.id.comment_listview_bad));
	}

	/** Taps a filter and returns the user names its list shows. */
	private static List<String> commenters(ShopInfoActivity shop, int filter, int listId) {
		shop.findViewById(filter).performClick();
		final PullToRefreshListView list = (PullToRefreshListView) shop.findViewById(listId);
		// Waits until the filter's list is showing and holds more than one item, the state treated
		// as loaded.
		waitUntil(() -> list.isShown() && list.getRefreshableView().getAdapter().getCount() > 1);
		List<String> names = new ArrayList<String>();
		ListView lv = list.getRefreshableView();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows without a name view, such as the end row, are skipped.
			TextView name = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.comment_name);
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void favouriteAddsAndRemovesTheShop() {
		// The logged-in user's id is kept so the server's favourite mark can be queried directly.
		final String uId = login("13800000701").getuId();
		ShopInfoActivity shop = openShop("SZ01");
		// The details tab is opened first; the favourite view must be shown there.
		shop.findViewById(R.id.shopinfo_infos).performClick();
		View collection = shop.findViewById(R.id.collection);
		assertTrue(collection.isShown());
		assertEquals("[收藏]", texts(collection).toString());

		collection.performClick();
		// showedToast finds the toast even if a later toast has replaced it.
		waitUntil(() -> ShadowToast.showedToast("收藏成功"));
		assertEquals(1, isCollection(uId));
		// The icon is checked by the resource it was created from.
		assertEquals(R.raw.collection, shadowOf(((ImageView) shop.findViewById(R.id.collection_iv)).getDrawable())
				.getCreatedFromResId());

		collection.performClick();
		waitUntil(() -> ShadowToast.showedToast("已取消收藏"));
		assertEquals(0, isCollection(uId));
		assertEquals(R.raw.uncollection, shadowOf(((ImageView) shop.findViewById(R.id.collection_iv)).getDrawable())
				.getCreatedFromResId());
	}

	/** What the server now says of the user's favourite mark on SZ01. */
	private int isCollection(String uId) {
		// Queries the shop's detail as this user, so the answer carries that user's favourite
		// mark.
		ShopDetailReq req = new ShopDetailReq();
		req.setuId(uId);
		req.setsId("SZ01");
		req.setLat(LAT);
		req.setLng(LNG);
		return ShopsModel_.getInstance_(app).v2_5queryShopInfo(req).getData().getIsCollection();
	}

	@Test
	public void favouriteLeadsToLoginWhenNotLoggedIn() {
		ShopInfoActivity shop = openShop("SZ01");
		// The comments tab is opened before the favourite tap.
		shop.findViewById(R.id.shopinfo_comment).performClick();

		shop.findViewById(R.id.collection).performClick();
		// With no logged-in user, the tap starts the login screen.
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), next.getComponent().getClassName());
		// Lets a second of posted work run, so a late success toast would have appeared by now.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertFalse(ShadowToast.showedToast("收藏成功"));
	}
}
