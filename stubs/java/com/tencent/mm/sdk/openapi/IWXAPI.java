// Stand-in for the WeChat SDK (a sign-in/share service, not rebuilt): the app's handle on WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean openWXApp();

	boolean sendReq(SendMessageToWX.Req req);
}
