/*
 * Static helpers for app-wide prompts: a bottom confirm dialog tracked in one static field, an
 * untracked message dialog, and collect and uncollect toasts.
 */
package com.mellenor.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 公用的弹框：底部确认框、推送消息框、收藏提示
 */
public class SuperUI {

	/**
	 * Holds at most one bottom dialog; openBottomDialog replaces it and dismiss clears it.
	 */
	private static Dialog bottomDialog;

	/**
	 * 底部弹出的确认框，按钮文字为空时用“取消”“确定”
	 */
	public static void openBottomDialog(Context context, String msg, String leftText,
			View.OnClickListener leftListener, String rightText, View.OnClickListener rightListener) {
		// Closes any earlier bottom dialog so only one is open at a time.
		dismiss();
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		TextView msgView = new TextView(context);
		msgView.setText(msg);
		msgView.setGravity(Gravity.CENTER);
		content.addView(msgView);
		LinearLayout buttons = new LinearLayout(context);
		// Each button gets width 0 and weight 1, so the two share the row evenly.
		buttons.addView(button(context, TextUtils.isEmpty(leftText) ? "取消" : leftText, leftListener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(button(context, TextUtils.isEmpty(rightText) ? "确定" : rightText, rightListener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		content.addView(buttons);
		bottomDialog = new Dialog(context);
		bottomDialog.setContentView(content);
		bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
		bottomDialog.show();
	}

	private static Button button(Context context, String text, View.OnClickListener listener) {
		Button button = new Button(context);
		button.setText(text);
		// The caller's listener is the only click action and nothing here closes the dialog, so
		// closing is up to the listener, e.g. through dismiss; a null listener leaves the button
		// doing nothing.
		button.setOnClickListener(listener);
		return button;
	}

	public static void dismiss() {
		if (bottomDialog != null && bottomDialog.isShowing()) {
			bottomDialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so no old dialog or its context stays
		// referenced.
		bottomDialog = null;
	}

	/** 显示推送消息 */
	public static void openPullMessageDialog(Activity activity, String msg) {
		// Not stored, so each call opens another dialog and dismiss has no effect on it.
		new AlertDialog.Builder(activity).setTitle("消息").setMessage(msg)
				.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	public static void showCollectionUI(Context context) {
		Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
	}

	public static void showUncollectionUI(Context context) {
		Toast.makeText(context, "已取消收藏", Toast.LENGTH_SHORT).show();
	}
}
