/*
 * Integer codes for order states, compared with OrderDetail.getState(). Both the adapter's state
 * map and StateViewFactory's switch are keyed on these values.
 */
package com.mellenor.ui.activity.orderdetail;

public class State {
    /**新单**/
    public static final int NEW_ORDER = 1;
    /**--已推送**/
    public static final int PUSH_SUCCEED = 2;
    /**--未连通**/
    public static final int NOT_CONNECTED = 3;
    /**--无应答**/
    public static final int NO_RESPONSE = 4;
    /**--已拒绝**/
    public static final int REFUSE = 5;
    /**--缺货**/
    public static final int OUT_STOCK = 6;
    /**--已确认**/
    public static final int CONFIRMED = 7;
    /**--已取消**/
    public static final int CANCELLED = 8;
    /**--送餐中**/
    public static final int SENT_OUT = 9;
    /**--已送达**/
    public static final int DELICERED = 10;
    /**--已评论**/
    public static final int COMMENTED = 11;
    /**--自动完结**/
    public static final int AUTO_COMPLETE = 12;
    
    /**
     * Codes 14 and 15 are declared out of numeric order, so refer to codes by name rather than by
     * position.
     */
    public static final int CANCELLATION = 13;
    
    public static final int CANCELLED_ONLINEPAY = 15;
    
    public static final int NEW_ORDER_ONLINEPAY = 14;
    
    /**
     * StateViewFactory has no case for PAID, so an order in this state gets no footer views.
     */
    public static final int PAID = 16;
    
}
