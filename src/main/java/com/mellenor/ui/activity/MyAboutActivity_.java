/*
 * Binds the about screen's views and click handlers at runtime. onCreate swaps in this instance's
 * view-change notifier while the superclass creates, registers this object as a listener, and then
 * sets the layout. Each setContentView overload fires the notifier, which calls onViewChanged;
 * that method looks up every view field by id, attaches a listener forwarding to loginOnClick on
 * each view it finds, and finally runs init. The static intent methods return a builder that
 * starts this activity from a context or a support fragment.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAboutActivity_ extends MyAboutActivity implements
		HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The previous notifier is saved and put back after super.onCreate, so a listener
		// registered during creation goes only to this instance's notifier.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
				.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// View fields are assigned only from onViewChanged, which this layout call triggers, so
		// init and its text updates run from here.
		setContentView(R.layout.fm_about);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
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

	public static IntentBuilder_ intent(Context context) {
		return new IntentBuilder_(context);
	}

	public static IntentBuilder_ intent(
			Fragment supportFragment) {
		return new IntentBuilder_(supportFragment);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		fm_about_sharebtn = (LinearLayout) hasViews
				.findViewById(R.id.fm_about_sharebtn);
		about_copyright = (TextView) hasViews
				.findViewById(R.id.about_copyright);
		fm_about_welcomebtn = (LinearLayout) hasViews
				.findViewById(R.id.fm_about_welcomebtn);
		myback = (RelativeLayout) hasViews.findViewById(R.id.myback);
		head_title = (TextView) hasViews.findViewById(R.id.head_title);
		fm_about_feedbackbtn = (LinearLayout) hasViews
				.findViewById(R.id.fm_about_feedbackbtn);
		fm_about_termsbtn = (LinearLayout) hasViews
				.findViewById(R.id.fm_about_termsbtn);
		coveronclick = (LinearLayout) hasViews.findViewById(R.id.coveronclick);
		about_title = (TextView) hasViews.findViewById(R.id.about_title);
		// Each listener is attached only if its id was found, so a layout lacking one of these
		// views leaves that field null without failing here.
		if (myback != null) {
			myback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyAboutActivity_.this.loginOnClick(view);
				}
			});
		}
		if (fm_about_feedbackbtn != null) {
			fm_about_feedbackbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyAboutActivity_.this.loginOnClick(view);
				}
			});
		}
		if (fm_about_welcomebtn != null) {
			fm_about_welcomebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyAboutActivity_.this.loginOnClick(view);
				}
			});
		}
		if (fm_about_sharebtn != null) {
			fm_about_sharebtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyAboutActivity_.this.loginOnClick(view);
				}
			});
		}
		if (fm_about_termsbtn != null) {
			fm_about_termsbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyAboutActivity_.this.loginOnClick(view);
				}
			});
		}
		if (coveronclick != null) {
			coveronclick.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					MyAboutActivity_.this.loginOnClick(view);
				}
			});
		}
		init();
	}

	public static class IntentBuilder_ extends
			ActivityIntentBuilder<IntentBuilder_> {

		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			super(context, MyAboutActivity_.class);
		}

		public IntentBuilder_(Fragment fragment) {
			// The fragment's activity serves as the context, and the fragment itself is kept so
			// results can be delivered back to it.
			super(fragment.getActivity(), MyAboutActivity_.class);
			fragmentSupport_ = fragment;
		}

		@Override
		public void startForResult(int requestCode) {
			// A builder made from a fragment starts for result through that fragment, so the
			// result arrives at the fragment; a builder made from a context uses the inherited
			// start.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent, requestCode);
			} else {
				super.startForResult(requestCode);
			}
		}

	}

}
