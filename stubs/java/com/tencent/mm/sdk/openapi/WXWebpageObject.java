// Stand-in for the WeChat SDK (a sign-in/share service, not rebuilt): a web page to share.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
