// Stand-in for the Umeng social share SDK (a share service, not rebuilt): the settings of a share service.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareConfig {
	private List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();

	ShareConfig() {
	}

	/** The platforms the share board offers, in order. */
	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(platforms));
	}

	List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	/** Platform sign-in is not rebuilt, so no request code belongs to a sign-in: always null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
