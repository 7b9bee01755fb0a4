/*
 * Draws its text in white with a one-pixel black outline. Eight black copies are drawn around the
 * centre position, then a white copy on top. super.onDraw is not called, so only this drawing
 * appears.
 */
package com.mironor.ideliver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyTextView extends TextView{

	Paint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	
	public MyTextView(Context context) {
		super(context);
		init();
	}
	
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		// The 3 px right padding leaves room for the copies shifted up to 2 px to the right.
		setPadding(0, 0, 3, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.BLACK);
		float size = getTextSize();
		// The baseline sits at 0.95 of the text size from the top; padding and gravity are not
		// applied.
		float y = size * 0.95f;
		paint.setTextSize(size);
		// Offsets x 0 to 2 and y −1 to +1 cover all eight neighbours of the centre (1, y), which
		// forms the outline.
		canvas.drawText(getText().toString(), 0, y, paint);
		canvas.drawText(getText().toString(), 2, y, paint);
		canvas.drawText(getText().toString(), 1, y - 1, paint);
		canvas.drawText(getText().toString(), 1, y + 1, paint);
		canvas.drawText(getText().toString(), 2, y + 1, paint);
		canvas.drawText(getText().toString(), 0, y - 1, paint);
		canvas.drawText(getText().toString(), 2, y - 1, paint);
		canvas.drawText(getText().toString(), 0, y + 1, paint);
		paint.setColor(Color.WHITE);
		canvas.drawText(getText().toString(), 1, y, paint);
	}

}
