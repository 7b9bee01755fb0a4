/*
 * Loads a web home page into a WebView and lets that page and the app call each other. On first
 * display, init shows a loading hint and starts a one-shot location request. The first fix goes
 * through initView, which builds a Params object from the user's login data, the app version and
 * the coordinates, wraps it in MD5Req and loads the resulting URL. The page calls back through the
 * "ideliver" JavaScript object into messageFromJS, which opens activities, restarts locating or
 * reloads for another city. When the fragment is shown again, refreshUI_A and refreshUI_B push
 * encrypted login and address data into the page, and MyWebViewClient swaps in local error pages
 * when a load does not succeed.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.ActivitiesActivity_;
import com.mellenor.ui.activity.AppProblemActivity_;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.MyInfoActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.activity.SpecificShopsActivity_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.utils.DesUtils;
import com.mellenor.utils.Utils;
import com.mellenor.utils.eventbus.EventHideUpdate;
import com.mellenor.utils.eventbus.EventShowBar;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fm_index)
public class IndexFragment extends SuperFragment {
	private static final String TAG = "IndexFragment";
	/**
	 * Loading indicator, shown while a location is pending and hidden by the first location
	 * callback or finished page load.
	 */
	@ViewById(R.id.hintView)
	ErrorHintView hintView;

	@ViewById(R.id.webview)
	WebView mWeb;
	/**
	 * Kept in a field so the same listener can be unregistered on the first fix and registered
	 * again by the page's "tryAgain" message.
	 */
	private MyLocationListener mListener;
	/**
	 * Last non-null fix, set only by the location callback; "selectAd" reads its coordinates, so
	 * it is null until a fix has arrived.
	 */
	private BDLocation mlocation;

	FragmentManager fm;
	FragmentTransaction ft;

	@Override
	protected void obtainInfo() {

	};

	/**
	 * 显示进度弹框
	 */
	@Override
	void showProgressDialog() {
		// showProgressDialog is also reached from messageFromJS, so it checks that the view has
		// been bound before use.
		if (hintView != null) {
			hintView.loadingData();
		}
	};

	/**
	 * Called both by the location callback and by onPageFinished; the hint hides on whichever
	 * happens first.
	 */
	@Override
	void dismissProgressDialog() {
		hintView.hideLoading();
	}

	@Override
	public void netError() {

	};

	@Override
	public void pwdError() {
	}

	/**
	 * Runs once the views are injected; the page itself is only loaded later, from the location
	 * callback.
	 */
	@AfterViews
	void init() {
		showProgressDialog();
		mListener = new MyLocationListener();
		mBaiduLocationService.registerLocationListenner(mListener);
		mBaiduLocationService.startLocation();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When shown again, pushes the address only if one has been chosen, then always pushes the
		// login data, then posts EventShowBar(1); hiding posts EventHideUpdate(1).
		if (!hidden) {
			if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
				refreshUI_B();
			}
			refreshUI_A();
			EventBus.getDefault().post(new EventShowBar(1));
		}else{
			EventBus.getDefault().post(new EventHideUpdate(1));
		}
	}

	/**
	 * Returns "" when the package lookup throws or the name is null or empty, unlike GetVersion,
	 * which returns "Unknown" only on NameNotFoundException.
	 */
	public String getAppVersionName(Context context) {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
		}
		return versionName;
	}

	/**
	 * 供js调用
	 * 主动区刷新用户登录信息
	 */
	@SuppressWarnings("unused")
	public void refreshUI_A() {
		UserInfo userInfo = mUserModel.getUserInfo();
		Params params = new Params();
		// A logged-out user still sends uId and pwd, as empty strings, so the page always receives
		// both keys.
		if (userInfo != null) {
			params.uId = userInfo.getuId();
			params.pwd = userInfo.getPwd();
		}else{
			params.uId = "";
			params.pwd = "";
		}
		try {
			// Gson leaves out null fields, so only uId and pwd appear, e.g.
			// {"uId":"42","pwd":"x"}. Every space is removed, even inside values, before DES
			// encoding with DesUtils.key and URL encoding, which keeps the payload usable inside
			// the single-quoted JavaScript string.
			String jsonParams = new Gson().toJson(params).replace(" ", "");
			String json = URLEncoder.encode(DesUtils.encode(DesUtils.key,
					jsonParams), "utf-8");
			String js = "javascript:refreshUI_A('" + json + "')";
			mWeb.loadUrl(js);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("index view", "GSON parse error");
		}
	}

	/**
	 * 供js调用
	 * 主动区刷新地图位置信息
	 */
	@SuppressWarnings("unused")
	public void refreshUI_B() {
		Params params = new Params();
		UserInfo userInfo = mUserModel.getUserInfo();
		if (userInfo != null) {
			params.phone = userInfo.getPhone();
		}else{
			params.phone = "";
		}
		// cityName is set only when an address exists; with no address it stays null and Gson
		// drops it, while lat and lng are sent as "".
		MyAddress serarchAddr = LocationLoopService.getInstance(mContext)
				.getChosenAddr();
		if (serarchAddr == null) {
			params.lat = "";
			params.lng = "";
		} else {
			params.lat = serarchAddr.getLat();
			params.lng = serarchAddr.getLng();
			if (serarchAddr.getCityName() != null) {
				params.cityName = serarchAddr.getCityName();
			} else {
				params.cityName = "";
			}
		}
		try {
			String jsonParams = new Gson().toJson(params).replace(" ", "");
			String json = URLEncoder.encode(DesUtils.encode(DesUtils.key,
					jsonParams), "utf-8");
			String js = "javascript:refreshUI_B('" + json + "')";
			mWeb.loadUrl(js);
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("index view", "GSON parse error");
		}
	}

	/**
	 * One-shot listener: on its first callback it stops the service and unregisters itself, so any
	 * later fix needs a new registration, as "tryAgain" does.
	 */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			mBaiduLocationService.stop();
			mBaiduLocationService.unRegisterLocationListener(mListener);
			Log.i("onReceiveLocation", "onPageFinished");
			// The hint is dismissed even when the location is null, but in that case no page is
			// loaded.
			dismissProgressDialog();
			if (location != null) {
				mlocation = location;
				initView(mlocation);
			}
		}
	}

	/**
	 * Serialized by Gson, so fields left null never appear in the JSON.
	 */
	class Params {
		public String phone;
		public String pwd;
		public String uId;
		public String lat;
		public String lng;
		public String cityName;
		public String deviceType; // 移动设备系统
		public String versionCode; // app版本
	}

	public void initView(BDLocation location) {
		if (location != null) {
			String url = "http://" + Constant.WEB_SERVER + "/MainPage";
			UserInfo userInfo = mUserModel.getUserInfo();
			Params params = new Params();
			params.uId = userInfo.getuId();
			params.pwd = userInfo.getPwd();
			params.deviceType = "android";
			
			String versionName = getAppVersionName(mActivity);
			params.versionCode = versionName;

			if (location != null) {
				// Coordinates become decimal strings, e.g. latitude 31.2 gives "31.2"; cityName
				// stays null when the SDK reports no city.
				params.lat = location.getLatitude() + "";
				params.lng = location.getLongitude() + "";
				if (location.getCity() != null) {
					params.cityName = location.getCity();
				}
			}
			MD5Req<Params> req = new MD5Req<Params>(params);
			try {
				// If encoding throws, the exception is only printed and the bare MainPage URL is
				// loaded without parameters.
				url = Utils.getWebUrl(url, req);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			initWebView(url);
		}
	}

	/**
	 * 供js调用
	 * 主动刷新地图位置信息
	 * @param cityName
	 * @param lat
	 * @param lng
	 */
	@SuppressWarnings("unused")
	public void refreshInitView(String cityName, String lat, String lng) {
		// Reached from "cityClick" on the UI thread; it rebuilds the same URL as initView, but
		// with the page-supplied city.
		String url = "http://" + Constant.WEB_SERVER + "/MainPage";
		UserInfo userInfo = mUserModel.getUserInfo();
		Params params = new Params();
		params.uId = userInfo.getuId();
		params.pwd = userInfo.getPwd();
		params.deviceType = "android";
		
		String versionName = getAppVersionName(mActivity);
		params.versionCode = versionName;

		// If any of the three values is empty, all three are sent empty, so a partial location is
		// never sent; e.g. name "" with lat "31" gives lat "".
		if (cityName.equals("") || lat.equals("") || lng.equals("")) {
			params.lat = "";
			params.lng = "";
			params.cityName = "";
		} else {
			params.lat = lat;
			params.lng = lng;
			params.cityName = cityName;
		}

		MD5Req<Params> req = new MD5Req<Params>(params);
		try {
			url = Utils.getWebUrl(url, req);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		initWebView(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		mWeb.getSettings().setJavaScriptEnabled(true);//设置webview支持javascript脚本
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWeb.requestFocus();
		mWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWeb.loadUrl(url);
		
		mWeb.getSettings().setSupportZoom(false);
		mWeb.getSettings().setBuiltInZoomControls(false);
		mWeb.setWebViewClient(new MyWebViewClient());// 覆写shouldOverrideUrlLoading实现同一网站的网页内部显示
		mWeb.setWebChromeClient(new WebChromeClient());
		
		// Exposes this fragment's public methods to page script under the name "ideliver";
		// messageFromJS is the entry point the page uses.
		mWeb.addJavascriptInterface(this, "ideliver");
	}

	/**
	 * 供js调用
	 * @param message
	 */    
	@SuppressWarnings("unused")
	public void messageFromJS(String message) {
		UserInfo userInfo = mUserModel.getUserInfo();
		try {
			JSONObject msg = new JSONObject(message);
			String type = msg.getString("messageType");
			if ("orderList".equals(type)) { // 订单列表
				Info<String> info = new Info<String>();
				info.setOrigin(IndexFragment_.class);
				openActivity(MyOrderActivity.class, info);
			} else if ("orderDetails".equals(type)) { // 订单详情
				String params = msg.getString("params");
				JSONObject jsonObject = new JSONObject(params);
				String oId = jsonObject.getString("oId");
				MyOrderItem order = new MyOrderItem();
				order.setoId(oId);
				Info<MyOrderItem> info = new Info<MyOrderItem>();
				info.setData(order);
				info.setOrigin(IndexFragment_.class);
				openActivity(OrderDetailActivity.class, info);

			} else if ("feedback".equals(type)){
				openActivity(AppProblemActivity_.class, null);
				
			} else if ("tryAgain".equals(type)){
				showProgressDialog();
				mBaiduLocationService.registerLocationListenner(mListener);
				mBaiduLocationService.startLocation();
				
			} else if ("browseShops".equals(type)){
				// "browseShops" acts only while this fragment is visible; "browseShops2" always
				// acts and also records the origin.
				if (!isHidden()) {
					Info<Class> info = new Info<Class>();
					info.setData(ShopsFragment_.class);					
					openActivity(HomeActivity_.class, info);
				}
				
			} else if ("browseShops2".equals(type)){
				Info<Class> info = new Info<Class>();
				info.setData(ShopsFragment_.class);
				info.setOrigin(IndexFragment_.class);
				openActivity(HomeActivity_.class, info);
				
			} else if ("selectAd".equals(type)){ // 广告位
				String params = msg.getString("params");
				JSONObject jsonObject = new JSONObject(params);
				String webUrl = jsonObject.getString("AdUrl");
				String list = jsonObject.getString("codeList");
				if (!TextUtils.isEmpty(webUrl) && URLUtil.isHttpUrl(webUrl)) {

					webUrl = webUrl+"/stPhone="+userInfo.getPhone()
							+"/stLng="+mlocation.getLongitude()
							+"/stLat="+mlocation.getLatitude()
							+"/platform=android"
							+"/version="+GetVersion(mContext);
					
					Info<String> info = new Info<String>();
					info.setData(webUrl);
					info.setOrigin(IndexFragment_.class);
					openActivity(ActivitiesActivity_.class, info);
				} else if (!TextUtils.isEmpty(list)) {
					Gson gson = new Gson();
					List<String> codeList = gson.fromJson(list, new TypeToken<List<String>>(){}.getType());
					// More than one code opens a shop list, exactly one opens that shop's info
					// with the code as sId, and an empty list opens nothing.
					if (codeList != null && codeList.size()>1) {
						Info<List<String>> info = new Info<List<String>>();
						info.setData(codeList);
						info.setOrigin(IndexFragment_.class);
						openActivity(SpecificShopsActivity_.class, info);
					}else if(codeList !=null && codeList.size()==1){
				        String sId = codeList.get(0);
				        Info<String> info = new Info<String>();
				        info.setData(sId);
				        info.setOrigin(IndexFragment_.class);
				        openActivity(ShopInfoActivity.class, info);
					}
				}
			} else if("userclick".equals(type)){ // 个人中心
				// The user counts as logged in only when uId is non-null and non-empty; otherwise
				// the login screen opens.
				if(userInfo.getuId()!= null && !userInfo.getuId().equals("")){
					openActivity(MyInfoActivity_.class,null);
				}else{
					Info<String> info = new Info<String>();
					info.setOrigin(IndexFragment_.class);
					openActivity(LoginActivity_.class, info);
				}
			} else if ("cityClick".equals(type)) { // 切换城市
				String params = msg.getString("params");
				JSONObject jsonObject = new JSONObject(params);

				final String name = jsonObject.getString("name");
				final String lat = jsonObject.getString("lat");
				final String lng = jsonObject.getString("lng");

				// The bridge runs on its own thread; the WebView is loaded on the UI thread.
				runOnUi(new Runnable() {
					@Override
					public void run() {
						refreshInitView(name, lat, lng);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * flag is set when a link is routed through shouldOverrideUrlLoading and cleared by
	 * onReceivedError; onPageFinished reads it to decide whether to show an error page.
	 */
	class MyWebViewClient extends WebViewClient{
		private boolean flag;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (!TextUtils.isEmpty(url)) {
				flag = true;
				Log.i("shouldOverrideUrlLoading", "onPageFinished");
				Utils.loadLink(view, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgressDialog();
			String title = view.getTitle();
			// Pages with no title are left as loaded.
			if (TextUtils.isEmpty(title)) {
				return;
			} else {
				Log.i(TAG, "onPageFinished");
				// The error page is shown when the title lacks "ideliver", or when flag is false
				// and the URL is not one of the two local error pages; that URL check keeps a
				// finished error page from being replaced again while flag is false.
				if (!title.contains("ideliver")
						|| (!flag && !(url.equals("file:///android_asset/no_network.html") || url
								.equals("file:///android_asset/load_failed.html")))) {

					// Chooses the asset from current connectivity: no network gives
					// no_network.html, otherwise load_failed.html.
					if (!NetWorkCenter.isNetworkConnected(mContext)) {
						view.loadUrl("file:///android_asset/no_network.html");
					} else {
						view.loadUrl("file:///android_asset/load_failed.html");
					}
					// Registers the bridge again so the error page can also post messages such as
					// "tryAgain".
					view.addJavascriptInterface(IndexFragment.this, "ideliver");
				}
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.i("onReceivedError", "onReceivedError");
			flag = false;
		}
	}

	@Override
	public void retry() {

	}

	/**
	 * Falls back to "Unknown" only on NameNotFoundException; a null versionName is returned as
	 * null.
	 */
	public static String GetVersion(Context context) {
		String s = "Unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			s = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
		}
		return s;
	}


}
