/*
 * Edits an order remark. onResume loads the incoming text from the info bean into the edit box,
 * and the tag buttons append preset phrases to it. Submit returns the text to the caller with
 * result code 1. Back finishes at once when the text is unchanged, and otherwise asks for
 * confirmation first. The activity is on EventBus only while resumed. Confirming the discard posts
 * EventRemark, which onEvent handles by opening a new RemarksActivity_ with the original remark
 * before this one finishes.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Info;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.utils.eventbus.EventRemark;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 备注
 *
 */
@EActivity(R.layout.fm_remarks)
public class RemarksActivity extends BaseActivity implements IBackEventStrategy {
	private static final String TAG = "RemarksFragment";
	@ViewById(R.id.remark_view)LinearLayout remark_view;
	@ViewById(R.id.remark_edit) EditText editText;
	@ViewById(R.id.remark_canju) TextView tag1;
	@ViewById(R.id.remark_chila) TextView tag2;
	@ViewById(R.id.remark_fangcung) TextView tag3;
	@ViewById(R.id.remark_mifan) TextView tag4;
	@ViewById(R.id.remark_chisu) TextView tag5;
	@ViewById(R.id.remark_dabao) TextView tag6;
	/**
	 * The most recent text built by a tag click, submit or unchanged back. It stays null until one
	 * of these runs.
	 */
	private String content = null;
	/**
	 * Baseline text taken from the info bean in onResume. backOperate compares the edit box
	 * against it to decide whether to prompt.
	 */
	private String remarksData = "";
	Class clazz;
	
	@Override
	public void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause limits onEvent to the time the screen is
		// in the foreground.
		EventBus.getDefault().register(this);
		if (getInfoBean() != null) {
			// The bean's data is cast to String, so the caller must pass a String payload.
			remarksData = (String) getInfoBean().getData();
			editText.setText(remarksData);
		} else {
			SuperUI.dismiss();
			editText.setText("");
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}
	@Click({R.id.iv_lock})
	void hideInput(){
		hideSoftInput(mContext, editText);
	}
	@Click({R.id.rl_back})
	void back(){
		backOperate();
	}
	@Override
	public boolean backOperate() {
		// No edits since onResume means nothing is lost, so the screen closes without a dialog.
		if (editText.getText().toString().equals(remarksData)) {
			content = editText.getText().toString();
			clazz = RemarksActivity_.class;
			finish();
			hideSoftInput(mContext, editText);
			clazz = null;
		} else {
			// When the text was edited, the cancel button only closes the dialog and editing
			// continues. The confirm button posts EventRemark and then finishes.
			SuperUI.openBottomDialog(mContext, "是否放弃输入?", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SuperUI.dismiss();
				}
			}, "确定", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new EventRemark());
					SuperUI.dismiss();
					finish();
				}
			});
		}
		// Returns true on both paths.
		return true;
	}
	public void onEvent(EventRemark eventRemark) {
		clazz = RemarksActivity_.class;
		// Reopens the screen with the baseline remark, not the edited text, so the edits are
		// dropped.
		Info<String> info = new Info<String>("" + remarksData);
		openActivity(clazz, info);
		clazz = null;
	}

	@Click({R.id.tv_submit})
	void confrimInfo() {
		content = editText.getText().toString();
		Info<String> info = new Info<>(content);
		info.setOrigin(RemarksActivity_.class);
		info.setData(content);
		showToast("备注填写成功!");
		hideSoftInput(mContext,editText);
		// Result code 1 carries the Info whose origin is RemarksActivity_.
		closeActivity4Result(1,info);
	}

	@Click({ R.id.remark_canju, R.id.remark_chila, R.id.remark_fangcung, R.id.remark_mifan, R.id.remark_chisu,
			R.id.remark_dabao })
	void clickTag(View v) {
		// Each case appends its phrase plus a trailing comma to the current text and writes the
		// whole string back.
		switch (v.getId()) {
		case R.id.remark_canju:
			content = editText.getText().toString() + "不要一次性筷子,";
			editText.setText(content);
			break;
		case R.id.remark_chila:
			content = editText.getText().toString() + "不吃辣,";
			editText.setText(content);
			break;
		case R.id.remark_fangcung:
			content = editText.getText().toString() + "辣一点,";
			editText.setText(content);
			break;
		case R.id.remark_mifan:
			content = editText.getText().toString() + "请提供汤勺,";
			editText.setText(content);
			break;
		case R.id.remark_chisu:
			content = editText.getText().toString() + "多加米,";
			editText.setText(content);
			break;
		case R.id.remark_dabao:
			content = editText.getText().toString() + "老板辛苦了,";
			editText.setText(content);
			break;
		}

		// The text is never cut. Only the cursor is clamped: 66 chars plus "不吃辣," (4) gives 70 and
		// the cursor goes to the end. Adding "不要一次性筷子," (8) to 66 chars gives 74, which shows the
		// toast and puts the cursor at 70.
		if (content.length() <= 70) {
			editText.setSelection(content.length());
		} else {
			showToast("最多70字");
			editText.setSelection(70);
		}
	}
	
}
