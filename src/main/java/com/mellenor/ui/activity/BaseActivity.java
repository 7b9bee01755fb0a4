/*
 * Gives every screen the shared plumbing. On create it reads the Info passed in the intent, looks
 * up the app-wide service and model singletons, and prepares a default progress dialog. Back and
 * key presses go first to subclass hooks and fall back to the framework. The dialog and toast
 * helpers post to the UI thread so background tasks can call them. executeTask hands work to the
 * shared pool and remembers Task objects as lastTask. The navigation helpers carry an Info extra
 * under Constant.INFO_NAME in both directions.
 */
package com.mellenor.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.model.ActivitiesModel;
import com.mellenor.model.ActivitiesModel_;
import com.mellenor.model.OrderModel;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.NetWorkCenter_;
import com.mellenor.service.ThreadPoolManager;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.service.location.BaiduLocationService_;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IKeyEventStrategy;
import com.mellenor.ui.view.SuperUI;
import com.mellenor.utils.Task;

import java.io.File;

/**
 * 界面 Activity 的基类：界面间传递的 Info、弹框、线程、返回键处理
 */
public abstract class BaseActivity extends FragmentActivity implements IBackEventStrategy, View.OnClickListener, SuperUI {

	protected Context mContext;
	protected Activity mActivity;
	/**
	 * The Info extra sent by the opening screen; it is null when the screen was started without
	 * one, which hasInfo reports.
	 */
	protected Info mInfo;

	protected ThreadPoolManager mThreadPoolManager;
	protected NetWorkCenter mNetWorkCenter;
	protected BaiduLocationService mBaiduLocationService;
	protected ShopsModel mShopsModel;
	protected ShoppingCarModel mShoppingCarModel;
	protected ActivitiesModel mActivitiesModel;
	protected OrderModel mOrderModel;
	protected UserModel mUserModel;

