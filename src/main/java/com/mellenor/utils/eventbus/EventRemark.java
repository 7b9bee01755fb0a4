package com.mellenor.utils.eventbus;

/**
 * 修改备注
 */
public class EventRemark {
}
