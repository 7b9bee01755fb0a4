package com.mellenor.ui.api;

/**
 * Class Description  密码输入错误次数回调处理
 */
public interface PwdErrorListener {
    void pwdError();
}
