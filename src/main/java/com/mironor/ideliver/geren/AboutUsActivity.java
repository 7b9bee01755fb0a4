/*
 * Shows an about screen that puts the installed app version into a text view and offers a share
 * button that opens an AppShareView panel. The back key and the left button both finish the
 * activity, but a visible share panel is hidden first. onResume and onPause report to
 * MobclickAgent and set or clear BiandangAPP.now, so that field points at this screen only while
 * it is in the foreground.
 */
package com.mironor.ideliver.geren;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.wxapi.AppShareView;
import com.umeng.analytics.MobclickAgent;

/****
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private Button btnShare;
	private AppShareView appShareView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_us);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		((StrokenTextView)findViewById(R.id.title)).setText("关于我们");
		findViewById(R.id.left).setOnClickListener(this);
		btnShare = (Button) findViewById(R.id.about_share);
		btnShare.setOnClickListener(this);
		appShareView = (AppShareView) findViewById(R.id.share_view);
		appShareView.setBlack(this.findViewById(R.id.black));//设置画布
		appShareView.setJumpActivity(getClass());//设置跳转的页面
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(),0);
			((TextView)findViewById(R.id.version)).setText("Ver "+info.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.about_share:
				appShareView.show4SendApp();
				break;
	
			// Besides the share button, only the left button is registered with this listener, so
			// it is what reaches here.
			default:
				finish();
				overridePendingTransition(R.anim.no_change,R.anim.left2right);
				break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		BiandangAPP.now = this;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BiandangAPP.now= null;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Only INVISIBLE counts as closed; any other visibility hides the panel and keeps the
			// screen open.
			if (appShareView.getVisibility() == View.INVISIBLE) {
				finish();
			} else {
				appShareView.hide();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void retry() {
	}
}
