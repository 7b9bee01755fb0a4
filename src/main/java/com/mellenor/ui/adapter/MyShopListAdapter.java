/*
 * Shows the user's saved shops as list rows and lets each row be removed. The constructor
 * registers the adapter on the default EventBus and decodes the placeholder and eleven rating
 * images once, so every row shares them. An EventDeleteShop event puts the adapter into delete
 * mode. In that mode getView shows each row's delete control, and a tap on it goes to onClick.
 * onClick drops the item from the backing list and appends its id to the static buffer sb.
 */
package com.mellenor.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.ShopItem;
import com.mellenor.ui.component.fastscroll.IViewHolder;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventDeleteShop;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

public class MyShopListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	/**
	 * Backing list shared with the caller; onClick removes entries from it directly.
	 */
	private List<ShopItem> items;
	/**
	 * Set to 1 by onEvent to show delete controls; nothing here sets it back to 0.
	 */
	int state = 0;
	/**
	 * Number of getView calls since the last notifyDataSetChanged, used only in log output.
	 */
	int count = 0;
	private Drawable defDrawable, start0, start0_5, start1, start1_5,
			start2, start2_5, start3, start3_5, start4, start4_5, start5;
	private static final String TAG = "MyShopListAdapter";
	/**
	 * Only rows at positions below this value (0 to 4) start their image download from getView.
	 */
	private static final int REF_NUM = 5;
	public static StringBuffer sb;

	public MyShopListAdapter(List<ShopItem> items, Context context) {
		// Registration is needed for EventBus to deliver EventDeleteShop to onEvent.
		EventBus.getDefault().register(this);
		this.items = items;
		mContext = context;
		Resources res = mContext.getResources();
		Bitmap bitmap = readBitMap(mContext, R.raw.tu);
		defDrawable = new BitmapDrawable(res, bitmap);

		Bitmap s0 = readBitMap(mContext, R.raw.start0);
		Bitmap s0_5 = readBitMap(mContext, R.raw.start0_5);
		Bitmap s1 = readBitMap(mContext, R.raw.start1);
		Bitmap s1_5 = readBitMap(mContext, R.raw.start1_5);

		Bitmap s2 = readBitMap(mContext, R.raw.start2);
		Bitmap s2_5 = readBitMap(mContext, R.raw.start2_5);
		Bitmap s3 = readBitMap(mContext, R.raw.start3);
		Bitmap s3_5 = readBitMap(mContext, R.raw.start3_5);

		Bitmap s4 = readBitMap(mContext, R.raw.start4);
		Bitmap s4_5 = readBitMap(mContext, R.raw.start4_5);
		Bitmap s5 = readBitMap(mContext, R.raw.start5);

		start0 = new BitmapDrawable(res, s0);
		start0_5 = new BitmapDrawable(res, s0_5);
		start1 = new BitmapDrawable(res, s1);
		start1_5 = new BitmapDrawable(res, s1_5);
		start2 = new BitmapDrawable(res, s2);
		start2_5 = new BitmapDrawable(res, s2_5);
		start3 = new BitmapDrawable(res, s3);
		start3_5 = new BitmapDrawable(res, s3_5);
		start4 = new BitmapDrawable(res, s4);
		start4_5 = new BitmapDrawable(res, s4_5);
		start5 = new BitmapDrawable(res, s5);
	}

	public void onEvent(EventDeleteShop eventDeleteShop) {
		state = 1;
		notifyDataSetChanged();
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Log.i(TAG, "position=" + position + "  count=" + count);
		count++;
		ViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_myshop, null);
			holder = new ViewHolder();
			holder.sName = (TextView) convertView.findViewById(R.id.name);
			holder.addrOrNotice = (TextView) convertView.findViewById(R.id.addrOrNotice);
			holder.starts = (ImageView) convertView.findViewById(R.id.starts);
			holder.commentsNum = (TextView) convertView
					.findViewById(R.id.commentsNum);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			holder.isOnlinePay = (ImageView) convertView
					.findViewById(R.id.isOnlinePay);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			holder.prompt = (TextView) convertView.findViewById(R.id.prompt);
			holder.img = (ImageView) convertView.findViewById(R.id.shop_pic_iv);
			holder.re_delete = (LinearLayout) convertView.findViewById(R.id.re_delete);
			holder.re_textstate = (RelativeLayout) convertView
					.findViewById(R.id.re_textstate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (state == 1) {
			holder.re_delete.setVisibility(View.VISIBLE);
			holder.re_textstate.setVisibility(View.GONE);
		}

		// Cancelling first stops a pending download for the row this recycled view used to show
		// from landing on the new row.
		Picasso.with(mContext).cancelRequest(holder.img);
		holder.img.setImageDrawable(defDrawable);

		// set image
		ShopItem item = items.get(position);
		holder.item = item;
		// Other rows keep the placeholder until load() is called on their holder.
		if (!TextUtils.isEmpty(item.picUrl) && position < REF_NUM) {
			loadIMG(holder.img, item);
		}
		holder.no = position;
		// set sName
		String[] sNameArray = item.sName.split("\\(");
		holder.sName.setText(sNameArray[0]);
		// 设置地址
		if (!item.notice.equals("")) {
			holder.addrOrNotice.setText(item.notice);
		} else {
			// With an empty notice, the second piece gets its "(" back, so "Shop(East)" shows
			// "(East)"; "A(b)(c)" shows only "(b)".
			if (sNameArray.length > 1) {
				holder.addrOrNotice.setText("("+sNameArray[1]);
			} else {
				holder.addrOrNotice.setText("");
			}
		}
		// set distance
		String disStr = getDisStr(item.distance);
		holder.distance.setText(disStr);
		// 设置评论
		holder.commentsNum.setText("(" + item.getCommentsNum() + ")");
		// 设置prompt
		String prompt = "";
		String spending = ParseUtils.String2Money(item.spending);
		// Only open (1) and reservation-only (3) shops show a minimum order, and a formatted
		// amount containing "-" is shown as a dash instead.
		if (item.state == 1 || item.state == 3) {
			if (spending.indexOf("-") != -1) {
				prompt = "- / ";
			} else {
				prompt = ParseUtils.String2Money(item.spending) + "元起送"
						+ " /" + " ";
			}
		} else {
			prompt = "- /";
		}
		// The check is on avgSend, but the text shows salesQty.
		if (!TextUtils.isEmpty(item.avgSend) && Integer.parseInt(item.avgSend) >= 0) {
			prompt += "月售" + item.salesQty + "份";
		} else {
			prompt += "月售" + "0份";
		}
		holder.prompt.setText(prompt);
		
		// 设置状态
		if (item.state == 1) {// 营业中
			holder.state.setText("营业");
			holder.state
					.setBackgroundResource(R.drawable.shopstatus_business);
		} else if (item.state == 2) {// 休息
			holder.state.setText("休息");
			holder.state.setBackgroundResource(R.drawable.shopstatus_rest);
		} else if (item.state == 3) {// 仅预定
			holder.state.setText("仅预定");
			holder.state.setBackgroundResource(R.drawable.shopstatus_busy);
		} else if (item.state == 4) {// 超出范围
			holder.state.setText("超出范围");
			holder.state.setBackgroundResource(R.drawable.shopstatus_out);
		}
		// 在线支付
		if (item.isOnlinePay == 1) {
			holder.isOnlinePay.setVisibility(View.VISIBLE);
		} else {
			holder.isOnlinePay.setVisibility(View.GONE);
		}
		// Holding the holder in the tag lets onClick find the row's item and position.
		setPraiseRate(holder.starts, item.score);
		holder.re_delete.setTag(holder);
		holder.re_delete.setOnClickListener(this);
		return convertView;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_delete:
			ViewHolder holder = (ViewHolder) v.getTag();
			// Ids build up as "id|" pieces, so two deletions give "12|34|".
			sb.append(holder.item.getsId() + "|");
			// holder.no is the position given to getView, so the row must not have shifted between
			// binding and the click.
			items.remove(holder.no);
			notifyDataSetChanged();

			break;

		default:
			break;
		}
	}

	class ViewHolder implements IViewHolder {
		TextView sName, state, commentsNum, distance, prompt,addrOrNotice;
		ImageView starts, img, isOnlinePay;
		RelativeLayout re_textstate;
		LinearLayout re_delete;
		int no;
		ShopItem item;

		@Override
		public void load() {
			if (!TextUtils.isEmpty(item.getPicUrl())) {
				loadIMG(img, item);
			}
		}
	}

	private void loadIMG(ImageView img, ShopItem item) {
		Picasso.with(mContext).load(item.getPicUrl()).placeholder(defDrawable)
		.error(defDrawable).into(img);
	}

	/**
	 * 刷新前重置 getView 计数
	 */
	@Override
	public void notifyDataSetChanged() {
		Log.i(TAG, "notifyDataSetChanged");
		// Resets the counter so the log shows calls for each refresh.
		count = 0;
		super.notifyDataSetChanged();
	}

	/**
	 * 将以米为单位的距离格式化为 m / km 文本
	 */
	private String getDisStr(String distance) {
		String disStr = "";
		DecimalFormat df = new DecimalFormat("0.0");
		try {
			// Parsed as float and then widened; for null or text that is not a number, the
			// exception is swallowed and an empty string is returned.
			double dis = Float.parseFloat(distance);
			if (dis < 1000) {
				dis = dis / 1;
				// Under a kilometre the value is cut to whole metres: "850.7" gives "850m".
				disStr = (int) dis + "m";
			} else {
				dis = dis / 1000;
				if (dis > 99) {
					disStr = ">99km";
				} else {
					// One decimal place: "2360" gives 2.36 and then "2.4km"; "120000" gives 120
					// and then ">99km".
					disStr = df.format(dis) + "km";
				}
			}
		} catch (Exception e) {

		}
		return disStr;
	}

	private void setPraiseRate(ImageView iv, float score) {
		// Maps a 0–10 score to 0–5 stars in half steps. Each band runs up to and including the
		// next whole number, so 6.5 falls in "<= 7" and shows start3_5. Negative scores show
		// start0_5. Above 10 no branch runs, and the view keeps its previous drawable.
		if (score == 0) {
			iv.setImageDrawable(start0);
		} else if (score <= 1) {
			iv.setImageDrawable(start0_5);
		} else if (score <= 2) {
			iv.setImageDrawable(start1);
		} else if (score <= 3) {
			iv.setImageDrawable(start1_5);
		} else if (score <= 4) {
			iv.setImageDrawable(start2);
		} else if (score <= 5) {
			iv.setImageDrawable(start2_5);
		} else if (score <= 6) {
			iv.setImageDrawable(start3);
		} else if (score <= 7) {
			iv.setImageDrawable(start3_5);
		} else if (score <= 8) {
			iv.setImageDrawable(start4);
		} else if (score <= 9) {
			iv.setImageDrawable(start4_5);
		} else if (score <= 10) {
			iv.setImageDrawable(start5);
		}
	}

	public Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 uses two bytes per pixel and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// Closing in finally releases the stream even if decoding throws; a failed close is
			// only logged.
			try {
				is.close();
			} catch (IOException e) {
				Log.w(TAG, "close failed", e);
			}
		}
	}
}
