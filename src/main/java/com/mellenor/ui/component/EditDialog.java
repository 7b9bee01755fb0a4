/*
 * Shows one AlertDialog at a time for a settings row: either a two-option single-choice list whose
 * pick is written into the given TextView, or an OK/Cancel box that reports the button id and the
 * view's tag through BtnListener.
 */
package com.mellenor.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.utils.FileUtils;

/**
 * 编辑确认框：type 为 "isRadio" 时在选项中选一项写入 view，否则为确定/取消框，
 * 按键通过 BtnListener 回调，tag 为 view 的 tag
 */
public class EditDialog {

	private static final String[] PIC_QUALITY = { "高质量", "普通质量" };

	private AlertDialog dialog;
	private BtnListener mBtnListener;

	public void setBtnListener(BtnListener btnListener) {
		mBtnListener = btnListener;
	}

	public void Dialog(final Context context, final TextView view, final int id, String title, String type) {
		// Closing any earlier dialog first keeps only the latest one on screen and in the field.
		dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title);
		if ("isRadio".equals(type)) {
			// The option matching the current text is preselected; any other text, empty included,
			// preselects the first.
			int checked = view.getText().toString().equals(PIC_QUALITY[1]) ? 1 : 0;
			builder.setSingleChoiceItems(PIC_QUALITY, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					view.setText(PIC_QUALITY[which]);
					d.dismiss();
				}
			});
		} else {
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// For the clear-cache row the disk cache is emptied and the view shows the new
					// size before the listener runs.
					if (id == R.id.fm_set_removepictext) {
						FileUtils.clearDiskCache(context);
						view.setText(FileUtils.getDiskCacheSize(context));
					}
					press(R.id.ok_button, view);
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					press(R.id.cancle_button, view);
				}
			});
		}
		dialog = builder.show();
	}

	private void press(int btnId, TextView view) {
		if (mBtnListener != null) {
			// The view's tag must be a String or null, or the cast throws.
			mBtnListener.pressBtn(btnId, (String) view.getTag());
		}
	}

	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public interface BtnListener {
		void pressBtn(int id, String tag);
	}
}
