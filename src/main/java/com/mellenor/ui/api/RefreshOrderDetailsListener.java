package com.mellenor.ui.api;

/**
 * 返回订单详情,刷新主界面订单数据状态
 *
 */
public interface RefreshOrderDetailsListener {

    /**
     * 刷新数据
     * @param tag
     */
    void callBack(String tag);
}
