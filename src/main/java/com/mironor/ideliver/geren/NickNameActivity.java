/*
 * Edits the logged-in user's nickname. The finish button requires the text to be non-empty, free
 * of punctuation and free of digits. It then calls UserUtils.updateInfo on the thread pool. On "1"
 * it stores and saves the new name in UserUtils.user, returns result 201 with a "nickName" extra
 * and finishes. Other responses show toasts through runOnUiThread, except "-p", which shows
 * nothing.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.view.StrokenTextView;
import com.umeng.analytics.MobclickAgent;

public class NickNameActivity extends BaseActivity implements OnClickListener {

	private EditText name;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.name);
		((StrokenTextView) findViewById(R.id.title)).setText("修改昵称");
		View left = findViewById(R.id.left);
		left.setOnClickListener(this);
		name = (EditText) findViewById(R.id.name);
		// Assumes a logged-in user; the field starts with the current nickname.
		name.setText(UserUtils.user.UserName);
		View right = findViewById(R.id.right);
		right.setBackgroundResource(R.raw.btn_finish);
		right.setOnClickListener(this);
		progress = getProgressDialog("加载中，请稍等!");
	}

	protected void onResume() {
		super.onResume();
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}

	@Override
	public void retry() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left: {
				UIUtils.hideSoftInput(this, name);
				finish();
			}
				break;
			case R.id.right: {
				UIUtils.hideSoftInput(this, name);
				final String n = name.getText().toString();
				// Checks run in order (empty, punctuation, digits), and the first failure shows a
				// toast and stops.
				if (TextUtils.isEmpty(n)) {
					Toast.makeText(this, "请输入昵称", Toast.LENGTH_LONG).show();
					return;
				}
				if (Utils.checkP(n)) {
					Toast.makeText(this, "昵称不能包含标点符号", Toast.LENGTH_LONG).show();
					return;
				}
				if (Utils.hasDigit(n)) {
					Toast.makeText(this, "昵称不能包含数字", Toast.LENGTH_LONG).show();
					return;
				}
				progress.show();
				ThreadPoolManager.getInstance().executeTask(new Runnable() {
					@Override
					public void run() {
						// The dialog is dismissed as soon as the task starts, before the request
						// is made.
						progress.dismiss();
						// Only the nickname argument is given; the other fields are passed as
						// null.
						String r = UserUtils.updateInfo(NickNameActivity.this, null, n, null, null, null);
						if (!TextUtils.isEmpty(r)) {
							if (r.equalsIgnoreCase("1")) {// 更新成功.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(NickNameActivity.this, "更新成功", Toast.LENGTH_LONG).show();
									}
								});
								Intent i = new Intent();
								// The caller receives the name under "nickName" with result code
								// 201.
								i.putExtra("nickName", name.getText().toString());
								UserUtils.user.UserName = name.getText().toString();
								UserUtils.saveUser(NickNameActivity.this, UserUtils.user);
								NickNameActivity.this.setResult(201, i);
								finish();
							} else if (r.equalsIgnoreCase("-p")) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// 不提示
									}
								});
							} else if (r.equalsIgnoreCase("-u")) {// 用户不存在
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(NickNameActivity.this, "用户不存在！", Toast.LENGTH_LONG).show();
									}
								});
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(NickNameActivity.this, "更新失败", Toast.LENGTH_LONG).show();
									}
								});
							}
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(NickNameActivity.this, "更新失败", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});
			}
				break;
		}
	}
}
