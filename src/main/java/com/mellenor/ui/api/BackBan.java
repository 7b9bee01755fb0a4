package com.mellenor.ui.api;

/**
 * 禁用后退按钮
 */
public interface BackBan {
}
