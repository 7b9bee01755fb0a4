// Stand-in for the Umeng social share SDK (a share service, not rebuilt): told what openShare would have shared.
package com.umeng.socialize.controller;

public interface ShareListener {
	void onShare(SharedContent content);
}
