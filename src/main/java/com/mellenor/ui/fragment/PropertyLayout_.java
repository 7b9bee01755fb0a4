/*
 * Extends PropertyLayout so that its child views are inflated from include_property and bound to
 * the inherited fields before initView runs. The constructor registers this object as the only
 * listener on its own notifier. onFinishInflate inflates the layout once and fires that notifier,
 * which calls onViewChanged to look up each view by id and then call initView.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.ui.component.ListViewInScrollView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PropertyLayout_
    extends PropertyLayout
    implements HasViews, OnViewChangedListener
{

    /**
     * Each instance has its own notifier, so firing it reaches only this view's onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keeps the layout from being inflated twice if onFinishInflate runs again, for example once
     * from build and later from the framework.
     */
    private boolean alreadyInflated_ = false;

    public PropertyLayout_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init_();
    }

    @SuppressWarnings("unused")
    public static PropertyLayout build(Context context, AttributeSet attrs) {
        PropertyLayout_ instance = new PropertyLayout_(context, attrs);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.include_property, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // The previous notifier is swapped out so that the registration goes to this instance's
        // notifier, and it is put back afterwards so other views keep registering where they did.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast must match the view type in include_property, otherwise a ClassCastException
        // is thrown. An id missing from that layout leaves its field null.
        property_details_close = ((RelativeLayout) hasViews.findViewById(R.id.property_details_close));
        property_spec_view = ((RelativeLayout) hasViews.findViewById(R.id.property_spec_view));
        property_spec_name = ((TextView) hasViews.findViewById(R.id.property_spec_name));
        property_details_name = ((TextView) hasViews.findViewById(R.id.property_details_name));
        property_spec_lv = ((ListView) hasViews.findViewById(R.id.property_spec_lv));
        property_spec_price = ((TextView) hasViews.findViewById(R.id.property_spec_price));
        property_spec_cancel = ((RelativeLayout) hasViews.findViewById(R.id.property_spec_cancel));
        property_details_view = ((RelativeLayout) hasViews.findViewById(R.id.property_details_view));
        property_details_price = ((TextView) hasViews.findViewById(R.id.property_details_price));
        property_spec_ok = ((RelativeLayout) hasViews.findViewById(R.id.property_spec_ok));
        property_details_lv = ((ListViewInScrollView) hasViews.findViewById(R.id.property_details_lv));
        // Runs only after every field above has been assigned, so initView can use all of them.
        initView();
    }

}