	/** 最后一次执行的任务 **/
	protected Task lastTask;
	/**
	 * showProgressDialog(msg, isCancel) replaces this dialog rather than reusing it, so a later
	 * no-argument show displays the last message set.
	 */
	protected ProgressDialog progress;
	private ImageView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
		mInfo = (Info) getIntent().getSerializableExtra(Constant.INFO_NAME);
		// lastTask starts as a no-op Task, so code reading it never meets null before the first
		// executeTask.
		lastTask = new Task(0) {
			@Override
			public void run() {
			}
		};
		// The singletons are fetched with the application context so they do not keep this
		// Activity alive after it is destroyed.
		Context app = getApplicationContext();
		mThreadPoolManager = ThreadPoolManager_.getInstance_(app);
		mNetWorkCenter = NetWorkCenter_.getInstance_(app);
		mBaiduLocationService = BaiduLocationService_.getInstance_(app);
		mShopsModel = ShopsModel_.getInstance_(app);
		mShoppingCarModel = ShoppingCarModel_.getInstance_(app);
		mActivitiesModel = ActivitiesModel_.getInstance_(app);
		mOrderModel = OrderModel_.getInstance_(app);
		mUserModel = UserModel_.getInstance_(app);
		progress = getProgressDialog("正在加载,请稍后...");
	}

	/** 返回键先交给界面处理，界面不处理时按系统默认返回 */
	@Override
	public void onBackPressed() {
		// Subclasses override backOperate to return true when they have used the press; the
		// default false lets the screen close normally.
		if (!backOperate()) {
			super.onBackPressed();
		}
	}

	/** 按键先交给实现了 IKeyEventStrategy 的界面处理 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events reach the hook, so a subclass sees each press once and not again on
		// release. Returning true swallows the event.
		if (event.getAction() == KeyEvent.ACTION_DOWN && this instanceof IKeyEventStrategy
				&& ((IKeyEventStrategy) this).eventOperate(event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean backOperate() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	public Context getContext() {
		return mContext;
	}

	public boolean hasInfo() {
		return mInfo != null;
	}

	public Info getInfoBean() {
		return mInfo;
	}

	public ProgressDialog getProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	public void showProgressDialog() {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				// Showing a dialog on a finishing Activity can fail with a window error, so the
				// show is skipped then.
				if (!isFinishing()) {
					progress.show();
				}
			}
		});
	}

	public void showProgressDialog(final String msg, final boolean isCancel) {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				// The old dialog is dismissed before it is replaced; otherwise it would stay on
				// screen with nothing left to close it.
				if (progress != null)
					progress.dismiss();
				progress = getProgressDialog(msg);
				progress.setCancelable(isCancel);
				if (!isFinishing()) {
					progress.show();
				}
			}
		});
	}

	public void dismissProgressDialog() {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				// Does nothing when no dialog is showing, so extra calls have no effect.
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	/** 加载中图标旋转 */
	public void showLoading(ImageView loadingView) {
		// Only the most recent view is remembered, so hideLoading stops that view alone; an
		// earlier view passed here keeps spinning.
		this.loadingView = loadingView;
		loadingView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.loading));
	}

	public void hideLoading() {
		if (loadingView != null) {
			loadingView.clearAnimation();
		}
	}

	/** 可在任意线程调用 */
	public void showToast(final String msg) {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToastOnUI(String msg) {
		showToast(msg);
	}

	public void runOnUI(Runnable run) {
		runOnUiThread(run);
	}

	public void executeTask(Task task) {
		// Only Task objects are remembered; the Runnable overload below leaves lastTask unchanged.
		lastTask = task;
		mThreadPoolManager.executeTask(task);
	}

	public void executeTask(Runnable run) {
		mThreadPoolManager.executeTask(run);
	}

	public void hideSoftInput(Context context, View achor) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The anchor must be attached to a window, because its token identifies the window whose
		// keyboard is hidden.
		imm.hideSoftInputFromWindow(achor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void openActivity(Class clazz, Info info) {
		Intent intent = new Intent(mContext, clazz);
		// With null info no extra is added, so the new screen's hasInfo returns false.
		if (info != null) {
			intent.putExtra(Constant.INFO_NAME, info);
		}
		startActivity(intent);
	}

	/** Brings back the screen of that class below in the back stack, as it was, closing the screens above it. */
	public void backToActivity(Class clazz) {
		Intent intent = new Intent(mContext, clazz);
		// CLEAR_TOP closes the screens above the target, and SINGLE_TOP delivers the intent to the
		// existing instance instead of recreating it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void openActivity4Result(Class clazz, Info info, int requestCode) {
		Intent intent = new Intent(mContext, clazz);
		if (info != null) {
			intent.putExtra(Constant.INFO_NAME, info);
		}
		startActivityForResult(intent, requestCode);
	}

	public void closeActivity4Result(int resultCode, Info data) {
		// Reuses the Intent this screen was started with, so the caller gets back the original
		// extras with INFO_NAME overwritten by data.
		Intent intent = getIntent();
		intent.putExtra(Constant.INFO_NAME, data);
		setResult(resultCode, intent);
		finish();
	}

	public float getDimens(int id) {
		return getResources().getDimension(id);
	}

	public int getDimensPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}

	public View.OnClickListener getClickListener() {
		return this;
	}

	public void loadIMG(ImageView img, String url) {
		// A failed load falls back to the shared error drawable.
		Picasso.with(mContext).load(url).error(R.drawable.error).into(img);
	}

	public void loadIMG(ImageView img, int id) {
		Picasso.with(mContext).load(id).into(img);
	}

	public void loadIMG(ImageView img, String url, int errorId) {
		Picasso.with(mContext).load(url).error(errorId).into(img);
	}

	public void loadIMG(ImageView img, String url, int placeholder, int errorId) {
		Picasso.with(mContext).load(url).error(errorId).placeholder(placeholder).into(img);
	}

	public void loadIMG(ImageView img, File file) {
		Picasso.with(mContext).load(file).error(R.drawable.error).into(img);
	}

	/** 百度静态地图地址 */
	public String getStaticMapUrl(String w, String h, String center, String markers, String zoom) {
		String url = "http://api.map.baidu.com/staticimage?width=%s&height=%s&center=%s&markers=%s&zoom=%s";
		// The values are inserted as given, without URL-encoding, in the order width, height,
		// center, markers, zoom. For example, w "300" and h "200" give ...width=300&height=200&...
		return String.format(url, w, h, center, markers, zoom);
	}
}
