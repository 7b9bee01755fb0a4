/*
 * Wraps AlertDialog prompts for a caller-supplied context. All three show methods share one dialog
 * field, so a request made while an earlier prompt is still showing is skipped rather than
 * stacked. Toast shows a plain notice that can be dismissed. The two LoginToast methods show a
 * prompt that cannot be cancelled, whose button opens LoginActivity_. dismiss closes whatever
 * prompt is currently showing.
 */
package com.mellenor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.mellenor.ui.activity.LoginActivity_;

public class Dialog {

	/**
	 * The last created prompt; the guards below check it so that only one prompt shows at a time.
	 */
	AlertDialog dialog;


	public void Toast(Context con,String message) {
		AlertDialog.Builder b = new AlertDialog.Builder(con);
		b.setTitle("提示");
		b.setMessage(message);
		// Cancelable, so the back key closes it, while setCanceledOnTouchOutside(false) after show
		// ignores taps outside.
		b.setCancelable(true);
		b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		try {
			// Creates and shows a new dialog only when none exists or the previous one has closed;
			// exceptions from show are printed and ignored.
			if(dialog == null || !dialog.isShowing()){
				dialog = b.create();
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}

	public void LoginToast(final Context mContext, String msg){
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setTitle("提示：");
		b.setMessage(msg);
		// Cannot be cancelled, so the only way out is the button, which always leads to the login
		// screen.
		b.setCancelable(false);
		b.setPositiveButton("知道了",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Opens the login screen before dismissing; Utils.openActivity receives null as
				// its third argument.
				Utils.openActivity(mContext, LoginActivity_.class, null);
				dialog.dismiss();
			}
		});
		try {
			if(dialog == null || !dialog.isShowing()){
				dialog = b.create();
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Shows the same non-cancelable prompt as the two-argument version, and its button also opens
	 * LoginActivity_.
	 */
	public void LoginToast(final Context mContext, String msg, final Class mClazz){
		AlertDialog.Builder b = new AlertDialog.Builder(mContext);
		b.setTitle("提示：");
		b.setMessage(msg);
		b.setCancelable(false);
		b.setPositiveButton("知道了",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Utils.openActivity(mContext, LoginActivity_.class, null);
				dialog.dismiss();
			}
		});
		try {
			if(dialog == null || !dialog.isShowing()){
				dialog = b.create();
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Safe to call when nothing is shown; the field is kept and is replaced by the next prompt.
	 */
	public void dismiss(){
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
