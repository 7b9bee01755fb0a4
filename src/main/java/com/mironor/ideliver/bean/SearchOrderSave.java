/*
 * Groups time slots, addresses, collect flag, current date, shop code and user id into one record.
 */
package com.mironor.ideliver.bean;

/**
 * 存储在搜索订单时使用的地址，配送时间（此用户常用的地址和配送时间）
 *
 */
public class SearchOrderSave {
    public TimePart TmList[];
    public Address AddrList[];
    public String IsCollect;
    public String NowDate;
    public String ShopCode;
    public String UserId;
}
