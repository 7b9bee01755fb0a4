/*
 * Shows a web page in a WebView built in code and lets that page drive native screens by calling
 * messageFromJS through the JavaScript bridge named "ideliver". init builds the view, starts a
 * one-shot location request whose fix is kept in mlocation, then reads the incoming Info bean to
 * pick url; because init runs before onResume, the page that matters is loaded by onResume's own
 * initView call. A bottom menu offers refresh, share, open in browser and cancel. Sharing also
 * notifies the server and reloads the page five seconds after a success code. Back discards the
 * WebView and returns to the home screen's index tab.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.mellenor.Constant;
import com.mellenor.bean.AdDetails;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.receiver.JPushReceiver_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.CheckUpdateDialog;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.HttpUtil;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.ShareUtils;
import com.mellenor.utils.Utils;

import java.io.IOException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_activites)
public class ActivitiesActivity extends BaseActivity implements
		IBackEventStrategy, View.OnClickListener {
	private static final String TAG = "ActivitiesFragment";
	@ViewById
	RelativeLayout back, collection;
	@ViewById
	TextView head_title;
	@ViewById
	ErrorHintView hintView;
	/**
	 * Created lazily by initView and reused on later calls; clear sets it to null, and the handler
	 * and later code check for that.
	 */
	private WebView mWeb;
	@ViewById
	FrameLayout act_container;
	private InputMethodManager imm;
	/**
	 * Address to load; obtainInfo sets it from the incoming data, and it stays "" when the origin
	 * or data does not match.
	 */
	protected String url = "";
	/**
	 * Last location fix from MyLocationListener; null until one arrives. While it is null
	 * checkUpdate does nothing, and selectAd appends empty coordinates.
	 */
	private BDLocation mlocation;
	/**
	 * Class name of the screen that opened this one; it picks the share content and decides
	 * whether onResume reloads.
	 */
	private String affertName;
	/**
	 * Copy of url taken at the end of obtainInfo; it is the base for the share notice and the ad
	 * share link.
	 */
	private String mURL = "";

	/*
	 * 分享成功后刷新页面 (unless back has cleared the page meanwhile)
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (mWeb == null) return false;
			mWeb.reload();
			mWeb.scrollTo(0, 0);
			return false;
		}
	});

	/**
	 * 广告数据
	 */
	private AdDetails mDetailes;
	/**
	 * Kept in a field so the same instance can be unregistered on the first fix and registered
	 * again by the page's "tryAgain" message.
	 */
	private MyLocationListener mListener;

	@AfterViews
	public void init() {
		// 初始化View
		initView();
		// 开始百度定位
		mListener = new MyLocationListener();
		// The listener is registered before the request starts so that the first fix reaches it.
		mBaiduLocationService.registerLocationListenner(mListener);
		mBaiduLocationService.startLocation();
		// 接收传递数据
		obtainInfo();
	}

	@Click(R.id.back)
	void back() {
		backOperate();
	}

	/**
	 * Can run many times (at start, on every qualifying onResume, and from the error retry
	 * buttons). The container is emptied first because the same WebView is added again, and a view
	 * that still has a parent cannot be added.
	 */
	public void initView() {
		if (act_container != null) {
			act_container.removeAllViews();
		}
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		if (mWeb == null) {
			mWeb = new WebView(mContext);
		}
		act_container.addView(mWeb, layoutParams);
		// At the @AfterViews call obtainInfo has not run yet, so url is still "" here; the real
		// address is loaded by the call from onResume.
		initWebView(url);
		head_title.setText("返回首页");
		collection_iv.setImageResource(R.raw.icon_more);
		collection.setVisibility(View.VISIBLE);
		collection.setOnClickListener(this);
	}

	@ViewById
	ImageView collection_iv;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collection:
			openActivityDialog(mActivity);
			break;
		}
	}

	/**
	 * loadUrl is issued before zoom and clients are set. Any exception during setup shows a toast
	 * and leaves the view configured only up to that step.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		try {
			// 1.设置使用JavaScript
			mWeb.getSettings().setJavaScriptEnabled(true);
			// 2.允许自动开Window
			mWeb.getSettings()
					.setJavaScriptCanOpenWindowsAutomatically(true);
			// 3.默认焦点
			mWeb.requestFocus();
			// 4.设置滚动条样式
			mWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			// 5.加载
			mWeb.loadUrl(url);
			// 6.是否允许缩放，和对于放大缩小控件的显示
			mWeb.getSettings().setSupportZoom(false);
			mWeb.getSettings().setBuiltInZoomControls(false);
			// 7.设置webViewClient
			mWeb.setWebViewClient(new MyWebViewClient());
			// 8.WebChromeClient ()
			mWeb.setWebChromeClient(new WebChromeClient());
			// Exposes this activity to page script as "ideliver", which is how the page reaches
			// messageFromJS.
			mWeb.addJavascriptInterface(this, "ideliver");
		} catch (Exception e) {
			Toast.makeText(mContext, "加载出错", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * The dialog is pinned to the bottom, full width and content height, with zero decor padding
	 * so it spans the screen edges.
	 */
	public void openActivityDialog(final Context context) {
		final Dialog dialog = new Dialog(context, R.style.defaultDialogStyle);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		View view = LayoutInflater.from(context).inflate(
				R.layout.custom_activity, null);
		TextView refresh = (TextView) view.findViewById(R.id.activity_refresh);
		TextView share = (TextView) view.findViewById(R.id.activity_share);
		TextView browser = (TextView) view.findViewById(R.id.activity_browser);
		TextView cancel = (TextView) view.findViewById(R.id.activity_cancel);
		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		refresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWeb.reload();
				mWeb.scrollTo(0, 0);
				dialog.dismiss();
			}
		});
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享
				final ShareUtils shareUtils = ShareUtils.getInstance(mActivity);
				UMSocialService mController = shareUtils.getmController();
				// An ad opened from the splash screen shares mURL with the ad's title and text
				// from mDetailes. Every other origin shares url with its query string removed by
				// resetUrl.
				if (FlashActivity_.class.getName().equals(affertName)) {
					shareUtils.setActivityContent(TextUtils.isEmpty(mURL) ? "" : mURL, mDetailes.getShareADTitle(), mDetailes.getShareADText());
				} else {
					shareUtils.setActivityContent(resetUrl(url));
				}
				// 设置分享平台
				mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE);
				mController.openShare(mActivity, false);
				// 通知服务器已分享
				executeTask(new Runnable() {
					@Override
					public void run() {
						try {
							String result = HttpUtil
									.httpString(mURL + "/fx=1");
							JSONObject json = new JSONObject(result);
							// code返回1：说明获取成功
							if (json.has("code")
									&& json.getInt("code") == 1) {
								// The handler ignores the message's what value, so 261 only tags
								// it; the reload runs 5000 ms later.
								mHandler.sendEmptyMessageDelayed(261, 5000);
							}
						} catch (HttpHostConnectException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				dialog.dismiss();
			}
		});
		browser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike share, the browser gets the full url, including its query string.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	class MyWebViewClient extends WebViewClient {

		/**
		 * Every non-empty link is handed to Utils.loadLink, and returning true stops the WebView
		 * from navigating by itself, even for an empty URL.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url)) {
				Utils.loadLink(mWeb, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// The loading hint is always hidden. An empty title, or a title containing "ideliver",
			// counts as success; any other title is taken as a failed page and shows the network
			// or load hint, whose retry rebuilds through initView.
			hintView.hideLoading();
			String title = view.getTitle();
			if (TextUtils.isEmpty(title)) {
				return;
			} else {
				if (title.contains("ideliver")) {
					return;
				}
			}
			if (!NetWorkCenter.isNetworkConnected(mContext)) {
				hintView.netError(new ErrorHintView.OperateListener() {

					@Override
					public void operate() {
						initView();
					}
				});
			} else {
				hintView.loadFailure(new ErrorHintView.OperateListener() {

					@Override
					public void operate() {
						initView();
					}
				});
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Picks the same two hints as onPageFinished, by connectivity: connected means load
			// failure, otherwise network error.
			if (NetWorkCenter.isNetworkConnected(mContext)) {
				hintView.loadFailure(new ErrorHintView.OperateListener() {

					@Override
					public void operate() {
						initView();
					}
				});
			} else {
				hintView.netError(new ErrorHintView.OperateListener() {

					@Override
					public void operate() {
						initView();
					}
				});
			}
			// Registers the bridge again after an error, alongside the registration made in
			// initWebView.
			mWeb.addJavascriptInterface(ActivitiesActivity.this, "ideliver");
		}

	}

	/**
	 * Expects JSON such as {"messageType":"orderDetails","params":{"oId":"7"}}. Unknown types and
	 * "browseShops2" do nothing, and malformed JSON is printed and ignored.
	 */
	public void messageFromJS(String message) {
		UserInfo userInfo = mUserModel.getUserInfo();
		Log.i(TAG, "messageFromJS");
		try {
			JSONObject msg = new JSONObject(message);
			String type = msg.getString("messageType");
			if ("orderList".equals(type)) {
				openActivity(MyOrderActivity.class, null);
			} else if ("orderDetails".equals(type)) {
				// params is read as text and parsed a second time, so the page may send it nested
				// or as a JSON string.
				String params = msg.getString("params");
				JSONObject jsonObject = new JSONObject(params);
				String oId = jsonObject.getString("oId");
				MyOrderItem order = new MyOrderItem();
				order.setoId(oId);
				Info<MyOrderItem> info = new Info<MyOrderItem>(order);
				info.setOrigin(ActivitiesActivity_.class);
				openActivity(OrderDetailActivity.class, info);
			} else if ("feedback".equals(type)) {
				openActivity(AppProblemActivity_.class, null);
			} else if ("tryAgain".equals(type)) {
				// The listener unregistered itself on its first fix, so it is registered again
				// before the request restarts. onReceiveLocation dismisses this progress dialog.
				showProgressDialog();
				mBaiduLocationService.registerLocationListenner(mListener);
				mBaiduLocationService.startLocation();

			} else if ("browseShops".equals(type)) {
				Info<Class> info = new Info<Class>(ShopsFragment_.class);
				info.setOrigin(ActivitiesActivity_.class);
				openActivity(HomeActivity_.class, info);
			} else if ("browseShops2".equals(type)) {
			} else if ("selectAd".equals(type)) {
				String params = msg.getString("params");
				JSONObject jsonObject = new JSONObject(params);
				String webUrl = jsonObject.getString("AdUrl");
				String list = jsonObject.getString("codeList");
				if (!TextUtils.isEmpty(webUrl)
						&& URLUtil.isHttpUrl(webUrl)) {
					Class<ActivitiesActivity_> c = ActivitiesActivity_.class;
					webUrl += "/stPhone=" + userInfo.getPhone();
					webUrl += "/stLng=" + (mlocation != null ? mlocation.getLongitude() + "" : "");
					webUrl += "/stLat=" + (mlocation != null ? mlocation.getLatitude() + "" : "");
					webUrl += "/platform=android";
					webUrl += "/version=" + GetVersion(mContext);
					Info<String> inf = new Info<String>(webUrl);
					// Origin IndexFragment_ makes the new instance's obtainInfo take the String as
					// its url.
					inf.setOrigin(IndexFragment_.class);
					openActivity(c, inf);
				} else {
					if (!TextUtils.isEmpty(list)) {
						Gson gson = new Gson();
						List<String> mList = gson.fromJson(list,
								new TypeToken<List<String>>() {
								}.getType());
						if (mList != null && mList.size() > 1) {
							Info<List<String>> info = new Info<List<String>>();
							info.setData(mList);
							info.setOrigin(IndexFragment_.class);
							openActivity(SpecificShopsActivity_.class, info);
						} else if (mList != null && mList.size() == 1) {
							String sId = mList.get(0);
							Info<String> info = new Info<String>();
							info.setData(sId);
							info.setOrigin(ActivitiesActivity_.class);
							openActivity(ShopInfoActivity.class, info);
						}
					}
				}
			} else if ("checkUpdate".equals(type)) {
				checkUpdate();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a background thread, and only once a location fix exists. The request carries the
	 * user id, password and city when a user is present, plus device info, coordinates, type
	 * "AD_VERSION" and Constant.currentVersion.
	 */
	@Background
	void checkUpdate() {
		// 版本更新
		if (mlocation != null) {
			if (!NetWorkCenter.isNetworkConnected(mContext)) {
				this.showToast("请检查你的网络!");
				} else {
				try {
					UserInfo userInfo = mUserModel.getUserInfo();
					CheckUpdateReq checkUpdateReq = new CheckUpdateReq();
					if (userInfo != null) {
						checkUpdateReq.setuId(userInfo.getuId());
						checkUpdateReq.setPwd(userInfo.getPwd());
						checkUpdateReq.setCityName(userInfo.getCity()
								.getCity());
					}
					checkUpdateReq.setDeviceInfo(DeviceUtils
							.getDeviceInfo(mContext));
					if (mlocation == null) {
						checkUpdateReq.setLat("");
						checkUpdateReq.setLng("");
					} else {
						checkUpdateReq.setLat(mlocation.getLatitude() + "");
						checkUpdateReq.setLng(mlocation.getLongitude() + "");
					}
					checkUpdateReq.setDeviceType("AD_VERSION");
					checkUpdateReq.setVersionCode(Constant.currentVersion);
					CodeResult<CheckUpdateRes> reuslt = mUserModel
							.checkUpdate(checkUpdateReq);
					showUpdateView(reuslt);
				} catch (RetrofitError e) {
					// Retrofit failures become toasts: NETWORK and HTTP show the network message,
					// while CONVERSION and UNEXPECTED show the server message.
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
	}

	// 显示更新对话框
	private void showUpdateView(final CodeResult<CheckUpdateRes> reuslt) {
		// The dialog is built on the UI thread because checkUpdate calls this from the background.
		// It appears only for code 1 with isUpdate above 0.
		if (reuslt != null && reuslt.code == 1) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CheckUpdateRes checkUpdateRes = reuslt.getBean();
					if (checkUpdateRes != null
							&& checkUpdateRes.getIsUpdate() > 0) {
						CheckUpdateDialog checkDialog = new CheckUpdateDialog();
						// Size is divided by 1024 and suffixed "M", so 5120 gives "5M".
						// releaseTime is multiplied by 1000 to get milliseconds, and "<LF>"
						// markers in the notes become newlines.
						checkDialog
								.Dialog(mContext, checkUpdateRes
										.getVersionName(), (int) (checkUpdateRes
										.getSize() / 1024L)
										+ "M", ParseUtils.convertTime(
										checkUpdateRes.getReleaseTime() * 1000L,
										"yyyy年MM月dd日")
										+ "发布", checkUpdateRes.getUpdateInfo()
										.replace("<LF>", "\n"),
										checkUpdateRes.getDownloadUrl());
					}
				}
			});
		}
	}

	public String resetUrl(String url) {
		String[] split = url.split("\\?");
		return split[0];
	}

	/**
	 * Returns the installed versionName, or "Unknown" if the package lookup fails.
	 */
	public static String GetVersion(Context context) {
		String version = "Unknown";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}

	@Override
	public void onResume() {
		super.onResume();
		// When opened from ShopInfoActivity the page is not rebuilt on resume. Every other origin
		// rebuilds and reloads url on each resume, for example after returning from the browser or
		// the share sheet.
		if (!TextUtils.isEmpty(affertName)
				&& affertName.equals(ShopInfoActivity.class.getName())) 
			{
		} else
			initView();
	}

	/**
	 * One-shot: the first callback stops the service and unregisters the listener. A null location
	 * keeps the previous fix.
	 */
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(final BDLocation location) {
			mBaiduLocationService.stop();
			mBaiduLocationService.unRegisterLocationListener(mListener);
			Log.i("onReceiveLocation", "onPageFinished");
			dismissProgressDialog();
			if (location != null) {
				mlocation = location;
			}
		}
	}

	/**
	 * Origin decides the data: ShopInfoActivity only sets affertName; IndexFragment_,
	 * OrderStatusActivity_ and JPushReceiver_ take String data as url; FlashActivity_ takes
	 * AdDetails, keeping it for sharing and loading its detail URL. mURL is then copied from url
	 * in every case.
	 */
	protected void obtainInfo() {
		if (getInfoBean() != null
				&& (getInfoBean().getOriginClzz().getName()
						.equals(ShopInfoActivity.class.getName()))) {
			affertName = getInfoBean().getOriginClzz().getName();

		} else if (getInfoBean() != null
				&& getInfoBean().getData() != null
				&& (getInfoBean().getOriginClzz().getName()
						.equals(IndexFragment_.class.getName()))) {
			Object obj = getInfoBean().getData();
			affertName = getInfoBean().getOriginClzz().getName();
			if ((obj instanceof String)) {
				url = obj.toString();
			}
		} else if (getInfoBean() != null
				&& getInfoBean().getData() != null
				&& getInfoBean().getOriginClzz().getName()
						.equals(OrderStatusActivity_.class.getName())) {
			Object obj = getInfoBean().getData();
			affertName = getInfoBean().getOriginClzz().getName();
			if ((obj instanceof String)) {
				url = obj.toString();
			}
		} else if (getInfoBean() != null
				&& getInfoBean().getData() != null
				&& getInfoBean().getOriginClzz().getName()
						.equals(JPushReceiver_.class.getName())) {
			Object obj = getInfoBean().getData();
			affertName = getInfoBean().getOriginClzz().getName();
			if ((obj instanceof String)) {
				url = obj.toString();
			}
		} else if (getInfoBean() != null
				&& getInfoBean().getData() != null
				&& getInfoBean().getOriginClzz().getName()
						.equals(FlashActivity_.class.getName())) {
			Object obj = getInfoBean().getData();
			affertName = getInfoBean().getOriginClzz().getName();
			if ((obj instanceof AdDetails)) {
				mDetailes = (AdDetails) obj;
				url = mDetailes.getAdDetailUrl();
			}
		}
		this.mURL = url;
	}

	@Override
	public boolean backOperate() {
		// Clearing first drops the WebView, so a share reload still pending in mHandler finds null
		// and is skipped.
		clear();
		// HomeActivity_ receives IndexFragment_ as its data, with this activity as the origin.
		Info<Class> info = new Info<Class>(IndexFragment_.class);
		info.setOrigin(ActivitiesActivity_.class);
		openActivity(HomeActivity_.class, info);
		finish();
		return true;
	}

	private void clear() {
		hideInputMethod();
		mWeb = null;
		act_container.removeAllViews();
	}

	/**
	 * imm is obtained in initView; the keyboard is hidden only if some view currently has focus.
	 */
	public void hideInputMethod() {
		if (mActivity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
