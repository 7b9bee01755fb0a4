// Stand-in for the Umeng social share SDK (a sign-in service, not rebuilt): a platform sign-in that never starts.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	/** Would finish a platform sign-in with the result of its screen; no sign-in is ever started. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
