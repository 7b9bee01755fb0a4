/*
 * Base for controller objects that act for an activity. onCreate must run first: it stores the
 * activity and handler and fetches the shared thread pool and web service singletons. Later calls
 * post toasts, runnables and dialogs through the stored activity. The pause and resume hooks track
 * the paused flag and swap in the live activity.
 */
package com.mironor.ideliver;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.WebService;

public abstract class AbstractController {
	public static final String TAG = "AbstractController";
	protected Activity mActivity;
	protected WebService mWebService;
	protected ThreadPoolManager mThreadPoolManager;
	protected Handler mHandler;
	protected boolean mPaused = false;

	public void onCreate(Activity act, Handler handler) {
		mActivity = act;
		mHandler = handler;
		mThreadPoolManager = ThreadPoolManager.getInstance();
		mWebService = WebService.getInstance(mActivity);
	}

	/**
	 * Goes through the activity's UI thread, so a caller on a worker thread can still show the
	 * long toast.
	 */
	public void onMessage(final String message) {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast toast = Toast.makeText(mActivity, message,
						Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}

	public void runOnUI(Runnable runable) {
		// The runnable is dropped without notice when onCreate was given a null handler.
		if (mHandler != null)
			mHandler.post(runable);
	}

	public void showDialog(String title, String yesButton,
			DialogInterface.OnClickListener clickYes, String noButton,
			DialogInterface.OnClickListener clickNo) {
		UIUtils.showDialog(mActivity, title, yesButton, clickYes, noButton,
				clickNo);
	}

	public void onActivityDestory() {
	}

	public void onActivityPause() {
		mPaused = true;
	}

	public void onActivityResume(Activity activity) {
		// Later toasts and dialogs then attach to the resumed activity instance.
		mActivity = activity;
		mPaused = false;
	}
}
