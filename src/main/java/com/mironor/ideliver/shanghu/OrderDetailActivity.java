/*
 * Checkout screen for one shop's order: it shows the cart held in the shared OrderCounter, a
 * delivery-fee row, promotional gift rows, the coupon and the delivery time, and then submits the
 * order as a URL request. onCreate works out the shop code from a reorder, a passed OrderDetail or
 * the passed ShopInfo, then loads shop info, time slots and activities on ThreadPoolManager
 * threads and posts the results back with runOnUiThread or the handler. Cart edits go through
 * plusGoods or plusGift; plusGoods calls calc, which rebuilds the rows through refreshOrderNum and
 * recomputes the totals that the submit checks read. tijiao checks the form, the minimum spend and
 * the distance, builds the goods string and sends it, and handleMessage turns the server's reply
 * codes into navigation or error popups. onActivityResult brings back the address, name, coupon
 * and status-screen results, and a chosen address can select a distance ladder that replaces the
 * shop's delivery fee and minimum.
 */
package com.mironor.ideliver.shanghu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.ReturnPath;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.bean.CouponWebData;
import com.mironor.ideliver.bean.Gift;
import com.mironor.ideliver.bean.Goods;
import com.mironor.ideliver.bean.GoodsInfo;
import com.mironor.ideliver.bean.GoodsProp;
import com.mironor.ideliver.bean.Ladder;
import com.mironor.ideliver.bean.Order;
import com.mironor.ideliver.bean.OrderDetail;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.SubmitBean;
import com.mironor.ideliver.bean.TimePart;
import com.mironor.ideliver.factory.ReturnPathFactory;
import com.mironor.ideliver.geren.AddressActivity;
import com.mironor.ideliver.geren.CouponActivity;
import com.mironor.ideliver.geren.LoginActivity;
import com.mironor.ideliver.geren.NameActivity;
import com.mironor.ideliver.order.OrdersActivity;
import com.mironor.ideliver.shanghu.activitys.ActivitysCenter;
import com.mironor.ideliver.shoucang.ShoucangActivity;
import com.mironor.ideliver.util.AddressUtil;
import com.mironor.ideliver.util.CouponsCenter;
import com.mironor.ideliver.util.DataCacheUtil;
import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.ui.api.PwdErrorListener;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.GunLunView;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.web.CouponWebActivity;
import com.map.LocationUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;

