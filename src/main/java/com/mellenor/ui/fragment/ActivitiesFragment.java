/*
 * Shows a web page in a WebView that is created when needed and placed in a frame container, with
 * a bottom menu to reload, share or open the page in an external browser. The page URL comes from
 * obtainInfo, which copies it from the navigation info bean for some origins, and initView then
 * loads it. The page calls back through a JavaScript interface named "ideliver", whose
 * messageFromJS switches on a messageType field and mostly posts EventOpenFM events on the bus to
 * switch fragments. A one-shot location request started in init stores the last fix, which is
 * added to advertised URLs and is required before the update check runs. Going back destroys the
 * WebView and posts an event that opens IndexFragment_.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.controller.UserController;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.service.receiver.JPushReceiver_;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.CheckUpdateDialog;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.ErrorHintView.OperateListener;
import com.mellenor.Constant;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.ShareUtils;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mellenor.utils.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

@EFragment(R.layout.fm_activites)
public class ActivitiesFragment extends SuperFragment implements IBackEventStrategy, OnClickListener {
	@Bean
	BaiduLocationService locationService;

	@Bean
	UserController mUserController;
	/**
	 * Last location fix from the listener. It stays null until a callback delivers a non-null fix,
	 * and this class never clears it afterwards.
	 */
	private BDLocation mlocation;

	@ViewById(R.id.head_title)
	TextView headTitle;

	@ViewById(R.id.back)
	RelativeLayout back;

	@ViewById(R.id.act_container)
	FrameLayout mContainer;

	@ViewById(R.id.collection)
	RelativeLayout collection;

	@ViewById(R.id.hintView)
	ErrorHintView hintView;

	@ViewById(R.id.collection_iv)
	ImageView collection_iv;

	/**
	 * Created lazily in initView and reused across reloads; clear() destroys it and sets it to
	 * null, so the next initView builds a fresh one.
	 */
	private WebView mWeb;

	/**
	 * Class name of the origin recorded by obtainInfo; onHiddenChanged skips the reload when it
	 * names ShopInfoFragment_.
	 */
	private String affertName;

	private MyLocationListener mListener;

	private InputMethodManager imm;

	private Class clazz;

	/**
	 * Shared payload for several posted events. The orderDetails and selectAd branches overwrite
	 * it, so later orderList, feedback or browseShops messages carry whatever bean was stored
	 * last, or null.
	 */
	private FmInfoBean fmInfoBean;

	private EventOpenFM openEvent;

	/**
	 * Empty until obtainInfo copies a String payload. initView loads it, and the share and browser
	 * actions reuse it.
	 */
	private String url = "";

	private static final String TAG = "ActivitiesFragment";

	/**
	 * Keeps link navigation inside this fragment's WebView and maps the outcome of each load to
	 * the hint view.
	 */
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url)) {
				Utils.loadLink(mWeb, url);
			}
			// Returning true stops the WebView from loading the URL itself, even when the URL is
			// empty and nothing is loaded.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hintView.hideLoading();
			String title = view.getTitle();
			// A non-empty title that lacks "ideliver" is treated as a failed page, and the retry
			// action rebuilds the view. An empty title, or one containing "ideliver", leaves the
			// page as it is.
			if (!TextUtils.isEmpty(title) && !title.contains("ideliver")) {
				if (!NetWorkCenter.isNetworkConnected(mContext))
					hintView.netError(new OperateListener() {
						@Override
						public void operate() {
							// 重新加载页面
							initView();
						}
					});
				else
					hintView.loadFailure(new OperateListener() {
						@Override
						public void operate() {
							// 重新加载页面
							initView();
						}
					});
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Current connectivity picks between the network-error hint and the generic-failure
			// hint.
			if (NetWorkCenter.isNetworkConnected(mContext)) {
				hintView.loadFailure(new OperateListener() {
					@Override
					public void operate() {
						// 重新加载页面
						initView();
					}
				});
			} else {
				hintView.netError(new OperateListener() {
					@Override
					public void operate() {
						// 重新加载页面
						initView();
					}
				});
			}
			// Registers the JavaScript bridge again under the same name used in initWebView.
			mWeb.addJavascriptInterface(ActivitiesFragment.this,"ideliver");
		}

	}

	/**
	 * One-shot listener: the first callback stops the service, unregisters itself and closes the
	 * progress dialog opened by tryAgain. It keeps the fix only when it is non-null.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			locationService.stop();
			locationService.unRegisterLocationListener(mListener);
			Log.i("onReceiveLocation", "onPageFinished");
			dismissProgressDialog();
			if (location != null) {
				mlocation = location;
			}
		}
	}

	/**
	 * Runs after view injection. The page loads first; the listener is kept in mListener so
	 * tryAgain can register the same instance again.
	 */
	@AfterViews
	public void init() {
		initView();
		mListener = new MyLocationListener();
		locationService.registerLocationListenner(mListener);
		locationService.startLocation();
	}

	/**
	 * When the fragment becomes visible, it reloads the page unless it was opened from
	 * ShopInfoFragment_. In that case the existing page stays as it was.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (TextUtils.isEmpty(affertName) || !affertName.equals(ShopInfoFragment_.class.getName())) {
				initView();
			}
		}
	}

	/**
	 * Same steps as backOperate: tear down the WebView, then post an event that opens
	 * IndexFragment_ with no payload.
	 */
	@Click(R.id.back)
	void back() {
		clear();
		clazz = IndexFragment_.class;
		openEvent = new EventOpenFM<>(clazz, null);
		BusProvider.getInstance().post(openEvent);
	}

	/**
	 * Empties the container before adding the WebView again, so repeated calls never add it twice.
	 * A WebView kept from an earlier call is reused and loads the current url again.
	 */
	public void initView() {
		if (mContainer != null) {
			mContainer.removeAllViews();
		}

		// Cached for hideInputMethod, which depends on initView having run at least once.
		imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (mWeb == null) {
			mWeb = new WebView(mContext);
		}

		mContainer.addView(mWeb, layoutParams);
		initWebView(url);

		headTitle.setText("返回首页");
		collection_iv.setImageResource(R.raw.icon_more);
		collection.setVisibility(View.VISIBLE);
		collection.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection:
			openActivityDialog(getActivity());
			break;

		default:
			break;
		}
	}

	/**
	 * Enables JavaScript and automatic window opening, starts loading url, then installs the
	 * clients and the "ideliver" bridge. Any exception during these steps ends in a toast, and the
	 * rest of the steps are skipped.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initWebView(String url) {
		try {
			mWeb.getSettings().setJavaScriptEnabled(true);
			mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWeb.requestFocus();
			mWeb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mWeb.loadUrl(url);
			mWeb.getSettings().setSupportZoom(false);
			mWeb.getSettings().setBuiltInZoomControls(false);
			mWeb.setWebViewClient(new MyWebViewClient());
			mWeb.setWebChromeClient(new WebChromeClient());
			mWeb.addJavascriptInterface(this, "ideliver");
		} catch (Exception e) {
			Toast.makeText(mContext, "加载出错", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a dialog pinned to the bottom of the window with four actions. Each action dismisses
	 * the dialog after it runs.
	 */
	public void openActivityDialog(Context context) {

		final Dialog dialog = new Dialog(context, R.style.defaultDialogStyle);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);//设置装饰为0边距
		WindowManager.LayoutParams lp = win.getAttributes();
		// Full width together with the zero decor padding makes the sheet span the screen; the
		// height wraps its content.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		View view = LayoutInflater.from(context).inflate(R.layout.custom_activity, null);

		TextView refresh = (TextView) view.findViewById(R.id.activity_refresh);
		TextView share = (TextView) view.findViewById(R.id.activity_share);
		TextView browser = (TextView) view.findViewById(R.id.activity_browser);
		TextView cancel = (TextView) view.findViewById(R.id.activity_cancel);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads whatever page the WebView now shows, which may differ from url after
				// in-page navigation, then scrolls back to the top.
				mWeb.reload();
				mWeb.scrollTo(0, 0);
				dialog.dismiss();
			}
		});

		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils shareUtils = ShareUtils.getInstance(getActivity());
				UMSocialService mController = shareUtils.getmController();
				// Shares url without its query string; for example "page?x=1" becomes "page".
				shareUtils.setActivityContent(resetUrl(url));
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
				mController.openShare(getActivity(), false);
				dialog.dismiss();
			}
		});

		browser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the stored url, not the WebView's current page, in whatever app handles
				// ACTION_VIEW.
				Uri uri = Uri.parse(url);

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Called by page JavaScript with a JSON string holding messageType and, for some types, a
	 * params field that is itself a JSON string. Unknown types do nothing. A parse error or a
	 * missing key prints a stack trace and stops processing.
	 */
	public void messageFromJS(String message) {
		UserInfo userInfo = mUserController.getUserInfo();
		Log.i(TAG, "messageFromJS");
		JSONObject msg;
		try {
			msg = new JSONObject(message);
			String type = msg.getString("messageType");
			if ("orderList".equals(type)) {
				// 我的订单列表
				clazz = MyOrderFragment_.class;
				openEvent = new EventOpenFM<>(clazz, fmInfoBean);
				BusProvider.getInstance().post(openEvent);
			} else if ("orderDetails".equals(type)) {
				// 订单详情
				String params = msg.getString("params");
				// params arrives as a string, so it is parsed a second time;
				// {"messageType":"orderDetails","params":"{\"oId\":\"5\"}"} yields oId "5".
				JSONObject jsonObject = new JSONObject(params);
				String oId = jsonObject.getString("oId");
				clazz = OrderDetailFragment_.class;
				MyOrderItem order = new MyOrderItem();
				order.setoId(oId);
				// Only the order id is filled in, and the detail fragment gets IndexFragment_ as
				// its origin.
				fmInfoBean = new FmInfoBean<MyOrderItem>(order, IndexFragment_.class);
				openEvent = new EventOpenFM<>(clazz, fmInfoBean);
				BusProvider.getInstance().post(openEvent);
			} else if ("feedback".equals(type)) {
				// 问题反馈
				clazz = AppProblemFragment_.class;
				openEvent = new EventOpenFM<>(clazz, fmInfoBean);
				BusProvider.getInstance().post(openEvent);
			} else if ("tryAgain".equals(type)) {
				// 重新加载数据
				showProgressDialog();
				// Registers the same listener again; it unregisters itself and closes the progress
				// dialog on the next fix.
				locationService.registerLocationListenner(mListener);
				locationService.startLocation();
			} else if ("browseShops".equals(type)) {
				// 商家列表
				boolean hidden = isHidden();
				// Navigates only while this fragment is visible, so the message is dropped when
				// the fragment is hidden.
				if (!hidden) {
					clazz = ShopsFragment_.class;
					openEvent = new EventOpenFM<>(clazz, fmInfoBean);
					BusProvider.getInstance().post(openEvent);
				}
			} else if ("browseShops2".equals(type)) {
				// 不处理
			} else if ("selectAd".equals(type)) {
				// 跳转到指定的网址
				String params = msg.getString("params");
				JSONObject jsonObject = new JSONObject(params);
				String webUrl = jsonObject.getString("AdUrl");
				String list = jsonObject.getString("codeList");
				if (!TextUtils.isEmpty(webUrl) && URLUtil.isHttpUrl(webUrl)) {
					// 根据参数跳转
					webUrl = webUrl + "/stPhone=" + userInfo.getPhone() + "/stLng=" + (mlocation != null ? mlocation.getLongitude() + "" : "") + "/stLat=" + (mlocation != null ? mlocation.getLatitude() + "" : "") + "/platform=android" + "/version="
							+ GetVersion(mContext);
					// The URL built above gets slash-separated segments, not a query string. With
					// phone 123, no fix and version 2.0, base u becomes
					// u/stPhone=123/stLng=/stLat=/platform=android/version=2.0, which is then sent
					// to ActivitiesFragment_ with a null origin.
					clazz = ActivitiesFragment_.class;
					fmInfoBean = new FmInfoBean<String>(webUrl, null);
					openEvent = new EventOpenFM<>(clazz, fmInfoBean);
					BusProvider.getInstance().post(openEvent);
				} else if (!TextUtils.isEmpty(list)) {
					// 点中了商家
					Gson gson = new Gson();
					// codeList is itself a JSON array string that Gson decodes into a list of shop
					// codes.
					List<String> codeList = gson.fromJson(list, new TypeToken<List<String>>() {
					}.getType());
					// Two or more codes open SpecificShopsFragment_, and exactly one opens
					// ShopInfoFragment_ with ActivitiesFragment_ as origin. An empty or null list
					// does nothing.
					if (codeList != null && codeList.size() > 1) {
						// 一个以上的商家，则跳转到满足条件的某几个
						clazz = SpecificShopsFragment_.class;
						// These locals shadow the fields, so the fmInfoBean and openEvent fields
						// keep their earlier values.
						FmInfoBean<List<String>> fmInfoBean = new FmInfoBean<List<String>>(codeList, IndexFragment_.class);
						EventOpenFM openEvent = new EventOpenFM<>(clazz, fmInfoBean);
						BusProvider.getInstance().post(openEvent);
					} else if (codeList != null && codeList.size() == 1) {
						// 一个商家
						clazz = ShopInfoFragment_.class;
						String sId = codeList.get(0);
						FmInfoBean<String> fmInfoBean = new FmInfoBean<String>(sId, ActivitiesFragment_.class);
						EventOpenFM openEvent = new EventOpenFM<>(clazz, fmInfoBean);
						BusProvider.getInstance().post(openEvent);
					}
				}

			} else if ("checkUpdate".equals(type)) {
				// 检查更新
				checkUpdate();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs on a background thread through AndroidAnnotations and returns quietly until a location
	 * fix exists. When logged in it sends credentials and city, plus device info, coordinates and
	 * Constant.currentVersion, then passes the result to showUpdateView.
	 */
	@Background
	void checkUpdate() {
		if (mlocation == null) {
			return;
		}
		if (!NetWorkCenter.isNetworkConnected(mContext)) {
			showToast("请检查你的网络!");
			return;
		} else {
			try {

				UserInfo userInfo = mUserController.getUserInfo();

				CheckUpdateReq checkUpdateReq = new CheckUpdateReq();
				if (userInfo != null) {
					checkUpdateReq.setuId(userInfo.getuId());
					checkUpdateReq.setPwd(userInfo.getPwd());
					checkUpdateReq.setCityName(userInfo.getCity().getCity());
				}

				checkUpdateReq.setDeviceInfo(DeviceUtils.getDeviceInfo(mContext));
				if (mlocation == null) {
					checkUpdateReq.setLat("");
					checkUpdateReq.setLng("");
				} else {

					checkUpdateReq.setLat(mlocation.getLatitude() + "");
					checkUpdateReq.setLng(mlocation.getLongitude() + "");
				}

				checkUpdateReq.setDeviceType("AD_VERSION");
				checkUpdateReq.setVersionCode(Constant.currentVersion);

				final CodeResult<CheckUpdateRes> reuslt = mUserController.checkUpdate(checkUpdateReq);

				showUpdateView(reuslt);

			} catch (RetrofitError e) {
				// NETWORK and HTTP failures share the network toast; CONVERSION and UNEXPECTED
				// share the server toast.
				switch (e.getKind()) {
				case NETWORK:
					showToast("很遗憾，网路不给力！");
					break;
				case CONVERSION:
					showToast("很抱歉，服务器又任性了！");
					break;
				case HTTP:
					showToast("很遗憾，网路不给力！");
					break;
				case UNEXPECTED:
					showToast("很抱歉，服务器又任性了！");
					break;
				}
			}
		}
	}

	/**
	 * Ignores a null result and any code other than 1. The dialog is built on the UI thread and
	 * appears only when isUpdate is positive.
	 */
	private void showUpdateView(final CodeResult<CheckUpdateRes> reuslt) {
		if (reuslt == null || reuslt.code != 1)
			return;
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CheckUpdateRes checkUpdateRes = reuslt.getBean();
				if (checkUpdateRes != null && checkUpdateRes.getIsUpdate() > 0) {
					CheckUpdateDialog checkDialog = new CheckUpdateDialog();
					// Size is divided by 1024 with integer division and labelled M, so 5120 shows
					// 5M and 1500 shows 1M. releaseTime is multiplied by 1000 before date
					// formatting, and each <LF> in the update text becomes a newline.
					checkDialog.Dialog(mContext, checkUpdateRes.getVersionName(), (int) (checkUpdateRes.getSize() / 1024L) + "M"
							, ParseUtils.convertTime(checkUpdateRes.getReleaseTime() * 1000L, "yyyy年MM月dd日") + "发布"
							, checkUpdateRes.getUpdateInfo().replace("<LF>", "\n"), checkUpdateRes.getDownloadUrl());
				}
			}
		});

	}

	/**
	 * Keeps only the part before the first '?'; a URL without one comes back unchanged.
	 */
	public String resetUrl(String url) {
		String[] urls = url.split("\\?");
		return urls[0];
	}

	/**
	 * Returns the app's versionName from the package manager, or "Unknown" when the package lookup
	 * throws.
	 */
	public static String GetVersion(Context context) {
		String sVersionName = "Unknown";

		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
			sVersionName = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

		}
		return sVersionName;
	}

	/**
	 * Registers this fragment on the bus on pause, and onResume unregisters it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().register(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * From ShopInfoFragment_, only the origin is recorded and the previous url stays. From
	 * IndexFragment_, OrderStatusFragment_ or JPushReceiver_ with non-null data, the origin is
	 * recorded and a String payload becomes url. Any other bean leaves both fields unchanged.
	 */
	@Override
	protected void obtainInfo() {
		if (getInfoBean() != null && getInfoBean().getOriginClzz().getName().equals(ShopInfoFragment_.class.getName())) {
			// 如果是从商家跳转过来的
			FmInfoBean<String> infoBean = getInfoBean();
			affertName = infoBean.getOriginClzz().getName();
		} else if (getInfoBean() != null && getInfoBean().getData() != null && getInfoBean().getOriginClzz().getName().equals(IndexFragment_.class.getName())) {
			FmInfoBean<String> infoBean = getInfoBean();
			Object obj = infoBean.getData();
			affertName = infoBean.getOriginClzz().getName();
			if (obj instanceof String) {
				url = obj.toString();
			}
		} else if (getInfoBean() != null && getInfoBean().getData() != null && getInfoBean().getOriginClzz().getName().equals(OrderStatusFragment_.class.getName())) {
			FmInfoBean<String> infoBean = getInfoBean();
			Object obj = infoBean.getData();
			affertName = infoBean.getOriginClzz().getName();
			if (obj instanceof String) {
				url = obj.toString();
			}
		} else if (getInfoBean() != null && getInfoBean().getData() != null && getInfoBean().getOriginClzz().getName().equals(JPushReceiver_.class.getName())) {
			FmInfoBean<String> infoBean = getInfoBean();
			Object obj = infoBean.getData();
			affertName = infoBean.getOriginClzz().getName();
			if (obj instanceof String) {
				url = obj.toString();
			}
		}
	}

	/**
	 * Left empty, so this callback and the two that follow do nothing in this fragment.
	 */
	@Override
	public void retry() {
	}

	@Override
	public void netError() {
	}

	@Override
	public void pwdError() {
	}

	/**
	 * Same teardown and navigation as the back button; returning true reports the back event as
	 * handled.
	 */
	@Override
	public boolean backOperate() {
		clear();
		clazz = IndexFragment_.class;
		openEvent = new EventOpenFM<>(clazz, null);
		BusProvider.getInstance().post(openEvent);
		return true;
	}

	/**
	 * Hides the keyboard, empties the container and destroys the WebView. Setting mWeb to null
	 * makes the next initView create a new one.
	 */
	private void clear() {
		hideInputMethod();
		mContainer.removeAllViews();
		if (mWeb != null) {
			mWeb.destroy();
		}
		mWeb = null;
	}

	/**
	 * Does nothing when no view in the activity has focus. Otherwise it uses the imm cached by
	 * initView.
	 */
	public void hideInputMethod() {
		if (mActivity.getCurrentFocus() != null)
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
