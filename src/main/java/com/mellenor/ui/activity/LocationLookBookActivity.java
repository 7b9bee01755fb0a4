/*
 * Shows a bundled HTML tutorial in a WebView with JavaScript enabled and a fixed header title.
 * Both the header back button and the back strategy finish the screen and post a setup event.
 * Links clicked inside the page go through a helper and are not loaded by the WebView itself.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.utils.eventbus.EventInfoSetup;
import com.mellenor.utils.Utils;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 教程 WEB
 */
@EActivity(R.layout.fm_lookbook)
public class LocationLookBookActivity extends BaseActivity implements IBackEventStrategy {

	/**
	 * Injected by matching the field name to a view id in the layout.
	 */
	@ViewById
	WebView everyoneweb;
	@ViewById
    TextView head_title;
	
	/**
	 * Runs once injection is done, so both view fields are set before initView uses them.
	 */
	@AfterViews
	public void init() {
		initView();
	}

	private void initView() {
        head_title.setText("定位教程");
		// Points into the app's own assets folder.
		String urlString = "file:///android_asset/tutorial/index.html";
		initWebView(urlString);
	}

	@Click(R.id.myback)
	void OnClick(View view){
		switch (view.getId()) {
		case R.id.myback:
			this.backOperate();
			break;

		default:
			break;
		}
	}

	// 初始化WebView控件
    @SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String urlString) {
        WebSettings settings = everyoneweb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        everyoneweb.requestFocus();
        everyoneweb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        everyoneweb.loadUrl(urlString);
        everyoneweb.getSettings().setSupportZoom(false);
        everyoneweb.getSettings().setBuiltInZoomControls(false);
        everyoneweb.setWebViewClient(new MyWebViewClient());
        everyoneweb.setWebChromeClient(new WebChromeClient());
        // Lets page scripts call into this activity under that name.
        everyoneweb.addJavascriptInterface(this, "ideliver");
    }
	
	class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (!TextUtils.isEmpty(url)) {
				Utils.loadLink(everyoneweb, url);
			}
			return true;
		}
	}

	@Override
	public boolean backOperate() {
        finish();
        EventBus.getDefault().post(new EventInfoSetup());
		return true;
	}
}
