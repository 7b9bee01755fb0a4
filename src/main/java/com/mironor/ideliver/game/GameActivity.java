/*
 * Hosts the game screen. After inflating game_main it hands itself and a new Handler to a
 * GameActivityController. It then forwards pause, resume and destroy to that controller, and
 * reports pause and resume to MobclickAgent.
 */
package com.mironor.ideliver.game;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.R;
import com.umeng.analytics.MobclickAgent;

public class GameActivity extends BaseActivity {

	private GameActivityController mController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_main);
		mController = new GameActivityController();
		mController.onCreate(this, new Handler());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		mController.onActivityPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mController.onActivityResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mController.onActivityDestory();
	}

	@Override
	public void retry() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// While a round is running (isFinish false) the back key is swallowed by returning false.
		// Once finished, the case falls through to default and the superclass handles it.
		case KeyEvent.KEYCODE_BACK:
			if (!mController.isFinish()) {
				return false;
			}
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
