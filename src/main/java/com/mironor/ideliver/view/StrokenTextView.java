/*
 * Draws outlined single-line text by stacking two centered TextViews that hold the same text and
 * size. Behind is a black one whose paint is switched to stroke with the dp4 width and given a
 * shadow; in front is a white filled one. setText and both setTextSize methods write to the two
 * views together, so the outline stays aligned with the fill. The constructors that take XML
 * attributes read the text and size after the views exist.
 */
package com.mironor.ideliver.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

public class StrokenTextView extends RelativeLayout {

	public StrokenTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
		initAttributeSet(attrs);
	}

	/**
	 * Reads android:text and an integer textSize attribute with no namespace. A value above 0 is
	 * taken as pixels, so 30 gives 30px; otherwise the sp40 dimension is used. The one-argument
	 * constructor skips this, which leaves the TextView default size.
	 */
	private void initAttributeSet(AttributeSet attrs) {
		if (attrs != null) {
			String text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
			float size = getResources().getDimension(R.dimen.sp40);
			int iSize = attrs.getAttributeIntValue(null, "textSize", 0);
			if(iSize > 0){
				setTextSize(TypedValue.COMPLEX_UNIT_PX, iSize);
			} else {
				setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
			// A missing text attribute gives null, which setText ignores.
			setText(text);
		}
	}

	public StrokenTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		initAttributeSet(attrs);
	}

	public StrokenTextView(Context context) {
		super(context);
		init();
	}
	
	private TextView back, front;

	/**
	 * Null or empty text is ignored, so the previous text stays shown.
	 */
	public void setText(String text) {
		if (!TextUtils.isEmpty(text)) {
			back.setText(text);
			front.setText(text);
		}
	}
	
	public void setTextSize(int unit, float size){
		back.setTextSize(unit, size);
		front.setTextSize(unit, size);
	}
	
	/**
	 * Without a unit, TextView reads the size as sp.
	 */
	public void setTextSize(float size){
		back.setTextSize(size);
		front.setTextSize(size);
	}

	private void init() {
		back = new TextView(getContext());
		back.setGravity(Gravity.CENTER);
		front = new TextView(getContext());
		front.setGravity(Gravity.CENTER);
		back.setSingleLine();
		front.setSingleLine();
		back.setEllipsize(TruncateAt.END);
		front.setEllipsize(TruncateAt.END);
		back.setTextColor(Color.BLACK);
		front.setTextColor(Color.WHITE);
		back.setShadowLayer(2, 2, 2, Color.BLACK);
		// Both views share these params, so they are centered on the same spot and the stroke
		// lines up around the fill; back is added first so front is drawn over it.
		LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p.addRule(CENTER_IN_PARENT);
		addView(back, p);
		addView(front, p);
		// the back text is drawn stroked to outline the front text
		Paint paint = back.getPaint();
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(getContext().getResources().getDimension(R.dimen.dp4));
	}

}
