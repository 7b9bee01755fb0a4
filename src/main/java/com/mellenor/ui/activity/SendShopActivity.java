/*
 * Shows a screen titled "推荐店铺" with shopname and shopaddr fields, and makes the submitproblem
 * button visible in initView. Both the back button and submitproblem only finish the screen, and
 * submitproblem hides the soft keyboard first.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_sendshop)
public class SendShopActivity extends BaseActivity {

	@ViewById
	TextView head_title;
	@ViewById
	TextView shopname;
	@ViewById
	TextView shopaddr;
	@ViewById
	RelativeLayout myback;
	@ViewById
	LinearLayout submitproblem;
	Class clazz;

	@Click({R.id.myback,R.id.submitproblem})
	void OnClick(View v) {
		switch (v.getId()) {
		case R.id.myback:
			// Back finishes without touching the keyboard.
			clazz = SendShopActivity_.class;
			finish();
			break;
		case R.id.submitproblem:
			// The keyboard is hidden using shopname as the anchor view before the screen finishes.
			hideSoftInput(mActivity,shopname);
			clazz = SendShopActivity_.class;
			finish();
			break;
		}
	}


	@AfterViews
	public void init() {
		initView();
	}

	@Override
	public boolean backOperate() {
		return false;
	}
	public void initView() {
		head_title.setText("推荐店铺");
		// submitproblem is made visible here whatever visibility the layout gives it.
		submitproblem.setVisibility(View.VISIBLE);
	}

}
