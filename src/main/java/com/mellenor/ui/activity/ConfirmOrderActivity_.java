/*
 * Extends ConfirmOrderActivity to bind its layout views to the inherited fields, to run
 * couponPwdCheck off the UI thread, and to build launch intents. onCreate installs this instance's
 * notifier, so init_ registers the activity as its listener, and then restores the previous
 * notifier once super.onCreate returns. The setContentView call that follows fires
 * notifyViewChanged, which reaches onViewChanged: it looks up every view and then calls init().
 * The view fields stay null until a setContentView overload has run, so parent code in onCreate
 * must not touch them.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.ui.fragment.SelectTimeLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ConfirmOrderActivity_ extends ConfirmOrderActivity implements HasViews, OnViewChangedListener {
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must wrap init_, because registerOnViewChangedListener attaches to whichever
		// notifier is current; without it the listener would land on the previous notifier and
		// onViewChanged would never run.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Inflating after super.onCreate and after the old notifier is restored means binding and
		// init() happen once the parent has finished its own setup.
		setContentView(R.layout.fm_confirmorder);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Notification comes after super.setContentView so the views already exist when
		// onViewChanged searches for them; the other two overloads follow the same order.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	/**
	 * Starting from a Context gives a builder whose startForResult uses the base builder's
	 * behaviour.
	 */
	public static ConfirmOrderActivity_.IntentBuilder_ intent(Context context) {
		return new ConfirmOrderActivity_.IntentBuilder_(context);
	}

	public static ConfirmOrderActivity_.IntentBuilder_ intent(Fragment supportFragment) {
		return new ConfirmOrderActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Each field is filled by id from the current content view; an id missing from the layout
		// leaves its field null.
		this.fm_confirmorder_bill_layout = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_bill_layout));
		this.fm_confirmorder_putaddr = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_putaddr));
		this.fm_confirmorder_bill_cb = ((CheckBox) hasViews.findViewById(R.id.fm_confirmorder_bill_cb));
		this.fm_confirmorder_phone = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_phone));
		this.remarkTx = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_remarks_tx));
		this.fm_confirmorder_chooseaddr = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_chooseaddr));
		this.fm_confirmorder_name = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_name));
		this.fm_confirmorder_coupons_tx = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_coupons_tx));
		this.coupons_arrow_close = ((ImageView) hasViews.findViewById(R.id.coupons_arrow_close));
		this.headTitle = ((TextView) hasViews.findViewById(R.id.head_title));
		this.deliverTimeTv = ((TextView) hasViews.findViewById(R.id.deliver_time));
		this.fm_confirmorder_scroll = ((ScrollView) hasViews.findViewById(R.id.fm_confirmorder_scroll));
		this.fm_confirmorder_selecttime = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_selecttime));
		this.fm_confirmorder_coupons = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_coupons));
		this.fm_confirmorder_layout = ((LinearLayout) hasViews.findViewById(R.id.fm_confirmorder_layout));
		this.fm_confirmorder_coupons_view = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_coupons_view));
		this.fm_confirmorder_coupons_value = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_coupons_value));
		this.back = ((RelativeLayout) hasViews.findViewById(R.id.back));
		this.fm_confirmorder_remarks = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_remarks));
		this.fm_confirmorder_addr = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_addr));
		this.fm_confirmorder_sum = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_sum));
		this.fm_confirmorder_selecttime_view = ((SelectTimeLayout) hasViews.findViewById(R.id.fm_confirmorder_selecttime_view));
		this.fm_confirmorder_myAddr = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_myAddr));
		this.fm_confirmorder_submit = ((RelativeLayout) hasViews.findViewById(R.id.fm_confirmorder_submit));
		this.fm_confirmorder_sex = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_sex));
		this.fm_confirmorder_count = ((TextView) hasViews.findViewById(R.id.fm_confirmorder_count));
		// init() runs only after every field above is assigned, and it runs again on each later
		// setContentView call.
		init();
	}

	@Override
	public void couponPwdCheck() {
		// Each call queues a new task with zero delay, so the parent's couponPwdCheck runs on a
		// background thread and must not touch views directly.
		BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
			public void execute() {
				try {
					ConfirmOrderActivity_.super.couponPwdCheck();
				} catch (Throwable e) {
					// Anything thrown is passed to the default uncaught-exception handler, so it
					// is not silently lost inside the executor.
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
				}
			}
		});
	}

	/**
	 * Fluent builder for the launch intent; it also remembers a support fragment when built from
	 * one.
	 */
	public static class IntentBuilder_ extends ActivityIntentBuilder<ConfirmOrderActivity_.IntentBuilder_> {
		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, ConfirmOrderActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's host activity supplies the context, so the fragment must already be
			// attached when the builder is created.
			super(fragment.getActivity(), ConfirmOrderActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public void startForResult(int requestCode) {
			// Going through the fragment routes the result to the fragment's onActivityResult; a
			// builder created from a Context falls back to the activity-based start.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				super.startForResult(requestCode);
			}
		}
	}
}
