// Stand-in for the Umeng social share SDK (a share service, not rebuilt): openShare opens nothing and reports what it would share.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

/**
 * Holds the share content (title, text, target URL; platforms via getConfig()).
 * openShare records a copy of it, readable through getLastShared(). No share board is shown
 * and nothing leaves the device.
 */
public class UMSocialService {
	private final ShareConfig config = new ShareConfig();
	private String title;
	private String text;
	private String targetUrl;
	private SharedContent lastShared;

	UMSocialService() {
	}

	public ShareConfig getConfig() {
		return config;
	}

	public void setShareTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String text) {
		this.text = text;
	}

	public void setTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
	}

	public void openShare(Activity activity, boolean forceLogin) {
		lastShared = new SharedContent(title, text, targetUrl,
				new ArrayList<SHARE_MEDIA>(config.getPlatforms()));
	}

	/** No share board is ever shown, so there is nothing to close. */
	public void dismissShareBoard() {
	}

	/** What the last openShare would have shared, or null. */
	public SharedContent getLastShared() {
		return lastShared;
	}
}
