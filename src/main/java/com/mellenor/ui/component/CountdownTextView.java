/*
 * A plain TextView subclass that adds no behaviour; any countdown text it shows is set from
 * outside through the usual TextView calls.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 显示倒计时的文本，剩余时间由界面每次刷新时写入
 */
public class CountdownTextView extends TextView {

	public CountdownTextView(Context context) {
		super(context);
	}

	public CountdownTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
