/*
 * Base activity for fragment screens: keeps this activity as mContext, keeps getIntent pointing at
 * the newest Intent, and reads the Info passed between screens. Subclasses call hasInfo before
 * reading mInfo.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.mellenor.Constant;
import com.mellenor.bean.Info;

/**
 * 承载多个 Fragment 的 Activity 基类，界面间传递的 Info 随每次打开的 Intent 更新
 */
public abstract class SuperFragmentActivity extends FragmentActivity {

	protected Context mContext;
	/**
	 * Null until hasInfo runs, and reset by each call.
	 */
	protected Info mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent would keep returning the first Intent and hasInfo would read
		// stale Info when the activity is reopened.
		setIntent(intent);
	}

	/** 读取当前 Intent 中的 Info */
	public boolean hasInfo() {
		Intent intent = getIntent();
		// A missing Intent or missing extra both leave mInfo null and make hasInfo return false.
		mInfo = intent == null ? null : (Info) intent.getSerializableExtra(Constant.INFO_NAME);
		return mInfo != null;
	}

	/** 可在任意线程调用 */
	public void showToast(final String msg) {
		// Posting to the UI thread lets background tasks call this directly.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
