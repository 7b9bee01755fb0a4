package com.mellenor.ui.api;

/**
 * 获取适配器数据数量
 */
public interface CountSize {
    /**
     * 获取数据数量
     * @return
     */
    int getSize();
}
