/*
 * A rotating advertisement banner for an Activity. onStart posts GET_AD to the handler, and getAD
 * fetches the ad list on a pool thread. The handler then builds one page per ad in initBMP, or a
 * single built-in page in initDef if the fetch fails. Rotation is a self-repeating CHANGE_INDEX
 * message: each one shows currentItem, and execute schedules the next after that ad's interval.
 * Taps go through handleAd, which chooses a destination from the ad's ShopCodeList rule text;
 * handleScanResult turns a scanned shop URL into a shop-list screen.
 */
package com.mironor.ideliver.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.ReturnPath;
import com.mironor.ideliver.bean.Advertisement;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.factory.ReturnPathFactory;
import com.mironor.ideliver.shanghu.OrderDetailActivity;
import com.mironor.ideliver.shanghu.ShanghuGoodsActivityQR;
import com.mironor.ideliver.shanghu.ShanghusActivityQR;
import com.mironor.ideliver.util.AddressUtil;
import com.mironor.ideliver.util.BitmapUtil;
import com.mironor.ideliver.util.FloatingFunc;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.web.WebActivity;
import com.map.LocationUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zijunlin.zxing.demo.CaptureActivity;

import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

// 广告页面


public class ADView extends RelativeLayout {

	public static final String TAG = "ADView";
	
	// --- 常量 ---
		
	private static final int GET_AD = 777;
	/**
	 * Handler message codes; all of them are handled on the thread that created mHandler.
	 */
	private static final int CHANGE_INDEX = 888;
	private static final int INIT_BMP = 999;
	private static final int INIT_DEF = 666;
		
	/**
	 * Values of status; ON_LOADING blocks a second onStart from starting another load.
	 */
	public static final int ON_LOADING = 1;
	public static final int ON_IDLE = 2;
	/**
	 * Markers matched with contains() against Advertisement.ShopCodeList, in handleAd and initBMP.
	 */
	public static final String RULE_Scan2dCode = "Scan2dCode";
	public static final String RULE_LOGIN_TEXT = "LoginText:";
	public static final String RULE_LINK = "Link:";
	public static final String RULE_UNLOGIN_TEXT = "UnLoginText:";	
	
	/**
	 * Static, so it is shared by every ADView in the process; once a text popup has been shown it
	 * stays false and no further popup appears.
	 */
	private static boolean showText = true;
	
	// --- 成员 ----
	
	/** 是否正在运行获取广告列表的线程 */
	private boolean isRunADThread;
	
	/** 加载图片的工具 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/** 当前的状态： ON_LOADING ON_IDLE */
	private int status = ON_IDLE;
	
	private Activity mActivity;
	
	/** 页面的选中效果  */
	private List<ImageView> dots = new ArrayList<ImageView>();
	/** 从服务器读取的广告信息 */
	private List<Advertisement> AdList = new ArrayList<Advertisement>();
	/** 用来显示广告的View */
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	
	/**
	 * Replaced by reset and attached to the pager by initBMP or initDef; its pages are read from
	 * imageViews.
	 */
	private MyAdapter mAdapter;
	private ViewGroup group;		// 广告下的 下标 的容器
	private View adDef;	// 默认要显示的广告
	private ViewPager viewPager;
	private ProgressBar pb;
	
	/** 记录当前 轮播的索引 */
	private int currentItem = 0;
	
