/*
 * Binds a list of ShopItem records to list rows that alternate between two mirrored layouts: even
 * positions put the picture on the right and the text on the left, and odd positions do the
 * reverse. getView inflates or reuses a row and its ViewHolder, then edit fills it: leftOrRight
 * rewrites RelativeLayout rules and margins for the row's parity, and helpers format the name,
 * distance, minimum spend, status badge, fan count and star rating. Shop pictures are fetched
 * through a static ImageLoader that the constructor sets, right away for the first four positions
 * and otherwise when ViewHolder.load is called. The picture view's tag holds the bound ShopItem,
 * so a late download only lands on a row that still shows that item.
 */
package com.mironor.ideliver.shanghu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.ShopItem;
import com.mellenor.ui.component.fastscroll.IViewHolder;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.util.DensityUtil;
import com.mironor.ideliver.util.ImageUtils;
import com.mironor.ideliver.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

public class ShanghuAdapter extends ArrayAdapter<ShopItem> {
	private static final String LEFT = "left";
	private static final String RIGHT = "right";
	private static final String TAG = "ShanghuAdapter";
	public String shopScope = null;
	/**
	 * Shared by every adapter instance and by the static loadIMG; it stays null until a
	 * constructor has run.
	 */
	private  static ImageLoader imageLoader;
	private IdleListDetector mPostScrollLoader;
	
	public void setIdleListDetector(IdleListDetector mPostScrollLoader) {
		this.mPostScrollLoader = mPostScrollLoader;
	}
	public ShanghuAdapter(Context context, List<ShopItem> datas, AbsListView mListView) {
		// The layout id given to ArrayAdapter is -1 because getView inflates its own layout and
		// never falls back to the default one.
		super(context, -1, datas);
		this.mContext = context;
		// The cast requires the context to be an Activity; any other Context throws
		// ClassCastException here.
		Configure.init((Activity)context);
		// Writes the shared static field that loadIMG reads; the loader is a singleton, so later
		// adapters store the same instance.
		imageLoader = ImageLoader.getInstance();
	}
	
