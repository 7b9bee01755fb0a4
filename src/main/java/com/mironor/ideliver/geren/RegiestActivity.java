/*
 * Completes sign-up for a phone number verified on an earlier screen, using the "telenum" and
 * "vcode" extras plus a nickname typed here. Three background steps are chained through the
 * handler. Submit checks the nickname and calls verifyRegister (message 1). A result of "1" calls
 * register with the phone, the nickname and a password built from the code (message 2). A register
 * response that matches none of the listed error codes triggers login with the same credentials
 * (message 3). An empty login result is success: city and push info are updated and the user goes
 * to the ReturnPathFactory target, or to GerenActivity.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.ReturnPath;
import com.mironor.ideliver.factory.ReturnPathFactory;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.StrokenTextView;
import com.umeng.analytics.MobclickAgent;

public class RegiestActivity extends BaseActivity implements OnClickListener {

	private EditText nick;

	private TextView submit;

	private ProgressDialog progress;
	private ThreadPoolManager mThreadPoolManager;

	private WebService mWebService;
	private BiandangAPP app;

	/**
	 * Phone number and verification code from the intent, used by the verify, register and login
	 * steps.
	 */
	private String strTele = null;
	private String strCode = null;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					// "1" moves on to registration and keeps the dialog open; "0", "-1" and "2"
					// show hints and dismiss it.
					if (TextUtils.equals((String) msg.obj, "0")) {
						Toast.makeText(RegiestActivity.this, getString(R.string.hint_14), Toast.LENGTH_LONG).show();
						progress.dismiss();
					} else if (TextUtils.equals((String) msg.obj, "1")) {
						login();
					} else if (TextUtils.equals((String) msg.obj, "-1")) {
						Toast.makeText(RegiestActivity.this, getString(R.string.hint_15), Toast.LENGTH_LONG).show();
						progress.dismiss();
					} else if (TextUtils.equals((String) msg.obj, "2")) {
						Toast.makeText(RegiestActivity.this, getString(R.string.hint_16), Toast.LENGTH_LONG).show();
						progress.dismiss();
					}
					break;
				case 2:
					progress.dismiss();
					// Known register error codes each get their own toast.
					if (TextUtils.equals((String) msg.obj, "-2")) {
						Toast.makeText(RegiestActivity.this, "手机号已经被注册，", Toast.LENGTH_LONG).show();
					} else if (TextUtils.equals((String) msg.obj, "-3")) {
						Toast.makeText(RegiestActivity.this, "昵称已经被使用", Toast.LENGTH_LONG).show();
					} else if (TextUtils.equals((String) msg.obj, "0")) {
						Toast.makeText(RegiestActivity.this, "网络连接异常", Toast.LENGTH_LONG).show();
					} else if (TextUtils.equals((String) msg.obj, "-1")) {
						Toast.makeText(RegiestActivity.this, "密码位数不正确", Toast.LENGTH_LONG).show();
					} else {
						// Any other register response is treated as success and logs in right
						// away.
						mThreadPoolManager.executeTask(new Runnable() {
							@Override
							public void run() {
								// Must match the password sent to register, which is built the
								// same way in login().
								String passwdStr = strCode + "0000000";
								String res = UserUtils.login(strTele, passwdStr, RegiestActivity.this);
								handler.obtainMessage(3, res).sendToTarget();
							}
						});
					}
					break;
				case 3: {
					progress.dismiss();
					// A non-empty login result is an error message and is shown as-is.
					if (!TextUtils.isEmpty((String) msg.obj)) {
						Toast.makeText(RegiestActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					} else {
						if (BiandangAPP.selectCity != null) {
							UserUtils.setCityStr(BiandangAPP.selectCity.CityName);
						}
						UserUtils.updatePushInfo(RegiestActivity.this);
						Toast.makeText(RegiestActivity.this, "注册成功", Toast.LENGTH_LONG).show();

						// The return target registered for this class decides where to go next;
						// null falls back to the personal center.
						ReturnPath str = ReturnPathFactory.getReturnPath(RegiestActivity.class);
						Class<?> cl = str.getReturnPath();
						if (cl != null) {
							RegiestActivity.this.startActivity(new Intent(RegiestActivity.this, cl));
						} else {
							// 返回个人中心
							Intent intent = new Intent(RegiestActivity.this, GerenActivity.class);
							// CLEAR_TOP removes any activities above an existing GerenActivity.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							RegiestActivity.this.startActivity(intent);
						}
						RegiestActivity.this.overridePendingTransition(R.anim.right2left, R.anim.no_change);
						finish();
					}
				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mThreadPoolManager = ThreadPoolManager.getInstance();
		mWebService = WebService.getInstance(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.regiest);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		findViewById(R.id.left).setOnClickListener(this);
		((StrokenTextView) findViewById(R.id.title)).setText("注册");
		nick = (EditText) findViewById(R.id.nick);
		submit = (TextView) findViewById(R.id.tijiao);
		submit.setOnClickListener(this);

		nick.addTextChangedListener(new ITextWatcher(submit, this));

		progress = getProgressDialog("加载中，请稍等!");

		strTele = getIntent().getStringExtra("telenum");
		strCode = getIntent().getStringExtra("vcode");

		app = (BiandangAPP) getApplication();
		app.addBackActivity(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		BiandangAPP.now = this;
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BiandangAPP.now = null;
	}

	private void tijiao() {

		UIUtils.hideSoftInput(this, nick);
		final String nickStr = nick.getText().toString();
		// An empty nickname shows a toast and sends nothing.
		if (!TextUtils.isEmpty(nickStr) && !nickStr.equals("")) {
			if (Utils.checkP(nickStr)) {
				Toast.makeText(this, "昵称不能包含标点符号", Toast.LENGTH_LONG).show();
				return;
			}
			if (Utils.hasDigit(nickStr)) {
				Toast.makeText(this, "昵称不能包含数字", Toast.LENGTH_LONG).show();
				return;
			}
			progress.show();
			mThreadPoolManager.executeTask(new Runnable() {
				@Override
				public void run() {
					// The phone and code are verified with the server only after the nickname
					// passes the local checks.
					String res = mWebService.verifyRegister(strTele, strCode);
					handler.obtainMessage(1, res).sendToTarget();
				}
			});
		} else {
			Toast.makeText(this, "昵称为空!", Toast.LENGTH_LONG).show();
		}
	}

	private void login() {
		final String nickName = nick.getText().toString();
		// The password is the verification code followed by seven "0" characters; case 2 builds
		// the same string for login.
		final String passwdStr = strCode + "0000000";

		mThreadPoolManager.executeTask(new Runnable() {
			@Override
			public void run() {
				String res = mWebService.register(strTele, nickName, passwdStr);
				handler.obtainMessage(2, res).sendToTarget();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left:
				finish();
				break;
			case R.id.tijiao:
				tijiao();
				break;
		}
	}

	@Override
	public void retry() {

	}
}
