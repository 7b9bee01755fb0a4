/*
 * Restyles a target view as the text of the field it watches changes: non-empty text gives it the
 * red background with COLOR_3 text, and empty text gives it the white background with white text.
 */
package com.mironor.ideliver.geren;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.mironor.ideliver.R;

public class ITextWatcher implements TextWatcher {

	private TextView IText;
	private Activity mActivity;
	public ITextWatcher(TextView text,Activity act) {
		this.IText=text;
		this.mActivity=act;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		int pading=(int) mActivity.getResources().getDimension(R.dimen.dp2);;
		int left=(int) mActivity.getResources().getDimension(R.dimen.dp10);
		int right=(int) mActivity.getResources().getDimension(R.dimen.dp10);
		if(s.length()>0){
			IText.setBackgroundResource(R.raw.red_btn_bg);
			IText.setTextColor(mActivity.getResources().getColor(R.color.COLOR_3));
		}else{
			IText.setBackgroundResource(R.raw.white_btn_bg);
			IText.setTextColor(mActivity.getResources().getColor(R.color.white));
		}
		// Padding is reapplied after every background swap, since a background resource can carry
		// its own padding; the bottom padding is always zero.
		IText.setPadding(left, pading, right, 0);
		
	}

}
