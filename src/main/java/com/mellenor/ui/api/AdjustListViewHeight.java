package com.mellenor.ui.api;

import android.widget.ListView;

/**
 * ListView中有不等行高适配器时，重新测量Listview高度
 *
 */
public interface AdjustListViewHeight {
    /**
     * 重新设置ListView高度
     * @param listView
     */
    void adjust(ListView listView);
}
