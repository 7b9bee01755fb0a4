/*
 * Tests the shop menu and its cart for SZ01 (and GZ01 for one case) through the helpers of
 * ShopInfoActivityTest. Goods are added from menu rows; goods with a spec open the property panel,
 * where options and sub-goods set the price. The bottom bar reads the count, the total and either
 * the shortfall or "选好了". Totals add goods, a box of 1 for each item and a delivery fee of 3,
 * while the minimum of 20 counts goods and boxes only. After adding, the app checks gifts with the
 * server and may show HINT, which a test must dismiss or follow before it opens the cart.
 */
package com.mellenor.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Info;
import com.mellenor.model.ActivitiesModel;
import com.mellenor.model.ActivitiesModel_;
import com.mellenor.ui.activity.ConfirmOrderActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.utils.eventbus.SendOrderData;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static com.mellenor.ui.activity.ShopInfoActivityTest.clickButton;
import static com.mellenor.ui.activity.ShopInfoActivityTest.dialog;
import static com.mellenor.ui.activity.ShopInfoActivityTest.menu;
import static com.mellenor.ui.activity.ShopInfoActivityTest.openShop;
import static com.mellenor.ui.activity.ShopInfoActivityTest.row;
import static com.mellenor.ui.activity.ShopInfoActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Putting SZ01's goods in the cart from its menu, editing the cart, its gifts and its rules. */
public class ShoppingCarLayoutTest extends AppTestSupport {

	/**
	 * Text of the dialog shown when the cart qualifies for a gift offer.
	 */
	private static final String HINT = "您选购的商品满足优惠购活动，请在购物篮中选购！";

