/*
 * Hosts a JavaScript-enabled WebView loaded with the Intent's "url" extra. The back key steps
 * through the page history, the left button closes the screen, and retry reloads the current page.
 */
package com.mironor.ideliver.web;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.R;

/**
 * 显示网页：地址为 Intent 的 "url"，页内链接仍在本页打开，返回键先回到上一页
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);
		findViewById(R.id.left).setOnClickListener(this);
		mWeb = (WebView) findViewById(R.id.web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigations inside this view instead of handing them to
		// another app.
		mWeb.setWebViewClient(new WebViewClient());
		mWeb.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the screen only once the WebView has no earlier page to return to.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void retry() {
		mWeb.reload();
	}
}
