/*
 * Shows the user service agreement as scrollable text under a titled header; tapping the back area
 * closes the screen, and backOperate returns false.
 */
package com.mellenor.ui.activity;

import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.agreement)
public class AgreementActivity extends BaseActivity {

	
	@ViewById
	RelativeLayout myback;
	
	@ViewById
	TextView agreement;
	@ViewById
	TextView head_title;
	
	@AfterViews
	public void init() {
		head_title.setText("用户服务协议");
		agreement.setMovementMethod(ScrollingMovementMethod.getInstance());//使文本可滚动	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, so a reopened agreement starts near the top instead of where
		// the reader left off.
		agreement .scrollTo(1, 1);//滚动到最上面	
    }
	
	
	@Click(R.id.myback)
	void loginOnClick(View v) {
		switch (v.getId()) {
		case R.id.myback:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean backOperate() {
		return false;
	}
}
