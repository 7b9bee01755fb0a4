/*
 * Shows a shop's address, phone, bulletin, introduction, fans, praise count and delivery ladder in
 * a header view that is handed to a CommentsView, and drives a collect or uncollect toggle on a
 * button that lives in the host activity. init must run first, because it fills the header, starts
 * the collection check and builds the comment list. Network calls run on ThreadPoolManager and
 * post their results back through runOnUiThread. The isCollect string carries the collection state
 * between CheckCollect, the two toggle runnables, onClick and _checkCollect.
 */
package com.mironor.ideliver.shanghu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Ladder;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.geren.LoginActivity;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

public class ShopInfoView extends LinearLayout implements OnClickListener {
	private Activity mActivity;
	protected static final String TAG = "ShopInfoView";
	private ShopInfo mShopInfo;
	private View shopInfoHead;
	private ProgressDialog progress;
	private String isCollect;
	private TextView right;
	private CommentsView mCommentsView;

	/**
	 * The context is cast to Activity, so any other context type throws; right_1 is looked up in
	 * the activity's own views, so the activity's layout must already be set or right is null and
	 * init fails.
	 */
	public ShopInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity) context;
		right = (TextView) mActivity.findViewById(R.id.right_1);
	}

	public ShopInfoView(Context context) {
		super(context);
		mActivity = (Activity) context;
		right = (TextView) mActivity.findViewById(R.id.right_1);
	}

	// 拦截所有触摸事件
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true consumes every touch that reaches this view and is not handled by a
		// child, so it never falls through to the views behind it.
		return true;
	}

	public void init(ShopInfo info) {
		mShopInfo = info;
		// Inflated without a parent so the filled header can be handed whole to CommentsView at
		// the end of init.
		shopInfoHead = View.inflate(mActivity, R.layout.shop_info_head, null);

		right.setBackgroundResource(R.raw.btn_red);
		right.setText(mActivity.getString(R.string.collect));
		// The button stays hidden until CheckCollect reports "0" or "1". Any other reply leaves
		// it hidden.
		right.setVisibility(View.INVISIBLE);
		progress = new ProgressDialog(mActivity);
		progress.setCancelable(true);
		// Runs on a worker thread and reads mShopInfo, which is why mShopInfo is assigned before
		// this call.
		CheckCollect();
		View.inflate(mActivity, R.layout.shop_info, this);
		initSinfo();

		ListView list = (ListView) findViewById(R.id.comments);
		// Built only after initSinfo so the CommentsView receives a header that is already filled.
		mCommentsView = new CommentsView(list, shopInfoHead, mActivity, this);
		mCommentsView.init(mShopInfo);
	}

	private void initSinfo() {
		TextView address = (TextView) shopInfoHead
				.findViewById(R.id.info_address);
		address.setText(mShopInfo.Address);

		TextView phone = (TextView) shopInfoHead.findViewById(R.id.info_phone);
		phone.setText(mShopInfo.Phone);

		TextView ad = (TextView) shopInfoHead.findViewById(R.id.info_ad);
		if (!TextUtils.isEmpty(mShopInfo.ShopBulletin)) {
			ad.setText((mShopInfo.ShopBulletin));
		} else {
			ad.setText(mActivity.getString(R.string.no_announcement));
		}

		TextView info = (TextView) shopInfoHead.findViewById(R.id.info);
		if (!TextUtils.isEmpty(mShopInfo.Info)) {
			info.setText(mShopInfo.Info);
		} else {
			info.setText(mActivity.getString(R.string.no_introduction));
		}

		TextView fans = (TextView) shopInfoHead.findViewById(R.id.info_fans);
		fans.setText(mShopInfo.Fans);

		praiseRate();

		shopInfoHead.findViewById(R.id.scall).setOnClickListener(this);
		shopInfoHead.findViewById(R.id.ll_scall).setOnClickListener(this);

		LinearLayout ladder = (LinearLayout) shopInfoHead
				.findViewById(R.id.ladder);
		// Clears rows left by an earlier call so calling init twice does not duplicate the ladder.
		ladder.removeAllViews();
		Ladder LadderList[] = mShopInfo.LadderList;
		if (LadderList != null && LadderList.length > 0) {
			for (Ladder l : LadderList) {
				View ladderItem = View.inflate(mActivity,
						R.layout.info_ladder_item, null);
				ladder.addView(ladderItem);

				String unit = mActivity.getResources().getString(R.string.unit);

				TextView minimumSpending = (TextView) ladderItem
						.findViewById(R.id.info_MinimumSpending);
				// For example, "20.00" is shown as "￥20" followed by the unit text, and "20.50" is
				// shown unchanged.
				String MinimumSpending = getNumeric(l.MinimumSpending);
				minimumSpending.setText("￥" + MinimumSpending + unit);

				TextView deliveryFee = (TextView) ladderItem
						.findViewById(R.id.info_DeliveryFee);
				String DeliveryFee = getNumeric(l.DeliveryFee);
				deliveryFee.setText("￥" + DeliveryFee + unit);

				TextView radius = (TextView) ladderItem
						.findViewById(R.id.info_Radius);
				// For example, a radius of "1500" is shown as "1.5Km".
				String strRadius = formatDistance(l.Radius);
				radius.setText(strRadius);

			}
		} else {
			// A null or empty ladder hides the whole section rather than showing an empty block.
			ladder.setVisibility(View.GONE);
		}
	}

	private void praiseRate() {
		TextView praiseRate = (TextView) shopInfoHead
				.findViewById(R.id.evaluate);
		// A null or empty count leaves the layout's default text, and "0" is shown as "-".
		if (!TextUtils.isEmpty(mShopInfo.PraiseCount)) {
			if (TextUtils.equals("0", mShopInfo.PraiseCount)) {
				praiseRate.setText("-");
			} else {
				praiseRate.setText(mShopInfo.PraiseCount);
			}
		}
	}

	// 去掉金额末尾的 ".00"
	private String getNumeric(String str) {
		// Only an exact "00" after the first dot is removed: "12.00" gives "12", while "12.0" and
		// "12.50" stay as they are; str must not be null.
		int indexOf = str.indexOf(".");
		if (indexOf != -1 && str.substring(indexOf + 1).equals("00")) {
			return str.substring(0, indexOf);
		}
		return str;
	}

	private String formatDistance(String distance) {
		String rv;
		float radius = Utils.ParseFloat(distance);
		// 50000 itself is not over the limit, so it falls to the next branch and prints "50.0Km";
		// 2345 prints "2.3Km", and 999.6 prints "1000m" because the "0" pattern rounds.
		if (radius > 50 * 1000) {
			rv = ">50Km";
		} else {
			if (radius >= 1000) {
				rv = new DecimalFormat("0.0").format((radius / 1000.0f)) + "Km";
			} else {
				rv = new DecimalFormat("0").format(radius) + "m";
			}
		}
		return rv;
	}

	private void loadPic(ShopItem item, ImageView tuContainer) {
		ImageLoader.getInstance().displayImage(item.PicUrl, tuContainer);
	}

	Runnable collectShop = new Runnable() {

		@Override
		public void run() {
			// Blocks on the network on a pool thread; only the UI work below is posted back to the
			// main thread.
			final String res = WebService.getInstance(mActivity).CollectShop(
					null, mShopInfo.ShopId);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dismissed before any branch so the non-cancelable dialog never stays open,
					// whatever the reply.
					progress.dismiss();
					if (TextUtils.equals(res, "1")) {
						right.setText(mActivity.getString(R.string.dis_collect));
						isCollect = "1";
						Toast.makeText(mActivity,
								mActivity.getString(R.string.hint_18),
								Toast.LENGTH_SHORT).show();

					} else if ("-p".equalsIgnoreCase(res)) {
					} else {
						Toast.makeText(mActivity, "收藏失败", Toast.LENGTH_LONG)
								.show();
					}

				}
			});
		}

	};

	Runnable deleteCollect = new Runnable() {

		@Override
		public void run() {
			final String res = WebService.getInstance(mActivity)
					.DeleteCollect(null, mShopInfo.ShopId);
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.dismiss();
					// Any reply other than "1" only closes the dialog, leaving the label and
					// isCollect unchanged without a message.
					if (TextUtils.equals(res, "1")) {
						right.setText(mActivity.getString(R.string.collect));
						isCollect = "0";
						Toast.makeText(mActivity,
								mActivity.getString(R.string.hint_17),
								Toast.LENGTH_SHORT).show();
					}
				}
			});

		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scall:
		case R.id.ll_scall:
			MobclickAgent.onEvent(mActivity, "event_call_phone");
			// 打电话
			call();
			break;
		case R.id.right_1:
			// Uncollecting skips the login check. A null or unknown isCollect, as before
			// CheckCollect replies, falls to the collect path.
			if (TextUtils.equals(isCollect, "1")) {
				progress.setMessage("加载中，请稍等！");
				// Made non-cancelable here, although init set it cancelable, so the user waits for
				// the reply before tapping again.
				progress.setCancelable(false);
				progress.show();
				ThreadPoolManager.getInstance().executeTask(deleteCollect);
			} else {
				boolean isLogin = UserUtils.getIsLogin(mActivity
						.getApplication());
				if (!isLogin) {// 检测是否登录
					Toast.makeText(mActivity, "请先登录", Toast.LENGTH_LONG).show();
					Intent i = new Intent(mActivity, LoginActivity.class);
					mActivity.startActivity(i);
				} else {
					progress.setMessage("加载中，请稍等！");
					progress.setCancelable(false);
					progress.show();
					ThreadPoolManager.getInstance().executeTask(collectShop);
				}
			}
			break;

		default:
			break;
		}
	}

	public void _checkCollect() {
		// Resyncs only the label from isCollect. Unlike CheckCollect, it does not touch
		// visibility, and any other value leaves the text alone.
		if (TextUtils.equals("1", isCollect)) {
			right.setText(mActivity.getString(R.string.dis_collect));
		} else if (TextUtils.equals("0", isCollect)) {
			right.setText(mActivity.getString(R.string.collect));
		}
	}

	public void CheckCollect() {

		Runnable run = new Runnable() {
			@Override
			public void run() {
				WebService webService = WebService.getInstance(mActivity);
				// The field is written on the worker thread before posting, so the UI runnable
				// below reads this reply.
				isCollect = webService.CheckCollectShop(null, mShopInfo.ShopId);
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.equals("1", isCollect)) {
							right.setVisibility(View.VISIBLE);
							right.setText(mActivity
									.getString(R.string.dis_collect));
						} else if (TextUtils.equals("0", isCollect)) {
							right.setVisibility(View.VISIBLE);
							right.setText(mActivity
									.getString(R.string.collect));
						}
					}
				});
			}
		};
		ThreadPoolManager.getInstance().executeTask(run);
	}

	private void call() {
		UIUtils.showPopDialog(mActivity, this,
				"电话联系", "拨打电话：" + mShopInfo.Phone,  "取消", null, "确定",
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIUtils.closePopDialog();
						// ACTION_CALL places the call without showing the dialer, which Android
						// allows only with the CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mShopInfo.Phone));
						mActivity.startActivity(intent);
					}
				});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mCommentsView exists only after init, so calling this first throws.
		mCommentsView.onActivityResult(requestCode, resultCode, data);
	}
}
