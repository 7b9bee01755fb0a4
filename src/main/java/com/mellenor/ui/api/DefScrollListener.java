/*
 * Scroll listener that asks for more data once per bottom position reached. It fires when the data
 * list is non-empty, the device reports 3G or Wi-Fi, and the last visible row is the final item.
 * It calls the callback only if that row differs from the row it last fired on. rest clears the
 * remembered row, so the same bottom can trigger again.
 */
package com.mellenor.ui.api;

import android.content.Context;
import android.util.Log;
import android.widget.AbsListView;

import com.mellenor.service.NetWorkCenter;

import java.util.List;

/**
 * 列表滚动到底部且有网络时触发回调
 */
public class DefScrollListener implements AbsListView.OnScrollListener {
    private static final String TAG = "DefScrollHolder";
    private List mData;
    private Context mContext;
    private DefScrollCallBack mCallBack;
    /**
     * Last visible position at which the callback fired; -1 means none yet, so the first bottom
     * reach always fires.
     */
    private int scrollFlag = -1;

    public DefScrollListener(List data, Context context, DefScrollCallBack callBack) {
        this.mData = data;
        this.mContext = context;
        this.mCallBack = callBack;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mData == null || mData.size() == 0) return;

        if (NetWorkCenter.is3G(mContext) || NetWorkCenter.isWifi(mContext)) {
            if (view.getLastVisiblePosition() >= totalItemCount - 1) {
                if (scrollFlag != view.getLastVisiblePosition()) {
                    scrollFlag = view.getLastVisiblePosition();
                    if (mCallBack != null) {
                        mCallBack.callBack();
                    }

                } else {
                    Log.i(TAG, "scrollFlag=" + scrollFlag + ",view.getLastVisiblePosition()=" + view.getLastVisiblePosition());
                }
            }
        }
    }

    public void rest() {
        scrollFlag = -1;
    }

    public interface DefScrollCallBack {
        void callBack();
    }
}
