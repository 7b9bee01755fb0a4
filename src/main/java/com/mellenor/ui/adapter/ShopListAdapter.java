/*
 * Binds a list of ShopItem records to reusable shop rows in a list view. The constructor decodes a
 * placeholder image and eleven rating images once, and each row then shares those drawables.
 * getView reuses or creates a row, formats the name, distance, order prompt, state label and
 * rating, and starts a Picasso load for the shop picture. ViewHolder.load lets the fast-scroll
 * component request that picture again for the item last bound to a row. release must come last,
 * because it recycles the placeholder bitmap that getView and loadIMG still use.
 */
package com.mellenor.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.ShopItem;
import com.mellenor.ui.component.fastscroll.IViewHolder;
import com.mellenor.utils.ParseUtils;

import java.text.DecimalFormat;
import java.util.List;

public class ShopListAdapter extends BaseAdapter {
	protected static final String TAG = "ShopListAdapter";

	private static final int REF_NUM = 5;

	private Context mContext;
	private List<ShopItem> items;
	/**
	 * Starts at REF_NUM, and notifyDataSetChanged sets it to 0.
	 */
	private int loadFlag = REF_NUM;
	private Drawable start0;
	private Drawable start0_5;
	private Drawable start1;
	private Drawable start1_5;
	private Drawable start2;
	private Drawable start2_5;
	private Drawable start3;
	private Drawable start3_5;
	private Drawable start4;
	private Drawable start4_5;
	private Drawable start5;

	/**
	 * Caches the row's child views so a recycled row skips findViewById, and holds the item last
	 * bound by getView.
	 */
	class ViewHolder implements IViewHolder {
		TextView sName;
		TextView addrOrNotice;
		ImageView starts;
		TextView commentsNum;
		TextView state;
		ImageView isOnlinePay;
		TextView distance;
		TextView prompt;
		ImageView img;

		ShopItem item;

		@Override
		public void load() {
			if (!TextUtils.isEmpty(item.getPicUrl())) {
				loadIMG(img, item);
			}
		}
	}

	private BitmapDrawable defDrawable;

	/**
	 * The list is kept by reference, so clearing it in release also empties the caller's list, and
	 * getCount always reflects the list's current size.
	 */
	public ShopListAdapter(List<ShopItem> items, Context mContext) {
		this.items = items;
		this.mContext = mContext;

		Resources res = mContext.getResources();
		Bitmap tu = BitmapFactory.decodeResource(res, R.raw.tu);
		defDrawable = new BitmapDrawable(res, tu);

		Bitmap bmp0 = BitmapFactory.decodeResource(res, R.raw.start0);
		Bitmap bmp0_5 = BitmapFactory.decodeResource(res, R.raw.start0_5);

		Bitmap bmp1 = BitmapFactory.decodeResource(res, R.raw.start1);
		Bitmap bmp1_5 = BitmapFactory.decodeResource(res, R.raw.start1_5);

		Bitmap bmp2 = BitmapFactory.decodeResource(res, R.raw.start2);
		Bitmap bmp2_5 = BitmapFactory.decodeResource(res, R.raw.start2_5);

		Bitmap bmp3 = BitmapFactory.decodeResource(res, R.raw.start3);
		Bitmap bmp3_5 = BitmapFactory.decodeResource(res, R.raw.start3_5);

		Bitmap bmp4 = BitmapFactory.decodeResource(res, R.raw.start4);
		Bitmap bmp4_5 = BitmapFactory.decodeResource(res, R.raw.start4_5);

		Bitmap bmp5 = BitmapFactory.decodeResource(res, R.raw.start5);

		start0 = new BitmapDrawable(res, bmp0);
		start0_5 = new BitmapDrawable(res, bmp0_5);

		start1 = new BitmapDrawable(res, bmp1);
		start1_5 = new BitmapDrawable(res, bmp1_5);

		start2 = new BitmapDrawable(res, bmp2);
		start2_5 = new BitmapDrawable(res, bmp2_5);

		start3 = new BitmapDrawable(res, bmp3);
		start3_5 = new BitmapDrawable(res, bmp3_5);

		start4 = new BitmapDrawable(res, bmp4);
		start4_5 = new BitmapDrawable(res, bmp4_5);

		start5 = new BitmapDrawable(res, bmp5);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means there is no row to reuse, so a new one is inflated and its
		// holder is stored as the tag. Otherwise the stored holder is read back.
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_shop, null);
			holder = new ViewHolder();
			holder.sName = (TextView) convertView.findViewById(R.id.name);
			holder.addrOrNotice = (TextView) convertView.findViewById(R.id.addrOrNotice);
			holder.starts = (ImageView) convertView.findViewById(R.id.starts);
			holder.commentsNum = (TextView) convertView.findViewById(R.id.commentsNum);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.isOnlinePay = (ImageView) convertView.findViewById(R.id.isOnlinePay);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
			holder.img = (ImageView) convertView.findViewById(R.id.shop_pic_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Cancels any pending load for a recycled row before showing the placeholder. Without
		// this, a picture for an earlier item could arrive after an item with no picUrl, for which
		// loadIMG starts no load.
		Picasso.with(mContext).cancelRequest(holder.img);
		holder.img.setImageDrawable(defDrawable);

		final ShopItem item = items.get(position);
		holder.item = item;

		loadIMG(holder.img, item);

		// The part starting at "(" is the branch, shown separately from the shop name
		String address = "";
		String sName = "";
		// For example, "Shop(Branch)" gives sName "Shop" and address "(Branch)". A name with no
		// "(" leaves address empty.
		if (!TextUtils.isEmpty(item.sName)) {
			int operator = item.sName.indexOf("(");
			if (operator != -1) {
				sName = item.sName.substring(0, operator);
				address = item.sName.substring(operator);
			} else {
				sName = item.sName;
			}
		}
		// Names longer than 8 characters keep their first 8 characters plus "...". Addresses
		// longer than 12 characters are cut the same way at 12.
		if (sName.length() > 8) {
			sName = sName.substring(0, 8) + "...";
		}
		holder.sName.setText(sName);

		if (address.length() > 12) {
			address = address.substring(0, 12) + "...";
		}
		holder.addrOrNotice.setText(address);
		String disStr = getDisStr(item.distance);
		holder.distance.setText(disStr + "");

		String commentNum = item.getCommentsNum();
		if (TextUtils.isEmpty(commentNum)) {
			holder.commentsNum.setText("");
		} else {
			holder.commentsNum.setText("(" + item.getCommentsNum() + ")");
		}

		String startMoney = ParseUtils.String2Money(item.spending);
		String prompt = "";

		// The money text appears only for states 1 and 3, and only when the converted spending has
		// no "-". Every other case gives "- / ".
		if (item.state == 1 || item.state == 3) {
			if (startMoney.indexOf("-") != -1) {
				prompt = "- / ";
			} else {
				prompt += startMoney + "元起送 / ";
			}
		} else {
			prompt = "- / ";
		}
		// An empty salesQty, or one containing "-", shows a count of 0.
		if (!TextUtils.isEmpty(item.salesQty)) {
			if (item.salesQty.indexOf("-") == -1) {
				prompt += "月售" + item.salesQty + "份";
			} else {
				prompt += "月售0份";
			}
		} else {
			prompt += "月售0份";
		}

		holder.prompt.setText(prompt);

		// State values outside 1 to 4 set neither the text nor the background, so a recycled row
		// keeps what it showed before.
		if (item.state == 1) {
			holder.state.setText("营业");
			holder.state.setBackgroundResource(R.drawable.shopstatus_business);
		} else if (item.state == 2) {
			holder.state.setText("休息");
			holder.state.setBackgroundResource(R.drawable.shopstatus_rest);
		} else if (item.state == 3) {
			holder.state.setText("仅预定");
			holder.state.setBackgroundResource(R.drawable.shopstatus_busy);
		} else if (item.state == 4) {
			holder.state.setText("超出范围");
			holder.state.setBackgroundResource(R.drawable.shopstatus_out);
		}

		if (item.isOnlinePay == 1) {
			holder.isOnlinePay.setVisibility(View.VISIBLE);
		} else {
			holder.isOnlinePay.setVisibility(View.GONE);
		}

		setPraiseRate(holder.starts, item.score);

		return convertView;
	}

