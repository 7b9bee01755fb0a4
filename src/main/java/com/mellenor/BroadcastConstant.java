/*
 * String constants for in-app broadcasts, three action names and four keys, each spelled exactly
 * as its own field name.
 */
package com.mellenor;

public class BroadcastConstant {

    // 订单确认送达的广播
    public static final String NOTIFY_ACT_CONFIRM_DELIVER =
            "NOTIFY_ACT_CONFIRM_DELIVER";
    // 订单已评价的广播
    public static final String NOTIFY_ACT_ASSESSMENT_ORDER =
            "NOTIFY_ACT_ASSESSMENT_ORDER";

    // 改变收餐地址
    public static final String SEND_CHANGE_ADDRESS = "SEND_CHANGE_ADDRESS";
    
    /**
     * Keys for values passed along with a broadcast; sender and receiver must use the same
     * constant.
     */
    public static final String ORDER_OID = "ORDER_OID";
    public static final String SHOP_SID = "SHOP_SID";
    public static final String ADDR_PARAMS = "ADDR_PARAMS";
    public static final String ORDER_ACCEPT_TIME ="ORDER_ACCEPT_TIME";

}
