/*
 * Builds the app's dialog UI: a single shared full-screen popup from R.layout.dialog, stand-alone
 * message views from R.layout.message_pop, plain AlertDialogs, a queue of pending message views
 * and a soft-keyboard hider. The popup lives in the static mPopupWindow and mPopupView; initPop
 * fills them and the show methods display mPopupWindow centred, so initPop must run before
 * showAtLocation. Dismissing by any route nulls both fields, so the next show inflates a fresh
 * view. showPwdErrorView combines a message view with logout and a jump to LoginActivity.
 */
package com.mironor.ideliver.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.geren.LoginActivity;
import com.mironor.ideliver.view.StrokenTextView;

import java.util.ArrayList;
import java.util.List;

public class UIUtils {
	
	private static PopupWindow mPopupWindow;
	private static View mPopupView;
	
	/**
	 * Message views waiting to be shown, kept first in, first out.
	 */
	private static List<View> msgView = new ArrayList<View>();
	
	private static int[][] interval = null;

	
	public static int[][] getInterval() {
		return interval;
	}

	public static void setInterval(int[][] interval) {
		UIUtils.interval = interval;
	}

	public static void addMsgView(View msg) {
		if (msg != null) {
			msgView.add(msg);
		}
	}

	public static View getNextMsgView() {
		View resultMsg = null;
		// Takes the oldest queued view and removes it, or gives null when the queue is empty.
		if (msgView.size() > 0) {
			resultMsg = msgView.get(0);
			msgView.remove(0);
		}
		return resultMsg;
	}
	public static void showDialog(Context context, String msg, String positiveStr, DialogInterface.OnClickListener positiveListener, String negativeStr, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(msg);
		// A button is added only when its label is non-null and non-empty, so passing null or ""
		// leaves that button off.
		if(positiveStr!=null&&!TextUtils.equals(positiveStr, "")){
			builder.setPositiveButton(positiveStr, positiveListener);
		}
		if(negativeStr!=null&&!TextUtils.equals(negativeStr, "")){
			builder.setNegativeButton(negativeStr, negativeListener);
		}
		builder.show();
	}
	
	
	/**
	 * Used for any labelled button given no listener: it closes the shared popup and drops both
	 * references.
	 */
	private static View.OnClickListener dufaultListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
			mPopupView = null;
		}
	};
	
	private static ProgressBar initPop(Context context, String title,
			String msgStr, String btn1, View.OnClickListener onclick1, String btn2,
			View.OnClickListener onclick2) {
		// The inflated view is reused only for the same context; a new context dismisses the old
		// window and inflates again, since a view belongs to the context it was inflated with.
		if (mPopupView == null || mPopupView.getContext() != context) {
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
			mPopupView = View.inflate(context, R.layout.dialog, null);
		}
		TextView msg = (TextView) mPopupView.findViewById(R.id.msg);
		Button b1 = (Button) mPopupView.findViewById(R.id.btn1);
		Button b2 = (Button) mPopupView.findViewById(R.id.btn2);
		ProgressBar pb = (ProgressBar) mPopupView.findViewById(R.id.progress);
		StrokenTextView titleV = (StrokenTextView) mPopupView
				.findViewById(R.id.title);
		if (TextUtils.isEmpty(title)) {
			titleV.setText("我有外卖");
		} else {
			titleV.setText(title);
		}

		// An empty message shows a progress bar reset to 0 in place of text, and the bar is
		// returned so the caller can update it.
		if (TextUtils.isEmpty(msgStr)) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
			msg.setVisibility(View.GONE);
		} else {
			pb.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			msg.setText(msgStr);
		}

		// An empty label hides the button; a label with no listener falls back to dufaultListener.
		if (!TextUtils.isEmpty(btn1)) {
			b1.setText(btn1);
			if (onclick1 == null) {
				b1.setOnClickListener(dufaultListener);
			} else {
				b1.setOnClickListener(onclick1);
			}
			b1.setVisibility(View.VISIBLE);
		} else {
			b1.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(btn2)) {
			b2.setText(btn2);
			if (onclick2 == null) {
				b2.setOnClickListener(dufaultListener);
			} else {
				b2.setOnClickListener(onclick2);
			}
			b2.setVisibility(View.VISIBLE);
		} else {
			b2.setVisibility(View.GONE);
		}
		// The window is created once per inflated view; its dismiss listener clears both fields so
		// a later call starts from a new view.
		if (mPopupWindow == null) {
			mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mPopupWindow = null;
					mPopupView = null;
				}
			});
		}
		// Focusable with a transparent background so the popup takes input and covers the whole
		// screen.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
		mPopupWindow.setFocusable(true);
		return pb;
	}
	
	@SuppressLint("NewApi") public static ProgressBar showPopDialog(Context context, View v, String title,
			String msgStr, String btn1, View.OnClickListener onclick1, String btn2,
			View.OnClickListener onclick2) {
		ProgressBar pb = initPop(context, title, msgStr, btn1, onclick1, btn2,
				onclick2);
		try{
			// Any exception from showAtLocation is ignored and the progress bar is still returned.
			mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		}catch(Exception e){}
		return pb;
	}
	
	public static ProgressBar showPopDialogW(Context context, Window w,
			String title, String msgStr, String btn1,
			View.OnClickListener onclick1, String btn2, View.OnClickListener onclick2) {
		ProgressBar pb = initPop(context, title, msgStr, btn1, onclick1, btn2,
				onclick2);
		// Anchored to the window's decor view; unlike showPopDialog, exceptions here reach the
		// caller.
		mPopupWindow.showAtLocation(w.getDecorView(), Gravity.CENTER, 0, 0);
		return pb;
	}

	public static void closePopDialog() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = null;
		mPopupView = null;
	}

	public static View getPopMsgView(Context context, String title,
			String msgStr, String btn1, View.OnClickListener onclick1, String btn2,
			View.OnClickListener onclick2) {
		// Inflates a new view on every call and keeps no reference to it; the caller decides where
		// it is shown.
		View mPopMsgView = View.inflate(context, R.layout.message_pop, null);
		TextView msg = (TextView) mPopMsgView.findViewById(R.id.msg);
		Button b1 = (Button) mPopMsgView.findViewById(R.id.btn1);
		Button b2 = (Button) mPopMsgView.findViewById(R.id.btn2);
		ProgressBar pb = (ProgressBar) mPopMsgView.findViewById(R.id.progress);
		StrokenTextView titleV = (StrokenTextView) mPopMsgView
				.findViewById(R.id.title);
		if (TextUtils.isEmpty(title)) {
			titleV.setText("我有外卖");
		} else {
			titleV.setText(title);
		}

		if (TextUtils.isEmpty(msgStr)) {
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
			msg.setVisibility(View.GONE);
		} else {
			pb.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
			msg.setText(msgStr);
		}

		if (!TextUtils.isEmpty(btn1)) {
			b1.setText(btn1);
			// A null listener here still gets dufaultListener, which closes the shared popup, not
			// this returned view.
			if (onclick1 == null) {
				b1.setOnClickListener(dufaultListener);
			} else {
				b1.setOnClickListener(onclick1);
			}
			b1.setVisibility(View.VISIBLE);
		} else {
			b1.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(btn2)) {
			b2.setText(btn2);
			if (onclick2 == null) {
				b2.setOnClickListener(dufaultListener);
			} else {
				b2.setOnClickListener(onclick2);
			}
			b2.setVisibility(View.VISIBLE);
		} else {
			b2.setVisibility(View.GONE);
		}
		return mPopMsgView;
	}
	
	
	
	
	
	
	
	public static void hideSoftInput(Context context,View achor) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the anchor view's window token; HIDE_NOT_ALWAYS leaves the keyboard up if it was
		// shown with SHOW_FORCED.
		imm.hideSoftInputFromWindow(achor.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public static void showPwdErrorView(final Context context){
		// One "确定" button; the second button is hidden because its label is null.
		View msgView = getPopMsgView(context, "提示", 
				context.getString(R.string.pwd_error), "确定", 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Closes the floating view, clears the stored login and opens the login
						// screen.
						FloatingFunc.close(context);
						UserUtils.logout(context);
						Intent i = new Intent(context, LoginActivity.class);
						context.startActivity(i);
					}
				}, null, null);
		FloatingFunc.show(context, msgView);
	}
}
