/*
 * A popup panel that lists delivery times, limits the list to a height based on the screen, and
 * reports the checked time through a listener. refreshData makes the panel visible and binds a
 * fresh adapter. Tapping the background panel or cancel hides it. Tapping ok first passes the
 * adapter's checked time to the listener and then hides it. All touch events stop at this view.
 */
package com.mellenor.ui.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mironor.ideliver.R;
import com.mellenor.bean.DeliverTime;
import com.mellenor.ui.adapter.SelectTimeAdapter;
import com.mellenor.utils.Configure;
import com.mellenor.utils.UIUtils;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.include_selecttime)
public class SelectTimeLayout extends LinearLayout implements View.OnClickListener {
    List<DeliverTime> timeList;

    /**
     * Must be set through setSelectTimeListener before ok is tapped, because onClick calls it
     * directly.
     */
    private SelectTimeListener listener;
    // 对选择时间控件监听
    public interface SelectTimeListener {
        void selectTime(DeliverTime time);
    }

    @ViewById
    RelativeLayout include_selecttime_cancel, include_selecttime_ok, include_selecttime_panel;
    @ViewById
    ListView include_selecttime_lv;
    private SelectTimeAdapter selectTimeAdapter;
    /**
     * MAX_HEIGHT is the screen height minus the dp650 dimension. For example, 1920 px minus 630 px
     * gives 1290 px. It goes negative on screens shorter than dp650.
     */
    private int MAX_HEIGHT;

    public SelectTimeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The screen height is read once here, so MAX_HEIGHT does not change later for this
        // instance.
        int height = Configure.screenHeight;
        MAX_HEIGHT = height - (int) context.getResources().getDimension(R.dimen.dp650);
    }

    @AfterViews
    public void initView() {
        // The panel sits behind the list, so this listener makes a tap outside the list close the
        // popup.
        include_selecttime_panel.setOnClickListener(this);
        include_selecttime_cancel.setOnClickListener(this);
        include_selecttime_ok.setOnClickListener(this);
    }

    public void refreshData(List<DeliverTime> timeList) {
        this.setVisibility(View.VISIBLE);
        this.timeList = timeList;
        // A new adapter is built on each refresh, so any checked state held by the previous
        // adapter is dropped.
        selectTimeAdapter = new SelectTimeAdapter(getContext(), timeList);
        include_selecttime_lv.setAdapter(selectTimeAdapter);
        try {
            // Any exception from the height calculation is swallowed, and the list keeps whatever
            // height it already had.
            UIUtils.setListViewHeightBasedOnChildren(include_selecttime_lv, MAX_HEIGHT);
        } catch (Exception e) {
        }
    }

    public void setSelectTimeListener(SelectTimeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_selecttime_panel: // 点击空白处关闭面板
            case R.id.include_selecttime_cancel: // 关闭时间选择面板
                this.setVisibility(View.GONE);
                break;
            case R.id.include_selecttime_ok: // 回传选中的时间并关闭时间选择面板
                // The time passed on is whatever the current adapter reports as checked. It comes
                // from the adapter built by the latest refreshData.
                listener.selectTime(selectTimeAdapter.getCheckedDT());
                this.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;// 事件自身消耗, 不继续向上传递
    }

}
