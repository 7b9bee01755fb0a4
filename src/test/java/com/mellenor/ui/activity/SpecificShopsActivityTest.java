/*
 * Checks that a campaign message from the home page's script opens the campaign shop list. The
 * list must hold exactly the three listed shop codes, reordered by distance, under its fixed
 * title.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.ShopItem;
import com.mellenor.ui.fragment.IndexFragment;
import com.mironor.ideliver.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SpecificShopsActivityTest extends AppTestSupport {

	@Test
	public void campaignPageListsExactlyItsShops() throws Exception {
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		IndexFragment index = (IndexFragment) home.getSupportFragmentManager().findFragmentById(R.id.indexFragment);
		// The home page's "活动商家" button of a campaign, as the page's script sends it.
		JSONObject params = new JSONObject().put("AdUrl", "").put("codeList",
				new JSONArray(Arrays.asList("GZ01", "SZ01", "ST01")));
		// messageFromJS takes the whole message as one JSON string, and params is nested inside it
		// as a string rather than as an object.
		index.messageFromJS(new JSONObject().put("messageType", "selectAd").put("params", params.toString()).toString());
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecificShopsActivity_.class.getName(), open.getComponent().getClassName());

		// The captured intent is replayed, so the screen gets whatever extras the index fragment
		// put in it.
		SpecificShopsActivity_ shops = Robolectric.buildActivity(SpecificShopsActivity_.class, open).setup().get();
		ListView list = (ListView) shops.findViewById(R.id.specific_shoplist);
		waitUntil(() -> list.isShown());
		List<String> ids = new ArrayList<String>();
		// Ids are read from the adapter, not from the child views, so rows beyond the visible area
		// count too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ids.add(((ShopItem) list.getAdapter().getItem(i)).getsId());
		}
		// Nearest first from the Shenzhen fix.
		assertEquals(Arrays.asList("SZ01", "GZ01", "ST01"), ids);
		assertEquals("活动店铺", ((TextView) shops.findViewById(R.id.head_title)).getText().toString());
	}
}
