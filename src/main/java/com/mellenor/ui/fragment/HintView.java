/*
 * Full-size frame that builds, in code, a centred column holding a hint text and a retry button.
 * The button starts hidden; openButton and disTryAgain toggle it, and setTryAgainListener sends
 * clicks to a TryAgain callback.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.api.TryAgain;

/**
 * 提示文字, 可带一个"重试"按钮(id 为 try_again, 点击由使用者处理)
 */
public class HintView extends FrameLayout {

	private TextView hintText;
	private Button tryAgain;

	public HintView(Context context) {
		super(context);
		init(context);
	}

	public HintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Both constructors use this method, so the views exist before any setter can be called.
	 */
	private void init(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		hintText = new TextView(context);
		hintText.setGravity(Gravity.CENTER);
		tryAgain = new Button(context);
		// The fixed id lets callers reach the button through findViewById.
		tryAgain.setId(R.id.try_again);
		tryAgain.setText("重试");
		tryAgain.setVisibility(View.GONE);
		content.addView(hintText);
		content.addView(tryAgain);
		// Filling the frame keeps the centred column in the middle of the whole hint area.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setHint(String hint) {
		hintText.setText(hint);
	}

	/** 隐藏重试按钮 */
	public void disTryAgain() {
		tryAgain.setVisibility(View.GONE);
	}

	/** 显示重试按钮 */
	public void openButton() {
		tryAgain.setVisibility(View.VISIBLE);
	}

	/** 点击重试按钮时回调 listener */
	public void setTryAgainListener(final TryAgain listener) {
		// Replaces any earlier click listener. The listener is captured here and called on every
		// click.
		tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.tryAgain();
			}
		});
	}
}
