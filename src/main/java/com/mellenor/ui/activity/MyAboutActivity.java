package com.mellenor.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.ShareUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_about)
public class MyAboutActivity extends BaseActivity {

	@ViewById
	LinearLayout fm_about_sharebtn, fm_about_welcomebtn, fm_about_feedbackbtn,
			fm_about_termsbtn;
	@ViewById
	RelativeLayout myback;
	@ViewById
	TextView head_title, about_copyright, about_title;
	@ViewById
	LinearLayout coveronclick;
	private InputMethodManager imm;
	com.mellenor.utils.Dialog dialog = new Dialog();

	@AfterViews
	public void init() {
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The input manager is fetched on every resume, and the keyboard is hidden only when some
		// view holds focus, because the window token comes from that focused view.
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (mActivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initView() {
		head_title.setText("关于Example Corp");
		about_title.setText("Example Corp");
		about_copyright.setText("©2015 Example Corp");
	}

	@Override
	public boolean backOperate() {
		// Returning false signals that this screen does not consume the back event itself.
		return false;
	}

	@Click({ R.id.myback, R.id.fm_about_feedbackbtn, R.id.fm_about_welcomebtn,
			R.id.fm_about_termsbtn, R.id.fm_about_sharebtn, R.id.coveronclick })
	void loginOnClick(View v) {
		// The cover layout id has no case in this switch, so clicks on it do nothing.
		switch (v.getId()) {
		case R.id.myback:
			finish();
			break;
		case R.id.fm_about_feedbackbtn:
			openActivity(FeedBackActivity_.class, null);
			break;
		case R.id.fm_about_welcomebtn:
			openActivity(WelcomeActivity.class, null);
			break;
		case R.id.fm_about_termsbtn:
			openActivity(AgreementActivity_.class, null);
			break;
		case R.id.fm_about_sharebtn:
			// 调用shareUtils的方法设置应用的分享信息，可以从该方法查看
			ShareUtils mShareUtils = ShareUtils.getInstance(this);
			UMSocialService mController = mShareUtils.getmController();
			// The share content is set on the shared controller before the panel opens, and the
			// platform list is narrowed to four targets each time the share row is pressed.
			mShareUtils.setShareApp();
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE);
			mController.openShare(this, false);

			break;
		}
	}

}