public class OrderDetailActivity extends Activity implements
		OnClickListener, PwdErrorListener, GunLunView.OnSelectListener {

	/**
	 * Static, so it is shared by every instance. initSelectTime fills it, and onSelect indexes it
	 * with the wheel position, which relies on the wheel holding exactly one entry per TimePart in
	 * the same order.
	 */
	public static List<TimePart> tmList;
	private StrokenTextView title;
	private ImageView left;
	private TextView right;
	private TextView num,price;

	private View home;

	private TextView nameView;
	private TextView phoneView;
	private EditText remarksView;
	private TextView addressView;
	private ProgressDialog progress;

	private TextView timeView;

	private TextView bulletin;
	/**
	 * "1" means the shop is already collected. The R.id.right click reads it to choose
	 * deleteCollect or collectShop, and each of those runnables updates it when the server replies
	 * "1".
	 */
	public String isCollect = "0";

	private GunLunView gunlun;
	private BiandangAPP app;
	private ShopInfo shop;
	private LinearLayout orders;
	private LinearLayout activitys;

	/**
	 * Copied from app.fandan in onCreate and set to true again when the status screen returns an
	 * order number. When mBackOrder is also present, it makes the shop id come from
	 * mBackOrder.ShopCode.
	 */
	private boolean fandan = false;
	/**
	 * Set when an OrderDetail extra arrives. The shop code is then taken from the first seven
	 * characters of that detail's No.
	 */
	private boolean more = false;
	private Order mBackOrder;  //返单是，订单
	private OrderDetail orderdetail;
	/**
	 * Kept as a string. refreshOrderNum overwrites it from the ladder, the ShopInfo or the shop
	 * before calc adds it to the total. An empty value adds nothing, and the submit checks parse
	 * it as "0" + deliveryFee so that empty reads as 0.
	 */
	private String deliveryFee = "";
	/**
	 * Dates formatted as yyyy-MM-dd in init. today labels the "as soon as possible" time entry.
	 */
	private String today = "";
	private String tomorrow = "";
	private ShopInfo mShopInfo;
	private String mShopCode;
	private SubmitBean mSubmitBean;
	private RelativeLayout useCoupon;
	private View coupon1, coupon2, del_coupon;
	private TextView couponName, couponValue;
	private CouponWebData cwd = null;
	/**
	 * Chosen by selectLadder(Address) from the computed distance. While it is non-null, its
	 * DeliveryFee and MinimumSpending replace the shop's values in refreshOrderNum and tijiao.
	 */
	private Ladder selectLadder = null;
	/**
	 * A date stamp created lazily by loadActivity or tijiao, so the activity query and the order
	 * submit carry the same value. It is kept across retries until a reply branch in the handler
	 * or a status-screen result clears it.
	 */
	private String stStamp = "" ;
	
	private View btnTijiao;
	
	/**
	 * -1 means no earlier fee is known. refreshOrderNum compares each newly derived fee with the
	 * stored one: going from 3 to 5 sets isShowDialog to true, and going from 5 to 3 sets it to
	 * false.
	 */
	private float orgDeliveryFee = -1f;
	private boolean isShowDialog = false;
	/**
	 * Holds the promotion state and the per-gift counts that refreshActivitys, plusGift and
	 * buildGift read and write.
	 */
	private ActivitysCenter activitysCenter = new ActivitysCenter();
	
	/**
	 * Formatted with the ladder's minimum spend and its delivery fee when the cart total is below
	 * their sum.
	 */
	private static String LADDER_MSG = "您的地址所在范围要求订单 %s 元起送和外送费 %s 元，您还需添加更多商品哦！";
	private static String LADDER_MSG_ONE = "您的地址所在范围要求订单 %s 元起送，您还需添加更多商品哦！";
	private static String LADDER_MSG_TWO = "外送费有改变，您的地址所在范围要求外送费 %s 元，请注意！";

	static boolean test = true;

	private ThreadPoolManager mThreadPoolManager ;
	/**
	 * Call order matters. The window feature must be requested before setContentView, the shop
	 * code is resolved from a back order first and then from a detail, and getShopId is used only
	 * as a fallback after init has read the intent-based state.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this screen so that pwdError runs when an HTTP call reports a password error.
		HttpUtil.setPwdErrorListener(this);
		mThreadPoolManager = ThreadPoolManager.getInstance();
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Android rejects requestWindowFeature once content has been set, so it has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		app = (BiandangAPP) getApplication();
		app.addBackActivity(this);

		home = View.inflate(this, R.layout.order_detail, null);
		setContentView(home);
		findViewById(R.id.et).requestFocus();
		final ScrollView view = (ScrollView) findViewById(R.id.scroll);
		app = (BiandangAPP) getApplication();
		fandan = app.fandan;
		shop = (ShopInfo) getIntent().getSerializableExtra("shop");
		mBackOrder =  (Order) getIntent().getSerializableExtra("order");
		if(mBackOrder != null){
			mShopCode = mBackOrder.ShopCode;
		}
		orderdetail = (OrderDetail) getIntent().getSerializableExtra("detail");
		if(orderdetail != null){
			more = true;
			// The shop code is the first seven characters of the order number. For example, a No
			// of "S000123X9" gives "S000123". A No shorter than seven characters would throw here.
			mShopCode=orderdetail.No.substring(0,7);
			// Copies the previous order's delivery fee now, before any shop info is known.
			detail2OrderCounter();
		}
		init();
		if(mShopCode == null){
			mShopCode = getShopId();
		}
		
		initShopInfo();
		// Locks all clicks and shows the progress dialog until the activity load finishes or
		// fails.
		activityCheck();
	}

	/**
	 * Starts the activity load off the main thread. clickLock stays true until either the loaded
	 * callback or activityLoadFailed clears it, so every exception type, checked or not, is routed
	 * to activityLoadFailed to make sure the lock is released.
	 */
	private void activityCheck() {
		clickLock = true;
		progress.show();
		ThreadPoolManager.getInstance().executeTask(
				new Runnable() {

					@Override
					public void run() {
						try {
							loadActivity();
						} catch (IOException e) {
							e.printStackTrace();
							activityLoadFailed();
						} catch (JSONException e) {
							e.printStackTrace();
							activityLoadFailed();
						} catch (Exception e){
							activityLoadFailed();
						}
					}
					
				});
	}


	/**
	 * Called from the pool thread, so the dismiss, the unlock and the toast are posted to the UI
	 * thread.
	 */
	private void activityLoadFailed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progress.dismiss();
				clickLock = false;
				Toast.makeText(OrderDetailActivity.this, "优惠活动加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Takes the fee from the order detail only when it is non-empty, so a blank DeliverQtum keeps
	 * any earlier value.
	 */
	private void detail2OrderCounter() {
		String deliverQtum = orderdetail.DeliverQtum;
		if(!TextUtils.isEmpty(deliverQtum)){
			deliveryFee = deliverQtum;
		}
	}

	/**
	 * Pairs with addBackActivity in onCreate so that the application's back stack no longer lists
	 * this screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		app.removeBackActivity(this);
	}
	/**
	 * Looks up the shop in the object cache keyed by mShopCode and falls back to the web service
	 * only on a miss. Only a non-null result is cached. The UI step redraws the rows, which lets
	 * refreshOrderNum take the fee from mShopInfo.
	 */
	private void initShopInfo() {
		ThreadPoolManager.getInstance().executeTask(new Runnable() {

			@Override
			public void run() {
				mShopInfo = (ShopInfo) DataCacheUtil.getInstance().getObjectCache(mShopCode);
				if(mShopInfo == null){
					mShopInfo = WebService.getInstance(OrderDetailActivity.this).getShopInfo(mShopCode);
					if(mShopInfo != null) DataCacheUtil.getInstance().saveObjectCache(mShopCode,mShopInfo);
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshOrderNum();
						if(mShopInfo != null) bulletin.setText(mShopInfo.ShopBulletin);
					}
				});
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Static pointer to the foreground screen, set here and cleared in onPause.
		BiandangAPP.now = this;
		// Re-attaches the submit and coupon listeners, which tapping submit removes, for example
		// after returning from the login screen.
		ActivateClick();
		MobclickAgent.onResume(this);
		// The logged-in user's nickname and phone replace whatever is in the fields on every
		// resume.
		if(UserUtils.user != null){
			nameView.setText(UserUtils.user.NickName);
			phoneView.setText(UserUtils.user.Phone);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}

	private void init() {
		Calendar now = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		today = format.format(now.getTime());
		now.roll(Calendar.DATE, 1);
		tomorrow = format.format(now.getTime());
		right = (TextView) findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
 
		// One dialog is shared by every loading step, and callers set their own message before
		// showing it.
		progress = getProgressDialog("加载中");
		num = (TextView) findViewById(R.id.num);
		price = (TextView) findViewById(R.id.price);
		orders = (LinearLayout) findViewById(R.id.orders);
		activitys = (LinearLayout) findViewById(R.id.activitys);
		title = (StrokenTextView) findViewById(R.id.title);
		right.setOnClickListener(this);
		left = (ImageView) findViewById(R.id.left);
		timeView = (TextView) findViewById(R.id.time);
		nameView = (TextView) findViewById(R.id.name);
		remarksView = (EditText) findViewById(R.id.marks);
		remarksView.setOnClickListener(this);
		addressView = (TextView) findViewById(R.id.address);
		phoneView = (TextView) findViewById(R.id.tele);
		bulletin = (TextView) findViewById(R.id.bulletin);
		nameView.setOnClickListener(this);
		addressView.setOnClickListener(this);
		timeView.setOnClickListener(this);
		findViewById(R.id.time_1).setOnClickListener(this);
		findViewById(R.id.address_1).setOnClickListener(this);
		left.setOnClickListener(this);
		btnTijiao = findViewById(R.id.tijiao);
		btnTijiao.setOnClickListener(this);
		/* 优惠劵使用 */
		useCoupon = (RelativeLayout) findViewById(R.id.counpon_select);
		coupon1 = useCoupon.findViewById(R.id.useCoupon1);
		coupon1.setOnClickListener(this);
		coupon2 = useCoupon.findViewById(R.id.useCoupon2);
		coupon2.setOnClickListener(this);
		couponName = (TextView) useCoupon.findViewById(R.id.coupon_name);
		couponValue = (TextView) useCoupon.findViewById(R.id.coupon_value);
		del_coupon = useCoupon.findViewById(R.id.delCoupon);
		del_coupon.setOnClickListener(this);
		
		// The initial bulletin comes from the passed shop. initShopInfo later replaces it with the
		// fetched ShopInfo's bulletin.
		if (shop != null) {
			bulletin.setText(shop.ShopBulletin);
		}

		gunlun = new GunLunView(this);
		gunlun.setListener(this);
		// With no shop and no passed detail, only the reorder path has data to load: it fetches
		// the old order's detail by its code off the main thread and then merges it into the cart.
		// Every other case uses the cart that is already in OrderCounter.
		if ((shop == null && !more)) {
			if (fandan  && mBackOrder != null) {
				progress.show();
				mThreadPoolManager.executeTask(new Runnable() {

					@Override
					public void run() {
						orderdetail = WebService.getInstance(
								OrderDetailActivity.this)
								.getDetail(mBackOrder.OrderCode);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initOrderDetailUI();
								detail2OrderCounter();
								// On an empty cart calc would count zero pieces and open the
								// cleared-cart dialog that finishes the screen, so only the rows
								// are redrawn instead.
								if(OrderCounter.IGOODS.size()>0)calc();
								else refreshOrderNum();
								orders.invalidate();
							}
						});
					}
				});
			}
		} else {
			initValue();
		}
		// Loads the time slots without opening the picker.
		initSelectTime(false);
	}
	
	
	/**
	 * The title comes from the shop when there is one, otherwise from the passed detail, which is
	 * also merged into the cart. The totals are computed whenever the cart map exists.
	 */
	private void initValue() {
		if (shop != null) {
			initTitle(shop.ShopName);
		} else if (more) {
			initOrderDetailUI();
		}
		if(OrderCounter.IGOODS != null){
			calc();
		}
	}

	/**
	 * Merges the detail's lines into OrderCounter. A line whose code contains "ZP" is skipped. A
	 * line already in the cart under its code, or under code + "++" + propId, only gets its Status
	 * updated. Any other line becomes a new Goods stored under code + propId, and it adds
	 * SalePrice times SaleQty to the counter's total: for example, "12.5" times "2" adds 25.
	 */
	private void initOrderDetailUI() {
		initTitle(orderdetail.ShopName);
		for (GoodsInfo g : orderdetail.GoodsInfo) {
			if(g.GoodsCode.contains("ZP"))continue;
			Goods t = OrderCounter.getGoodsByGoodsCode(g.GoodsCode);
			if(t==null)t=OrderCounter.getGoodsByGoodsCode(g.GoodsCode+"++"+g.ExtendedPropId);
			if (t == null) {
				t = new Goods();
				t.GoodsCode = g.GoodsCode;
				t.GoodsName = g.GoodsName;
				t.Unit = g.Unit;
				t.Status = g.Status;
				t.SalePrice = g.SalePrice;
				t.SendPieces = g.SaleQty;
				t.setExtendedPropId(g.ExtendedPropId);
				t.setExtendedPropName(g.ExtendedPropName);
				t.setExtendedPropQtum(Utils.ParseFloat(g.ExtendedPropQtum));
				t.setBookPieces(Utils.ParseInt(g.SaleQty));
				OrderCounter.addGoods(t.GoodsCode+g.ExtendedPropId, t);
				// The amount added leaves out the property surcharge stored in ExtendedPropQtum.
				OrderCounter.addPrice((Float.parseFloat(t.SalePrice))
							* Integer.parseInt(t.SendPieces));
			}
			t.Status = g.Status;
		}
		// The contact and phone come from the old order. The address text is left as it is, so the
		// user still has to pick an address.
		nameView.setText(orderdetail.Contact);
		addressView.setTextColor(Color.BLACK);
		phoneView.setText(orderdetail.Mobilephone);
	}
	/**
	 * Rebuilds one row per non-null gift and tags each control group with its Gift so that onClick
	 * routes it to plusGift. The count comes from activitysCenter and is capped at gift.qty. The
	 * total label is then adjusted in place: it parses the number after the last "￥" and adds
	 * currQty times price for a paid gift, or adds the price once for a negative one. For example,
	 * "￥30.00" with a price of 2 and a count of 3 becomes "￥36.00", and with a price of -5 it
	 * becomes "￥25.00".
	 */
	private void refreshActivitys() {
		activitys.removeAllViews();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		for(Gift gift : activitysCenter.giftList().data){
			if(gift != null){
				int qty = Integer.parseInt(gift.qty);
				double price = Double.parseDouble(gift.price);
				String priceStr = Utils.formatPrice(price);
				RelativeLayout giftItem = (RelativeLayout) View.inflate(this,
						R.layout.order_num, null);
				activitys.addView(giftItem);
				View line = new View(this);
				line.setBackgroundResource(R.drawable.ad_split);
				activitys.addView(line, p);
				View plus = giftItem.findViewById(R.id.plus);
				plus.setOnClickListener(this);
				View reduce = giftItem.findViewById(R.id.reduce);
				reduce.setOnClickListener(this);
				ViewGroup vg = (ViewGroup) plus.getParent();
				// A free gift limited to one has nothing to adjust, so its plus and minus group is
				// hidden. A free gift with a larger limit keeps its controls on a transparent
				// background.
				if(price<=0&&qty==1)
					vg.setVisibility(View.GONE);
				else if(price<=0&&qty>1)vg.setBackgroundColor(Color.TRANSPARENT);
				vg.setTag(gift);
				TextView num = (TextView) giftItem.findViewById(R.id.num);
				// No stored count means the full allowed quantity. A stored count above the
				// current limit is reset to the limit and dropped from the store.
				Integer giftNum = activitysCenter.getGiftNum(gift.goodscode);
				if(giftNum == null){
					gift.currQty = Integer.parseInt(gift.qty);
				}else if(giftNum>Integer.parseInt(gift.qty)){
					gift.currQty = Integer.parseInt(gift.qty);
					activitysCenter.removeGiftNum(gift.goodscode);
				}else{
					gift.currQty = giftNum;
				}
				num.setText(gift.currQty+"");
				TextView proplist = (TextView) giftItem.findViewById(R.id.proplist);
				proplist.setText("");
				proplist.setVisibility(View.GONE);
				TextView name = (TextView) giftItem.findViewById(R.id.name);
				TextView unit = (TextView) giftItem.findViewById(R.id.unit);
				// Reads the label that calc has just written. resultAddress and the delCoupon
				// click call calc right before this method.
				String sumStr = this.price.getText().toString();
				int index = sumStr.lastIndexOf("￥");
				String sum = "";
				double sumD = 0;
				if(price==0){
					unit.setText("赠送");
				}else if(price>0){
					unit.setText("￥"+priceStr+"/份");
					sum = sumStr.substring(index + 1);
					int intQty = gift.currQty;
					sumD = Double.parseDouble(sum)+intQty*price;
					this.price.setText("￥"+Utils.formatPrice(sumD));
				}else if(price<0){
					unit.setText("￥"+priceStr);
					sum = sumStr.substring(index + 1);
					sumD = Double.parseDouble(sum)+price;
					this.price.setText("￥"+Utils.formatPrice(sumD));
				}
				name.setText(gift.goodsname);
			}
		}
	}
	/**
	 * Redraws the cart rows from OrderCounter.IGOODS and then appends a delivery-fee row. An empty
	 * cart returns before the fee is recomputed or its row is added. Goods with a count of zero or
	 * below, where -1 marks an item that was removed, are skipped. Each row's control group is
	 * tagged with its Goods for plusGoods.
	 */
	private void refreshOrderNum() {
		orders.removeAllViews();
		if (OrderCounter.IGOODS == null || OrderCounter.IGOODS.size() == 0){
			return;
		}
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 2);
		for (Goods goods : OrderCounter.IGOODS.values()) {
			if (goods.getBookPieces() <= 0) 
				continue;
			RelativeLayout orderNum = (RelativeLayout) View.inflate(this,
					R.layout.order_num, null);
			orders.addView(orderNum);
			View line = new View(this);
			line.setBackgroundResource(R.drawable.ad_split);
			orders.addView(line, p);
			View plus = orderNum.findViewById(R.id.plus);
			View reduce = orderNum.findViewById(R.id.reduce);
			TextView num = (TextView) orderNum.findViewById(R.id.num);
			TextView proplist = (TextView) orderNum.findViewById(R.id.proplist);
			proplist.setText("");
			plus.setOnClickListener(this);
			reduce.setOnClickListener(this);
			((ViewGroup) plus.getParent()).setTag(goods);

			TextView name = (TextView) orderNum.findViewById(R.id.name);
			TextView unit = (TextView) orderNum.findViewById(R.id.unit);
			name.setText(goods.GoodsName);
			float price = Utils.ParseFloat(goods.SalePrice);
			// Status "1" means available, and only then is a price shown. Any other status shows
			// the out-of-stock label.
			if(TextUtils.equals(goods.Status, "1")){
				if (!TextUtils.isEmpty(goods.getExtendedPropName())) {
					
					proplist.setVisibility(View.VISIBLE);
					proplist.append("(");
					// Property ids are separated by ":", and each one is looked up on the goods.
					// For example, ids "7:9" whose items are "Large" and "Spicy" give
					// "(Large/Spicy)". An item with status "2" is shown struck through in red.
					String[] temp = goods.getExtendedPropId().split(":");
					for(String s : temp){
						// The text starts as "(", which has length 1, so a slash is only added
						// before the second and later names.
						if(proplist.getText().toString().length() > 1){
							proplist.append("/");
						}
						GoodsProp t = goods.getGoodsProp(s);
						if(t!=null){
							SpannableString spanText = new SpannableString(t.ItemName);  
							if("2".equals(t.Status)){
								spanText.setSpan(new StrikethroughSpan(), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
								spanText.setSpan(new ForegroundColorSpan(Color.RED), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  
							}
							proplist.append(spanText);
						}
					}
					
					// If no id matched, only "(" is present, so the stored property name is used
					// instead.
					if(proplist.length() < 2){
						proplist.append(goods.getExtendedPropName());
					}
					proplist.append(")");
					// The displayed unit price includes the property surcharge.
					price += goods.getExtendedPropQtum();
				} else 
					proplist.setVisibility(View.GONE);
				
				unit.setText("￥" + Utils.formatPrice(price) + "/"
						+ goods.Unit);
				
			}else{
				unit.setText("暂缺");
			}
			num.setText(goods.getBookPieces()+"");
		}
		
		// The fee comes from the selected ladder first, then from the fetched ShopInfo, then from
		// the passed shop.
		if (selectLadder == null) {
			if (mShopInfo != null) {
				deliveryFee = mShopInfo.getDeliveryFee();
			} else if (shop != null) {
				deliveryFee = shop.getDeliveryFee();
			}
		} else {
			deliveryFee = selectLadder.DeliveryFee;
		}
		// If the new fee fails to parse, the stored fee goes back to unknown and no fee-change
		// popup is flagged.
		try{
			float tmp = Utils.ParseFloat(deliveryFee);
			if(orgDeliveryFee >=0){
				isShowDialog = (orgDeliveryFee < tmp);
			}
			orgDeliveryFee = tmp;
		}catch(Exception e){
			orgDeliveryFee = -1f;
			isShowDialog = false;
		}
		RelativeLayout orderNum = (RelativeLayout) View.inflate(this,R.layout.order_num, null);
		orders.addView(orderNum);
		View line = new View(this);
		line.setBackgroundResource(R.drawable.ad_split);
		orders.addView(line, p);
		
		// The fee row reuses the goods row layout with its buttons and property text hidden.
		orderNum.findViewById(R.id.frame_button).setVisibility(View.GONE);
		orderNum.findViewById(R.id.proplist).setVisibility(View.GONE);
		TextView name = (TextView) orderNum.findViewById(R.id.name);
		TextView unit = (TextView) orderNum.findViewById(R.id.unit);
		name.setText("外送费");
		unit.setText("￥"+Utils.formatPrice(deliveryFee));
		
	}

	/**
	 * Adds up the pieces with a positive count and takes the goods total from OrderCounter. It
	 * calls refreshOrderNum before adding deliveryFee, because that call is what sets the current
	 * fee. A coupon's value is subtracted for display and the shown total never goes below zero:
	 * for example, 28 + 5 = 33 minus a coupon of 10 shows "￥23.00", and a coupon of 40 shows "￥0".
	 */
	private void calc() {
		int pieces = 0;
		float allPrice = OrderCounter.getTotalPrice();
		for (Goods goods : OrderCounter.IGOODS.values()) {
			int piece = goods.getBookPieces();
			if (piece > 0) {
				pieces += piece;
			}
		}
		refreshOrderNum();
		num.setText("" + pieces);
		if (!TextUtils.isEmpty(deliveryFee))
			allPrice += Float.valueOf(deliveryFee);
		String sAllPrice = Utils.formatPrice(allPrice);
		if (cwd != null) {
			double tmp = cwd.stCouponValueSum;
			double _price = allPrice - tmp;
			if (_price > 0)
				price.setText("￥" + Utils.formatPrice(_price));
			else
				price.setText("￥" + 0);
			useCoupon.findViewById(R.id.useCoupon1).setVisibility(View.GONE);
			useCoupon.findViewById(R.id.useCoupon2).setVisibility(
					View.VISIBLE);
			couponName.setText("优惠金额:");
			// A coupon value of zero or less is shown negated with no minus sign.
			if (tmp <= 0)
				couponValue.setText("￥  "
						+ Utils.formatPrice(-tmp));
			else
				couponValue.setText("￥ - " + cwd.stCouponValueSum);
		} else {
			useCoupon.findViewById(R.id.useCoupon1).setVisibility(
					View.VISIBLE);
			useCoupon.findViewById(R.id.useCoupon2).setVisibility(View.GONE);
			price.setText("￥" + sAllPrice);
		}
		// Stores the total as displayed, fee included and coupon not subtracted. tijiao and
		// selectLadder compare this value with the minimum-spend figures.
		mAllPrice = Float.valueOf(sAllPrice + "");
		// Once every item has been removed, confirming the popup marks all goods -1, subtracts any
		// out-of-stock lines, returns result 999 and closes the screen.
		if (pieces == 0) {
			UIUtils.showPopDialog(this, home, "下单提示", "购物车已清空", "确定", 
					new OnClickListener() {
						public void onClick(View v) {
							UIUtils.closePopDialog();;
							if (OrderCounter.IGOODS != null)
								for (Goods goods : OrderCounter.IGOODS.values())
									goods.setBookPieces(-1);
							refreshList();
							Intent t = new Intent();
		            		setResult(999, t);
							finish();
						}
					}, null, null);
		}
	}

	/**
	 * Marks each goods code collected from a "ZQP" reply as out of stock and sets alreadyZQP,
	 * which the back button passes to the caller.
	 */
	protected void memoryZQ() {
		for(String key : ZQPkeys){
			alreadyZQP = true;
			Goods goods = OrderCounter.getGoodsByGoodsCode(key);
			goods.Status = "2";
		}
	}

	/**
	 * The clicked view's parent carries the Goods tag, and its child at index 1 is the count text.
	 * Plus works only for status "1" and adds the sale price plus the property surcharge to the
	 * counter. Minus counts down to 0, then stores -1 so that the row and buildGoods skip the
	 * item, and always subtracts one unit price. calc then redraws everything.
	 */
	private void plusGoods(View v, boolean flag) {
		ViewGroup p = (ViewGroup) v.getParent();
		Goods goods = (Goods) p.getTag();
		TextView number = (TextView) p.getChildAt(1);
		int pieces = goods.getBookPieces();
		float salePrice = Float.parseFloat(goods.SalePrice);
		float propPrice = goods.getExtendedPropQtum();
		if (flag) {
			if(goods.Status.equals("1")){
				pieces += 1;
				OrderCounter.addPrice(salePrice + propPrice);
			}
		} else {
			if (pieces != 0){
				pieces -= 1;
			}
			if (pieces == 0) {
				pieces = -1;
				if (OrderCounter.IGOODS != null){
					// A code containing "++" is removed from the map and recorded in
					// OrderCounter.removes. For a plain code with status "2", the map entry under
					// the same code is also set to -1.
					if(!goods.GoodsCode.contains("++")) {
						if(goods.Status.equals("2")){
							Goods tmp = OrderCounter.IGOODS.get(goods.GoodsCode);
							if(tmp != null)
								tmp.setBookPieces(-1);
						}
					}else{
						OrderCounter.IGOODS.remove(goods.GoodsCode);
						OrderCounter.removes.add(goods);
					}
				}
			}
			OrderCounter.minusPrice(salePrice + propPrice);
		}
		number.setText(pieces+"");
		goods.setBookPieces(pieces);
		calc();
	}

	/**
	 * Keeps the gift count between 0 and gift.qty and shows a toast at either limit. It adjusts
	 * the total label by one sale price without calling calc: for example, "￥20.00" with a price
	 * of 3 becomes "￥23.00" after a plus. The count is stored so that refreshActivitys can restore
	 * it.
	 */
	private void plusGift(View v, boolean flag) {
		ViewGroup p = (ViewGroup) v.getParent();
		Gift gift = (Gift) p.getTag();
		TextView number = (TextView) p.getChildAt(1);
		int pieces = gift.currQty;
		String sumStr = price.getText().toString();
		int index = sumStr.lastIndexOf("￥");
		String sum = "";
		double sumD = 0;
		float salePrice = Float.parseFloat(gift.price);
		if (flag) {
			if(pieces>=Integer.parseInt(gift.qty)){
				Toast.makeText(this, "不能再多了", Toast.LENGTH_SHORT).show();
				return;
			}
			pieces += 1;
			sum = sumStr.substring(index + 1);
			sumD = Double.parseDouble(sum) + salePrice;
			price.setText("￥" + Utils.formatPrice(sumD));
		} else {
			if (pieces == 0){
				Toast.makeText(this, "不能再少了", Toast.LENGTH_SHORT).show();
				return;
			}
			pieces -= 1;
			sum = sumStr.substring(index + 1);
			sumD = Double.parseDouble(sum) - salePrice;
			price.setText("￥" + Utils.formatPrice(sumD));
		}
		number.setText(pieces+"");
		gift.currQty = pieces;
		activitysCenter.putGiftNum(gift.goodscode, gift.currQty);
	}


	/**
	 * Opens the wheel anchored on timeView, and onSelect receives the chosen position.
	 */
	private void new_selectTime() {
		gunlun.show(timeView);
	}

	/**
	 * The shop id comes from the back order when fandan is set, from the detail's seven-character
	 * prefix when more is set, and otherwise from the passed shop. The finally block always posts
	 * the list update, even if the request threw. The picker-opening runnable is posted after it
	 * on the same looper, so the wheel is already filled when it opens.
	 */
	private void initSelectTime(final boolean show) {
		ThreadPoolManager.getInstance().executeTask(
				new Runnable() {

					@Override
					public void run() {
						try {
							String id;
							if (fandan){
								id = mBackOrder.ShopCode;
							}else if(more){
								id = orderdetail.No.substring(0, 7);
							}else{
								id = shop.ShopId;
							}
							String request = String.format(Constant.SearchTm, id, 1);
							tmList = HttpUtil.httpList(request, TimePart.class, "TmList");
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									List<String> timeData = new ArrayList<String>();
									String day = "";
									// Only the first part of each date carries the date prefix.
									// For example, "12:00" and "12:30" on the same day give
									// "<date>   12:00" and then "12:30". A part without ":" is
									// padded with more spaces.
									if (tmList != null) {
										for (TimePart t : tmList) {
											if(TextUtils.equals(day, t.Date)){
												timeData.add(t.Content);
											}else{
												day = t.Date;
												if(t.Content.contains(":")){
													timeData.add(day+"   "+t.Content);
												}else{
													timeData.add(day+"          "+t.Content);
												}
											}
										}
									} else {
										// With no list at all, the wheel offers a single "as soon
										// as possible" entry for today, and tmId stays unset.
										timeData.add(today + "          "
												+ "尽快送达");
									}
									gunlun.clear();
									gunlun.addSelect(timeData);
									// If the first slot is "as soon as possible", it is
									// preselected, which fills tmId and orderDate without the user
									// opening the picker.
									if (tmList!=null && !tmList.isEmpty()) {
										TimePart tmp = tmList.get(0);
										if(tmp.Content.contains("尽快送达")){
											tmId = tmp.Id;
											orderDate = tmp.Date;
											timeView.setText(today
													+ "\n"
													+ "尽快送达");
											timeView.setTextColor(Color.BLACK);
										}
									}

								}
							});
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The picker opens only if the dialog is still showing. The time
								// click shows it before calling this method with true.
								if (progress.isShowing()) {
									progress.cancel();
									if(show) new_selectTime();
								}

							}
						});

					}
		});
	}

	/**
	 * Stores the last contact details in the "biandang" preferences. commit writes them
	 * synchronously.
	 */
	private void save(String phone, String name, String address) {
		SharedPreferences s = getSharedPreferences("biandang",
				MODE_PRIVATE);
		Editor e = s.edit();
		e.putString("order_phone", phone);
		e.putString("order_name", name);
		e.putString("order_address", address);
		e.commit();
	}

	/**
	 * orderDate and tmId are filled by onSelect or by the first-slot preselect. tijiao refuses to
	 * submit while tmId is empty.
	 */
	private String orderDate;
	private String tmId;
	/**
	 * Checks run in a fixed order and stop at the first failure. Each failure calls ActivateClick,
	 * because the submit click removed the listeners before calling this method. After the checks,
	 * it starts a collect-shop request that ignores its reply, saves the contact, and sends the
	 * order on a pool thread. The reply reaches the handler as MSG_TIJIAO, with null if an
	 * exception was thrown.
	 */
	private void tijiao() {
		boolean isLogin = UserUtils.getIsLogin(getApplication());
		if (!isLogin) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			Intent i = new Intent(this, LoginActivity.class);
				startActivity(i);
			ActivateClick();
			return;
		}
		String name = nameView.getText().toString();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "请输入您的姓氏!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
		// The class admits ASCII letters, commas and the common CJK block. The "*?" also matches
		// an empty string, but an empty name has already been rejected above.
		Pattern p = Pattern.compile("[a-z,A-Z,\u4e00-\u9fa5]*?");
		if (!p.matcher(name).matches()) {
			Toast.makeText(this, "姓氏只能为英文字母和汉字!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
		String phone = phoneView.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, "请输入联系电话!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
		if (phone.length() > 12) {
			Toast.makeText(this, "电话号码最多为12位!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
		String address = addressView.getText().toString();
		if (TextUtils.isEmpty(address) || address.trim().equalsIgnoreCase("详细地址")) {
			Toast.makeText(this, "请输入外送地址!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
		String time = timeView.getText().toString();
		if (TextUtils.isEmpty(time)) {
			Toast.makeText(this, "请输入外送时间!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
	
		// Compares the displayed total, fee included, with the fetched shop's minimum alone.
		if(mShopInfo != null && mAllPrice < Float.valueOf(mShopInfo.getMinimumSpending())){
			UIUtils.showPopDialog(this, home, "提交订单", getString(R.string.hint_06)+mShopInfo.getMinimumSpending(), getString(R.string.hint_08), null, null, null);
			ActivateClick();
			return;
		}
		
		if (selectLadder == null) {
			// calDistance is reset to -1 on every activity result and set only by resultAddress,
			// so this check passes until an address has been measured.
			if (calDistance > maxDistance) {
				UIUtils.showPopDialog(this, home, "提交订单",
						"商家最大外送距离："
								+ Utils.formatDistance(maxDistance, 0)
								+ "\n实际计算外送距离："
								+ Utils.formatDistance(calDistance, 0)
								+ getString(R.string.hint_26),
						getString(R.string.hint_08), null, null, null);
				ActivateClick();
				return;
			}
			if(shop != null && mAllPrice < Float.valueOf(shop.getMinimumSpending()+"")+Float.parseFloat("0"+deliveryFee) ){
				UIUtils.showPopDialog(this, home, "提交订单", getString(R.string.hint_06)+shop.getMinimumSpending(), getString(R.string.hint_08), null, null, null);
				ActivateClick();
				return;
			}
			if(mShopInfo != null && mAllPrice < Float.valueOf(mShopInfo.getMinimumSpending()+"")+Float.parseFloat("0"+deliveryFee) ){
				UIUtils.showPopDialog(this, home, "提交订单", getString(R.string.hint_06)+mShopInfo.getMinimumSpending(), getString(R.string.hint_08), null, null, null);
				ActivateClick();
				return;
			}
		} else {
			// The displayed total must reach the ladder minimum plus the ladder fee. For example,
			// with a minimum of 20 and a fee of 5, a total of 24 is rejected.
			if(mAllPrice < Float.valueOf(selectLadder.MinimumSpending+"")+Float.parseFloat("0"+selectLadder.DeliveryFee) ){
				String msg = String.format(LADDER_MSG_ONE, selectLadder.MinimumSpending);
				UIUtils.showPopDialog(this, home, "提交订单", msg, getString(R.string.hint_08), null, null, null);
				ActivateClick();
				return;
			}
		}
		
		if(cwd != null){ // 检查是否使用优惠
			// The coupon's activation amount is compared with the goods total from OrderCounter,
			// without the delivery fee.
			float totalPrice = OrderCounter.getTotalPrice();
			if(totalPrice < cwd.stActiveAmount ){
				Toast.makeText(this, "订单金额未能激活优惠券！\n该优惠券激活金额为："+cwd.stActiveAmount+"元", Toast.LENGTH_SHORT).show();
				ActivateClick();
				return;
			}
		}
		String _remarks = remarksView.getText().toString().replaceAll("\n", " ");
		StringBuffer goodslist = new StringBuffer();
		// Goods come first, then gifts. Every entry ends with ",", and the last comma is cut off
		// before sending.
		buildGoods(goodslist);
		buildGift(goodslist);
		if (goodslist.length() == 0){
			Toast.makeText(this, "请选择菜品!", Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		}
		if (TextUtils.isEmpty(tmId)) {
			Toast.makeText(this, getString(R.string.select_time),
					Toast.LENGTH_SHORT).show();
			ActivateClick();
			return;
		} else {
			ThreadPoolManager.getInstance().executeTask(
					new Runnable() {

						@Override
						public void run() {
							String id;
							if (fandan && mBackOrder != null){
								id = mBackOrder.ShopCode;
							}else if(more){
								id = orderdetail.No.substring(0, 7);
							}else{
								id = shop.ShopId;
							}
							try {
								String url = String.format(Constant.CollectShop,
										UserUtils.user.UserId, 
										id, 1,UserUtils.user.Phone, UserUtils.user.PWD);
								HttpUtil.httpString(url);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
			});
			save(phone, name, address);
			progress.setMessage("正在提交订单，请稍等！");
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.show();
				}
			});
			// The stamp is reused if a previous attempt left it set, so a retry sends the same
			// value.
			if(TextUtils.isEmpty(stStamp)) stStamp = Utils.getDateStamp();
			final String s = phone;
			ThreadPoolManager.getInstance().executeTask(
					new Runnable() {
						@Override
						public void run() {
							String UUID = SharedpreferncesUtil.getRandomUUID(OrderDetailActivity.this);
							if(BiandangAPP.isShowLog) System.out.println("TIJIAOUUID="+UUID);
							String address1;
							String id;
							if (fandan && mBackOrder != null){
								id = mBackOrder.ShopCode;
							}else if(more){
								id = orderdetail.No.substring(0, 7);
							}else{
								id = shop.ShopId;
							}
							String couponId = "";
							if (cwd != null){
								couponId = cwd.stCouponIdList;
							}
							String LadderId = "" ;
							if (selectLadder != null){
								LadderId = selectLadder.Id ;
							}
							try {
								address1 = URLEncoder.encode(address, "UTF-8");
								couponId = URLEncoder.encode(couponId, "UTF-8");
								String stName = URLEncoder.encode(name, "UTF-8");
								// Newlines were already turned into spaces. Here the remarks are
								// trimmed, stripped of "<" and URL-encoded.
								String remarks = URLEncoder.encode(_remarks.trim().replace("<", ""), "UTF-8");
								String _goodslist = (String) goodslist.subSequence(0, goodslist.length() - 1);
								String url = String
										.format(Constant.TIJIAO,
												UserUtils.user.UserId,
												id, tmId, orderDate,
												stName,
												UserUtils.user.Gender, address1,s,
												UUID, remarks, _goodslist,
												couponId, LadderId, UserUtils.user.Phone, UserUtils.user.PWD, stStamp);
								// Keeps the encoded submit fields so that the status screen
								// receives them through the intent.
								mSubmitBean = new SubmitBean(UserUtils.user.UserId,id, tmId, orderDate,stName,
										UserUtils.user.Gender, address1, UUID, remarks, _goodslist,
										couponId, LadderId, UserUtils.user.Phone, UserUtils.user.PWD);
								String res = HttpUtil.httpString(url);
								handler.obtainMessage(MSG_TIJIAO, res)
										.sendToTarget();
							} catch (Exception e) {
								e.printStackTrace();
								handler.obtainMessage(MSG_TIJIAO, null)
										.sendToTarget();
							}

						}
			});
		}
	
	}

	/**
	 * Adds gifts only when the activity list loaded with status 1. Every gift is written with its
	 * current count, even 0, for example "G5_0,".
	 */
	private void buildGift(StringBuffer goodslist) {
		if(activitysCenter.giftList()==null||1!=activitysCenter.giftList().status)return;
		for(Gift gift : activitysCenter.giftList().data){
			goodslist.append(gift.goodscode+"_"+gift.currQty+",");
		}
	}
	/**
	 * Writes code_count, plus ":propIds" when the goods has property ids. Any "++" suffix is cut
	 * from the code: "A12++7:9" with 2 pieces and ids "7:9" gives "A12_2:7:9,".
	 */
	private void buildGoods(StringBuffer goodslist) {
		for (Goods goods : OrderCounter.IGOODS.values()) {
			int piece = goods.getBookPieces();
			if (piece > 0) {
				if(goods.GoodsCode.contains("++")){
					int i = goods.GoodsCode.indexOf("++");
					String code = goods.GoodsCode.substring(0, i);
					if(!TextUtils.isEmpty(goods.getExtendedPropId())){
						goodslist.append(code+"_"+goods.getBookPieces()+":"+goods.getExtendedPropId()+",");
					}else{
						goodslist.append(code+"_"+goods.getBookPieces()+",");
					}
				}else{
					if(!TextUtils.isEmpty(goods.getExtendedPropId())){
						goodslist.append(goods.GoodsCode+"_"+goods.getBookPieces()+":"+goods.getExtendedPropId()+",");
					}else{
						goodslist.append(goods.GoodsCode+"_"+goods.getBookPieces()+",");
					}
				}
			}
		}
	}
	private static final String TAG = "com.mironor.ideliver.shanghu.OrderDetailActivity";
	private static final int MSG_TIJIAO = 0;
	private static final int MSG_FANDAN = 1;
	private static final int MSG_SEARCH_ADDR = 2;
	/**
	 * Created on the main thread as a field of the activity, so handleMessage runs there and can
	 * touch views. It always dismisses the progress dialog first.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case MSG_TIJIAO:
				String res = (String) msg.obj;
				// A reply that starts with the upper-cased shop id is treated as the new order
				// number. For example, shop "s000123" accepts "S000123...".
				if (!TextUtils.isEmpty(res) && res.startsWith(getShopId().toUpperCase())) {
					// The Address tagged on the button by resultAddress marks a freshly chosen
					// address. The tag is cleared and the push info is updated once.
					Address a = (Address) btnTijiao.getTag();
					if(a!=null){
						btnTijiao.setTag(null);
						SharedpreferncesUtil.getRandomUUID(OrderDetailActivity.this);
						String cityStr = UserUtils.cityStr ;
						UserUtils.updatePushInfo(OrderDetailActivity.this);
					}
					Intent i = new Intent(OrderDetailActivity.this,
							OrderStatusActivity.class);
					i.putExtra("submitBean", mSubmitBean);
					i.putExtra("orderNo", res);
					i.putExtra("info", mShopInfo);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 99 links this launch to the 999 and 201 branches in
					// onActivityResult.
					startActivityForResult(i, 99);
				}else if(res!=null&&res.startsWith("ZQ")){
					stStamp = "";
					Toast.makeText(OrderDetailActivity.this, "有商品暂缺，提交失败!", Toast.LENGTH_SHORT).show();
					// The ids follow the first ":" and are separated by commas. For example,
					// "ZQP:12,15" yields "12" and "15" with isProp true. A plain "ZQ" reply
					// matches whole goods codes. "ZQP" matches property ids that end with each id
					// and remembers the owning goods.
					int i = res.indexOf(":");
					String zqres = res.substring(i+1);
					String temp[] = zqres.split(",");
					boolean isProp = res.startsWith("ZQP");
					for(String id : temp){
						for(Goods g : OrderCounter.IGOODS.values()){
							if(TextUtils.equals(id, g.GoodsCode)){
								g.Status = "2";
							}else if(isProp&&g.PropList!=null){
								for(GoodsProp gp : g.PropList){
									if(gp.PropId.endsWith(id)){
										gp.Status = "2";
										if(!ZQPkeys.contains(g.GoodsCode))ZQPkeys.add(g.GoodsCode);
									}
								}
							}
						}
					}
					// Redraws so that the newly missing items show as out of stock, then applies
					// memoryZQ to the remembered goods.
					calc();
					memoryZQ();
				}else {
					// Each known code replaces the generic message, and all of them except the
					// generic and empty-reply cases clear stmStamp so that the next attempt gets a
					// new one. "-A" also clears the address, and "-B" closes the screen. The
					// popup's button re-attaches the submit listener.
					String errMsg = "提交失败！";
					if(TextUtils.isEmpty(res)) errMsg = "很抱歉，服务器繁忙无响应，请稍后再试!";
					if(TextUtils.equals("-A", res)){
						addressView.setText("");
						stStamp = "";
						errMsg = "该店的外送费及起送价已发生变化，请重新选择送餐地址!";
					}
					if(TextUtils.equals("-B", res)){
						stStamp = "";
						errMsg = "订单中某些商品的属性已经不存在，请刷新商品列表重新下单!";
						finish();
					}
					if (TextUtils.equals("-3", res) ||TextUtils.equals("-1", res)) {
						stStamp = "";
						errMsg = "该优惠劵已经被使用！请选择其他优惠劵。";
					}
					if (TextUtils.equals("-4", res)) {
						stStamp = "";
						errMsg = "订单金额不足以激活该优惠券!";
					}
					if (TextUtils.equals("-5", res)) {
						stStamp = "";
						errMsg = "优惠劵剩余张数不足";
					}
					if (TextUtils.equals("-6", res)) {
						stStamp = "";
						errMsg = "当前店铺已关闭或处于未营业状态，请稍候再试!";
					}
					if("-p".equalsIgnoreCase(res)){
						stStamp = "";
						errMsg = getString(R.string.hint_27);
					}
					if (TextUtils.equals("-8", res) ||TextUtils.equals("-9", res)) {
						stStamp = "";
						errMsg = "优惠券使用记录失败!";
					}
					View v = UIUtils.getPopMsgView(getApplication(), "提交失败", errMsg,
							"确定", new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									FloatingFunc.close(getApplicationContext());
									btnTijiao.setOnClickListener(OrderDetailActivity.this);
								}
					}, null, null);
					FloatingFunc.show(OrderDetailActivity.this, v);
				}
				ActivateClick();
				break;
			case MSG_FANDAN:
				initValue();
				break;

			default:
				break;
			}
		}

	};
	private InputMethodManager imm;
	private boolean alreadyZQP = false;
	/**
	 * Goods codes whose properties a "ZQP" reply marked out of stock. memoryZQ reads them.
	 */
	private List<String> ZQPkeys = new ArrayList<String>();
	private List<String> ZQkeys = new ArrayList<String>();

	/**
	 * Restores the click listeners that the submit click removed to block double submission.
	 */
	private void ActivateClick() {
		btnTijiao.setOnClickListener(this);
		coupon1.setOnClickListener(OrderDetailActivity.this);
		coupon2.setOnClickListener(OrderDetailActivity.this);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Subtracts each out-of-stock line with pieces from the counter's total and marks it -1. For
	 * example, a price of 10 plus a property of 2 with 3 pieces subtracts 36.
	 */
	private void refreshList() {
		if(OrderCounter.IGOODS == null || OrderCounter.IGOODS.size() <= 0){
			return;
		}
		for(Goods g : OrderCounter.IGOODS.values()){
			if(g.Status.equals("2")&&g.getBookPieces()>0){
				float price = Float.parseFloat(g.SalePrice)+g.getExtendedPropQtum();
				if(g.getBookPieces()>0)	price *= g.getBookPieces(); 
				OrderCounter.minusPrice(price);
				g.setBookPieces(-1);
			}
		}
	}
	/**
	 * Runs on a pool thread. The UI step treats a reply of "1" as success and marks the shop as
	 * collected.
	 */
	Runnable collectShop = new Runnable() {

		@Override
		public void run() {
			final String res = WebService.getInstance(OrderDetailActivity.this)
					.CollectShop(null, getShopId());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();
					if (TextUtils.equals(res, "1")) {
						Toast.makeText(OrderDetailActivity.this,
								getString(R.string.hint_18),
								Toast.LENGTH_SHORT).show();
						isCollect = "1";
					}
				}
			});
		}
	};

	/**
	 * Mirrors collectShop: a reply of "1" resets the button label and marks the shop as not
	 * collected.
	 */
	Runnable deleteCollect = new Runnable() {

		@Override
		public void run() {
			final String res = WebService.getInstance(OrderDetailActivity.this)
					.DeleteCollect(null, getShopId());
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					progress.dismiss();
					if (TextUtils.equals(res, "1")) {
						Toast.makeText(OrderDetailActivity.this,
								getString(R.string.hint_17),
								Toast.LENGTH_SHORT).show();
						right.setText(getString(R.string.collect));
						isCollect = "0";
					}
				}
			});
		}
	};
	/**
	 * True while activities are loading. onClick ignores every click until it clears.
	 */
	private boolean clickLock = false ;
	/**
	 * Back drops out-of-stock lines and returns 999 with fandan and alreadyZQP. Time loads the
	 * slots first if none are cached. Submit detaches the submit and coupon listeners before
	 * calling tijiao.
	 */
	@Override
	public void onClick(View v) {
		if(clickLock) return ;
		switch (v.getId()) {
		case R.id.left:
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(remarksView.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			refreshList();
			more = false;
			Intent intent = new Intent();
			intent.putExtra("isFandan", fandan);
			intent.putExtra("alreadyZQP", alreadyZQP);
    		setResult(999, intent);
			finish();
			break;
		case R.id.time_1:
		case R.id.time:
			if (tmList == null || tmList.size() == 0) {
				progress.show();
				initSelectTime(true);
			} else{
				new_selectTime();
			}
			break;
		case R.id.tijiao:
			if(!clickLock){
				MobclickAgent.onEvent(this,"event_saveOrder");
				btnTijiao.setOnClickListener(null);
				coupon1.setOnClickListener(null);
				coupon2.setOnClickListener(null);
				tijiao();
			}
			break;
		case R.id.address:
		case R.id.address_1:
			Intent i = new Intent(this, AddressActivity.class);
			if(!TextUtils.isEmpty(getShopId())){
				i.putExtra("shopCode", getShopId());
			}
			startActivityForResult(i, REQUEST_CODE_ADDRESS);
			break;
		case R.id.name:
			Intent k = new Intent(this, NameActivity.class);
			startActivityForResult(k, 20);
			break;

		case R.id.right:
			progress.setMessage("加载中，请稍等！");
			progress.show();
			if (TextUtils.equals(isCollect, "1")) {
				ThreadPoolManager.getInstance().executeTask(
						deleteCollect);
			} else {
				ThreadPoolManager.getInstance().executeTask(
						collectShop);
			}
			break;
		// Without a gift list, the row is always goods. Goods with activity status 1 or 0 are
		// changed and then the activities are reloaded, which locks clicks again. Goods with
		// status -1 are changed without a reload. Any other row is a gift.
		case R.id.plus: {
			ViewGroup p = (ViewGroup) v.getParent();
			Object obj = p.getTag();
			if(activitysCenter.giftList()==null){
				plusGoods(v, true);
			}else if(obj instanceof Goods
					&& (1 == activitysCenter.status() || 0 == activitysCenter.status())){
				plusGoods(v, true);
				activityCheck();
			}else if(obj instanceof Goods
					&& -1 == activitysCenter.status()){
				plusGoods(v, true);
			}else{
				plusGift(v, true);
			}
			
		}
			break;
		case R.id.reduce: {
			ViewGroup p = (ViewGroup) v.getParent();
			Object obj = p.getTag();
			if(activitysCenter.giftList()==null){
				plusGoods(v, false);
			}else if(obj instanceof Goods
					&& (1 == activitysCenter.status() || 0 == activitysCenter.status())){
				plusGoods(v, false);
				activityCheck();
			}else if(obj instanceof Goods
					&& -1 == activitysCenter.status()){
				plusGoods(v, false);
			}else{
				plusGift(v, false);
			}
		}
			break;
		// calc runs before refreshActivitys because that method adds the gift prices onto the
		// label that calc writes.
		case R.id.delCoupon: {
			del_coupon.setVisibility(View.GONE);
			cwd = null;
			couponName.setText("");
			calc();
			if(1 == activitysCenter.status()){
				refreshActivitys();
			}
		}
			break;
		case R.id.useCoupon1:
		case R.id.useCoupon2:
			showCouponWeb();
			break;

		default:

			break;
		}
	}

	/**
	 * Builds the coupon page query from the user id, phone, password, current location, shop code
	 * and any coupons already chosen. The choice comes back through BiandangAPP.cache under
	 * request code COUPONACTIVITY_RESULT_CODE.
	 */
	private void showCouponWeb(){
		String url = "http://coupons.example/coupon?";
		url = url + "stUid=" + UserUtils.user.UserId;
		url = url + "&stUserCode=" + UserUtils.user.Phone;
		url = url + "&stUPwd=" + UserUtils.user.PWD;
		url = url + "&stLat=" + LocationUtils.getInstance().getLatitude(this);
		url = url + "&stLng=" + LocationUtils.getInstance().getLongitude(this);
		url = url + "&stShopCode=" + mShopCode;
		if(cwd != null){
			url = url + "&stCouponIdList=" + cwd.stCouponIdList;
		}
		Intent web = new Intent(this,CouponWebActivity.class);
		web.putExtra("url", url);
		startActivityForResult(web, COUPONACTIVITY_RESULT_CODE);
	}
	/**
	 * Loads the coupon list, then opens the native coupon screen with the same request code. The
	 * error callback does nothing, so the progress dialog stays up after a failure.
	 */
	private void showCouponNavtive(){
		progress.setMessage("加载中");
		progress.show();
		CouponsCenter.init(this);
		CouponsCenter.initCouponList(new CouponsCenter.CallBack() {
			
			@Override
			public void callBack(int num) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progress.cancel();
						Intent toCupon = new Intent(OrderDetailActivity.this, CouponActivity.class);
						if(!TextUtils.isEmpty(getShopId())){
							toCupon.putExtra("shopCode", getShopId());
						}
						startActivityForResult(toCupon, COUPONACTIVITY_RESULT_CODE);
					}
				});
			}
			
			@Override
			public void error(String code) {
			}
		});
	}
	/**
	 * Follows the same priority as the other id lookups, except that the detail case reads
	 * mShopCode instead of cutting the order number again.
	 */
	private String getShopId() {
		String id;
		if (fandan && mBackOrder != null){
			id = mBackOrder.ShopCode;
		}else if(more){
			id = mShopCode;
		}else{
			id = shop.ShopId;
		}
		return id;
	}
	public final static int COUPONACTIVITY_RESULT_CODE = 30 ;
	public final static int REQUEST_CODE_ADDRESS = 10;
	public final static int RESULTCODE = 200;
	/**
	 * Result 999 from the status screen either reloads the returned order into the cart as a
	 * reorder or navigates to the collected-shops, orders or shop screen according to
	 * BiandangAPP.extOrder. Result 201 goes to the registered return path. Every result then
	 * reloads the distance settings before switching on the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 99 && resultCode == 999) {
			stStamp = "";
			final String tmpOrderNo = data.getStringExtra("orderNo");
			if(!TextUtils.isEmpty(tmpOrderNo)){
				fandan = true;
				mThreadPoolManager.executeTask(new Runnable() {

					@Override
					public void run() {
						orderdetail = WebService.getInstance(
								OrderDetailActivity.this)
								.getDetail(tmpOrderNo);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								initOrderDetailUI();
								detail2OrderCounter();
								calc();
							}
						});
					}
				});
				return ;
			}
			mThreadPoolManager.executeTask(new Runnable() {
				
				@Override
				public void run() {
					Intent i ;
					BiandangAPP app = (BiandangAPP)getApplication();
					if(BiandangAPP.extOrder.equals("shoucang")){
						i = new Intent(OrderDetailActivity.this, ShoucangActivity.class);
						startActivity(i);
						app.finishBackActivity();
						finish();
						app.fandan = false;
						app.backInfo = null;
						return ;
					}else if(BiandangAPP.extOrder.equals("myorders")){
						i = new Intent(OrderDetailActivity.this, OrdersActivity.class);
						startActivity(i);
						app.finishBackActivity();
						finish();
						app.fandan = false;
						app.backInfo = null;
						return ;
					}
					i = new Intent(OrderDetailActivity.this, ShanghusActivityQR.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
					finish();
					app.fandan = false;
					app.backInfo = null;
					return ;
				}
			});
		}else if(requestCode == 99 && resultCode == 201){
			ReturnPath returnPath = ReturnPathFactory.getReturnPath(OrderDetailActivity.class);
			Class<?> path = returnPath.getReturnPath();
			Intent i = null;
			if(path != null){
				i = new Intent(this, path);
			}else{
				i = new Intent(this, ShanghusActivityQR.class);
			}
	
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			app.finishBackActivity();
			finish();
			app.fandan = false;
			app.backInfo = null;
		}
		if(shop != null){
			// Copies the ladder mode, ladders, shop coordinates and radius from the passed shop,
			// or from the fetched ShopInfo. A radius that is not numeric throws here.
			Ldist = shop.Ldist;
			LadderList = shop.LadderList;
			Lat = shop.Lat;
			Lng = shop.Lng;
			maxDistance = Double.parseDouble(shop.getRadius());
		}else if(mShopInfo != null){
			Ldist = mShopInfo.Ldist;
			LadderList = mShopInfo.LadderList;
			Lat = mShopInfo.Lat;
			Lng = mShopInfo.Lng;
			maxDistance = Double.parseDouble(mShopInfo.getRadius());
		}
		if(!TextUtils.isEmpty(Ldist)) Ldist = Ldist.trim();
		// Clears the measured distance on every result, so a new address must be measured again.
		calDistance = -1d;
		switch (requestCode) {
		
		case COUPONACTIVITY_RESULT_CODE:
			cwd = (CouponWebData) BiandangAPP.cache.get("CouponWebData");	
			if(cwd != null){
				couponName.setText("优惠金额:");
				del_coupon.setVisibility(View.VISIBLE);
				// Below the activation amount the coupon stays stored and its delete button
				// visible, but the totals are not recomputed.
				if (OrderCounter.getTotalPrice() < cwd.stActiveAmount) {
					Toast.makeText(this, "订单金额未能激活优惠券！\n优惠券激活金额为："+cwd.stActiveAmount+"元", Toast.LENGTH_SHORT).show();
					break ;
				}
				calc();
				if(1 == activitysCenter.status()){
					refreshActivitys();
				}
			}
			break;
			
		case REQUEST_CODE_ADDRESS:
			if(resultCode == RESULTCODE){
				resultAddress(data);
			}else if(resultCode == 202){
				if(addressView.getTag() != null){
					int addrId = (Integer) addressView.getTag();
					boolean flag = false;
					for(Address address : UserUtils.addresses){
						if(address.AddrId == addrId){
							flag = true;
							addressView.setText(address.Address);
						}
					}
					if(!flag){
						addressView.setText("");
					}
				}
			}
			break;
		case 20:
			if (data != null) {
				String name = (String) data.getSerializableExtra("name");
				nameView.setText(name);
				nameView.setTextColor(Color.BLACK);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Tags the chosen Address on the submit button, where the success branch of the handler reads
	 * it. A distance of -2 means bad or zero coordinates. A distance above the shop radius rejects
	 * the address. Otherwise the ladder is chosen and, if gifts are active, the totals and gift
	 * rows are redrawn.
	 */
	private void resultAddress(Intent data) {
		Address a = (Address) data.getSerializableExtra("address");
		btnTijiao.setTag(a);
		progress.setMessage("正在计算实际外送距离，请稍等！");
		calDistance = getDistanceFromXtoY(a.Lat, a.Lng, Lat, Lng);
		if (calDistance < 0) {
			errorDistance();
		} else {
			if(app.isShowLatLng)
				Toast.makeText(this,
						"计算的距离：" + Utils.formatDistance(calDistance, 0), Toast.LENGTH_SHORT).show(); 
			if (calDistance > maxDistance) {
				outOfRange();
			} else{
				progress.setMessage("");
				progress.dismiss();
				selectLadder(a);
				if(activitysCenter.status()==1&&activitysCenter.giftList()!=null){
					calc();
					refreshActivitys();
				}
			}
		}
	}

	/**
	 * Ldist "3" accepts the address with no ladder. Otherwise the scan walks from the last ladder
	 * toward the first and stops at the first radius below the distance, keeping the last one
	 * passed. For example, radii 1, 3 and 5 with a distance of 2 pick the ladder with radius 3,
	 * and a distance of 6 picks none, so the address is not applied.
	 */
	private void selectLadder(Address a) {
		if (!TextUtils.isEmpty(Ldist) && LadderList != null) {
			if ("3".equals(Ldist)) { 
				addressView.setText(a.Address);
				addressView.setTag(a.AddrId);
				addressView.setTextColor(Color.BLACK);
			} else { // 按梯度距离收取
				Ladder tmp = null;
				if(LadderList!=null)
				for (int i = LadderList.length - 1; i >= 0; i--) {
					if (Double.parseDouble(LadderList[i].Radius) < calDistance)break;
					tmp = LadderList[i];
				}
				selectLadder = tmp;
				if (selectLadder != null) {
					addressView.setText(a.Address);
					addressView.setTag(a.AddrId);
					addressView.setTextColor(Color.BLACK);
					calc();
					// The total is checked against the ladder minimum plus its fee first. Only
					// when that check passes is a fee-increase notice shown, which depends on
					// isShowDialog as set during calc.
					if(mAllPrice < Float.valueOf(selectLadder.MinimumSpending+"")+Utils.ParseFloat(selectLadder.DeliveryFee)){
						String msg = String.format(LADDER_MSG, selectLadder.MinimumSpending, selectLadder.DeliveryFee);
						View v = UIUtils.getPopMsgView(this, "地址选择", msg, getString(R.string.hint_08),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										FloatingFunc.close(getApplicationContext());
									}
								}, null, null);
						FloatingFunc.show(this, v);
					}else if(isShowDialog){
						String msg = String.format(LADDER_MSG_TWO, selectLadder.DeliveryFee);
						View v = UIUtils.getPopMsgView(this, "地址选择", msg, getString(R.string.hint_08),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										FloatingFunc.close(getApplicationContext());
									}
								}, null, null);
						FloatingFunc.show(this, v);
					}
				}
			}
		} else {
			addressView.setText(a.Address);
			addressView.setTag(a.AddrId);
			addressView.setTextColor(Color.BLACK);
		}

	}
	private  String Ldist = null;
	private  Ladder[] LadderList = null;
	/**
	 * The shop coordinates default to "0", which getDistanceFromXtoY treats as invalid, returning
	 * -2.
	 */
	private  String Lat = "0";
	private  String Lng = "0";
	private  double maxDistance = 0.0d;
	/**
	 * -1 until resultAddress measures an address, and reset on each activity result.
	 */
	private double calDistance;
	/**
	 * The displayed pre-coupon total, fee included, written by calc.
	 */
	private float mAllPrice;

	/**
	 * Shows the radius next to the measured distance. The address is not applied, so the field
	 * keeps its earlier value.
	 */
	private void outOfRange() {
		View v = UIUtils.getPopMsgView(this, "地址选择",
				"商家最大外送距离：" + Utils.formatDistance(maxDistance, 0)
						+ "\n实际计算外送距离："
						+ Utils.formatDistance(calDistance, 0)
						+ getString(R.string.hint_26),
				getString(R.string.hint_08), new OnClickListener() {

					@Override
					public void onClick(View v) {
						FloatingFunc.close(getApplicationContext());
					}
				}, null, null);
		FloatingFunc.show(this, v);
		progress.dismiss();
	}

	private void errorDistance() {
		View v = UIUtils.getPopMsgView(this, "地址坐标出错", "异常代码："+calDistance,
				"确定", new OnClickListener() {
					@Override
					public void onClick(View v) {
						FloatingFunc.close(getApplicationContext());
					}
				}, null, null);
		FloatingFunc.show(this, v);
	}
	

	/**
	 * The position indexes tmList directly. With no slots loaded, the selection becomes id "0" and
	 * today's "as soon as possible" label.
	 */
	@Override
	public void onSelect(View anchor, List<Integer> positions) {
		switch (anchor.getId()) {
		case R.id.time:
			if (tmList != null && !tmList.isEmpty()) {
				TimePart tm = tmList.get(positions.get(0));
				tmId = tm.Id;
				orderDate = tm.Date;
				String dd = tm.Content;
				timeView.setText(orderDate + "\n" + dd);
				timeView.setTextColor(Color.BLACK);
			} else {
				tmId = "0";
				timeView.setText(today + "\n" + "尽快送达");
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onSelectText(View anchor, List<String> positions) {
	}

	// Returns -2 when a coordinate cannot be parsed or is zero.
	private double getDistanceFromXtoY(String slat0, String slng0, String slat1,
			String slng1) {
		double lat0, lng0, lat1, lng1;
		try {
			lat0 = Double.parseDouble(slat0);
			lng0 = Double.parseDouble(slng0);
			lat1 = Double.parseDouble(slat1);
			lng1 = Double.parseDouble(slng1);
		} catch (Exception e) {
			return -2d;
		}
		// Any zero coordinate returns -2. Otherwise AddressUtil's distance is compared with
		// maxDistance, which comes from the shop radius.
		return (lat0 == 0 || lng0 == 0 || lat1 == 0 || lng1 == 0) ? -2d : AddressUtil
				.getDistanceFromXtoY(lat0, lng0, lat1, lng1);
	}

	/**
	 * Splits at the first "(": "Noodle House(East)" shows "Noodle House" on top and "(East)"
	 * below. A name without "(" hides the lower line.
	 */
	private void initTitle(String text) {
		StrokenTextView titleDown = (StrokenTextView) findViewById(R.id.title_down);
		int indexOf = text.indexOf("(");
		String shopName = text;
		String branch = "";
		if (indexOf != -1) {
			shopName = text.substring(0, indexOf);
			branch = text.substring(indexOf);
		}
		if (TextUtils.isEmpty(branch)) {
			title.setText(shopName);
			title.setText(shopName);
			titleDown.setVisibility(View.GONE);
		} else {
			titleDown.setVisibility(View.VISIBLE);
			title.setText(shopName);
			titleDown.setText(branch);
		}
	}

	/**
	 * Cancelable, so the back key can close the dialog while a load is still running.
	 */
	public ProgressDialog getProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * The first back press, with a repeat count of 0, restores the click listeners. Enter hides
	 * the keyboard from the remarks field.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				ActivateClick();
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			UIUtils.hideSoftInput(OrderDetailActivity.this, remarksView);
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * dispatchKeyEvent sees key events before onKeyDown, so both handlers can run for the same
	 * key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				ActivateClick();
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			UIUtils.hideSoftInput(OrderDetailActivity.this, remarksView);
			break;
		default:
			break;
		}
		return super.dispatchKeyEvent(event);
	}
	/**
	 * HttpUtil invokes this through the listener registered in onCreate, and it may not be on the
	 * main thread, so the UI work is posted.
	 */
	@Override
	public void pwdError() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				progress.dismiss();
				UIUtils.showPwdErrorView(OrderDetailActivity.this);
			}
		});
		
	}
	
	/**
	 * Sends the shop code, the coupon sum (or "0" without a coupon) and the shared stamp, creating
	 * the stamp if it is empty so that the later submit reuses it. The loaded callback always
	 * dismisses the progress dialog and clears clickLock.
	 */
	private void loadActivity() throws IOException, JSONException{
		String shopcode = mShopCode;
		String cpamount = "0";
		if(cwd != null) cpamount = cwd.stCouponValueSum + "";
		if(TextUtils.isEmpty(stStamp)) stStamp = Utils.getDateStamp();
		activitysCenter.loadActivitys(this, shopcode, cpamount, stStamp, new ActivitysCenter.ActivitysLoadedListener() {
			
			@Override
			public void loaded() {
				TextView tv = (TextView) findViewById(R.id.text_preferential);
				// Status 1 means the cart qualifies. A popup is shown unless the activity is free,
				// the stored gift counts are filtered, and the gift rows are rebuilt. Any other
				// status clears the gift rows and hides their header.
				if(1==activitysCenter.status()){
					if(!activitysCenter.isFree()){
						View v = UIUtils.getPopMsgView(OrderDetailActivity.this, "提示",
								"您选购的商品满足优惠购活动，详见优惠活动！",
								"确定", new OnClickListener() {
									@Override
									public void onClick(View v) {
										FloatingFunc.close(OrderDetailActivity.this);
									}
								}, null, null);
						FloatingFunc.show(OrderDetailActivity.this, v);
					}
					activitysCenter.giftNumFilter();
					refreshActivitys();
					tv.setVisibility(View.VISIBLE);
				}else if(0==activitysCenter.status()){
					activitys.removeAllViews();
					tv.setVisibility(View.GONE);
				}else{
					activitys.removeAllViews();
					tv.setVisibility(View.GONE);
				}
				progress.dismiss();
				clickLock = false;
			}
		});
	}
}
