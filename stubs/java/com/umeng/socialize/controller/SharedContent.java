// Stand-in for the Umeng social share SDK (a share service, not rebuilt): what one openShare call would have shared.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class SharedContent {
	private final String title;
	private final String text;
	private final String targetUrl;
	private final List<SHARE_MEDIA> platforms;

	SharedContent(String title, String text, String targetUrl, List<SHARE_MEDIA> platforms) {
		this.title = title;
		this.text = text;
		this.targetUrl = targetUrl;
		this.platforms = platforms;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getTargetUrl() {
		return targetUrl;
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}
}
