/*
 * Lists the user's coupons and redeems activation codes, in one of two modes chosen by the
 * optional "shopCode" intent extra. Without a shop code, the screen fetches coupons through
 * CouponsCenter, and tapping one opens its shop, a popup of its shops, or the all-shops list. With
 * a shop code, only coupons valid for that shop are listed, and tapping one returns it to the
 * caller. Network work runs on ThreadPoolManager or in CouponsCenter callbacks, and it goes back
 * through runOnUiThread before touching most views. couponList backs CouponAdapter and is rebuilt
 * by initCouponList after each load.
 */
package com.mironor.ideliver.geren;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.TryAgain;
import com.mironor.ideliver.bean.Goods;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.bean.TCouponList;
import com.mironor.ideliver.shanghu.ShanghuGoodsActivityQR;
import com.mironor.ideliver.shanghu.ShanghusActivityQR;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.util.CouponsCenter;
import com.mironor.ideliver.util.FloatingFunc;
import com.mironor.ideliver.util.ImageUtils;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.FuliHintView;
import com.mironor.ideliver.view.StrokenTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Title: CouponActivity
 * @Description: 福利券
 */
@SuppressLint("NewApi")
public class CouponActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Message code that mHanlder handles by giving focus to the activation field.
	 */
	public static final int REF = 0;
	private WebService ws = WebService.getInstance(this);
	private ThreadPoolManager tm = ThreadPoolManager.getInstance();
	private FuliHintView hintView;

	private ListView couponListView;

	/**
	 * Rows shown by mAdapter; initCouponList clears this list, refills it from CouponsCenter, then
	 * notifies the adapter.
	 */
	private List<TCouponList> couponList = new ArrayList<TCouponList>();
	private CouponAdapter mAdapter = new CouponAdapter();

	private EditText activation;
	private View reActivationCode;

	private TextView right;
	private ImageUtils imageUtils;

	private InputMethodManager imm;
	private ProgressDialog progressDialog;
	private LinearLayout couponNameContainer;
	private LinearLayout couponNameContainer_bg;
	private View mPopView;
	private PopupWindow mPopupWindow;
	
	/**
	 * Empty or null means browse mode. A shop code means a coupon is being picked for an order at
	 * that shop, so the list is filtered to it.
	 */
	private String mShopCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when the extra is absent; every later check uses
		// TextUtils.isEmpty, which treats null and "" alike.
		this.mShopCode = getIntent().getStringExtra("shopCode");
		progressDialog = getProgressDialog("正在加载,请稍候.");
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.coupon);
		hintView = (FuliHintView) findViewById(R.id.hint_view);
		hintView.setTryAgainListener(new TryAgain() {
			@Override
			public void tryAgain() {
				hasCoupon();
			}
		});
		((StrokenTextView) findViewById(R.id.title)).setText("我的优惠券");
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.get_coupon).setOnClickListener(this);
		couponListView = (ListView) findViewById(R.id.coupons);
		couponListView.setOnItemClickListener(this);
		couponListView.setAdapter(mAdapter);

		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
		right.setText(getString(R.string.activation_code));
		right.setBackgroundResource(R.raw.btn_red);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);

		reActivationCode = findViewById(R.id.re_activation_code);
		reActivationCode.setVisibility(View.GONE);
		activation = (EditText) findViewById(R.id.ed_activation);
		activation.setOnClickListener(this);
		imageUtils = new ImageUtils();

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// Only browse mode fetches from the server here; picking mode uses the coupons
		// CouponsCenter already holds. The initCouponList call below shows the cached list at
		// once, and hasCoupon's callback rebuilds it when the fetch ends.
		if(TextUtils.isEmpty(mShopCode)){
			hasCoupon();
		}
		initCouponList();
		
		initPop();
	}
	
	private void initPop() {
		// Runs once from onCreate, ahead of showPopWindow, which sizes its rows from
		// Configure.densityDpi and Configure.getScrollViewHeight().
		Configure.init(this);
		mPopView = View.inflate(this, R.layout.coupon_pop, null);
		couponNameContainer = (LinearLayout) mPopView
				.findViewById(R.id.coupon_name_container);
		mPopView.findViewById(R.id.black).setOnClickListener(this);
		mPopupWindow = new PopupWindow(mPopView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A non-null background plus setFocusable(true) lets the back key dismiss the popup;
		// tapping the black view closes it through onClick.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		mPopupWindow.setFocusable(true);
		couponNameContainer_bg = (LinearLayout) mPopView
				.findViewById(R.id.coupon_name_container_bg);
	}

	/**
	 * 初始化优惠券列表支持商户
	 */
	private void showPopWindow(TCouponList coupon, String[] names) {
		if(TextUtils.isEmpty(mShopCode)){
			couponNameContainer.removeAllViews();
			// Names come from ShopName split on '/' and ids from ShopCode split on ':'. They are
			// paired by index, so both must list the same shops in the same order, and fewer ids
			// than names would throw.
			String[] ids = coupon.ShopCode.split(":");
			View parent = findViewById(R.id.bg);
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Configure.densityDpi * 40 / 160);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < names.length; i++) {
				View item = View.inflate(this, R.layout.coupon_name_item, null);
				View bg = item.findViewById(R.id.re_bg);
				// The shop code stored as the tag is read back in onClick's re_bg case and passed
				// to toShop.
				bg.setOnClickListener(this);
				bg.setTag(ids[i]);
				TextView tv = (TextView) item.findViewById(R.id.tv);
				tv.setText(names[i]);
				item.setLayoutParams(params1);
				couponNameContainer.addView(item);
				View hline = new View(this);
				hline.setBackgroundResource(R.drawable.prop_line);
				hline.setLayoutParams(params2);
				couponNameContainer.addView(hline);
			}
			LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) couponNameContainer_bg
					.getLayoutParams();
			// Allows 42dp per row. For example, 5 names at 320 dpi give 5 * 42 * 320 / 160 = 420
			// px; past the scroll view height the box is capped, otherwise it wraps its content.
			int height = names.length * 42 * Configure.densityDpi / 160;
			if (height > Configure.getScrollViewHeight()) {
				params3.height = Configure.getScrollViewHeight();
			} else {
				params3.height = LayoutParams.WRAP_CONTENT;
			}
			couponNameContainer_bg.setLayoutParams(params3);
			mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}
	}

	private void initCouponList() {
		// When the password error flag is set, a dialog is shown whose button closes the floating
		// view, logs out and opens LoginActivity; the list is left as it is.
		if (CouponsCenter.pwdError) {
			View msgView = UIUtils.getPopMsgView(this, "提示",
					getString(R.string.pwd_error), "确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FloatingFunc.close(getApplicationContext());
							UserUtils.logout(getApplication());
							Intent i = new Intent(CouponActivity.this,
									LoginActivity.class);
							startActivity(i);
						}
					}, null, null);
			FloatingFunc.show(this, msgView);
		} else {
			couponList.clear();
			List<TCouponList> temp = CouponsCenter.getCoupons();
			// A null or empty cache shows the no-coupon hint; RefreshList still runs, so the
			// adapter sees the cleared list.
			if (null == temp || temp.size() == 0) {
				hintView.noCoupon();
				hintView.setVisibility(View.VISIBLE);
				couponListView.setVisibility(View.GONE);
			} else {
				// This matches whole ':'-separated entries of ShopCode. Coupons with an empty
				// ShopCode apply to all shops and are always kept.
				if(!TextUtils.isEmpty(mShopCode)){
					List<TCouponList> removes = new ArrayList<TCouponList>();
					for(TCouponList coupon : temp){
						if (!TextUtils.isEmpty(coupon.ShopCode)){
							// Example: ShopCode "12:34" with mShopCode "3" splits into "12" and
							// "34", neither equals "3", so the coupon is removed.
							if(!containsShopCode(coupon.ShopCode, mShopCode)){
								removes.add(coupon);
							}
						}
					}
					temp.removeAll(removes);
				}
				couponList.addAll(temp);
				hintView.setVisibility(View.GONE);
				couponListView.setVisibility(View.VISIBLE);
			}
			RefreshList();
		}
	}

	private void RefreshList() {
		// runOnUiThread runs the task at once on the UI thread and posts it from other threads, so
		// callers on any thread can refresh.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.black:
			mPopupWindow.dismiss();
			break;
		case R.id.left:
			// Hides the keyboard before leaving so it does not stay open over the previous screen.
			imm.hideSoftInputFromWindow(activation.getWindowToken(), 0);
			finish();
			break;
		case R.id.right:
			// Shows the activation-code row that onCreate hid.
			reActivationCode.setVisibility(View.VISIBLE);
			break;
		case R.id.get_coupon:
			final String stActivateCode = activation.getText().toString();
			if (TextUtils.isEmpty(stActivateCode)) {
				Toast.makeText(this, "请输入激活码.", Toast.LENGTH_LONG).show();
				return;
			}
			// Clearing the field and removing its click listener mark a request in flight. The
			// null, rejected and wrong-shop branches below reattach the listener, and so does the
			// refresh callback on success.
			activation.setText("");
			activation.setOnClickListener(null);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			tm.executeTask(new Runnable() {
				@Override
				public void run() {
					if (!"".equals(stActivateCode) && !TextUtils.isEmpty(stActivateCode)) {
						// Blocking web call on the pool thread; a null result is reported with a
						// fixed message.
						final TCouponList coupon = ws
								.ResultActivateCoupons(stActivateCode);
						if (null == coupon) {
							showToast("手机号已经获取了该优惠劵或者不存在此优惠劵");
							activation.setOnClickListener(CouponActivity.this);
							return;
						}
						// Only ReturnValue "1" is treated as success; any other value shows
						// ReturnMsg when it is present.
						if (!"1".equals(coupon.ReturnValue)) {
							if (!TextUtils.isEmpty(coupon.ReturnMsg)) {
								showToast(coupon.ReturnMsg);
							}
							activation.setOnClickListener(CouponActivity.this);
						} else {
							//限制优惠券使用
							if(!TextUtils.isEmpty(coupon.ShopCode) && !TextUtils.isEmpty(mShopCode) && !containsShopCode(coupon.ShopCode, mShopCode)){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(CouponActivity.this, "优惠劵获取成功，但不能用于当前商铺", Toast.LENGTH_LONG).show();
									}
								});
								activation.setOnClickListener(CouponActivity.this);
								return;
							}
							if (!TextUtils.isEmpty(coupon.ReturnMsg)) {
								showToast(coupon.ReturnMsg);
							}
							// Reloads coupons from the server. The callback clears and rebuilds
							// the list on the UI thread and then re-enables the activation field's
							// click.
							CouponsCenter
									.initCouponList(new CouponsCenter.CallBack() {
										@Override
										public void callBack(int num) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													couponList.clear();
													initCouponList();
													activation
															.setOnClickListener(CouponActivity.this);
												}
											});
										}

										@Override
										public void error(String code) {
											hintView.fail();
										}
									});
						}
					}
				}
			});
			break;
		case R.id.re_bg:
			String shopCode = (String) v.getTag();
			toShop(shopCode);
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the image asynchronously and sets it on the given view when done; a failed or
	 * cancelled load leaves the layout's own image.
	 */
	private void loadIMG(final TCouponList coupon, final ImageView iview) {
		ImageLoader.getInstance().loadImage(coupon.CouponUrl,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						iview.setImageBitmap(loadedImage);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Item clicks are detached while a tap is handled. They are reattached at the end of this
		// method, in the all-shops branch, and after toShop opens the shop page.
		imm.hideSoftInputFromWindow(activation.getWindowToken(), 0);
		couponListView.setOnItemClickListener(null);
		TCouponList tc = couponList.get(position);
		// Browse mode: several '/'-separated shop names open the picker popup, a single name opens
		// that shop directly, and no name opens the all-shops list.
		if(TextUtils.isEmpty(mShopCode)){
			if (!TextUtils.isEmpty(tc.ShopName)) {
				if (tc.ShopName.contains("/")) {
					showPopWindow(tc, tc.ShopName.split("/"));
				} else {
					toShop(tc.ShopCode);
				}
			} else {
				// 所有商铺
				Intent i = new Intent(this, ShanghusActivityQR.class);
				startActivity(i);
				overridePendingTransition(R.anim.right2left, R.anim.no_change);
				progressDialog.cancel();
				couponListView.setOnItemClickListener(CouponActivity.this);
			}
		}else{
			// Picking mode: the coupon goes back under extra "coupon" with result code 0x00c8
			// (200). Coupons with an empty ShopCode are valid anywhere and are always returned.
			if(!TextUtils.isEmpty(tc.ShopCode)){
				if(tc.ShopCode.contains(mShopCode)){
					Intent data = new Intent();
					data.putExtra("coupon", tc);
					setResult(0x00c8, data);
					finish();
				}else{
					Toast.makeText(this, "所选择的优惠劵不属于您下单的店铺，无法使用。", Toast.LENGTH_LONG).show();
				}
			}else{
				Intent data = new Intent();
				data.putExtra("coupon", tc);
				setResult(0x00c8, data);
				finish();
			}
		}
		couponListView.setOnItemClickListener(CouponActivity.this);
	}

	/**
	 * Compares whole ':'-separated entries: ("12:34", "34") gives true, ("12:34", "3") gives
	 * false.
	 */
	private static boolean containsShopCode(String codes, String code) {
		for (String c : codes.split(":")) {
			if (c.equals(code)) {
				return true;
			}
		}
		return false;
	}

	private void toShop(final String shopCode) {
		// Does nothing in picking mode, where tapping a coupon returns it instead of opening a
		// shop.
		if(TextUtils.isEmpty(mShopCode)){
			imm.hideSoftInputFromWindow(activation.getWindowToken(), 0);
			progressDialog.show();
			// 进入该商铺
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					final ShopInfo shopInfo = WebService.getInstance(
							CouponActivity.this).getShopInfo(shopCode);
					final ShopItem shopItem = new ShopItem(shopInfo);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Resets OrderCounter's goods map and calls clearAll before the shop
							// page opens.
							OrderCounter.IGOODS = new HashMap<String, Goods>();
							OrderCounter.clearAll();
							Intent i = new Intent(CouponActivity.this,
									ShanghuGoodsActivityQR.class);
							i.putExtra("info", shopInfo);
							i.putExtra("shop", shopItem);
							i.putExtra("ShopCode", shopCode);
							startActivity(i);
							overridePendingTransition(R.anim.right2left,
									R.anim.no_change);
							progressDialog.cancel();
							couponListView.setOnItemClickListener(CouponActivity.this);
						}
					});
				}
			});
		}
	}

	/**
	 * Builds each row from couponList: a fresh coupons_item view per call, with the shop label set
	 * to "所有商铺" when ShopName is empty, the single name, or "多家商铺" when ShopName holds several
	 * '/'-separated names.
	 */
	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public Object getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TCouponList coupon = couponList.get(position);
			View view = View.inflate(CouponActivity.this, R.layout.coupons_item,
					null);
			TextView couponName = (TextView) view
					.findViewById(R.id.coupon_name);
			if (!TextUtils.isEmpty(coupon.CouponName))
				couponName.setText(coupon.CouponName);
			TextView tv = (TextView) view.findViewById(R.id.shop_name);
			if (TextUtils.isEmpty(coupon.ShopName)) {
				tv.setText("所有商铺");
			} else {
				String[] names = coupon.ShopName.split("/");
				if (names.length == 1) {
					tv.setText(coupon.ShopName);
				} else if (names.length > 1) {
					tv.setText("多家商铺");
				}
			}
			TextView date = (TextView) view.findViewById(R.id.date);
			if (!TextUtils.isEmpty(coupon.EndDate))
				date.setText("有效期:" + coupon.EndDate);
			ImageView bg = (ImageView) view.findViewById(R.id.iv_coupon);
			bg.setTag(coupon.CouponUrl);
			if (!TextUtils.isEmpty(coupon.CouponUrl))
				loadIMG(coupon, bg);
			TextView couponCount = ((TextView) view
					.findViewById(R.id.coupon_count));
			// The count badge shows only above one coupon: CouponCount "3" shows "3张", while "1"
			// hides the badge but keeps its space (INVISIBLE).
			int count = Utils.ParseInt(coupon.CouponCount);
			if (count > 1) {
				couponCount.setVisibility(View.VISIBLE);
				couponCount.setText(coupon.CouponCount + "张");
			} else {
				couponCount.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics session covers exactly the resumed
		// period.
		MobclickAgent.onResume(this);
		// BiandangAPP.now points at this activity while it is resumed and is cleared in onPause.
		BiandangAPP.now = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BiandangAPP.now = null;
	}

	@Override
	public void retry() {
		CouponsCenter.initCouponList(new CouponsCenter.CallBack() {

			@Override
			public void callBack(int num) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						initCouponList();
					}
				});
			}

			@Override
			public void error(String code) {
				hintView.fail();
			}
		});
	}

	Handler mHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REF:
				// Puts focus on the activation field when a REF message arrives.
				activation.requestFocus();
				activation.setFocusable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the progress dialog, initialises CouponsCenter with this activity and fetches coupons.
	 * The callback sets visibility from num and then calls initCouponList, which rebuilds the rows
	 * from the cache and sets visibility again from it. On error the list is hidden and the
	 * failure hint, whose retry button calls this method again, is shown.
	 */
	private void hasCoupon() {
		progressDialog.show();
		CouponsCenter.init(this);
		CouponsCenter.initCouponList(new CouponsCenter.CallBack() {
			@Override
			public void callBack(final int num) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						if(num==0){
							couponListView.setVisibility(View.GONE);
							hintView.setVisibility(View.VISIBLE);
							hintView.noCoupon();
						}else{
							couponListView.setVisibility(View.VISIBLE);
							hintView.setVisibility(View.GONE);
						}
						initCouponList();
					}
				});
			}
			@Override
			public void error(String code) {
				progressDialog.dismiss();
				couponListView.setVisibility(View.GONE);
				hintView.setVisibility(View.VISIBLE);
				hintView.fail();
			}
		});
	}
}