	/**
	 * Set through setAvtive; when false, initBMP still removes text-rule ads but shows no popup.
	 */
	private boolean isActive = true;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case GET_AD:
				getAD();
				break;
			case INIT_DEF:
				initDef();
				break;
			case INIT_BMP:
				initBMP();
				break;
			case CHANGE_INDEX:
				// Shows the page chosen earlier, then execute advances currentItem and posts the
				// next CHANGE_INDEX, so the loop runs until removeMessages(CHANGE_INDEX).
				viewPager.setCurrentItem(currentItem);
				execute();
				break;
			}
			
		};
		
	};
	
	public ADView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ADView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ADView(Context context) {
		super(context);
		init();
		
	}
	
	/** 处理广告的 点击事件 */
	private void handleAd(Advertisement ad){
		// Branch order matters: "Link:" contains a colon, so it must be tested before the colon
		// checks; a rule with no colon is one shop code, and any other rule with a colon is passed
		// whole as a shop list.
		final String rule = ad.ShopCodeList;
		// A null or empty rule clears the return path registered for OrderDetailActivity and opens
		// the shop list with no filter.
		if (TextUtils.isEmpty(rule)) {
			// 跳到掌上微餐购
			ReturnPath returnPath = ReturnPathFactory.getReturnPath(OrderDetailActivity.class);
			returnPath.cleanPath();
			Intent i = new Intent(getContext(), ShanghusActivityQR.class);
			mActivity.startActivity(i);
		}else if(rule.contains(RULE_LINK)){
			// 跳转到网页
			String url = rule.substring(rule.indexOf(":") + 1);
			
			String phone = "";
			if (UserUtils.user != null) {
				phone = UserUtils.user.Phone;
			}
			String stLng = LocationUtils.getInstance().getLongitude(getContext());
			String stLat = LocationUtils.getInstance().getLatitude(getContext());
			String stCity = AddressUtil.getCityCode();
			
			// User and location values are appended as path segments; with no logged-in user the
			// phone part is empty, as in ".../stPhone=/stLng=...".
			url += "/stPhone=" +phone + "/stLng=" + stLng + "/stLat=" + stLat + "/stCity=" + stCity;
			Intent web = new Intent(getContext(), WebActivity.class);
			web.putExtra("url", url);
			mActivity.startActivity(web);
		}else if (rule.contains(RULE_Scan2dCode)) {
			// 扫描二维码
			Intent i = new Intent(getContext(), CaptureActivity.class);
			// The scan result returns to mActivity's onActivityResult with request code 2014.
			mActivity.startActivityForResult(i, 2014);
		}else if (!rule.contains(":")) {
			// 跳到指定的餐厅
			jump(rule);		
		}else{
			// 跳到指定的商铺列表
			Intent i = new Intent(getContext(), ShanghusActivityQR.class);
			i.putExtra("sortType", "1");
			i.putExtra("shopList", rule);
			i.putExtra("advanceOrder", "OK");
			mActivity.startActivity(i);
		}
	}
	
	/** 跳转到指定餐厅 */
	private void jump(final String stShopCodeList){
		// The shop lookup runs on a pool thread and only the Activity start is posted to the UI
		// thread; if the lookup yields nothing, the tap has no visible effect.
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				final ListResult<ShopItem> listResult = getData(1, stShopCodeList);
				if (listResult == null || listResult.result == null || listResult.result.isEmpty()) {
					return;
				}
				// Only the first shop returned is opened.
				final ShopItem item = listResult.result.get(0);
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Intent i = new Intent(getContext(), ShanghuGoodsActivityQR.class);
						i.putExtra("shop", item);
						mActivity.startActivity(i);
						
					}
				});
			}
		});
	}
	
	/**
	 * 查询指定的商铺
	 * @param page		第几页
	 * @param stShopCodeList	商铺编码列表
	 * @return
	 */
	private ListResult<ShopItem> getData(int page, String stShopCodeList){
		ListResult<ShopItem> result = null;
		
		// Without a latitude no search is made and null is returned, so jump does nothing.
		if (TextUtils.isEmpty(LocationUtils.getInstance().getLatitude(getContext()))) {
			return null;
		}
		
		String stScope = "";
		String stKey = "";
		String stCity = AddressUtil.getCityCode();
		String stPage = page + "";
		String stUid = "";
		
		
		try {
			String _stShopCodeList = stShopCodeList;
			String _lat = LocationUtils.getInstance().getLatitude(getContext());
			String _lng = LocationUtils.getInstance().getLongitude(getContext());

			if (!TextUtils.isEmpty(_stShopCodeList)) {
				// Shop codes are URL-encoded as UTF-8; null or empty becomes "".
				_stShopCodeList = URLEncoder.encode(_stShopCodeList, "UTF-8");
			}else{
				_stShopCodeList = "";
			}
			
			result = WebService.getInstance(mActivity).SearchSaleShop3(_lat, _lng, stScope, stKey, stCity, stPage, stUid, _stShopCodeList, "1");
			
		} catch (Exception e) {
			// Any failure is logged and the method returns null.
			Log.i(TAG, "SearchSaleShop3 failed", e);
		}
		
		return result;
	}
	
	
	/** 用来处理提示信息 */
	protected void showText(final String shopCodeList){
		// Shows the text after the first colon, e.g. "LoginText:Hello" shows "Hello".
		String s = shopCodeList.substring(shopCodeList.indexOf(":") + 1);
		
		View msgView = UIUtils.getPopMsgView(getContext(), "活动信息", s, "确定", new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The popup is closed through the application context, not mActivity.
				FloatingFunc.close(getContext().getApplicationContext());
			}
		}, null, null);
		
		FloatingFunc.show(mActivity, msgView);
		
	}
	
	/** 让广告动起来 */
	protected void execute() {
		// 获取广告的时间
		long mTime = 3000;

		// With no ads nothing is scheduled, so rotation stops.
		if (AdList.isEmpty()) {
			return;
		}
		// currentItem is read before it advances, so the delay is taken from the ad now on screen.
		Advertisement ad = AdList.get(currentItem);
		if (!TextUtils.isEmpty(ad.ShiftInterval)) {
			try {
				// ShiftInterval is in seconds, e.g. "2.5" gives 2500 ms; an empty or unparsable
				// value keeps the 3000 ms default.
				float f = Float.parseFloat(ad.ShiftInterval);
				mTime = (long)(1000 * f);
			} catch (Exception e) {
			}
		}
		// Wraps around, e.g. with three ads the sequence is 0, 1, 2, 0.
		currentItem++;
		if (currentItem >= AdList.size()) {
			currentItem = 0;
		}
		mHandler.sendEmptyMessageDelayed(CHANGE_INDEX, mTime);
	}

	private void init(){
		inflate(getContext(), R.layout.ad_viewpage, this);
		adDef = findViewById(R.id.ad_def);
		pb = (ProgressBar) findViewById(R.id.pb);
		
		// The context must be an Activity; any other context makes this cast throw.
		this.mActivity = (Activity)getContext();
		mActivity.setProgressBarIndeterminateVisibility(true);
		viewPager = (ViewPager)findViewById(R.id.ad_viewpager);
		group = (ViewGroup)findViewById(R.id.viewGroup);
		mAdapter = new MyAdapter();
	}
	
	public void onStart(){
		// status goes back to ON_IDLE only when initBMP or initDef runs.
		if (this.status == ON_IDLE) {
			pb.setVisibility(View.VISIBLE);
			
			// 获取广告
			mHandler.sendEmptyMessage(GET_AD);
			this.status = ON_LOADING;
		}
	}
	
	public void onStop(){
		// Only rotation is stopped; a pending load still completes.
		mHandler.removeMessages(CHANGE_INDEX);
		
	}
	
	
	public  void setAvtive(boolean b){
		this.isActive = b;
	}
	
	/** 初始化广告下的指示点 */
	private void initGroup(){
		group.removeAllViews();
		dots.clear();
		// One dot per ad, the first focused; the 10x10 params are replaced by the wrap_content
		// params passed to addView.
		for (int i = 0; i < AdList.size(); i++) {			
			ImageView imageView = new ImageView(mActivity);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(10,10));
			dots.add(imageView);
			if(i == 0){
				dots.get(i).setBackgroundResource(R.raw.page_indicator_focused);
			}else {
				dots.get(i).setBackgroundResource(R.raw.page_indicator_unfocused);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// 外边距
			layoutParams.leftMargin =(int)mActivity.getResources().getDimension(R.dimen.dp6) ;
			layoutParams.rightMargin =(int)mActivity.getResources().getDimension(R.dimen.dp6) ;
			group.addView(imageView,layoutParams);
		}		
	}
	
	/** 请求 广告 */
	public void getAD() {
		
		// A call made while a fetch is still running returns at once.
		if (!isRunADThread) {
			isRunADThread = true;
		}else{
			return;
		}
		
		// 重置
		reset();
		// 取得 数据
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				Log.i(TAG, "getAD 1");
				List<Advertisement> temp;
				String cityCode = ""+AddressUtil.getCityCode();
		        String lat = ""+AddressUtil.getGpsLat();
		        String lng = ""+AddressUtil.getGpsLng();
		        // If the city code or either coordinate is empty, neither INIT_BMP nor INIT_DEF is
		        // posted, and the banner keeps its default view.
		        if (!TextUtils.isEmpty(cityCode) && !TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
			        Log.i(TAG, "getAD 2");
					try {
						temp = WebService.getInstance(mActivity).SearchAdvertisement(cityCode, lat,lng, "13000000000", "1");
					} catch (IOException e) {
						temp=null;
						e.printStackTrace();
					} catch (JSONException e) {
						temp=null;
						e.printStackTrace();
					}
					if (temp!=null) {
						// The list is filled on the worker thread; the page building itself runs
						// on the handler's thread through INIT_BMP.
						AdList.addAll(temp);
						mHandler.sendEmptyMessage(INIT_BMP);
					}
					else {
						// On a failed request, rotation is cancelled and the single default page
						// is shown.
						mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								mHandler.removeMessages(CHANGE_INDEX);
								mHandler.sendEmptyMessage(INIT_DEF);
							}
						});
						
					}
		        }
				
				// Cleared after the result is posted, so a new getAD can start.
				isRunADThread = false;
			}
		});

	}
	
	/** 清除 原有的图片 */
	private void reset(){
		// 默认显示
		adDef.setVisibility(View.VISIBLE);
		AdList.clear();
		dots.clear();
		group.removeAllViews();
		currentItem = 0;
		mHandler.removeMessages(CHANGE_INDEX);
		
		// 动态添加新的 广告
		viewPager.setAdapter(null);
		viewPager.removeAllViews();
		imageViews.clear();
		
		// The new adapter is attached later by initBMP or initDef.
		mAdapter = new MyAdapter();
	}
	
	/** 下载 轮播图片 */
	private void loadPicture(String picUrl, final int w, final int h, final int position) {
		// The view is captured now so the callback can tell whether imageViews was rebuilt in the
		// meantime.
		final ImageView target = imageViews.get(position);
		imageLoader.loadImage(picUrl, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				Toast.makeText(mActivity, "获取广告图片,图片加载出错", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				final Bitmap tmp = loadedImage;
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int size = imageViews.size();
						// If reset or a new load has replaced the view at this position, the
						// bitmap is dropped.
						if (size > position && imageViews.get(position) == target) {
							if (size == 0) {
								return;
							}
							ImageView imageView = imageViews.get(position);
							// Scaled to the width and height that initBMP read from this view.
							imageView.setImageBitmap(BitmapUtil.getDiffScaleBitmap(tmp, w, h));
						}
					}
				});
			};
		});
	}
	
	
	private void setImageBackground(int selectItems) {
		for (int i = 0; i < dots.size(); i++) {
			if (i == selectItems) {
				dots.get(i).setBackgroundResource(R.raw.page_indicator_focused);
			} else {
				dots.get(i).setBackgroundResource(R.raw.page_indicator_unfocused);
			}
		}
	}

	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			// The modulo keeps the index inside imageViews.
			int i = position % imageViews.size();// 防止超过集合大小
			((ViewPager) container).removeView(imageViews.get(i));// 删除页卡
		}

		@Override
		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			int i = position % imageViews.size();
			// A failed addView is ignored, and the view is still returned as the page key.
			try {
				((ViewPager) container).addView(imageViews.get(i), 0);// 添加页卡
			} catch (Exception e) {
			}

			return imageViews.get(i);
		}
	}

	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentItem in step with manual swipes, so the next timed step continues from
			// the swiped page.
			currentItem = position;
			Log.i(TAG, "onPageSelected" +":"+ "currentItem=" + currentItem);
			setImageBackground(position % imageViews.size());
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}

	public void handleScanResult(final String res) {
		try {
			// Example: "x?shopid=12&tableno=5" gives shopList "12" ("?shopid=" is 8 characters)
			// and tableno "5" ("?tableno=" is 9); a marker at index 0 is not accepted.
			String rs = URLDecoder.decode(res, "utf-8");
			int i, k;
			i = rs.indexOf("?shopid=");
			if (i < 0) {
				i = rs.indexOf("&shopid=");
			}
			String shopList = "";
			String tableno = "";
			if (i > 0) {
				k = rs.indexOf("&", i + 7);
				if (k > 0) shopList = rs.substring(i + 8, k);
				else shopList = rs.substring(i + 8);
			    i = rs.indexOf("?tableno=");
			    if (i < 0) {
					i = rs.indexOf("&tableno=");
				}
				if (i > 0) {
					k = rs.indexOf("&", i + 8);
					if (k > 0) tableno = rs.substring(i + 9, k);
					else tableno = rs.substring(i + 9);
				}
			}
			// The shop list is opened even when no shopid is found, with an empty shopList and
			// tableNo.
			Intent j = new Intent(getContext(), ShanghusActivityQR.class);
			j.putExtra("shopList", shopList);
			j.putExtra("tableNo", tableno);
			j.putExtra("advanceOrder", "OK");
			mActivity.startActivity(j);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, e.g. an invalid encoding, shows an "invalid QR code" toast instead.
			Toast.makeText(mActivity, "无效二维码", Toast.LENGTH_LONG).show();
		}
	}

	
	/** 已经获取到了 广告列表了 */
	private void initBMP(){
		
		// This first pass removes text-rule ads from the carousel; a null ad or null ShopCodeList
		// ends the pass early and leaves the remaining ads unfiltered.
		for (Iterator<Advertisement> iterator = AdList.iterator(); iterator.hasNext();) {
			Advertisement ad = iterator.next();
			if (ad==null||ad.ShopCodeList==null) {
				pb.setVisibility(View.GONE);
				break ;
			}
			
			// UnLoginText must be tested first, because "UnLoginText:" also contains "LoginText:";
			// its text is shown only to users who are not logged in, and LoginText only to users
			// who are.
			if (ad.ShopCodeList.contains(RULE_UNLOGIN_TEXT)) {
				if (showText) {
					if (isActive) {
						if (!UserUtils.getIsLogin(mActivity)) {
							showText(ad.ShopCodeList);
							showText = false;
						}
						
					}
				}
				iterator.remove();
			}else if (ad.ShopCodeList.contains(RULE_LOGIN_TEXT)) {
				if (showText) {
					if (isActive) {
						if (UserUtils.getIsLogin(mActivity)) {
							showText(ad.ShopCodeList);
							showText = false;
						}
						
					}
				}
				iterator.remove();
			}
		}
		
	
		 // 分配
		 // 填入这些广告
		for (int i = 0; i < AdList.size(); i++) {
			
			final Advertisement _ad = AdList.get(i);
			ImageView imageView = new ImageView(mActivity);
			// The tag carries the ad, so the shared click handler reads it when tapped.
			imageView.setTag(_ad);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Advertisement ad = (Advertisement) v.getTag();
					handleAd(ad);
				}
			});
			
			imageViews.add(imageView);
			
			// Index i matches the view just added, which loadPicture later looks up by position.
			loadPicture(AdList.get(i).PicUrl, getWidth(), getHeight(), i);
		}
		
		initGroup();
		this.viewPager.setAdapter(mAdapter);
		this.viewPager.setOnPageChangeListener(new MyPageChangeListener());
		this.pb.setVisibility(View.GONE);
		
		// Starts rotation right away at currentItem 0.
		mHandler.sendEmptyMessage(CHANGE_INDEX);
		
		status = ON_IDLE;
	}
	
	
	/**
	 * Fallback after a failed fetch: one built-in image whose ad is blank, so a tap takes the
	 * empty-rule branch of handleAd. No CHANGE_INDEX is posted, so this page does not rotate.
	 */
	private void initDef(){
		this.pb.setVisibility(View.GONE);
		
		final Advertisement ad1 = new Advertisement();
		AdList.add(ad1);
		ImageView iv = new ImageView(mActivity);
		iv.setTag(ad1);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Advertisement ad = (Advertisement) v.getTag();
				handleAd(ad);
			}
		});
		
		iv.setScaleType(ImageView.ScaleType.FIT_XY);
		iv.setImageResource(R.drawable.waimai_ad1);
		
		
		
		 imageViews.add(iv);
		this.viewPager.setAdapter(mAdapter);
		this.viewPager.setOnPageChangeListener(new MyPageChangeListener());
		
		adDef.setVisibility(View.VISIBLE);
		
		status = ON_IDLE;
	}
	

}
