/*
 * Taps a dish's picture on shop SZ01's menu and checks that the started intent carries the big
 * picture's address in its Info extra. It then builds GoodsDetailsActivity_ from that intent and
 * checks the title and that the picture view shows a drawable.
 */
package com.mellenor.ui.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.Info;
import com.mellenor.Constant;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GoodsDetailsActivityTest extends AppTestSupport {

	@Test
	public void tappingAGoodsPictureShowsItsBigPicture() {
		ShopInfoActivity shop = ShopInfoActivityTest.openShop("SZ01");
		// Finds the row for the dish through ShopInfoActivityTest's helpers and taps its picture,
		// not the row itself.
		ShopInfoActivityTest.row(ShopInfoActivityTest.menu(shop), "蚝烙").findViewById(R.id.item_menulist_lv_iv)
				.performClick();
		Intent intent = shadowOf(shop).getNextStartedActivity();
		assertEquals(GoodsDetailsActivity_.class.getName(), intent.getComponent().getClassName());
		Info<?> info = (Info<?>) intent.getSerializableExtra(Constant.INFO_NAME);
		assertTrue(info.getData().toString().endsWith("/img/goods-haolao-big.png"));

		GoodsDetailsActivity_ details = Robolectric.buildActivity(GoodsDetailsActivity_.class, intent).setup().get();
		assertEquals("商品明细", ((TextView) details.findViewById(R.id.head_title)).getText().toString());
		ImageView picture = (ImageView) details.findViewById(R.id.fm_goodsdetails_iv);
		assertTrue(picture.isShown());
		// A non-null drawable shows that the picture was loaded into the view.
		assertTrue(picture.getDrawable() != null);
	}
}
