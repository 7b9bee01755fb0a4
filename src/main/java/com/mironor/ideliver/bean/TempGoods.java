/*
 * Minimal goods line pairing a goods code with a quantity string.
 */
package com.mironor.ideliver.bean;

public class TempGoods {
    public String goodscode;
    public String qty;
}
