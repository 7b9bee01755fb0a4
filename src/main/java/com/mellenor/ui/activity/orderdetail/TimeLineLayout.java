/*
 * Vertical layout that draws an order timeline. setAdapter clears it, then adds one horizontal row
 * per log entry and then one per footer view. Each row has a drawn marker on the left and, on the
 * right, the content with a separator below it. The marker type depends on the row's position, on
 * whether its content has the id R.id.button, and on whether a button row has already been met. At
 * the first button row after row 0, the row above is switched to LAST_DONE. density, read at
 * construction, scales separator heights and line width.
 */
package com.mellenor.ui.activity.orderdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.mironor.ideliver.R;

@SuppressLint("NewApi")
public class TimeLineLayout extends LinearLayout {

	/**
	 * Screen density factor. It scales separator height, halo radius and the main paint's line
	 * width.
	 */
	private float density; 

	public TimeLineLayout(Context context) {
		super(context);
		final DisplayMetrics metrics = new DisplayMetrics();
		density = context.getResources().getDisplayMetrics().density;
	}

	@SuppressLint("NewApi")
	public TimeLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		final DisplayMetrics metrics = new DisplayMetrics();
		density = context.getResources().getDisplayMetrics().density;
	}

	@SuppressLint("NewApi")
	public TimeLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs,defStyle);
		final DisplayMetrics metrics = new DisplayMetrics();
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rebuilds the whole layout on each call: removeAllViews runs first, and adapter.getView makes
	 * new footer views every time.
	 */
	public void setAdapter(OrderDetailAdapter adapter){

		setOrientation(LinearLayout.VERTICAL);
		removeAllViews();

		View[] footView = adapter.getView();
		// Stays true until the first row after row 0 whose content has id R.id.button. At that
		// point the row above is marked LAST_DONE once, and later button rows leave earlier
		// markers alone.
		boolean changed = true;

		// Rows 0..getCount()-1 are log rows; the rest are footer rows. For example, 3 log rows and
		// 2 footer views give 5 rows, and rows 3 and 4 map to footView[0] and footView[1].
		for(int i = 0 ; i<adapter.getCount()+footView.length;i++){

			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.HORIZONTAL);
			
			LinearLayout contentLayout = new LinearLayout(getContext());
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			
			View content;
			if(i<adapter.getCount()){
				content = adapter.getLog(i);
			}else {
				content = footView[i-adapter.getCount()];
			}
			
			contentLayout.addView(content);
			View underLine = new View(getContext());
			
			// The last row's separator gets no background colour, so only the rows above it show a
			// divider.
			if(i<adapter.getCount()+footView.length-1)
				underLine.setBackgroundColor(0xffC8C8C8);
			
			// Height is floor(density * dp1 in pixels). For example, density 2 with a dimension of
			// 2 px gives 4 px.
			contentLayout.addView(underLine, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)Math.floor(density*getResources().getDimension(R.dimen.dp1))));
			TimeLineView dot;
			// A lone row gets SINGLE whatever its content. The first of several rows gets START.
			if ((adapter.getCount()+footView.length) == 1) {
				dot = new TimeLineView(getContext(), TimeLineView.SINGLE);
			} else if (i == 0) {
				dot = new TimeLineView(getContext(), TimeLineView.START);
			}else if (i == (adapter.getCount()+footView.length-1)) {
				// The last row uses the gray DOT_AND_START end marker if it is a button, and the
				// plain DOT end marker otherwise.
				if(content.getId() == R.id.button){
					dot = new TimeLineView(getContext() ,TimeLineView.DOT_AND_START);
					if(changed){ 
						// i is at least 1 here, because row 0 took the START branch. Each row adds
						// its marker before its content, so child 0 of the previous row is its
						// TimeLineView.
						TimeLineView time = (TimeLineView) ((ViewGroup) getChildAt(i-1)).getChildAt(0);
						time.setType(TimeLineView.LAST_DONE);
						changed=false;
					}
				}else{
					dot  = new TimeLineView(getContext() ,TimeLineView.DOT);
				}
			}else {
				// A middle button row gets a gray full-height line. A middle log row gets a
				// full-height line in the main paint.
				if(content.getId() == R.id.button){
					dot = new TimeLineView(getContext() ,TimeLineView.START_DONE);
					if(changed){
						TimeLineView time = (TimeLineView) ((ViewGroup) getChildAt(i-1)).getChildAt(0);
						time.setType(TimeLineView.LAST_DONE);
						changed=false;
					}
				}else{
					dot = new TimeLineView(getContext() ,TimeLineView.DOT_AND_DONE);
				}
			}
			// The marker column is dp150 wide and as tall as the row, so line segments in adjacent
			// rows meet at row edges.
			item.addView(dot ,new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.dp150), LayoutParams.MATCH_PARENT));
			contentLayout.setPadding(0, 0, (int)getResources().getDimension(R.dimen.dp70), 0);
			item.addView(contentLayout,  
					new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			addView(item);
		}
	}

	/**
	 * Draws one marker: a filled circle over a larger halo at the view's centre, plus a vertical
	 * line above the centre, below it, or both, depending on type. START_DONE and DOT_AND_START
	 * use the gray paints. LAST_DONE draws its upper half in the main paint and its lower half in
	 * gray.
	 */
	private class TimeLineView extends View {

		/**开头**/
		public static final int START = 1;
		/**介于结尾与开头的中间节点**/
		public static final int DOT_AND_DONE = 2;
		/**结尾**/
		public static final int DOT = 3;
		/**最后一个已完成节点,下方连线为灰色**/
		public static final int LAST_DONE = 4;
		/**介于结尾与开头的中间节点,灰色**/
		public static final int START_DONE =5;
		/**结尾,灰色**/
		public static final int DOT_AND_START =6;
		/**单个节点**/
		public static final int SINGLE =0;

		/**
		 * Read only in onDraw. setType changes it without requesting a redraw.
		 */
		private int type;
		private Paint paint;
		private Paint paintStroke;
		private Paint graypaint;
		private Paint graypaintStroke;

		public TimeLineView(Context context , int type) {
			super(context);
			this.type = type;
			paint = new Paint();
			// A line width of density pixels applies to lines drawn with paint.
			paint.setStrokeWidth(density);
			paint.setColor(0xff0081FF);
			paint.setFlags(Paint.ANTI_ALIAS_FLAG);
			paintStroke = new Paint();
			paintStroke.setColor(0xffB3D9FE);
			paintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
			graypaintStroke = new Paint();
			graypaint = new Paint();
			graypaintStroke.setFlags(Paint.ANTI_ALIAS_FLAG);
			graypaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			graypaintStroke.setColor(0xffBCBCBC);
			graypaint.setColor(0xffBCBCBC);

		}

		public void setType(int type){
			this.type = type;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if(type == SINGLE){
				// The inner radius is a fifth of the width, and the halo adds 2*density. With
				// width 150 and density 2 this gives radius 30 and halo 34. The halo is drawn
				// first so the inner circle covers its centre.
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, paintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, paint);
			}
			if(type == START){
				// START draws only from the centre down, linking to the next row. DOT draws from
				// the top to the centre, and DOT_AND_DONE draws the full height.
				canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight(), paint);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, paintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, paint);
			}
			if(type == DOT_AND_DONE){
				canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), paint);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, paintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, paint);
			}
			if(type == DOT){
				canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() / 2, paint);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, paintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, paint);
			}
			if(type == LAST_DONE){
				canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() / 2, paint);
				canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight(), graypaint);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, paintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, paint);
			}
			if(type == START_DONE){
				canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight(), graypaint);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, graypaintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, graypaint);
			}
			if(type == DOT_AND_START){
				canvas.drawLine(getWidth() / 2, 0, getWidth() / 2, getHeight() / 2, graypaint);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5+density*2, graypaintStroke);
				canvas.drawCircle(getWidth()/2, getHeight()/2, getWidth()/5, graypaint);
			}
		}
	}
}
