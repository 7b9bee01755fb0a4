/*
 * Shows the introduction layout. When the enter button is tapped, it starts the next activity and
 * finishes itself, so Back does not return to this screen.
 */
package com.mironor.ideliver;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mironor.ideliver.wxapi.WXEntryActivity;

/**
 * 第一次启动时的介绍页，点"立即体验"进入首页(与非首次启动时 FlashActivity 打开的页面相同)
 */
public class Introduction extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction);
		findViewById(R.id.enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, WXEntryActivity.class));
		finish();
	}

	/**
	 * Left empty because this screen has nothing to reload.
	 */
	@Override
	public void retry() {
	}
}
