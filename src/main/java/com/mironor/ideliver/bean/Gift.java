/*
 * Gift goods entry; qty is a string, while currQty is an int starting at 0.
 */
package com.mironor.ideliver.bean;

public class Gift {
    public String goodscode;
    public String goodsname;
    public String price;
    public String qty;
    public int currQty;
}
