/*
 * Lets the user change the nickname. The field is prefilled from the stored user. The finish
 * button validates the name and sends it on a pool thread through UserUtils.updateInfo. On "1" it
 * updates the stored user and preferences, returns the name with result code 200 and closes; every
 * other reply shows a toast, except "-p", which shows nothing.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.view.StrokenTextView;
import com.umeng.analytics.MobclickAgent;

/**
 * 修改称呼
 */
public class NameActivity extends BaseActivity implements View.OnClickListener {
	private EditText name;
	private ProgressDialog progress;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.name);
		StrokenTextView mTitle = (StrokenTextView) findViewById(R.id.title);
		mTitle.setText("修改称呼");
		View left = findViewById(R.id.left);
		left.setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);
		// UserUtils.user must already be set when this screen opens.
		name.setText(UserUtils.user.NickName);
		View right = findViewById(R.id.right);
		right.setBackgroundResource(R.raw.btn_finish);
		right.setOnClickListener(this);
		progress = getProgressDialog("加载中，请稍等!");
	}

	@Override
	protected void onResume() {
		super.onResume();
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			UIUtils.hideSoftInput(this, name);
			this.finish();
			break;
		case R.id.right:
			UIUtils.hideSoftInput(this, name);
			final String n = name.getText().toString();
			if (TextUtils.isEmpty(n)) {
				Toast.makeText(this, "请输入称呼", Toast.LENGTH_LONG).show();
				return;
			}
			// Punctuation is checked before digits, so a name with both reports punctuation.
			if(Utils.checkP(n)){
				Toast.makeText(NameActivity.this, "称呼不能包含标点符号", Toast.LENGTH_LONG).show();
				return;
			}
			if(Utils.hasDigit(n)){
				Toast.makeText(NameActivity.this, "称呼不能包含数字", Toast.LENGTH_LONG).show();
				return;
			}
			progress.show();
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				public void run() {
					// Only the nickname is passed; the other four fields are left null.
					String r = UserUtils.updateInfo(NameActivity.this, n, null, null, null, null);
					// Dialog.dismiss may be called from this pool thread, because it posts the
					// dismissal to the dialog's own thread.
					progress.dismiss();
					if (!TextUtils.isEmpty(r)) {
						if (r.equalsIgnoreCase("1")) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(NameActivity.this, "更新成功", Toast.LENGTH_LONG).show();
								}
							});
							// The name is read from the field again here rather than taken from n.
							Intent i = new Intent();
							i.putExtra("name", name.getText().toString());
							UserUtils.user.NickName = name.getText().toString();
							UserUtils.saveUser(NameActivity.this, UserUtils.user);
							SharedpreferncesUtil.setName(NameActivity.this,name.getText().toString());
							// The caller receives result code 200 with the new name under the
							// extra "name".
							NameActivity.this.setResult(200, i);
							NameActivity.this.finish();
						} else if (r.equalsIgnoreCase("-p")) {
							runOnUiThread(new Runnable() {
								public void run() {
								}
							});
						} else if (r.equalsIgnoreCase("-u")) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(NameActivity.this, "用户不存在！", Toast.LENGTH_LONG).show();
								}
							});
						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(NameActivity.this, "更新失败", Toast.LENGTH_LONG).show();
								}
							});
						}
					} else {
						// A null or empty reply counts as a failed update.
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(NameActivity.this, "更新失败", Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing is retried on this screen.
	 */
	@Override
	public void retry() {
	}

}