	private void loadIMG(ImageView img, final ShopItem item) {
		if (!TextUtils.isEmpty(item.getPicUrl())) {
			Picasso.with(mContext).load(item.getPicUrl()).placeholder(defDrawable).error(defDrawable).into(img);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		loadFlag = 0;
		super.notifyDataSetChanged();
	}

	/**
	 * A value under 1000 becomes whole meters, so "856.7" gives "856m". Larger values become
	 * kilometers with one decimal, so "1530" gives "1.5km", and anything above 99 km gives
	 * ">99km". A null or unparsable value throws, which is caught, and the method returns "".
	 */
	private String getDisStr(String distance) {
		String disStr = "";
		DecimalFormat df = new DecimalFormat("0.0");
		try {
			double dis = Float.parseFloat(distance);
			if (dis < 1000) {
				disStr = (int) (dis / 1) * 1 + "m";
			} else {
				dis = dis / 1000;
				if (dis > 99) {
					disStr = ">99km";
				} else {
					disStr = df.format(dis) + "km";
				}
			}
		} catch (Exception e) {
			disStr = "";
		}
		return disStr;
	}

	/**
	 * The score is matched against unit steps up to 10, with each step moving half a star. A score
	 * of exactly 0 gives start0, 0.5 gives start0_5, and 7.3 falls in the "<= 8" step, giving
	 * start4. Scores above 10 also give start5, and negative scores reach the "<= 1" branch,
	 * giving start0_5.
	 */
	private void setPraiseRate(ImageView ratingView, float rate) {
		if (rate == 0.0f) {
			ratingView.setImageDrawable(start0);
		} else if (rate <= 1) {
			ratingView.setImageDrawable(start0_5);
		} else if (rate <= 2) {
			ratingView.setImageDrawable(start1);
		} else if (rate <= 3) {
			ratingView.setImageDrawable(start1_5);
		} else if (rate <= 4) {
			ratingView.setImageDrawable(start2);
		} else if (rate <= 5) {
			ratingView.setImageDrawable(start2_5);
		} else if (rate <= 6) {
			ratingView.setImageDrawable(start3);
		} else if (rate <= 7) {
			ratingView.setImageDrawable(start3_5);
		} else if (rate <= 8) {
			ratingView.setImageDrawable(start4);
		} else if (rate <= 9) {
			ratingView.setImageDrawable(start4_5);
		} else if (rate <= 10) {
			ratingView.setImageDrawable(start5);
		} else {
			ratingView.setImageDrawable(start5);
		}
	}

	/**
	 * Call this only when no more rows will be drawn, since the recycled bitmap cannot be drawn
	 * again and defDrawable becomes null.
	 */
	public void release() {
		items.clear();
		defDrawable.getBitmap().recycle();
		defDrawable = null;
	}

}
