/*
 * Shared base for the app's screens. On each resume it registers itself as HttpUtil's
 * password-error listener, as NetWorkCenter's retry target and as BiandangAPP.topActivity, and it
 * resumes push if push was stopped. It sends the user to FlashActivity while isNormalStart is
 * still false. On pause and destroy it clears the retry target, and on pause it also hides any
 * floating window. Subclasses must call super in these lifecycle methods so this bookkeeping runs.
 */
package com.mironor.ideliver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.ui.api.PwdErrorListener;
import com.mellenor.ui.api.RetryNetwork;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.JPushUtils;
import com.mironor.ideliver.util.NetWorkCenter;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;

/**
 * 基类Activity
 * 
 * 
 */
public abstract class BaseActivity extends Activity implements
		RetryNetwork, PwdErrorListener {
	private static final String TAG = "BaseActivity";
	/**
	 * Static, so one assignment changes the behaviour of every subclass instance.
	 */
	protected static boolean isNormalStart = false; // 未正常启动时，onResume中跳转到启动页
	protected Context mContext;
	/**
	 * True after create and resume, false after pause and destroy; read through getAvtive.
	 */
	protected boolean isAvtive = false;
	protected BiandangAPP app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		NetWorkCenter.setCurActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		isAvtive = true;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	protected InputMethodManager imm;

	protected boolean isPwdError=false;
	/**
	 * HttpUtil calls this because onResume registers the activity with it. The call may come from
	 * a network thread, so the error view and isPwdError are set on the UI thread.
	 */
	@Override
	public void pwdError() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				UIUtils.showPwdErrorView(mContext);
				isPwdError=true;
			}
		});
	}

	/**
	 * Builds a new cancelable dialog on each call but does not show it; the caller shows and
	 * dismisses it.
	 */
	public ProgressDialog getProgressDialog(String msg){
		ProgressDialog dialog=new ProgressDialog(this);
		dialog.setMessage(msg);
		dialog.setCancelable(true);
		return dialog;
	}
	
	/**
	 * 提示消息
	 */
	protected void showToast(final String msg) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG).show();

			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		//隐藏浮游窗口
		FloatingFunc.close(getApplicationContext());
		
		
		isAvtive = false;
		// 去除 重试，防止在 其他页面 调起本页面的重试动作
		NetWorkCenter.removeRetry();
		// Stores the class of the screen that is going to the background in a static app-wide
		// field.
		BiandangAPP.BackgroundActivity=this.getClass();
	}

	@Override
	protected void onResume() {
		super.onResume();
		HttpUtil.setPwdErrorListener(this);
		isAvtive = true;
		// Push is resumed first so the message receiver registered next can get messages.
		if (JPushInterface.isPushStopped(getApplicationContext())){
			JPushInterface.resumePush(getApplicationContext());
		}
		JPushUtils.getInstance(getApplicationContext()).registerMessageReceiver(this);
		BiandangAPP.topActivity=BaseActivity.this;
		// Checked on every resume, so each screen redirects until some code sets isNormalStart to
		// true.
		if(!isNormalStart){
			Intent i=new Intent(this,FlashActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
		}
		// 设置重试网络为 当前界面的 重试
		NetWorkCenter.setRetryNetwork(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		isAvtive = false;
		// A failure while releasing the push helper is only logged, so the retry target below is
		// still removed.
		try {
			JPushUtils.getInstance(this.getApplicationContext()).destory();
		} catch (Exception e) {
			Log.e(TAG, "JPushUtils destory error", e);
		}
		// 去除 重试，防止在 其他页面 调起本页面的重试动作
		NetWorkCenter.removeRetry();
	}

	public boolean getAvtive() {
		return isAvtive;
	}

	/** 网络断开时提示 */
	@Override
	public void netError() {
		hintNoNetWork();
	}

	/**
	 * The pop-up's only button closes the floating window. The FloatingFunc.close call in onPause
	 * also removes it when the screen leaves.
	 */
	protected void hintNoNetWork() {
		View msgView = UIUtils.getPopMsgView(this, "提示", "当前没有网络环境,请检查是否已连接上网络.",
				"确定", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						FloatingFunc.close(BaseActivity.this);
					}
				}, null, null);

		FloatingFunc.show(this, msgView);
	}

	protected float getDimen(int dimenId) {
		return getResources().getDimension(dimenId);
	}

	/**
	 * Runs r on the shared thread pool, away from the UI thread.
	 */
	protected void executeTask(Runnable r) {
		ThreadPoolManager.getInstance().executeTask(r);
	}
}