	/** How many dialogs reading text have been shown so far. */
	private static int dialogsShown(String text) {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// A dialog is counted once when any of its texts equals the given text exactly.
			n += texts(d.getWindow().getDecorView()).contains(text) ? 1 : 0;
		}
		return n;
	}

	/** The menu's bottom bar: goods count, total, and the done button's text. */
	private static String bar(ShopInfoActivity shop) {
		// Reads the bar as a list's string form, for example "[购物篮, 1, 共 ¥10.00, 还差￥13元起送]".
		return texts(shop.findViewById(R.id.business_frag)).toString();
	}

	private static ListView cart(ShopInfoActivity shop) {
		return (ListView) shop.findViewById(R.id.include_shoppingcar_lv);
	}

	private static ListView panel(ShopInfoActivity shop) {
		return (ListView) shop.findViewById(R.id.property_spec_lv);
	}

	private static void addFromMenu(ShopInfoActivity shop, String goods) {
		row(menu(shop), goods).findViewById(R.id.item_menulist_lv_add).performClick();
	}

	/**
	 * Waits for the first add's gift check. Two checks in flight may answer in either order, and the
	 * hint reads the last answer, so the tests let one answer before the next add.
	 */
	private void giftCheckAnswered() {
		waitUntil(() -> ActivitiesModel_.getInstance_(app).getResult() != null);
	}

	private static void openCart(ShopInfoActivity shop) {
		shop.findViewById(R.id.item_menulist_shoppingcar).performClick();
		// The cart's adapter is set only once it has been filled, so the test waits for it as well
		// as for the view.
		waitUntil(() -> cart(shop).isShown() && cart(shop).getAdapter() != null);
	}

	@Test
	public void goodsGoIntoTheCartWithTheirSpecOptionsAndSubGoods() {
		final ShopInfoActivity shop = openShop("SZ01");

		addFromMenu(shop, "柠檬茶");
		assertEquals(Arrays.asList("柠檬茶", "¥6.00/杯", "－", "1", "＋"),
				texts(row(menu(shop), "柠檬茶").findViewById(R.id.item_goods)));
		// 6 of goods + 1 box + 3 delivery = 10; for the minimum, 20 − (6 + 1) = 13 is still
		// missing.
		assertEquals("[购物篮, 1, 共 ¥10.00, 还差￥13元起送]", bar(shop));
		giftCheckAnswered();

		addFromMenu(shop, "牛肉粿条");
		View panelView = shop.findViewById(R.id.layout_menulist_propertylayout);
		assertTrue(panelView.isShown());
		assertTrue(rows(panel(shop)).containsAll(Arrays.asList("规格", "小份", "￥24", "大份", "辣度", "微辣", "加料",
				"+￥4", "加牛丸", "卤蛋", "青菜")));
		row(panel(shop), "大份").performClick();
		row(panel(shop), "微辣").performClick();
		row(panel(shop), "加牛丸").performClick();
		// The egg is a sub-good with its own plus button; the other rows are picked by clicking
		// them.
		row(panel(shop), "卤蛋").findViewById(R.id.item_subgoods_add).performClick();
		// 24 for the large size, + 4 for the beef balls, + 2 for the egg = 30.
		assertEquals("[￥30.00/碗]", texts(shop.findViewById(R.id.property_spec_price)).toString());
		shop.findViewById(R.id.property_spec_ok).performClick();
		assertFalse(panelView.isShown());
		// The chosen goods row in the menu reads the price and the options joined with "+".
		assertTrue(rows(menu(shop)).contains("￥30.00:大份+微辣+加牛丸+卤蛋"));
		// 6 + 30, a box each (1), delivery 3
		assertEquals("[购物篮, 2, 共 ¥41.00, 选好了]", bar(shop));

		// The gift check raises the hint; "知道了" only closes it, and the cart is opened by hand.
		clickButton(dialog(HINT), "知道了");
		openCart(shop);
		List<String> cart = rows(cart(shop));
		assertEquals(Arrays.asList("1", "￥6.00/杯", "柠檬茶"), cart.subList(0, 3));
		// Each cart entry lists the count, the unit price and the name, and adds the options row
		// when there are options.
		assertEquals(Arrays.asList("1", "￥30.00/碗", "牛肉粿条", "￥30.00:大份+微辣+加牛丸+卤蛋"), cart.subList(3, 7));
		// Two items give a box fee of 2.
		assertTrue(cart.containsAll(Arrays.asList("外送费", "￥3", "餐盒费", "￥2")));
	}

	@Test
	public void plusAndMinusInTheCartChangeCountsAndTotalAndClearingEmptiesIt() {
		final ShopInfoActivity shop = openShop("SZ01");
		addFromMenu(shop, "柠檬茶");
		giftCheckAnswered();
		addFromMenu(shop, "牛肉粿条");
		row(panel(shop), "小份").performClick();
		row(panel(shop), "不辣").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();
		clickButton(dialog(HINT), "知道了");
		openCart(shop);

		row(cart(shop), "柠檬茶").findViewById(R.id.item_goods_add).performClick();
		// Two teas (12), a small bowl (18), three boxes and the delivery fee of 3 make 36.
		assertEquals("[购物篮, 3, 共 ¥36.00, 选好了]", bar(shop));
		assertEquals("2", texts(row(cart(shop), "柠檬茶")).get(0));

		// the adjust button reopens the panel on the cart's entry; a new spec rewrites it
		row(cart(shop), "牛肉粿条").findViewById(R.id.item_goods_adjust).performClick();
		// The panel opens on the entry's current choice: the small size at 18.
		assertEquals("[￥18.00/碗]", texts(shop.findViewById(R.id.property_spec_price)).toString());
		row(panel(shop), "大份").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();
		waitUntil(() -> rows(cart(shop)).contains("￥24.00:大份+不辣"));
		// The large size raises the bowl from 18 to 24, so the total goes from 36 to 42.
		assertEquals("[购物篮, 3, 共 ¥42.00, 选好了]", bar(shop));

		row(cart(shop), "牛肉粿条").findViewById(R.id.item_goods_minus).performClick();
		waitUntil(() -> !rows(cart(shop)).contains("牛肉粿条"));
		// Without the bowl: 12 + 2 boxes + 3 = 17; the minimum still needs 20 − 14 = 6.
		assertEquals("[购物篮, 2, 共 ¥17.00, 还差￥6元起送]", bar(shop));

		shop.findViewById(R.id.include_shoppingcar_clear).performClick();
		clickButton(dialog("确认要清空购物篮吗？"), "确定");
		assertFalse(cart(shop).isShown());
		// After clearing, the bar shows the empty state and the plain minimum.
		assertEquals("[购物篮, 什么都没选, 20元起送]", bar(shop));
		// The tea row loses its minus button and count once the cart is empty.
		assertEquals(Arrays.asList("柠檬茶", "¥6.00/杯", "＋"), texts(row(menu(shop), "柠檬茶").findViewById(R.id.item_goods)));
	}

	@Test
	public void giftsFromTheServerShowOnceInTheCart() {
		final ShopInfoActivity shop = openShop("SZ01");
		addFromMenu(shop, "牛肉粿条");
		row(panel(shop), "大份").performClick();
		row(panel(shop), "微辣").performClick();
		row(panel(shop), "加牛筋").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();

		// 29 of goods reach the add-on offer (from 20) but not the free soy milk (from 30)
		Dialog hint = dialog(HINT);
		// "去瞧瞧" opens the cart straight from the hint.
		clickButton(hint, "去瞧瞧");
		waitUntil(() -> cart(shop).isShown());
		List<String> cart = rows(cart(shop));
		assertEquals(Arrays.asList("优惠活动", "￥2.00/个", "加2元换购卤蛋"), cart.subList(cart.indexOf("优惠活动"),
				cart.indexOf("优惠活动") + 3));
		// The add-on offer from the server is shown once, not once per check.
		assertEquals(cart.indexOf("加2元换购卤蛋"), cart.lastIndexOf("加2元换购卤蛋"));
		assertFalse(cart.contains("满30送豆浆"));

		row(cart(shop), "加2元换购卤蛋").findViewById(R.id.item_goods_add).performClick();
		row(cart(shop), "加2元换购卤蛋").findViewById(R.id.item_goods_add).performClick();
		// 29 + 2 add-ons at 2 + 1 box + 3 = 37; the count stays 1 because gifts are not counted as
		// goods.
		assertEquals("[购物篮, 1, 共 ¥37.00, 选好了]", bar(shop));
		row(cart(shop), "加2元换购卤蛋").findViewById(R.id.item_goods_add).performClick();
		// The add-on is limited to two; a third press only shows a toast and leaves the total
		// unchanged.
		assertEquals("不能再多了", ShadowToast.getTextOfLatestToast());
		assertEquals("[购物篮, 1, 共 ¥37.00, 选好了]", bar(shop));

		// closing the cart and adding more brings the free gift; the offer already shown is not hinted again
		shop.findViewById(R.id.include_shoppingcar_view).performClick();
		final ActivitiesModel activities = ActivitiesModel_.getInstance_(app);
		// The earlier result is kept so the wait below ends only when the new check has replaced
		// it.
		final CodeListResult<Gift> before = activities.getResult();
		addFromMenu(shop, "柠檬茶");
		waitUntil(() -> activities.getResult() != before);
		// Still one hint in total: the offer already shown does not bring up the dialog again.
		assertEquals(1, dialogsShown(HINT));
		openCart(shop);
		cart = rows(cart(shop));
		// 29 + 6 = 35 of goods reaches the 30 needed for the free soy milk, which shows with count
		// 1.
		assertEquals(Arrays.asList("1", "赠送", "满30送豆浆"), cart.subList(cart.indexOf("满30送豆浆") - 2,
				cart.indexOf("满30送豆浆") + 1));
	}

	@Test
	public void propertyPanelNeedsASpecAndTheRequiredOptionsAndKeepsEachGroupsLimit() {
		final ShopInfoActivity shop = openShop("SZ01");
		addFromMenu(shop, "牛肉粿条");
		View panelView = shop.findViewById(R.id.layout_menulist_propertylayout);

		shop.findViewById(R.id.property_spec_ok).performClick();
		// The spec is checked before the required options; each failure shows a toast and keeps
		// the panel open.
		assertEquals("请选择规格", ShadowToast.getTextOfLatestToast());
		row(panel(shop), "小份").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();
		assertEquals("请选择必选项", ShadowToast.getTextOfLatestToast());
		assertTrue(panelView.isShown());
		// Nothing reaches the cart until the panel is confirmed.
		assertEquals("[购物篮, 什么都没选, 20元起送]", bar(shop));

		// one spec and one spiciness at a time: a second choice replaces the first and its price
		row(panel(shop), "大份").performClick();
		row(panel(shop), "微辣").performClick();
		row(panel(shop), "特辣").performClick();
		row(panel(shop), "加牛丸").performClick();
		row(panel(shop), "加牛筋").performClick();
		// Large 24 + beef balls 4 + tendon 5 = 33; the extras group takes both, and 特辣 replaces
		// 微辣.
		assertEquals("[￥33.00/碗]", texts(shop.findViewById(R.id.property_spec_price)).toString());
		shop.findViewById(R.id.property_spec_ok).performClick();
		assertFalse(panelView.isShown());
		assertTrue(rows(menu(shop)).contains("￥33.00:大份+特辣+加牛丸+加牛筋"));
	}

	@Test
	public void doneOpensTheOrderOnlyFromTheMinimumPrice() {
		final ShopInfoActivity shop = openShop("SZ01");
		addFromMenu(shop, "柠檬茶");
		addFromMenu(shop, "柠檬茶");
		// 12 of goods and 2 of boxes are short of 20
		assertEquals("[购物篮, 2, 共 ¥17.00, 还差￥6元起送]", bar(shop));
		shop.findViewById(R.id.item_menulist_submit).performClick();
		// Below the minimum the done button starts no screen.
		assertNull(shadowOf(shop).getNextStartedActivity());

		// 18 of goods and 3 of boxes reach it
		addFromMenu(shop, "柠檬茶");
		assertEquals("[购物篮, 3, 共 ¥24.00, 选好了]", bar(shop));
		shop.findViewById(R.id.item_menulist_submit).performClick();
		Intent order = shadowOf(shop).getNextStartedActivity();
		assertEquals(ConfirmOrderActivity_.class.getName(), order.getComponent().getClassName());
		Info<?> info = (Info<?>) order.getSerializableExtra(Constant.INFO_NAME);
		assertEquals("SZ01", ((SendOrderData) info.getData()).getShopDetail().getsId());
		// The order screen receives the shop's data, with this activity named as its origin.
		assertEquals(ShopInfoActivity.class, info.getOriginClzz());
	}

	@Test
	public void chosenGoodsRowsInTheMenuEditTheCartAndTheSameChoicesMerge() {
		final ShopInfoActivity shop = openShop("SZ01");
		addFromMenu(shop, "牛肉粿条");
		row(panel(shop), "小份").performClick();
		row(panel(shop), "不辣").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();
		row(menu(shop), "￥18.00:小份+不辣").findViewById(R.id.shopmenu_child_add).performClick();
		// Two small bowls at 18 = 36, + 2 boxes + 3 = 41.
		assertEquals("[购物篮, 2, 共 ¥41.00, 选好了]", bar(shop));

		// another choice of the same goods is a second row, through its 再选 button
		View goods = row(menu(shop), "牛肉粿条").findViewById(R.id.item_goods);
		// Once the goods have a chosen row, the menu row offers 再选 in place of plus and minus.
		assertEquals(Arrays.asList("牛肉粿条", "¥18.00/碗", "再选"), texts(goods));
		goods.findViewById(R.id.item_menulist_lv_choose).performClick();
		assertTrue(shop.findViewById(R.id.layout_menulist_propertylayout).isShown());
		row(panel(shop), "大份").performClick();
		row(panel(shop), "特辣").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();
		List<String> menu = rows(menu(shop));
		// Each chosen row reads as count, plus, minus, price and options, and rows follow the
		// order of choosing.
		assertEquals(Arrays.asList("2", "＋", "－", "￥18.00:小份+不辣", "1", "＋", "－", "￥24.00:大份+特辣"),
				menu.subList(menu.indexOf("￥18.00:小份+不辣") - 3, menu.indexOf("￥24.00:大份+特辣") + 1));

		// adjusting the first to the second's choices merges their counts
		row(menu(shop), "￥18.00:小份+不辣").findViewById(R.id.shopmenu_child_adjust).performClick();
		row(panel(shop), "大份").performClick();
		row(panel(shop), "特辣").performClick();
		shop.findViewById(R.id.property_spec_ok).performClick();
		menu = rows(menu(shop));
		assertFalse(menu.contains("￥18.00:小份+不辣"));
		// The merged row holds both counts: 2 + 1 = 3.
		assertEquals("3", menu.get(menu.indexOf("￥24.00:大份+特辣") - 3));

		for (int i = 0; i < 3; i++) {
			row(menu(shop), "￥24.00:大份+特辣").findViewById(R.id.shopmenu_child_minus).performClick();
		}
		// Three minuses on the merged row take its count to zero, which removes the row and
		// empties the cart.
		assertFalse(rows(menu(shop)).contains("￥24.00:大份+特辣"));
		assertEquals("[购物篮, 什么都没选, 20元起送]", bar(shop));
	}

	@Test
	public void goodsWithOnlyOptionalChoicesGoStraightIntoTheCart() throws Exception {
		setLocation("23.1318", "113.3230", "广州市", "广州市天河区天河路");
		final ShopInfoActivity shop = openShop("GZ01");
		addFromMenu(shop, "烧鹅濑粉");
		// Goods whose options are all optional skip the panel.
		assertFalse(shop.findViewById(R.id.layout_menulist_propertylayout).isShown());
		// Without any chosen option, the row reads "不加料" at the base price of 26.
		assertTrue(rows(menu(shop)).contains("￥26.00:不加料"));
		openCart(shop);
		assertEquals(Arrays.asList("1", "￥26.00/碗", "烧鹅濑粉", "￥26.00:不加料"), rows(cart(shop)).subList(0, 4));
	}
}
