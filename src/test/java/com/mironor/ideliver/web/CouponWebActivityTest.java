package com.mironor.ideliver.web;

import android.content.Intent;
import android.webkit.WebView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older release's coupon page opens with the page address the order screen passes (here on this machine's
 * server) and loads it in its web view.
 */
@Config(application = BiandangAPP.class)
public class CouponWebActivityTest extends AppTestSupport {

	@Test
	public void opensLoadingThePageItIsGiven() {
		String url = "http://127.0.0.1:" + server.port() + "/coupon?stUid=19&stUserCode=13800000019"
				+ "&stUPwd=1234560000000&stLat=" + LAT + "&stLng=" + LNG + "&stShopCode=STDP001";
		Intent web = new Intent(app, CouponWebActivity.class);
		web.putExtra("url", url);
		CouponWebActivity coupons = Robolectric.buildActivity(CouponWebActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) coupons.findViewById(R.id.web)).getLastLoadedUrl());
		assertOtherSitesOpenInTheBrowser((WebView) coupons.findViewById(R.id.web));
	}
}
