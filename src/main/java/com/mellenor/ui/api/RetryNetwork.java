package com.mellenor.ui.api;

/**
 * Class Description  联网失败后，弹出的网络设置对话框
 */
public interface RetryNetwork {
    void retry();//点击发送按钮重试

    void netError();//点击取消按钮
}
