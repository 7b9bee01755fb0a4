/*
 * Shows a bottom-anchored input dialog that fills an EditText from a caller's TextView and, on OK,
 * writes the edited text back to that TextView. The dialog and its widgets are held in static
 * fields, so only one such dialog is built while one is showing. Both buttons dismiss it and call
 * release() to null those statics, which lets the next Dialog() call build a fresh one. The OK
 * button acts only for the name field's ID.
 */
package com.mellenor.ui.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;

public class UserInfoDialog {
	public static Dialog dialog;
	static Window window;
	public TextView string_ed;
	static EditText et;
	static Button ok_button, cancle_button;
	static StringBuilder sb = new StringBuilder();
	AlertDialog dlg1 = null;

	/** 输入框对话框 */
	public void Dialog(final Context con, final TextView textView, final int ID,String string) {
		// If a dialog is already showing, the call does nothing and its arguments are ignored.
		if (dialog == null || !dialog.isShowing()) {
			View DialogView = LayoutInflater.from(con).inflate(
					R.layout.pop_userinfodialog, null);
			dialog = new Dialog(con, R.style.FullHeightDialog);
			dialog.getWindow().setGravity(Gravity.BOTTOM);

			string_ed=(TextView)DialogView.findViewById(R.id.string_textView);			
			et = (EditText) DialogView.findViewById(R.id.dialog_editText);
			ok_button = (Button) DialogView.findViewById(R.id.ok_button);
			cancle_button = (Button) DialogView.findViewById(R.id.cancle_button);
			// The cursor is placed after the copied text, so editing starts at the end. For
			// example, "Anna" puts it at index 4.
			et.setText(textView.getText().toString());
			
			string_ed.setText(string);
			// 光标
			et.setSelection(textView.getText().toString().length());
			sb = sb.delete(0, sb.length());
			// 确定
			ok_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (ID) {
					case R.id.fm_myinfo_nametext:
						// Five or more characters are rejected with a toast and the dialog stays
						// open. Four or fewer are copied back and the dialog closes.
						if (et.getText().toString().length() > 4) {
							Toast.makeText(con, "输入的字符过长", 2)
									.show();
						} else {
							textView.setText(et.getText().toString());
							dialog.dismiss();
							release();
						}

						break;

					}

				}
			});
			// 取消
			cancle_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					release();
				}
			});

			dialog.setContentView(DialogView);
			// Back presses and outside taps can't close it, so only the two buttons close it here,
			// each followed by release().
			dialog.setCancelable(false);
			dialog.show();

		}

	}

	/** Drops the static references once closed (callers replace any OnDismissListener set here). */
	private static void release() {
		dialog = null;
		et = null;
		ok_button = null;
		cancle_button = null;
	}

}
