/*
 * Callbacks the footer buttons use to ask the hosting screen for dialogs, navigation or payment.
 */
package com.mellenor.ui.activity.orderdetail;

public interface ViewControl {
    void back();
    void popConfirmDialog();//订单完结接口
    void popCommentDialog();//评论弹框
    void popCancelDialog();//订单取消
    void payAgain();//支付
}
