/*
 * Hosts the preview screen the game opens. After inflating the preview layout it hands itself and
 * a new Handler to a PreViewContorller. It then forwards pause, resume and destroy to that
 * controller, reports pause and resume to MobclickAgent, and leaves retry empty.
 */
package com.mironor.ideliver.game;

import android.os.Bundle;
import android.os.Handler;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.R;
import com.umeng.analytics.MobclickAgent;

public class PreViewActivity extends BaseActivity {

	private PreViewContorller mContorller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);
		mContorller = new PreViewContorller();
		mContorller.onCreate(this, new Handler());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mContorller.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mContorller.onActivityResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mContorller.onActivityDestory();
	}

	@Override
	public void retry() {

	}

}
