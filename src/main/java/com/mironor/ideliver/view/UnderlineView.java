/*
 * Draws a label and a value on one row above a thin horizontal line with a small dot at one end.
 * init builds the whole view tree in code, starting both texts with fixed defaults. setLeft then
 * picks the end that gets the dot and moves the text row to match by changing its margins. setText
 * and setLabel only change the two TextViews.
 */
package com.mironor.ideliver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.util.DensityUtil;

public class UnderlineView extends LinearLayout {

	public UnderlineView(Context context) {
		super(context);
		init();
	}

	public UnderlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@SuppressLint("NewApi")
	public UnderlineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * The value DensityUtil.dip2px gives for 1; every margin, dot size and the line height is a
	 * multiple of it.
	 */
	private int px;
	private TextView label;
	private TextView content;
	private RelativeLayout underLine;
	private View line;
	private View dotLeft;
	private View dotRight;
	private LinearLayout textRow;
	
	
	private void init(){
		px = DensityUtil.dip2px(getContext(), 1);
		setOrientation(VERTICAL);
		dotLeft = new View(getContext());
		dotLeft.setBackgroundResource(R.drawable.dot);
		dotRight = new View(getContext());
		dotRight.setBackgroundResource(R.drawable.dot);
		line = new View(getContext());
		line.setBackgroundColor(Color.BLACK);
		underLine = new RelativeLayout(getContext());
		textRow = new LinearLayout(getContext());
		label = new TextView(getContext());
		label.setText("距离：");
		label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		label.setTextColor(Color.BLACK);
		content = new TextView(getContext());
		content.setText("全城");
		content.setTextColor(Color.BLACK);
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textRow.addView(label);
		textRow.addView(content);
		
		LayoutParams contentLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// These margins only last until the setLeft(true) call at the end of init replaces them.
		contentLayout.setMargins(px*5, 0, px*2, 0);
		textRow.setLayoutParams(contentLayout);
		// textRow shares this params object, so setLeft changes it in place.
		addView(textRow, contentLayout);
		
		
		// Each dot is a square of 2*px, 6 by 6 pixels when px is 3, pinned to its own side of
		// underLine.
		RelativeLayout.LayoutParams left = new RelativeLayout.LayoutParams(px*2, px*2);
		left.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		underLine.addView(dotLeft,left);
		RelativeLayout.LayoutParams right = new RelativeLayout.LayoutParams(px*2, px*2);
		right.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		underLine.addView(dotRight,right);
		// The line spans the full width at px height and is centered vertically between the dots.
		RelativeLayout.LayoutParams lineLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, px);
		lineLayout.addRule(RelativeLayout.CENTER_VERTICAL);
		underLine.addView(line,lineLayout);
		
		LayoutParams underLineLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(underLine, underLineLayout);
		
		// The dot starts on the right end.
		setLeft(true);
	}
	
	/**
	 * true shows the right dot and gives the text a dp12 left margin and a 2*px right margin;
	 * false shows the left dot and swaps the two margins. The params are changed in place on the
	 * same object textRow holds.
	 */
	public void setLeft(boolean flag){
		LayoutParams contentLayout = (LayoutParams) textRow.getLayoutParams();
		if(!flag){
			contentLayout.setMargins(px*2, 0, (int)getResources().getDimension(R.dimen.dp12), 0);
			dotRight.setVisibility(View.GONE);
			dotLeft.setVisibility(View.VISIBLE);
		} else {
			contentLayout.setMargins((int)getResources().getDimension(R.dimen.dp12), 0, px*2, 0);
			dotRight.setVisibility(View.VISIBLE);
			dotLeft.setVisibility(View.GONE);
		}
	}

	public void setText(String text) {
		content.setText(text);
	}
	
	public void setLabel(String label){
		this.label.setText(label);
	}
}
