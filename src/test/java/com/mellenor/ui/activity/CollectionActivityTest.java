/*
 * Tests the favourite-shops screen reached from home's mine tab. Shops are collected by calling
 * ShopsModel_ directly, then the list is checked for its order, for opening a row, and for
 * edit-mode deletion, which is confirmed by reading the list back from the server with
 * UserModel_.v2_3myShopList. openFromMeTab clicks through home's tabs and builds the collection
 * activity from the intent home started. row and names build each item's view through the adapter,
 * so they do not depend on which rows are laid out.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MyShopListReq;
import com.mellenor.bean.rpc.ShopCollectReq;
import com.mellenor.model.ShopsModel_;
import com.mellenor.model.UserModel_;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CollectionActivityTest extends AppTestSupport {

	@Test
	public void listOpenAndDeleteFavourites() {
		UserInfo user = login("13800000051");
		// With newest first, the list shows SZ03, SZ02, SZ01, so the shop at position 2 is SZ01
		// and the one that survives deletion is SZ02.
		collect(user, "SZ01", "SZ02", "SZ03"); // newest first on the server
		CollectionActivity_ collection = openFromMeTab();
		ListView list = (ListView) collection.findViewById(R.id.shop_list);
		// The list is filled asynchronously, so this waits for all three collected shops.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		assertEquals(Arrays.asList("科技园轻食沙拉", "深大烧腊饭", "潮汕牛肉粿条"), names(list));

		// Position 2 is the oldest shop, SZ01, whose name the shop screen's title must start with.
		list.performItemClick(null, 2, 2);
		Intent shop = shadowOf(collection).getNextStartedActivity();
		assertEquals(ShopInfoActivity.class.getName(), shop.getComponent().getClassName());
		ShopInfoActivity shopInfo = Robolectric.buildActivity(ShopInfoActivity.class, shop).setup().get();
		TextView title = (TextView) shopInfo.findViewById(R.id.head_title);
		waitUntil(() -> title.getText().toString().startsWith("潮汕牛肉粿条"));

		// The first tap enters edit mode and relabels the button to its done text.
		collection.findViewById(R.id.deleteshop).performClick();
		assertEquals("完成", ((TextView) collection.findViewById(R.id.deleteshoptext)).getText().toString());
		// Deleting row 0 shifts the rest up, so [A, B, C] becomes [B, C], and deleting the new row
		// 1 leaves only B.
		row(list, 0).findViewById(R.id.re_delete).performClick();
		row(list, 1).findViewById(R.id.re_delete).performClick();
		assertEquals(Arrays.asList("深大烧腊饭"), names(list));
		// The second tap leaves edit mode and sends the removals; the toast confirms that the
		// server accepted them.
		collection.findViewById(R.id.deleteshop).performClick();
		waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("深大烧腊饭"), names((ListView) collection.findViewById(R.id.shop_list)));

		// Reads the favourites straight from the server, page 1 at the test position, to prove
		// that the removals were stored and not only hidden.
		MyShopListReq req = new MyShopListReq(); // what the server now holds
		req.setuId(user.getuId());
		req.setPwd(user.getPwd());
		req.setLat(LAT);
		req.setLng(LNG);
		req.setPage(1);
		List<ShopItem> held = UserModel_.getInstance_(app).v2_3myShopList(req).getData();
		assertEquals(1, held.size());
		assertEquals("SZ02", held.get(0).getsId());
	}

	@Test
	public void noFavouritesShowsTheEmptyHint() {
		login("13800000052");
		CollectionActivity_ collection = openFromMeTab();
		View empty = collection.findViewById(R.id.noshop);
		// The hint appears only after the empty result comes back, hence the wait.
		waitUntil(() -> empty.getVisibility() == View.VISIBLE);
		assertTrue(texts(empty).contains("您还没有收藏的商家"));
		// With nothing to delete, the delete button is hidden.
		assertEquals(View.GONE, collection.findViewById(R.id.deleteshop).getVisibility());
	}

	private CollectionActivity_ openFromMeTab() {
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_mine_iv).performClick();
		home.findViewById(R.id.fm_my_collectionbtn).performClick(); // checks the pwd first
		// The collection screen is started only after the check on the collection button finishes,
		// so this waits for the intent.
		waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(CollectionActivity_.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
	}

	private void collect(UserInfo user, String... sIds) {
		// Each shop is collected in its own request, in argument order, which fixes their
		// newest-first order on the server.
		for (String sId : sIds) {
			ShopCollectReq req = new ShopCollectReq();
			req.setuId(user.getuId());
			req.setPwd(user.getPwd());
			req.setsIdList(new String[] { sId });
			req.setIscollect(1);
			// A code of 1 is the success code this test requires for every collect call.
			assertEquals(1, ShopsModel_.getInstance_(app).shopCollect(req).code);
		}
	}

	private static View row(ListView list, int position) {
		// Passing null as convertView builds a fresh view for the position from the adapter's
		// current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> names(ListView list) {
		ListAdapter adapter = list.getAdapter();
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Reads each row's name view, in adapter order.
			names.add(((TextView) row(list, i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}
}
