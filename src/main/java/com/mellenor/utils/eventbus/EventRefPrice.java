package com.mellenor.utils.eventbus;

/**
 * 刷新价格
 */
public class EventRefPrice {
}
