/*
 * Fills in the share title, text and target link on a social-share controller, for the app, for an
 * order or for a promotion page. Every public setter goes through one private helper that writes
 * the three values in turn.
 */
package com.mellenor.utils;

import android.app.Activity;

import com.mellenor.Constant;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 友盟分享：设置应用、订单和活动的分享内容
 */
public class ShareUtils {

	private static final String TITLE = "我有外卖";

	/**
	 * Each instance asks the factory for the controller under the app's descriptor. Callers open
	 * sharing through getmController once the content is set.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService(Constant.DESCRIPTOR);

	/**
	 * The activity argument is not used, and every call returns a fresh instance.
	 */
	public static ShareUtils getInstance(Activity activity) {
		return new ShareUtils();
	}

	public UMSocialService getmController() {
		return mController;
	}

	/** 分享应用 */
	public void setShareApp() {
		setContent(TITLE, "我在用我有外卖订外卖，附近的店铺一键下单", "http://" + Constant.WEB_SERVER);
	}

	/** 分享订单 */
	public void setShareOrder(String oId) {
		setContent(TITLE, "我刚在我有外卖下了一单，订单号" + oId, "http://" + Constant.WEB_SERVER);
	}

	/** 分享活动页 */
	public void setActivityContent(String url) {
		// The page URL serves as both the share text and the link.
		setContent(TITLE, url, url);
	}

	/** 分享开屏广告的活动页 */
	public void setActivityContent(String url, String title, String text) {
		// The argument order differs from setContent, with the url first here.
		setContent(title, text, url);
	}

	private void setContent(String title, String text, String url) {
		mController.setShareTitle(title);
		mController.setShareContent(text);
		mController.setTargetUrl(url);
	}
}
