/*
 * Shows a coupon web page and lets the user redeem an activation code. The page URL and an
 * optional shop code come from the launching intent. Redeeming calls
 * WebService.ResultActivateCoupons and reloads the page on success. A coupon chosen inside the
 * page arrives through the ideliver JavaScript interface in messageFromJS. It is put into
 * BiandangAPP.cache under COUPON_WEB_DATA, and the activity ends with result 200, while the left
 * button or back returns TO_SHANGHU instead.
 */
package com.mironor.ideliver.web;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.CouponWebData;
import com.mironor.ideliver.bean.TCouponList;
import com.mironor.ideliver.bean.WebData;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponWebActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Result code for leaving without choosing a coupon, set by the left button and the back key.
	 */
	public static final int TO_SHANGHU = 999;
	
	/**
	 * Key under which the chosen coupon's params are kept in the shared BiandangAPP cache.
	 */
	public static final String COUPON_WEB_DATA = "CouponWebData";
	
	protected WebView mWeb;
	protected View left;
	protected TextView right;
	private EditText activation;
	private View reActivationCode;
	/**
	 * Shop the user is ordering from, used to reject coupons that name other shops; when null or
	 * empty, that check is skipped.
	 */
	private String mShopCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_coupon);
		
		init();
	}
	
	private void init() {
		mShopCode = getIntent().getStringExtra("shopCode");
		
		app = ((BiandangAPP)getApplication());
		left = findViewById(R.id.left);
		left.setOnClickListener(this);
		
		right = (TextView)findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
		right.setText(getString(R.string.activation_code));
		right.setBackgroundResource(R.raw.btn_red);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		
		reActivationCode = findViewById(R.id.re_activation_code);
		reActivationCode.setVisibility(View.GONE);
		activation = (EditText)findViewById(R.id.ed_activation);
		
		findViewById(R.id.get_coupon).setOnClickListener(this);
		
		mWeb = (WebView)findViewById(R.id.web);
		initWebView();
	}
	
	@SuppressLint("NewApi")
	private void initWebView() {

		String url = getIntent().getStringExtra("url");
		
		// enable javascript
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWeb.requestFocus();
		mWeb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		// webview load url
		mWeb.loadUrl(url);
		// setTextZoom exists from API 14; older versions fall back to the smallest preset text
		// size.
		if (Utils.getSDKVersionNumber() >= 14) {
			mWeb.getSettings().setTextZoom(35);
		} else {
			mWeb.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
		}
		mWeb.getSettings().setSupportZoom(false);
		mWeb.getSettings().setBuiltInZoomControls(false);
		mWeb.setWebViewClient(new MyWebViewClient());
		mWeb.setWebChromeClient(new WebChromeClient());
		// Pages reach this activity's public methods, such as messageFromJS, through the
		// JavaScript object named ideliver.
		mWeb.addJavascriptInterface(this, "ideliver");
	}
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// links on the same site stay in this WebView, other sites open in the browser
			if (!TextUtils.isEmpty(url)) {
				com.mellenor.utils.Utils.loadLink(mWeb, url);
			}
			// Returning true stops the WebView from loading the URL on its own, so loadLink alone
			// decides where it opens.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error replaces the page with the bundled 404 page from the assets.
			mWeb.loadUrl("file:///android_asset/404.html");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// Removing the entry leaves no coupon selection from an earlier visit under this key.
			BiandangAPP.cache.remove(COUPON_WEB_DATA);
			setResult(TO_SHANGHU);
			finish();
			break;
		case R.id.right:
			// No break follows, so the right button shows the code row and then runs the
			// get_coupon branch; an empty field gives the prompt toast at once.
			reActivationCode.setVisibility(View.VISIBLE);
			
		case R.id.get_coupon:
			final String stActivateCode = activation.getText().toString();
			if (TextUtils.isEmpty(stActivateCode)) {
				Toast.makeText(this, "请输入激活码.", Toast.LENGTH_LONG).show();
				return;
			}
			getCoupon(stActivateCode);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Clears the field and drops its click listener before the request; each refusal branch below
	 * puts the listener back.
	 */
	private void getCoupon(final String stActivateCode) {
		activation.setText("");
		activation.setOnClickListener(null);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		executeTask(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.equals("", stActivateCode) || TextUtils.isEmpty(stActivateCode)) {
					return;
				}
				
				TCouponList result = WebService.getInstance(CouponWebActivity.this).ResultActivateCoupons(stActivateCode);
				if (result == null) {
					showToast("手机号已经获取了该优惠劵或者不存在此优惠劵");
					activation.setOnClickListener(CouponWebActivity.this);
					return;
				}
				
				// A ReturnValue other than "1" means the code was refused; the server message is
				// shown when present.
				if (!TextUtils.equals("1", result.ReturnValue)) {
					if (!TextUtils.isEmpty(result.ReturnMsg)) {
						showToast(result.ReturnMsg);
					}
					activation.setOnClickListener(CouponWebActivity.this);
					return;
				}
				
				// ShopCode is a colon-separated list, and wrapping both sides in colons matches
				// whole codes only. For shops "A1:B2" and current shop "B2", ":A1:B2:" contains
				// ":B2:" and passes, while current shop "B" looks for ":B:" and is rejected. An
				// empty value on either side skips the check.
				if (!TextUtils.isEmpty(result.ShopCode) && !TextUtils.isEmpty(mShopCode) && !(":" + result.ShopCode + ":").contains(":" + mShopCode + ":")) {
					Toast.makeText(CouponWebActivity.this, "优惠劵获取成功，但不能用于当前商铺", Toast.LENGTH_LONG).show();
					activation.setOnClickListener(CouponWebActivity.this);
					return;
				}
				
				// Loads the launch URL again after a successful activation.
				if (TextUtils.equals("1", result.ReturnValue)) {
					String url = getIntent().getStringExtra("url");
					mWeb.loadUrl(url);
				}
				
				if (!TextUtils.isEmpty(result.ReturnMsg)) {
					showToast(result.ReturnMsg);
				}
				
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Only the first back event finishes, with TO_SHANGHU; false is returned for every key,
		// back included.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(TO_SHANGHU);
			finish();
		}
		
		return false;
	}
	
	@Override
	public void retry() {
		
	}
	
	/**
	 * Expects JSON whose data field holds another JSON string, e.g.
	 * {"data":"{\"messageType\":\"selectCoupon\"}"}. Only selectCoupon is acted on; other types do
	 * nothing, and malformed JSON only prints a stack trace.
	 */
	public void messageFromJS(String message) {
		try {
			String data = new JSONObject(message).getString("data");
			String data2 = new JSONObject(data).getString("messageType");
			
			if ("selectCoupon".equals(data2)) {
				WebData<CouponWebData> webData = Utils.getObjFromJSMessage(CouponWebData.class, message);
				// Stored before finish so the selection is already in the cache when the 200
				// result reaches the caller.
				BiandangAPP.cache.put(COUPON_WEB_DATA, webData.params);
				setResult(200);
				finish();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
}
