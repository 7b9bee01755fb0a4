/*
 * Shows the signed-in user's favourite shops as a paged list, sorted around the current location
 * and fetched over HTTP, and lets the user remove favourites. refreshData starts a worker thread
 * that calls getData for the next page. The worker posts the results to the Handler, which creates
 * the adapter on the first result and appends rows to the shared shopitems list. ShanghuAdapter
 * mirrors each row's layout by position parity and shows delete buttons while isEdit is set.
 * Removals are collected in the delete list and sent to the server when edit mode is closed, and
 * the list is then reloaded from page one.
 */
package com.mironor.ideliver.shoucang;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.shanghu.ShanghuGoodsActivityQR;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.util.DefScrollHolder;
import com.mironor.ideliver.util.DensityUtil;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.MyThread;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.view.StrokenTextView;
import com.map.LocationUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 收藏商户列表类
 */
public class ShoucangActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "ShanghusActivity";
	// 刷新数据
	private static final int MSG_REFRESH_SHOPS = 0;
	// 隐藏进度框
	private final static int MSG_HIDE_PROGRESS = 1;
	/**
	 * Non-null while a page fetch is running; refreshData refuses to start a second fetch until
	 * the worker clears it right after getData returns.
	 */
	private MyThread shopRefreshThread;
	private Context mContext;
	/**
	 * True between onResume and onPause; the Handler dismisses the progress dialog after a page
	 * arrives only while this is set.
	 */
	private boolean active = false;

	// 商户界面
	private ListView shops;
	private ShanghuAdapter shopAdapter;

	private BiandangAPP app;
	View loadMoreView;
	private TextView loadText;

	// 商户数据
	private List<ShopItem> shopitems = new ArrayList<ShopItem>();

	// 下一页码
	private int pageNext = 1;



	// 顶部栏
	private TextView right;
	private StrokenTextView title;

	// 加载进度框
	private ProgressDialog progress;
	private LocationUtils locationUtils;
	
	// 控制编辑
	private boolean isEdit = false;
	// 保存要删除的项目ID列表
	private List<String> delete = new ArrayList<String>();

	// 最近请求的页码
	private int firstPage = -999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (BiandangAPP) getApplication();
		// Registers this screen with the application object, which receives it through
		// addBackActivity.
		app.addBackActivity(this);
		setContentView(R.layout.shoucang);
		locationUtils = LocationUtils.getInstance();
		mContext = this;
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Publishes this activity as the application's current screen while it is in the
		// foreground; onPause clears it again.
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
		active = true;

	}

	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
		active = false;
	}

	/**
	 * Synchronized because it is entered from the UI thread (init, scroll callback) and from the
	 * pool thread after deletions. With isClear true, paging restarts: pageNext becomes 1 and
	 * firstPage is reset, so page 1 is requested again even if it was loaded before. Without it, a
	 * fetch starts only if more pages remain, no worker is running and this page was not requested
	 * yet. Each skipped case still sends MSG_HIDE_PROGRESS so a shown dialog does not stay up.
	 */
	private synchronized void refreshData(boolean isClear) {
		if (isClear) {
			pageNext = 1;
			firstPage = -999;
		}
		if (pageNext <= 0) {
			Log.d(TAG, "has get all data now");
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);

		} else if (shopRefreshThread != null) {
			Log.d(TAG, "data refresh thread is running");
		} else {
			if (firstPage == pageNext) {
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			} else {
				// Posted to the UI thread because this method may be called from a background
				// thread after deletions.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.show();
					}
				});
				shopRefreshThread = new MyThread() {
					public void run() {
						ListResult<ShopItem> res = getData(pageNext);
						// Cleared before the result is handled, so a scroll during the UI updates
						// below may already start the next page's fetch.
						shopRefreshThread = null;
						if (isNeedStop()) {
							handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						} else {
							// A page-1 result replaces the list. Clearing is posted to the UI
							// thread before the Handler message is sent, so the old rows are
							// dropped before the new ones are appended.
							if (pageNext == 1) {
								runOnUiThread(new Runnable() {
									public void run() {
										shopitems.clear();
										if (shopAdapter != null) {
											shopAdapter.notifyDataSetChanged();
										}
									}
								});
							}
							if (res == null) {
								Log.d(TAG, "no data get, with params page:" + pageNext);
								// On a failed or empty fetch, firstPage is set one below pageNext
								// so it no longer matches. Example: if page 3 fails, firstPage
								// becomes 2 and the next bottom scroll asks for page 3 again.
								firstPage = pageNext - 1;
								runOnUiThread(new Runnable() {
									public void run() {
										loadText.setText("");
									}
								});
							} else {

								// The server's page value becomes the next page to ask for. A
								// value below 1 ends paging, and the footer text is then blanked
								// instead of showing "更多...".
								pageNext = res.page;

								runOnUiThread(new Runnable() {
									public void run() {
										if (pageNext < 1) {
											loadText.setText("");
										} else {
											loadText.setText("更多...");
										}
									}
								});
							}
							// The message is sent even when res is null, so the Handler still
							// builds the adapter, dismisses the dialog and shows the empty-list
							// toast if nothing is loaded.
							Message message = handler.obtainMessage(MSG_REFRESH_SHOPS);
							if(res != null){
								message.obj =  res.result;
							}
							handler.sendMessage(message);
						}
					}
				};
				shopRefreshThread.start();
			}
		}
	}

	/**
	 * Blocking network call, run on the worker thread. It returns null when no latitude is known
	 * yet or when the request throws. The URL is built from the user id, latitude, longitude and
	 * page number. firstPage is recorded before the request, so a page counts as requested even if
	 * the call then fails.
	 */
	private ListResult<ShopItem> getData(int page) {
		ListResult<ShopItem> result = null;
		if (!TextUtils.isEmpty(locationUtils.getLatitude(getApplicationContext()))) {
			try {
				String url = String.format(Constant.SearchSaleCollect2,
						UserUtils.user.UserId, locationUtils.getLatitude(getApplicationContext()), locationUtils.getLongitude(getApplicationContext()), page);
				firstPage = page;
				result = HttpUtil.httpListResult(url, "ShopList", ShopItem.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	private void init() {
		// The dialog is created before the first refreshData call, which shows and dismisses it.
		progress = getProgressDialog("加载中,请稍等!");
		progress.show();
		shops = (ListView) findViewById(R.id.shanghus);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setOnClickListener(this);
		right.setText(getString(R.string.edit));
		right.setBackgroundResource(R.raw.btn_red);
		title = (StrokenTextView) findViewById(R.id.title);
		title.setText("收藏喜爱");
		refreshData(true);
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadText = (TextView) loadMoreView.findViewById(R.id.more);
		shops.setOnItemClickListener(this);
		// The scroll holder gets the same shopitems list the adapter uses, and calls back when the
		// list reaches its bottom. The next page is then requested without clearing.
		shops.setOnScrollListener(new DefScrollHolder<ShopItem>(shopitems,this, new DefScrollHolder.DefScrollCallBack() {
			@Override
			public void callBack() {
				// 滚动到底部时获取下一页数据
				Log.d(TAG, "onScroll to bottom ,with page " + pageNext);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshData(false);
					}
				});
			}
		}));

	}

	/**
	 * 商户列表显示
	 */
	private class ShanghuAdapter extends ArrayAdapter<ShopItem> {
		/**
		 * Created once per adapter; each row asks this loader for its shop picture by URL.
		 */
		private ImageLoader imageLoader = ImageLoader.getInstance();

		public ShanghuAdapter(Context context, List<ShopItem> objects) {
			// Passes -1 as the layout resource because getView inflates its own row layout instead
			// of letting ArrayAdapter create rows.
			super(context, -1, objects);
			Configure.init(ShoucangActivity.this);
		}

		/**
		 * 
		 * @return the item view,包括图片，地址，距离等
		 */
		public View getView(int position, View convertView, final ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(getContext(), R.layout.shoucang_shanghu_item_left, null);
			}
				edit(position, convertView);
			return convertView;
		}

		/**
		 * 商户的信息
		 * 
		 * @param position
		 */
		private void edit(int position, View convertView) {
			//编辑模式的删除按钮
			final ImageView del = (ImageView) convertView.findViewById(R.id.delete);
			//粉丝数
			final TextView fans = (TextView) convertView.findViewById(R.id.fans);
			//星级评分
			final ImageView evaluate = (ImageView) convertView.findViewById(R.id.evaluate);
			//商户名称
			final TextView name = (TextView) convertView.findViewById(R.id.name);
			//商户分店名
			final TextView address = (TextView) convertView.findViewById(R.id.address);
			address.setText("");
			//商户状态
			final ImageView state = (ImageView) convertView.findViewById(R.id.state);
			final View distance = convertView.findViewById(R.id.distance);
			final TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			final ImageView iv_distance = (ImageView) convertView.findViewById(R.id.iv_distance);
			final TextView minimumSpending = (TextView) convertView.findViewById(R.id.minimumSpending);
			final ImageView tuContainer = (ImageView) convertView.findViewById(R.id.tu_container);
			// Resets to the placeholder first, so a recycled row never shows the previous shop's
			// picture while the new one loads.
			tuContainer.setImageResource(R.drawable.tu);
			leftOrRight(position, del, fans, evaluate, name, address, state, distance, tv_distance, iv_distance, minimumSpending, tuContainer);
			final ShopItem item = shopitems.get(position);
			// The item is stored as the image view's tag. When the picture finishes loading, the
			// bitmap is applied only if the tag still holds the same item; a row recycled in the
			// meantime ignores the late result.
			tuContainer.setTag(item);
			imageLoader.loadImage(item.PicUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					try {
						if (tuContainer.getTag() == item) {
							tuContainer.setImageBitmap(loadedImage);
						}
					} catch (Exception e) {
					}
				}
			});

			convertView.setTag(item);
			String shopName = "";
			String shopName2 = "";
			// Splits the name at the first "(" into a main name and a suffix shown on the address
			// line. Example: "Noodle House(East)" gives "Noodle House" and "(East)"; with no "("
			// the suffix stays empty.
			int indexOf = item.ShopName.indexOf("(");
			if (indexOf != -1) {
				shopName = item.ShopName.substring(0, indexOf);
				shopName2 = item.ShopName.substring(indexOf);
			} else
				shopName = item.ShopName;
			float dimension = mContext.getResources().getDimension(R.dimen.sp38);
			float dimension2 = mContext.getResources().getDimension(R.dimen.sp34);
			name.setTextSize(DensityUtil.px2sp(dimension, mContext));
			// Measured in bytes of the platform default charset, which on Android is UTF-8, so a
			// CJK character counts as 3. Example: ten such characters make 30 bytes, which is over
			// 27, so the smaller sp34 size is used.
			int length = shopName.getBytes().length;
			if (length > 27) {
				name.setTextSize(DensityUtil.px2sp(dimension2, mContext));
			}
			name.setText(shopName);
			address.setText(shopName2);
			String disStr = getDisStr(item);
			tv_distance.setText(disStr);
			String MinimumSpending = item.Spending;
			// "超出范围" is shown verbatim; any other value is treated as a price and has its trailing
			// ".00" removed.
			if (TextUtils.equals("超出范围", MinimumSpending)) {
				minimumSpending.setText(MinimumSpending);
			} else {
				MinimumSpending = getMinimumSpending(MinimumSpending);
				minimumSpending.setText("起送价" + MinimumSpending + "元");
			}
			// Even rows use the left-facing badge and odd rows the right-facing one. Statuses
			// other than the two matched strings fall through to the xiuxi images.
			if (TextUtils.equals(item.Status, "营业中")) {
				if (position % 2 == 0) {
					state.setImageResource(R.drawable.yinye_left);
				} else {
					state.setImageResource(R.drawable.yinye_right);
				}
			} else {
				if (TextUtils.equals(item.Status, "繁忙中")) {
					if (position % 2 == 0) {
						state.setImageResource(R.drawable.busy_left);
					} else {
						state.setImageResource(R.drawable.busy_right);
					}
				} else {
					if (position % 2 == 0) {
						state.setImageResource(R.drawable.xiuxi_left);
					} else {
						state.setImageResource(R.drawable.xiuxi_right);
					}
				}
			}

			// In edit mode the badge is hidden but keeps its space, and the delete button carries
			// the item as its tag so onClick knows which shop to remove.
			if (isEdit) {
				state.setVisibility(View.INVISIBLE);
				del.setVisibility(View.VISIBLE);
				del.setTag(item);
				del.setOnClickListener(ShoucangActivity.this);
			} else {
				state.setVisibility(View.VISIBLE);
				if (TextUtils.equals(item.Status, "营业中")) {
					if (position % 2 == 0) {
						state.setImageResource(R.drawable.yinye_left);
					} else {
						state.setImageResource(R.drawable.yinye_right);
					}
				} else {
					if (TextUtils.equals(item.Status, "繁忙中")) {
						if (position % 2 == 0) {
							state.setImageResource(R.drawable.busy_left);
						} else {
							state.setImageResource(R.drawable.busy_right);
						}
					} else {
						if (position % 2 == 0) {
							state.setImageResource(R.drawable.xiuxi_left);
						} else {
							state.setImageResource(R.drawable.xiuxi_right);
						}
					}
				}
				// The listener is detached as well as the button hidden, so a recycled row cannot
				// trigger a removal outside edit mode.
				del.setOnClickListener(null);
				del.setVisibility(View.GONE);
			}
			float sp30 = mContext.getResources().getDimension(R.dimen.sp30);
			float sp26 = mContext.getResources().getDimension(R.dimen.sp26);
			float sp22 = mContext.getResources().getDimension(R.dimen.sp22);
			// Set in pixels, because getDimension already returns pixels. Example: a fans count of
			// "1234" (4 chars) uses sp26, "12345" uses sp22, and up to 3 chars keeps sp30.
			fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp30);
			// The typeface is loaded from assets on every bind.
			Typeface createFromAsset = Typeface.createFromAsset(mContext.getAssets(), "Typeface/Vanib.ttf");
			fans.setTypeface(createFromAsset);
			if (TextUtils.isEmpty(item.Fans))
				fans.setText("-");
			else {
				if (item.Fans.length() > 3 && item.Fans.length() <= 4) {
					fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp26);
				}
				if (item.Fans.length() > 4) {
					fans.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp22);
				}
				fans.setText(item.Fans);
			}
			setPraiseRate(evaluate, item);
		}

		/**
		 * Cuts at the first "." only when the text contains ".00". Example: "20.00" becomes "20",
		 * while "20.50" is returned unchanged.
		 */
		private String getMinimumSpending(String MinimumSpending) {
			String spendMoney;
			int i = MinimumSpending.indexOf(".");
			if (MinimumSpending.contains(".00")) {
				spendMoney = MinimumSpending.substring(0, i);
			} else {
				spendMoney = MinimumSpending;
			}
			return spendMoney;
		}

		/**
		 * Maps a percentage to a star image in ten-point bands, half a star per band. Example: 85
		 * is above 80 but not 90, so it gets star45; 15 gets star1. An empty rate shows star0. A
		 * non-numeric rate makes parseDouble throw out of getView.
		 */
		private void setPraiseRate(ImageView evaluate, ShopItem item) {
			if (!TextUtils.isEmpty(item.PraiseRate)) {
				double parseDouble = Double.parseDouble(item.PraiseRate);
				if (parseDouble > 90) {
					evaluate.setImageResource(R.raw.star5);
				} else if (parseDouble > 80) {
					evaluate.setImageResource(R.raw.star45);
				} else if (parseDouble > 70) {
					evaluate.setImageResource(R.raw.star4);
				} else if (parseDouble > 60) {
					evaluate.setImageResource(R.raw.star35);
				} else if (parseDouble > 50) {
					evaluate.setImageResource(R.raw.star3);
				} else if (parseDouble > 40) {
					evaluate.setImageResource(R.raw.star25);
				} else if (parseDouble > 30) {
					evaluate.setImageResource(R.raw.star2);
				} else if (parseDouble > 20) {
					evaluate.setImageResource(R.raw.star15);
				} else if (parseDouble > 10) {
					evaluate.setImageResource(R.raw.star1);
				} else if (parseDouble > 0) {
					evaluate.setImageResource(R.raw.star05);
				} else {
					evaluate.setImageResource(R.raw.star5);
				}
			} else {
				evaluate.setImageResource(R.raw.star0);
			}
		}

		/**
		 * Even positions put the picture container on the right with left-aligned text; odd
		 * positions mirror that. Each branch clears the opposite side's rule with addRule(verb,
		 * 0), because RelativeLayout keeps earlier rules on recycled params and both
		 * ALIGN_PARENT_LEFT and RIGHT together would stretch the view.
		 */
		private void leftOrRight(int position, final ImageView del, final TextView fans, final ImageView evaluate,
				final TextView name, final TextView address, final ImageView state, final View distance,
				final TextView tv_distance, final ImageView iv_distance, final TextView minimumSpending, final ImageView tuContainer) {
			RelativeLayout.LayoutParams delLayout = (RelativeLayout.LayoutParams) del.getLayoutParams();
			RelativeLayout.LayoutParams nameLayout = (RelativeLayout.LayoutParams) name.getLayoutParams();
			RelativeLayout.LayoutParams addressLayout = (RelativeLayout.LayoutParams) address.getLayoutParams();
			RelativeLayout.LayoutParams stateLayout = (RelativeLayout.LayoutParams) state.getLayoutParams();
			RelativeLayout.LayoutParams distanceLayout = (RelativeLayout.LayoutParams) distance.getLayoutParams();
			RelativeLayout.LayoutParams tv_distanceLayout = (RelativeLayout.LayoutParams) tv_distance.getLayoutParams();
			RelativeLayout.LayoutParams iv_distanceLayout = (RelativeLayout.LayoutParams) iv_distance.getLayoutParams();
			RelativeLayout.LayoutParams minimumSpendingLayout = (RelativeLayout.LayoutParams) minimumSpending.getLayoutParams();
			// The picture's parent is repositioned, not the image itself, so the parent's params
			// must be RelativeLayout params.
			RelativeLayout.LayoutParams tuContainerLayout = (RelativeLayout.LayoutParams) ((View)tuContainer.getParent()).getLayoutParams();
			RelativeLayout.LayoutParams fansLayout = (RelativeLayout.LayoutParams) fans.getLayoutParams();
			RelativeLayout.LayoutParams evaluateLayout = (RelativeLayout.LayoutParams) evaluate.getLayoutParams();
			int dp12 = (int) mContext.getResources().getDimension(R.dimen.dp12);
			if (position % 2 == 0) {
				name.setGravity(Gravity.LEFT);
				address.setGravity(Gravity.LEFT);
				tuContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tuContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				int dp8 = (int) mContext.getResources().getDimension(R.dimen.dp8);
				int dp122 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				tuContainerLayout.setMargins(0, dp8, dp122, 0);
				nameLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				nameLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				int dp12_1 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				int dp122_1 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				nameLayout.setMargins(dp12_1, 0, dp122_1, 0);
				// Ties the text's edge to the picture container's id so the name does not run
				// under the picture; the opposite anchor is cleared for the same recycling reason.
				nameLayout.addRule(RelativeLayout.LEFT_OF, R.id.re_tu);
				nameLayout.addRule(RelativeLayout.RIGHT_OF, 0);
				addressLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				addressLayout.setMargins(dp12, (int) mContext.getResources().getDimension(R.dimen.dp50), dp12, 0);
				addressLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				addressLayout.addRule(RelativeLayout.LEFT_OF, R.id.re_tu);
				addressLayout.addRule(RelativeLayout.RIGHT_OF, 0);
				stateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				stateLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				int dp122_2 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				int dp70 = (int) mContext.getResources().getDimension(R.dimen.dp70);
				distanceLayout.setMargins(dp122_2, dp70, 0, 0);
				tv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				tv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				iv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				iv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				tv_distance.setGravity(Gravity.LEFT);
				int dp102 = (int) mContext.getResources().getDimension(R.dimen.dp10);
				tv_distanceLayout.setMargins(0, 0, dp102, 0);
				minimumSpendingLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				minimumSpendingLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				int dp1602 = (int) mContext.getResources().getDimension(R.dimen.dp160);
				int dp802 = (int) mContext.getResources().getDimension(R.dimen.dp80);
				minimumSpendingLayout.setMargins(dp1602, dp802, 0, 0);
				fansLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				fansLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				int dp1702 = (int) mContext.getResources().getDimension(R.dimen.dp170);
				int dp102_1 = (int) mContext.getResources().getDimension(R.dimen.dp10);
				fansLayout.setMargins(dp1702, dp102_1, 0, 0);
				int dp82 = (int) mContext.getResources().getDimension(R.dimen.dp8);
				int dp162 = (int) mContext.getResources().getDimension(R.dimen.dp16);
				evaluateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				evaluateLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				evaluateLayout.setMargins(dp82, dp162, 0, 0);
				delLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				delLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				delLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			} else {
				name.setGravity(Gravity.RIGHT);
				address.setGravity(Gravity.RIGHT);
				tuContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tuContainerLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				int dp8 = (int) mContext.getResources().getDimension(R.dimen.dp8);
				int dp12_1 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				tuContainerLayout.setMargins(dp12_1, dp8, 0, 0);
				nameLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				nameLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				int dp122 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				int dp122_1 = (int) mContext.getResources().getDimension(R.dimen.dp12);
				nameLayout.setMargins(dp122, 0, dp122_1, 0);
				nameLayout.addRule(RelativeLayout.RIGHT_OF, R.id.re_tu);
				nameLayout.addRule(RelativeLayout.LEFT_OF, 0);
				addressLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				addressLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				addressLayout.setMargins(dp12, (int) mContext.getResources().getDimension(R.dimen.dp50), dp12, 0);
				addressLayout.addRule(RelativeLayout.RIGHT_OF, R.id.re_tu);
				addressLayout.addRule(RelativeLayout.LEFT_OF, 0);
				stateLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				stateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				int dp162 = (int) mContext.getResources().getDimension(R.dimen.dp16);
				int dp70 = (int) mContext.getResources().getDimension(R.dimen.dp70);
				distanceLayout.setMargins(0, dp70, dp162, 0);
				tv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				tv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				iv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				iv_distanceLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				tv_distance.setGravity(Gravity.RIGHT);
				int dp102 = (int) mContext.getResources().getDimension(R.dimen.dp10);
				tv_distanceLayout.setMargins(dp102, 0, 0, 0);
				minimumSpendingLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				minimumSpendingLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				int dp1602 = (int) mContext.getResources().getDimension(R.dimen.dp160);
				int dp802 = (int) mContext.getResources().getDimension(R.dimen.dp80);
				minimumSpendingLayout.setMargins(0, dp802, dp1602, 0);
				fansLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				fansLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				int dp1702 = (int) mContext.getResources().getDimension(R.dimen.dp170);
				int dp102_1 = (int) mContext.getResources().getDimension(R.dimen.dp10);
				fansLayout.setMargins(0, dp102_1, dp1702, 0);
				int dp82 = (int) mContext.getResources().getDimension(R.dimen.dp8);
				int dp162_1 = (int) mContext.getResources().getDimension(R.dimen.dp16);
				evaluateLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				evaluateLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				evaluateLayout.setMargins(0, dp162_1, dp82, 0);
				delLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				delLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
				delLayout.addRule(RelativeLayout.CENTER_VERTICAL);
			}
		}

		/**
		 * Distance is read as metres. Example: 850 gives "850m", 2345 gives 2.345 km and "2.3km"
		 * with one decimal, and 120000 gives ">99km". A parse failure returns an empty string.
		 */
		private String getDisStr(ShopItem item) {
			DecimalFormat df = new DecimalFormat("0.0");
			String disStr = "";
			try {
				double dis = Utils.ParseFloat(item.Distance);
				if (dis < 1000) {
					disStr = ((int) (dis / 1)) + "m";
				} else {
					dis /= 1000;
					if (dis > 99) {
						disStr = ">99km";
					} else {
						disStr = df.format(dis) + "km";
					}
				}
			} catch (Exception e) {
			}
			return disStr;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_SHOPS:
				if (shopAdapter == null) {
					// The adapter is created on the first page result and wraps the same shopitems
					// list, so later pages only need addAll plus notify.
					shopAdapter = new ShanghuAdapter(ShoucangActivity.this, shopitems);
					shops.setAdapter(shopAdapter);
				}
				if (msg.obj != null) {
					List<ShopItem> items = (List<ShopItem>) msg.obj;
					shopitems.addAll(items);
					shopAdapter.notifyDataSetChanged();
				}
				if (progress.isShowing() && active) {
					progress.dismiss();
				}
				// Checked after every page result, so an empty favourites list shows the hint.
				if (shopitems.size() == 0) {
					Toast.makeText(mContext, "您还没有收藏店铺哦,赶紧下单收藏吧", Toast.LENGTH_LONG).show();
				}
				break;
			case MSG_HIDE_PROGRESS:
				if (progress.isShowing()) {
					progress.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 退出界面
	 */
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.left2right);
	}

	/**
	 * 按钮监听
	 */
	public void onClick(View v) {
		// The left button and the back key both finish with the same slide-out animation.
		switch (v.getId()) {
		case R.id.left:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.left2right);
			break;
		case R.id.right:
			// The button label flips before the action is decided: it reads "finish" while editing
			// and "edit" otherwise.
			if(!isEdit){
				right.setText(getString(R.string.finish));
			} else
				right.setText(getString(R.string.edit));
			// Leaving edit mode with pending removals sends them; otherwise edit mode is just
			// toggled and rows are rebound to show or hide delete buttons. Without a signed-in
			// user, pending removals stay queued and edit mode stays on.
			if(isEdit && delete.size() > 0){
				if(UserUtils.user != null){
					progress.show();
					// The ids are copied and the shared list cleared on the UI thread, so taps
					// during the upload start a fresh batch instead of changing the list being
					// sent.
					final List<String> ids = new ArrayList<String>(delete);
					delete.clear();
					ThreadPoolManager.getInstance().executeTask(new Runnable() {
						@Override
						public void run() {
							// One request per shop id, sent in sequence. A reply of "1" shows
							// success, "-p" (any case) shows nothing, and any other reply shows
							// failure. After the last id, edit mode is turned off and the list
							// reloads from page one, all from the pool thread.
							for(final String id : ids){
								try {
									String url = String.format(Constant.DeleteCollect, UserUtils.user.UserId, id, 1, UserUtils.user.Phone, UserUtils.user.PWD);
									String res = HttpUtil.httpString(url);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if(TextUtils.equals(res, "1")){
												Toast.makeText(ShoucangActivity.this, "删除收藏操作成功", Toast.LENGTH_LONG).show();
											} else {
												if(!"-p".equalsIgnoreCase(res)){
													Toast.makeText(ShoucangActivity.this, "删除收藏操作失败", Toast.LENGTH_LONG).show();
												}
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							isEdit = !isEdit;
							refreshData(true);
						}
					});
				}
			} else {
				//切换编辑模式
				isEdit = !isEdit;
				shopAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.delete:{
			// The id toggles in the pending list. The row, however, is removed from the visible
			// list either way, so it disappears at once; the server is only told when edit mode is
			// closed.
			ShopItem item = (ShopItem) v.getTag();
			if(delete.contains(item.ShopId))
				delete.remove(item.ShopId);
			else
				delete.add(item.ShopId);
			shopitems.remove(item);
			shopAdapter.notifyDataSetChanged();
			break;}
		}
	}

	/**
	 * 商户信息
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row taps are ignored in edit mode so they cannot be mistaken for delete taps.
		if(isEdit) return;
		if(position>=0 &&position<=shopitems.size()){
			ShopItem item = shopitems.get(position);
			// The order counter starts from an empty goods map each time a shop is opened, so
			// selections from a previous shop do not carry over.
			OrderCounter.IGOODS = new HashMap<>();//每次进入商户界面
			OrderCounter.clearAll();
			Intent i = new Intent(this,ShanghuGoodsActivityQR.class);
			i.putExtra("shop",item);
			startActivity(i);
			overridePendingTransition(R.anim.right2left,R.anim.no_change);
		}
	}

	/**
	 * The supertype's retry hook is left empty here, so it does nothing on this screen.
	 */
	@Override
	public void retry() {
	}

}