	private View useXML(int position, View convertView) {
		if (position % 2 == 0) {// 左边
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.waimai_shanghu_item_left, null);
			}else{
				if(!TextUtils.equals((String) convertView.getTag(), LEFT)){
					convertView = View.inflate(getContext(), R.layout.waimai_shanghu_item_left, null);
				}
			}
			convertView.setTag(LEFT);
		} else {// 右边
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.waimai_shanghu_item_right, null);
			}else{
				if(!TextUtils.equals((String) convertView.getTag(), RIGHT)){
					convertView = View.inflate(getContext(), R.layout.waimai_shanghu_item_right, null);
				}
			}
			convertView.setTag(RIGHT);
		}
		return convertView;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder hodler;
		// New rows always start from the left layout, and leftOrRight mirrors them for odd
		// positions, so one recycled view can serve either side.
		if (convertView == null) {
			try {
				convertView = View.inflate(getContext(), R.layout.waimai_shanghu_item_left, null);
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
			hodler = new ViewHolder();
			hodler.fans = (TextView) convertView.findViewById(R.id.fans);
			hodler.evaluate = (ImageView) convertView.findViewById(R.id.evaluate);
			hodler.name = (TextView) convertView.findViewById(R.id.name);
			hodler.address = (TextView) convertView.findViewById(R.id.address);
			hodler.address.setText("");
			hodler.state = (ImageView) convertView.findViewById(R.id.state);
			hodler.distance = convertView.findViewById(R.id.distance);
			hodler.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			hodler.iv_distance = (ImageView) convertView.findViewById(R.id.iv_distance);
			hodler.minimumSpending = (TextView) convertView.findViewById(R.id.minimumSpending);
			hodler.tuContainer = (ImageView) convertView.findViewById(R.id.tu_container);
			// The holder rides on the row's tag, so a recycled row skips the findViewById lookups.
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHolder) convertView.getTag();
		}
		edit(position, hodler);
		return convertView;
	}

	private void edit(int position, ViewHolder hodler) {
		// Reset to the placeholder first, so a recycled row does not keep showing the previous
		// shop's picture until a new one arrives.
		hodler.tuContainer.setImageResource(R.drawable.tu);
		// 1-> 左右样式
		leftOrRight(position, hodler);
		// 2-> 初始化数据
		ShopItem item = this.getItem(position);
		hodler.item = item;
		// loadIMG compares against this tag when a download finishes, so it must be set before any
		// load starts.
		hodler.tuContainer.setTag(item);
		
		// Only the first four positions load right away; later rows wait for ViewHolder.load, and
		// an empty PicUrl leaves the placeholder in place.
		if (!TextUtils.isEmpty(item.PicUrl)&&position < 4) {
			loadIMG(hodler.tuContainer, item);
		}
		String address = "";
		String name = "";
		if (!TextUtils.isEmpty(item.ShopName)) {
			// Splits at the first '(' and keeps it in the address: "Shop(North Gate)" gives name
			// "Shop" and address "(North Gate)"; with no parenthesis the whole string is the name
			// and the address is empty.
			int addressStartIndex = item.ShopName.indexOf("(");
			if (addressStartIndex != -1) {
				name = item.ShopName.substring(0, addressStartIndex);
				address = item.ShopName.substring(addressStartIndex);
			} else {
				name = item.ShopName;
			}
		}
		
		// getDimension returns pixels; px2sp converts them so that setTextSize, whose default unit
		// is sp, ends at the intended size.
		float sp38 = mContext.getResources().getDimension(R.dimen.sp38);
		float sp34 = mContext.getResources().getDimension(R.dimen.sp34);
		hodler.name.setTextSize(DensityUtil.px2sp(sp38,mContext));
		// Byte length uses the platform default charset, UTF-8 on Android, so nine Chinese
		// characters (27 bytes) keep the large size and ten (30 bytes) switch to the smaller one.
		if (name.getBytes().length > 27) {
			hodler.name.setTextSize(DensityUtil.px2sp(sp34,mContext));
		}
		hodler.name.setText(name);
		hodler.address.setText(address);
		String str = getDisStr(item);
		hodler.tv_distance.setText(str);
		String MinimumSpending = item.Spending;
		
		//超出范围
	    if(TextUtils.equals("超出范围", MinimumSpending)){
	    	hodler.minimumSpending.setText(MinimumSpending);
	    }else{
	    	// Empty or null shows a zero minimum; any other value goes through getMinimumSpending,
	    	// so "20.00" is shown as 起送价20元.
	    	if(TextUtils.isEmpty(MinimumSpending)){
	    		hodler.minimumSpending.setText("起送价0元");
	    	}else{
	    		MinimumSpending = getMinimumSpending(MinimumSpending);
	    		hodler.minimumSpending.setText("起送价" + MinimumSpending + "元");
	    	}
	    }

		// Only the two exact status strings pick the first two badge pairs; any other value,
		// including null, gets the third pair. Each pair has a left and a right variant, chosen by
		// the same parity as the layout.
		if (TextUtils.equals(item.Status, "营业中")) {
			if (position % 2 == 0) {
				hodler.state.setImageResource(R.drawable.yinye_left);
			} else {
				hodler.state.setImageResource(R.drawable.yinye_right);
			}
		} else if (TextUtils.equals(item.Status, "繁忙中")) {
			if (position % 2 == 0) {
				hodler.state.setImageResource(R.drawable.busy_left);
			} else {
				hodler.state.setImageResource(R.drawable.busy_right);
			}
		} else {
			if (position % 2 == 0) {
				hodler.state.setImageResource(R.drawable.xiuxi_left);
			} else {
				hodler.state.setImageResource(R.drawable.xiuxi_right);
			}
		}

		float width = mContext.getResources().getDimension(R.dimen.sp30);
		float middleScreen = mContext.getResources().getDimension(R.dimen.sp26);
		float smallScreen = mContext.getResources().getDimension(R.dimen.sp22);

		// The base size is set on every bind, so a row that shrank for a long count grows back
		// when it is reused for a short one.
		hodler.fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
		
		// The font is read from assets again on every bind.
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "Typeface/Vanib.ttf");
		hodler.fans.setTypeface(typeFace);
		
		if (TextUtils.isEmpty(item.Fans)) {
			hodler.fans.setText("-");
		} else {
			// Count length picks the size: up to three characters keep the base size, exactly four
			// use the middle size, and five or more use the small one.
			if (item.Fans.length() > 3) {
				if (item.Fans.length() <= 4) {
					hodler.fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleScreen);
				}
			}
			if (item.Fans.length() > 4) {
				hodler.fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallScreen);
			}
			hodler.fans.setText(item.Fans);
		}
		setPraiseRate(hodler, item);
	}

	/**
	 * 返回起送价格
	 */
	private String getMinimumSpending(String MinimumSpending) {
		// Drops the fraction only when the text contains ".00": "15.00" becomes "15", while
		// "15.50" and "15" come back unchanged.
		if (MinimumSpending.contains(".00")) {
			int index = MinimumSpending.indexOf(".");
			MinimumSpending = MinimumSpending.substring(0, index);
		}
		return MinimumSpending;
	}

	private void setPraiseRate(ViewHolder hodler, ShopItem item) {
		if (!TextUtils.isEmpty(item.PraiseRate)) {
			// A non-numeric rate throws NumberFormatException here, which propagates out of edit
			// and getView.
			double r = Double.parseDouble(item.PraiseRate);
			// Each band excludes its lower bound: 85 gives four and a half stars, exactly 90 also
			// gives four and a half, and 0 or below, like an empty rate, gives zero stars.
			if (r > 90) {
				hodler.evaluate.setImageResource(R.raw.star5);
			} else if (r > 80) {
				hodler.evaluate.setImageResource(R.raw.star45);
			} else if (r > 70) {
				hodler.evaluate.setImageResource(R.raw.star4);
			} else if (r > 60) {
				hodler.evaluate.setImageResource(R.raw.star35);
			} else if (r > 50) {
				hodler.evaluate.setImageResource(R.raw.star3);
			} else if (r > 40) {
				hodler.evaluate.setImageResource(R.raw.star25);
			} else if (r > 30) {
				hodler.evaluate.setImageResource(R.raw.star2);
			} else if (r > 20) {
				hodler.evaluate.setImageResource(R.raw.star15);
			} else if (r > 10) {
				hodler.evaluate.setImageResource(R.raw.star1);
			} else if (r > 0) {
				hodler.evaluate.setImageResource(R.raw.star05);
			} else {
				hodler.evaluate.setImageResource(R.raw.star0);
			}
		} else {
			hodler.evaluate.setImageResource(R.raw.star0);
		}
	}

	/**
	 * 对左-右样式数据更改
	 */
	private void leftOrRight(int position, ViewHolder hodler) {
		// These casts assume each view sits directly in a RelativeLayout; the picture is placed
		// through its parent's params, not its own.
		RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) hodler.name.getLayoutParams();
		RelativeLayout.LayoutParams addressParams = (RelativeLayout.LayoutParams) hodler.address.getLayoutParams();
		RelativeLayout.LayoutParams stateParams = (RelativeLayout.LayoutParams) hodler.state.getLayoutParams();
		
		RelativeLayout.LayoutParams distanceParams = (RelativeLayout.LayoutParams) hodler.distance.getLayoutParams();
		RelativeLayout.LayoutParams tv_distanceParams = (RelativeLayout.LayoutParams) hodler.tv_distance.getLayoutParams();
		RelativeLayout.LayoutParams iv_distanceParams = (RelativeLayout.LayoutParams) hodler.iv_distance.getLayoutParams();
		RelativeLayout.LayoutParams minimumSpendingParams = (RelativeLayout.LayoutParams) hodler.minimumSpending.getLayoutParams();
		
		RelativeLayout.LayoutParams tuContainerParams = (RelativeLayout.LayoutParams) ((View) hodler.tuContainer.getParent()).getLayoutParams();
		RelativeLayout.LayoutParams fansParams = (RelativeLayout.LayoutParams) hodler.fans.getLayoutParams();
		RelativeLayout.LayoutParams evaluateParams = (RelativeLayout.LayoutParams) hodler.evaluate.getLayoutParams();
        //边距更改
		int dp = (int) mContext.getResources().getDimension(R.dimen.dp12);
		// Every rule set in one branch is cleared with a 0 anchor in the other, because a recycled
		// row may have been laid out for the opposite side and RelativeLayout would otherwise keep
		// both alignments.
		if (position % 2 == 0) {
			hodler.name.setGravity(Gravity.LEFT);
			hodler.address.setGravity(Gravity.LEFT);
			
			tuContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tuContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			int top_dp4 = (int) mContext.getResources().getDimension(R.dimen.dp4);
			int right_dp8 = (int) mContext.getResources().getDimension(R.dimen.dp8);
			tuContainerParams.setMargins(0, top_dp4, right_dp8, 0);
			
			nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			int left_dp12 = (int) mContext.getResources().getDimension(R.dimen.dp12);
			int right_dp12 = (int) mContext.getResources().getDimension(R.dimen.dp12);
			nameParams.setMargins(left_dp12, 0, right_dp12, 0);
			
			// Bounds the name on the picture side by the view with id re_tu; the address below
			// gets the same bound.
			nameParams.addRule(RelativeLayout.LEFT_OF, R.id.re_tu);
			nameParams.addRule(RelativeLayout.RIGHT_OF, 0);
			
			addressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			int top_dp50 = (int) mContext.getResources().getDimension(R.dimen.dp50);
			addressParams.setMargins(dp, top_dp50, dp, 0);
			addressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			addressParams.addRule(RelativeLayout.LEFT_OF, R.id.re_tu);
			addressParams.addRule(RelativeLayout.RIGHT_OF, 0);
			
			stateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			int top_dp10 = (int) mContext.getResources().getDimension(R.dimen.dp10);
			int left_dp4 = (int) mContext.getResources().getDimension(R.dimen.dp4);
			// The negative left margin pulls the status badge slightly past the row's left edge.
			stateParams.setMargins(-left_dp4, top_dp10, 0, 0);

			distanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			int left_dp12_demo = (int) mContext.getResources().getDimension(R.dimen.dp12);
			int top_dp60_demo = (int) mContext.getResources().getDimension(R.dimen.dp60);
			distanceParams.setMargins(left_dp12_demo, top_dp60_demo, 0, 0);

			// Unlike the other views, the distance text is anchored to its parent's right on even
			// rows and to its left on odd rows, while its gravity follows the row side.
			tv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			tv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			iv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			iv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			hodler.tv_distance.setGravity(Gravity.LEFT);
			int left_dp10 = (int) mContext.getResources().getDimension(R.dimen.dp10);
			tv_distanceParams.setMargins(left_dp10, 0, 0, 0);

			minimumSpendingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			minimumSpendingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			int left_dp160 = (int) mContext.getResources().getDimension(R.dimen.dp160);
			int top_dp70 = (int) mContext.getResources().getDimension(R.dimen.dp70);
			minimumSpendingParams.setMargins(left_dp160, top_dp70, 0, 0);

			int left_dp170 = (int) mContext.getResources().getDimension(R.dimen.dp170);
			int top_dp10_demo = (int) mContext.getResources().getDimension(R.dimen.dp10);

			fansParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			fansParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			fansParams.setMargins(left_dp170, top_dp10_demo, 0, 0); 

			int left_dp8 = (int) mContext.getResources().getDimension(R.dimen.dp8);
			int top_dp16 = (int) mContext.getResources().getDimension(R.dimen.dp16);

			evaluateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			evaluateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			evaluateParams.setMargins(left_dp8, top_dp16, 0, 0);
		} else {
			// Mirror image of the even branch, though not every margin is symmetric: the badge
			// uses dp1 instead of dp4, and the distance block uses dp16 instead of dp12.
			hodler.name.setGravity(Gravity.RIGHT);
			hodler.address.setGravity(Gravity.RIGHT);
			
			tuContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tuContainerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			int top_dp4 = (int) mContext.getResources().getDimension(R.dimen.dp4);
			int left_dp8 = (int) mContext.getResources().getDimension(R.dimen.dp8);
			tuContainerParams.setMargins(left_dp8, top_dp4, 0, 0);
			
			nameParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			nameParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			int left_dp12 = (int) mContext.getResources().getDimension(R.dimen.dp12);
			int right_dp12 = (int) mContext.getResources().getDimension(R.dimen.dp12);
			nameParams.setMargins(left_dp12, 0, right_dp12, 0);
			
			nameParams.addRule(RelativeLayout.RIGHT_OF, R.id.re_tu);
			nameParams.addRule(RelativeLayout.LEFT_OF, 0);
			addressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addressParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			int top_dp50 = (int) mContext.getResources().getDimension(R.dimen.dp50);
			addressParams.setMargins(dp, top_dp50, dp, 0);
			addressParams.addRule(RelativeLayout.RIGHT_OF, R.id.re_tu);
			addressParams.addRule(RelativeLayout.LEFT_OF, 0);

			stateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			stateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			int top_dp10 = (int) mContext.getResources().getDimension(R.dimen.dp10);
			int right_dp1 = (int) mContext.getResources().getDimension(R.dimen.dp1);
			stateParams.setMargins(0, top_dp10, -right_dp1, 0);

			distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			distanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			int right_dp16_demo = (int) mContext.getResources().getDimension(R.dimen.dp16);
			int top_dp60_demo = (int) mContext.getResources().getDimension(R.dimen.dp60);
			distanceParams.setMargins(0, top_dp60_demo, right_dp16_demo, 0);

			tv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			tv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);

			iv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			iv_distanceParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);

			hodler.tv_distance.setGravity(Gravity.RIGHT);
			int right_dp10 = (int) mContext.getResources().getDimension(R.dimen.dp10);
			tv_distanceParams.setMargins(0, 0, right_dp10, 0);

			minimumSpendingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			minimumSpendingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			int right_dp160 = (int) mContext.getResources().getDimension(R.dimen.dp160);
			int top_dp70 = (int) mContext.getResources().getDimension(R.dimen.dp70);
			minimumSpendingParams.setMargins(0, top_dp70, right_dp160, 0);

			int right_dp170 = (int) mContext.getResources().getDimension(R.dimen.dp170);
			top_dp10 = (int) mContext.getResources().getDimension(R.dimen.dp10);
			fansParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			fansParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			fansParams.setMargins(0, top_dp10, right_dp170, 0);

			int right_dp8 = (int) mContext.getResources().getDimension(R.dimen.dp8);
			int top_dp16 = (int) mContext.getResources().getDimension(R.dimen.dp16);

			evaluateParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			evaluateParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			evaluateParams.setMargins(0, top_dp16, right_dp8, 0);
		}
	}

	/**
	 * Caches a row's child views plus the ShopItem last bound to it; implementing IViewHolder
	 * exposes load for deferred picture fetching.
	 */
	static class ViewHolder implements IViewHolder {
		TextView name;//名字
		TextView address;//地址
		TextView fans;
		ImageView state;
		ImageView evaluate;
		TextView minimumSpending;
		View distance;
		TextView tv_distance;
		ImageView iv_distance;
		ImageView tuContainer;
		/**
		 * Set by edit on every bind; load reads it to know which picture to fetch.
		 */
		ShopItem item;

		@Override
		public void load() {
			if (!TextUtils.isEmpty(item.PicUrl)) {
				loadIMG(tuContainer, item);
			}
		}
		
	}
	/**
	 * Static so the static holder can call it. It relies on imageLoader having been set by a
	 * constructor call. The bitmap goes to the view captured here, only while it is still bound to
	 * the same item. On failure nothing changes, so
	 * the placeholder from edit() stays.
	 */
	private static void loadIMG(final ImageView tuContainer,final ShopItem item) {
		imageLoader.loadImage(item.PicUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				try {
					// This is a reference comparison, so a different ShopItem instance with equal
					// fields does not match.
					if (tuContainer.getTag() == item) {
						tuContainer.setImageBitmap(loadedImage);
					}
				} catch (Exception e) {}
			}
		});
	}
	private ImageUtils imageUtils = new ImageUtils();
	/**
	 * Set by the constructor; every resource, dimension and asset lookup in edit and leftOrRight
	 * goes through it.
	 */
	private Context mContext;
	/**
	 * Reads Distance as metres: 850.7 gives "850m" because the cast truncates, 1234 gives "1.2km",
	 * and 150000 gives ">99km". If anything inside the try throws, the empty string is returned.
	 */
	private String getDisStr(ShopItem item) {
		DecimalFormat df = new DecimalFormat("0.0");
		String str = "";
		try {
			double f = Utils.ParseFloat(item.Distance);
			if (f < 1000) {
				str = (int) (f / 1.0) + "m";
			} else {
				f = f / 1000.0;
				if (f > 99) {
					str = ">99km";
				} else {
					str = df.format(f) + "km";
				}
			}
		} catch (Exception e) {}
		return str;
	}
}
