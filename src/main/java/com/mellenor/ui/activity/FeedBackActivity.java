/*
 * Feedback entry page: the title is set on every resume and a single click handler routes the
 * buttons. Two buttons open problem-report pages, two only show a toast, and back closes the page.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.ui.component.RoundImageView;
import com.mellenor.utils.Dialog;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 意见反馈主页面
 * 
 */
@EActivity(R.layout.fm_feedback)
public class FeedBackActivity extends BaseActivity {
	@ViewById
	RelativeLayout myback;
	@ViewById
	TextView head_title;
	@ViewById
	RoundImageView feed_openshopsbtn;
	@ViewById
	RoundImageView feed_sendshopbtn;
	@ViewById
	LinearLayout feed_appproblembtn;
	@ViewById
	LinearLayout feed_servicebtn;
	/**
	 * One helper instance is shared by both toast branches.
	 */
	Dialog dialog = new Dialog();

	@Override
	public void onResume() {
		super.onResume();
		// Views are already bound by the time onResume runs, so setting the title here is safe on
		// each return to the page.
		initView();
	}

	// 点击按钮控制
	@Click({ R.id.myback, R.id.feed_appproblembtn, R.id.feed_servicebtn, R.id.feed_sendshopbtn, R.id.feed_openshopsbtn })
	void OnClick(View view) {
		switch (view.getId()) {
		case R.id.feed_appproblembtn:
			// Opens the next page with no data attached.
			openActivity(AppProblemActivity_.class, null);
			break;
		case R.id.feed_servicebtn:
			openActivity(ServiceProblemActivity_.class, null);
			break;
		case R.id.feed_sendshopbtn:
			// This button and the open-shop button show the same not-yet-available notice and open
			// nothing.
			dialog.Toast(mActivity, "谢谢您的支持，该功能暂未开放，请耐心等待！");
			break;
		case R.id.feed_openshopsbtn:
			dialog.Toast(mActivity, "谢谢您的支持，该功能暂未开放，请耐心等待！");
			break;
		case R.id.myback:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化界面
	 * 
	 */
	public void initView() {
		head_title.setText("意见反馈");
	}

	@Override
	public boolean backOperate() {
		return false;
	}
}
