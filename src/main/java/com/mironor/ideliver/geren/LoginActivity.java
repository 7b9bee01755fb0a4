/*
 * Signs a user in with a phone number and an SMS verification code. Tapping the code hint
 * validates the number and requests a code on a pool thread; on success it starts a one-second
 * Timer whose ticks reach the Handler as message 0, which counts down and later re-enables the
 * hint. Tapping the login button sends the number, the code and a derived password on a pool
 * thread. Message 2 then either stores the returned user and closes the screen, or maps error
 * replies to toasts; for "-2" it chains message 3, which checks the number and opens registration.
 * The timer field and the countdown are shared between the timer thread, pool threads and the UI
 * thread.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mellenor.ui.activity.AgreementActivity_;
import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.User;
import com.mironor.ideliver.util.CouponsCenter;
import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.JPushUtils;
import com.mellenor.utils.JsonUtils;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.StrokenTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText tele;
	private EditText pwd;
	private BiandangAPP app;
	private TextView btnLogin;
	private ProgressDialog progress;
	/**
	 * Non-null only while a countdown runs; getCode does nothing while it is set.
	 */
	private Timer t;
	/**
	 * Handler message asking the server whether the number may register; it is posted from case 2
	 * when login replies "-2".
	 */
	private static final int VERIFY_REGISTER=3;
	private TextView codeHint;
	/**
	 * 输入法
	 */
	private InputMethodManager imm;
	/**
	 * Created during construction on the UI thread, so every case below runs there; message 0
	 * comes from the timer, 2 from login, and VERIFY_REGISTER from case 2.
	 */
	Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				btnLogin.setOnClickListener(LoginActivity.this);
				// getCode sets codeSec to 60, so tick 1 shows 60 and tick 60 shows 1. Tick 61,
				// about 61 seconds after the code was sent, finds zero, makes the hint clickable
				// again and stops the timer.
				if(codeSec==0){
					codeHint.setText("重新获取校验码");
					codeHint.setOnClickListener(LoginActivity.this);
					// Clearing t is what allows getCode to send another request.
					if(t!=null){
						t.cancel();
						t=null;
					}
				}else{
					codeHint.setOnClickListener(null);
					codeHint.setText("倒计时"+codeSec+"秒");
					codeSec--;
				}
				break;
			case 2:// 登录结果回调
				progress.dismiss();

				// The reply is the raw response string. "0", "-2", "-3" and "-1" are fixed server
				// codes, and anything else is parsed as the user JSON.
				if (TextUtils.equals((CharSequence) msg.obj, "0")) {
					Toast.makeText(LoginActivity.this, "验证码错误!", Toast.LENGTH_LONG).show();
				}else if(TextUtils.equals((CharSequence) msg.obj, "-2")){
					//手机号未注册
					//验证该手机号是否注册
					h.sendEmptyMessage(VERIFY_REGISTER);
				}else if(TextUtils.equals((CharSequence) msg.obj, "-3")){
					//数据插入失败
					Toast.makeText(LoginActivity.this, "数据插入失败!", Toast.LENGTH_LONG).show();
				}else if(TextUtils.equals((CharSequence) msg.obj, "-1")){
					//数据库异常
					Toast.makeText(LoginActivity.this, "数据库异常!", Toast.LENGTH_LONG).show();
				} else {
					try {
						// If the response is not valid JSON the exception is printed, and the
						// activity stays open with a failure message.
						UserUtils.user = JsonUtils.getInstance(User.class, new JSONObject((String) msg.obj));
						UserUtils.setIsLogin(true);
						
						// The stored password is the code with seven zeros appended, the same
						// value login() sends; code 1234 becomes 12340000000.
						String pwdStr = pwd.getText().toString() + "0000000";
						UserUtils.user.vCode = pwd.getText().toString();
						UserUtils.user.PWD = pwdStr;
						UserUtils.saveUser(LoginActivity.this, UserUtils.user);
						UserUtils.loadAddress(null);
						UIUtils.hideSoftInput(LoginActivity.this, pwd);
						// finish() only schedules the close, so the toast and the background task
						// below still run with this activity as their context.
						LoginActivity.this.finish();
						CouponsCenter.pwdError = false;
						Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_LONG).show();
						// City and push-token updates run off the UI thread after a successful
						// login.
						executeTask(new Runnable() {
							public void run() {
								if (BiandangAPP.selectCity != null) {
									UserUtils.setCityStr(BiandangAPP.selectCity.CityName);
								}
								UserUtils.updatePushInfo(LoginActivity.this);
								JPushUtils.getInstance(LoginActivity.this).resetToken(LoginActivity.this);// 重置TOKEN信息
							}
						});

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_LONG).show();
					}
				}
				break;
				case VERIFY_REGISTER:
					// The fields are read here on the UI thread, before the values are handed to
					// the pool thread.
					final String teleStr=tele.getText().toString();
					final String codeStr=pwd.getText().toString();
					ThreadPoolManager.getInstance().executeTask(new Runnable() {
						
						@Override
						public void run() {
							final String res=WebService.getInstance(LoginActivity.this).verifyRegister(teleStr, codeStr);
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// "1" means the number is free; registration opens with the
									// number and the code passed as the extras "telenum" and
									// "vcode". Any other reply, including a failed call, shows the
									// generic error.
									if(TextUtils.equals("1", res)){
										//手机号可用，去注册
										Toast.makeText(LoginActivity.this, getString(R.string.hint_22), Toast.LENGTH_LONG).show();
										Intent i=new Intent(LoginActivity.this,RegiestActivity.class);
										i.putExtra("telenum", tele.getText().toString());
										i.putExtra("vcode", pwd.getText().toString());
										startActivity(i);
										overridePendingTransition(R.anim.right2left, R.anim.no_change);
									}else{
										//手机号被注册或者验证码错误。
										Toast.makeText(LoginActivity.this, "手机号或者验证码错误.", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					});
					
					break;
			}
		}
	};
	/**
	 * 验证码倒计时
	 */
	private int codeSec=59;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		TextView agreement=(TextView) findViewById(R.id.agreement);
		TextView tt3 = (TextView) findViewById(R.id.tt3);
		// setFlags replaces the paint's whole flag set with the underline flag.
		agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		tt3.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		TextView right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
		View left = findViewById(R.id.left);
		left.setOnClickListener(this);
		btnLogin = (TextView) findViewById(R.id.denglu);
		btnLogin.setOnClickListener(this);
		StrokenTextView mTitle = (StrokenTextView) findViewById(R.id.title);
		mTitle.setText("登录 & 注册");
		// This dialog is replaced each time getCode or login builds its own.
		progress = getProgressDialog("正在登录，请稍等!");
		tele = (EditText) findViewById(R.id.tele);
		pwd = (EditText) findViewById(R.id.pwd);
		codeHint = (TextView) findViewById(R.id.code_hint);
		tt3.setOnClickListener(this);
		agreement.setOnClickListener(this);
		codeHint.setOnClickListener(this);
		app = (BiandangAPP) getApplication();
		app.addBackActivity(this);
		setListener();
	}

	/**
	 * The phone field restyles the code hint and the code field restyles the login button; each
	 * turns red once its field has text.
	 */
	private void setListener() {
		tele.addTextChangedListener(new ITextWatcher(codeHint, this));
		pwd.addTextChangedListener(new ITextWatcher(btnLogin, this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// BiandangAPP.now holds the foreground activity and is cleared in onPause.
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
	protected void onDestroy() {
		// Cancelling stops timer ticks that would otherwise keep posting to the Handler after the
		// screen is gone.
		if (t != null) {
			t.cancel();
			t = null;
		}
		super.onDestroy();
	}

	/**
	 * The number must be exactly 11 characters and must parse as a number; an 11-character string
	 * containing a letter fails the parse and shows a toast.
	 */
	private void getCode() {
		if (t == null) {

			final String teleNumStr = tele.getText().toString();

			if (TextUtils.isEmpty(teleNumStr)) {
				Toast.makeText(LoginActivity.this, "手机号码为空!", Toast.LENGTH_LONG).show();
				return;
			}
			if (teleNumStr.length() > 11) {
				Toast.makeText(LoginActivity.this, "手机号码最长为11位!", Toast.LENGTH_LONG).show();
				return;
			} else if (teleNumStr.length() < 11) {
				Toast.makeText(LoginActivity.this, "请检查手机号码是否为11位!", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				Double.parseDouble(teleNumStr);
			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, "手机号码必须为数字!", Toast.LENGTH_LONG).show();
				return;
			}
			if (TextUtils.isEmpty(teleNumStr)) {
				Toast.makeText(LoginActivity.this, "手机号码必须为数字!", Toast.LENGTH_LONG).show();
			} else {
				// The hint's listener is removed while the request runs, so it cannot be sent
				// twice. It comes back through the failure dialog's button or at the end of the
				// countdown.
				codeHint.setOnClickListener(null);
				progress = getProgressDialog("正在获取验证码!");
				progress.show();
				ThreadPoolManager.getInstance().executeTask(new Runnable() {

					public void run() {
						// res starts as "0", so an exception during the request is handled like a
						// server refusal.
						String res = "0";
						try {
							String url = String.format(Constant.GetVerificationCode, teleNumStr);
							res = HttpUtil.httpString(url);
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(new Runnable() {
							public void run() {
								progress.cancel();
							}
						});

						View v;
						// Any reply other than "0" counts as success and starts the countdown; the
						// first tick comes one second later.
						if (!TextUtils.equals(res, "0")) {
							codeSec=60;
							// t is assigned on this pool thread and read on the UI thread by the
							// Handler and by getCode.
							t = new Timer();
							t.schedule(new TimerTask() {

								@Override
								public void run() {
									h.obtainMessage(0).sendToTarget();
								}
							}, 1000, 1000);
							v = UIUtils.getPopMsgView(LoginActivity.this, "登陆", "获取验证码成功！", "确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									FloatingFunc.close(getApplicationContext());
								}
							}, null, null);
						} else {
							v = UIUtils.getPopMsgView(LoginActivity.this, "登陆", "获取验证码失败！", "确定", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									FloatingFunc.close(getApplicationContext());
									// Only the failure path restores the hint here; on success the
									// countdown does it.
									codeHint.setOnClickListener(LoginActivity.this);
								}
							}, null, null);
						}
						final View view = v;
						runOnUiThread(new Runnable() {
							public void run() {
								// The popup is shown through FloatingFunc on the UI thread, and
								// its button closes the floating window.
								FloatingFunc.show(LoginActivity.this, view);
							}
						});
					}

				});

			}
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// Both fields must be non-empty, and the number must be at most 12 characters and numeric;
		// unlike getCode, shorter numbers are accepted.
		final String teleStr = tele.getText().toString();
		final String codeStr= pwd.getText().toString();
		final String pwdStr = codeStr + "0000000";
		/* 判断是否为空 */
		if (TextUtils.isEmpty(teleStr)) {
			Toast.makeText(LoginActivity.this, "手机号码为空", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(codeStr)) {
			Toast.makeText(LoginActivity.this, "验证码为空", Toast.LENGTH_LONG).show();
		} else {
			if (teleStr.length() > 12) {
				Toast.makeText(LoginActivity.this, "手机号码最长为12位!", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				Double.parseDouble(teleStr);
			} catch (Exception e) {
				Toast.makeText(LoginActivity.this, "手机号码必须为数字!", Toast.LENGTH_LONG).show();
				return;
			}
			progress = getProgressDialog("正在登录，请稍等!");
			progress.show();
			ThreadPoolManager.getInstance().executeTask(new Runnable() {

				public void run() {
					try {
						// The URL template takes the number, the code and the derived password, in
						// that order.
						String url = String.format(Constant.ForgetRegister, teleStr, codeStr, pwdStr);
						String res = HttpUtil.httpString(url);
						// Only a completed request posts message 2. On an exception the progress
						// dialog is dismissed here and a failure message is shown.
						h.obtainMessage(2, res).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								progress.dismiss();
								Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_LONG).show();
							}
						});
					}
				}

			});

		}
	}

	@Override
	public void onClick(View v) {
		Intent i ;
		switch (v.getId()) {
		case R.id.left:
			// getCurrentFocus() is dereferenced directly, so this branch relies on some view
			// holding focus.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.left2right);
			break;
		case R.id.code_hint:
			getCode();
			break;
		case R.id.denglu:
			login();
			break;
		case R.id.agreement:
			i=new Intent(this,AgreementActivity_.class);
			startActivity(i);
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
