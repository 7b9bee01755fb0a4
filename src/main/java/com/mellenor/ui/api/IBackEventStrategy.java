package com.mellenor.ui.api;

/**
 * Class Description   ******界面bake 事件回调
 *  返回 true 调用系统的返回事件
 *  返回 false 拦截系统的返回事件
 */
public interface IBackEventStrategy {
    boolean backOperate();
}
