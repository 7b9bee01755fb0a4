package com.mellenor.ui.api;

import android.view.KeyEvent;

/**
 * Class Description  ******界面 KeyDown 事件回调
 * 返回 true 调用系统的返回事件
 * 返回 false 拦截系统的返回事件
 */
public interface IKeyEventStrategy {
    boolean eventOperate(KeyEvent event);
}
