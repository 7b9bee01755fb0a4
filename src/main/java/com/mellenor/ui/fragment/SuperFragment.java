/*
 * Base fragment that, when attached, keeps the context and activity and fetches the shared
 * services and models from the application context. Opening data arrives through receiveInfo,
 * which stores it and then calls the subclass's obtainInfo. Dialog, toast and loading helpers post
 * their work through runOnUi, which does nothing until onAttach has set mActivity. executeTask
 * hands work to the thread pool and remembers the last Task.
 */
package com.mellenor.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mellenor.Constant;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.Info;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.model.dao.MyRemindDao;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.NetWorkCenter_;
import com.mellenor.service.ThreadPoolManager;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.service.location.BaiduLocationService_;
import com.mellenor.ui.api.PwdErrorListener;
import com.mellenor.ui.api.RetryNetwork;
import com.mellenor.utils.Task;

/**
 * 界面 Fragment 的基类：接收打开时传来的信息、弹框、线程
 */
public abstract class SuperFragment extends Fragment implements PwdErrorListener, RetryNetwork {

	/**
	 * Set in onAttach; null before the fragment is attached.
	 */
	protected Context mContext;
	protected FragmentActivity mActivity;

	protected ThreadPoolManager mThreadPoolManager;
	protected NetWorkCenter mNetWorkCenter;
	protected BaiduLocationService mBaiduLocationService;
	protected ShopsModel mShopsModel;
	protected UserModel mUserModel;
	protected MyRemindDao mRemindDao;

	/** 最后一次执行的任务 **/
	protected Task lastTask = new Task(0) {
		@Override
		public void run() {
		}
	};

	/** 关闭本界面时要打开的界面 **/
	protected Class clazz;

	/**
	 * Replaced by each receiveInfo call.
	 */
	private FmInfoBean mInfoBean;
	/**
	 * Created on first show and reused afterward.
	 */
	private ProgressDialog progress;
	/**
	 * Recreated on every showLocationDialog call.
	 */
	private ProgressDialog locationDialog;
	/**
	 * Only the most recent view passed to showLoading, which is the one hideLoading stops.
	 */
	private ImageView loadingView;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		mActivity = getActivity();
		// All services are fetched with the application context, not the attaching context.
		Context app = context.getApplicationContext();
		mThreadPoolManager = ThreadPoolManager_.getInstance_(app);
		mNetWorkCenter = NetWorkCenter_.getInstance_(app);
		mBaiduLocationService = BaiduLocationService_.getInstance_(app);
		mShopsModel = ShopsModel_.getInstance_(app);
		mUserModel = UserModel_.getInstance_(app);
		mRemindDao = MyRemindDao.getInstance(app);
	}

	/** 处理打开本界面时传来的信息 */
	protected abstract void obtainInfo();

	public void receiveInfo(FmInfoBean infoBean) {
		// Stored before obtainInfo so that getInfoBean already returns it inside that callback.
		mInfoBean = infoBean;
		obtainInfo();
	}

	public FmInfoBean getInfoBean() {
		return mInfoBean;
	}

	public ProgressDialog getProgressDialog(String msg) {
		// Returned unshown and cancelable by the user; the caller decides when to show it.
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * Runs through runOnUi, so it is dropped if the fragment was never attached.
	 */
	void showProgressDialog() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (progress == null) {
					progress = getProgressDialog("正在加载,请稍后...");
				}
				progress.show();
			}
		});
	}

	void dismissProgressDialog() {
		runOnUi(new Runnable() {
			@Override
			public void run() {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
			}
		});
	}

	/**
	 * Dismisses any location dialog still showing before making a new one. Runs on the caller's
	 * thread, unlike the progress dialog.
	 */
	void showLocationDialog() {
		dismissLocationDialog();
		locationDialog = getProgressDialog("正在定位...");
		locationDialog.show();
	}

	void dismissLocationDialog() {
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
	}

	/** 加载中图标旋转 */
	public void showLoading(ImageView loadingView) {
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
		runOnUi(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Activity.runOnUiThread runs the runnable at once when already on the UI thread and posts it
	 * otherwise. With no activity the runnable is silently dropped.
	 */
	public void runOnUi(Runnable run) {
		if (mActivity != null) {
			mActivity.runOnUiThread(run);
		}
	}

	public void runOnUI(Runnable run) {
		runOnUi(run);
	}

	/**
	 * lastTask is updated before the task is queued.
	 */
	public void executeTask(Task task) {
		lastTask = task;
		mThreadPoolManager.executeTask(task);
	}

	/**
	 * This overload does not touch lastTask.
	 */
	public void executeTask(Runnable run) {
		mThreadPoolManager.executeTask(run);
	}

	/**
	 * Hides the keyboard attached to achor's window.
	 */
	public void hideSoftInput(Context context, View achor) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(achor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The clazz parameter hides the field of the same name. The Info extra goes under
	 * Constant.INFO_NAME only when info is non-null.
	 */
	public void openActivity(Class clazz, Info info) {
		Intent intent = new Intent(mContext, clazz);
		if (info != null) {
			intent.putExtra(Constant.INFO_NAME, info);
		}
		startActivity(intent);
	}
}
