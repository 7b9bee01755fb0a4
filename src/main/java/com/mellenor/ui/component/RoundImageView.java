/*
 * Adds nothing to CircleImageView; it is drawn the same way, clipped to the circle centred in the
 * view.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片：与 CircleImageView 相同，按控件大小裁成圆形显示
 */
public class RoundImageView extends CircleImageView {

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
