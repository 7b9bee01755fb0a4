/*
 * Overlays a centred spinner, message and optional action button, built in code, to switch between
 * loading, error and empty states. Every state method funnels into show, which makes the view
 * visible, hides the spinner and sets up the button; loadingData turns the spinner back on
 * afterwards.
 */
package com.mellenor.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中、网络错误、加载失败、无数据等提示界面
 */
public class ErrorHintView extends FrameLayout {

	private ProgressBar loading;
	private TextView hintText;
	private Button operateBtn;

	public ErrorHintView(Context context) {
		super(context);
		init(context);
	}

	public ErrorHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER);
		loading = new ProgressBar(context);
		hintText = new TextView(context);
		hintText.setGravity(Gravity.CENTER);
		operateBtn = new Button(context);
		operateBtn.setVisibility(View.GONE);
		content.addView(loading);
		content.addView(hintText);
		content.addView(operateBtn);
		// The content fills the frame, so the centred text sits in the middle of whatever area
		// this view covers.
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void loadingData() {
		show("正在加载...", null, null);
		// This has to follow show, because show always hides the spinner.
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole view, the same as close.
	 */
	public void hideLoading() {
		setVisibility(View.GONE);
	}

	public void close() {
		setVisibility(View.GONE);
	}

	public void netError(OperateListener listener) {
		show("网络不给力，请检查网络设置", "重新加载", listener);
	}

	public void loadFailure(OperateListener listener) {
		show("加载失败", "重新加载", listener);
	}

	public void timeOut(OperateListener listener) {
		show("网络连接超时", "重新加载", listener);
	}

	public void locationFail(OperateListener listener) {
		show("定位失败", "重新定位", listener);
	}

	public void noData(OperateListener listener) {
		show("暂无数据", "重新加载", listener);
	}

	public void noShops(String hint) {
		show(hint, null, null);
	}

	public void noComments(String hint) {
		show(hint, null, null);
	}

	public void loadNoDetail() {
		show("没有找到订单详情", null, null);
	}

	public void noFilterShops(final FilterShopImp filterShop, String btnText) {
		// The button resets the filter through filterShop, which must be non-null by the time it
		// is tapped.
		show("没有符合条件的店铺", btnText, new OperateListener() {
			@Override
			public void operate() {
				filterShop.resetShop();
			}
		});
	}

	private void show(String hint, String btnText, final OperateListener listener) {
		setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
		hintText.setText(hint);
		// With no listener the button is hidden and its old click handler removed, so an earlier
		// retry action cannot fire; btnText is then ignored.
		if (listener == null) {
			operateBtn.setVisibility(View.GONE);
			operateBtn.setOnClickListener(null);
		} else {
			operateBtn.setVisibility(View.VISIBLE);
			operateBtn.setText(btnText);
			// A new handler replaces the last one on each call, so only the latest action runs.
			operateBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.operate();
				}
			});
		}
	}

	public interface OperateListener {
		void operate();
	}

	public interface FilterShopImp {
		void resetShop();
	}
}
