/*
 * Opens the About screen and checks its share button. The button must hand the share service a
 * title, text, a link to the web server and four platforms in order. It also checks that the terms
 * and intro buttons start the agreement and welcome screens.
 */
package com.mellenor.ui.activity;

import android.content.Intent;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mironor.ideliver.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.SharedContent;
import com.umeng.socialize.controller.UMServiceFactory;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAboutActivityTest extends AppTestSupport {

	private MyAboutActivity_ open() {
		// Each call builds a fresh About screen from an explicit intent.
		return Robolectric.buildActivity(MyAboutActivity_.class, new Intent(app, MyAboutActivity_.class)).setup()
				.get();
	}

	@Test
	public void shareOffersTheAppToFriends() {
		open().findViewById(R.id.fm_about_sharebtn).performClick();
		// Reads back what the share button handed to the service registered under the app's
		// descriptor.
		SharedContent shared = UMServiceFactory.getUMSocialService(Constant.DESCRIPTOR).getLastShared();
		assertEquals("我有外卖", shared.getTitle());
		assertTrue(shared.getText().contains("我有外卖"));
		assertEquals("http://" + Constant.WEB_SERVER, shared.getTargetUrl());
		// The list is compared in order, so the platforms must come in exactly this sequence.
		assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE),
				shared.getPlatforms());
	}

	@Test
	public void termsAndIntroOpenTheirScreens() {
		MyAboutActivity_ about = open();
		about.findViewById(R.id.fm_about_termsbtn).performClick();
		Intent terms = shadowOf(about).getNextStartedActivity();
		AgreementActivity_ agreement = Robolectric.buildActivity(AgreementActivity_.class, terms).setup().get();
		// The first of the title view's texts is the title.
		assertEquals("用户服务协议", texts(agreement.findViewById(R.id.head_title)).get(0));

		about.findViewById(R.id.fm_about_welcomebtn).performClick();
		Intent intro = shadowOf(about).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), intro.getComponent().getClassName());
		// Only built, not checked: this shows the intro starts from the button's intent without
		// throwing.
		Robolectric.buildActivity(WelcomeActivity.class, intro).setup();
	}
}
