package com.mellenor.utils.eventbus;

/**
 * 刷新地址列表
 */
public class EventRefreshAddrList {
}
