/*
 * Response wrapper with a Gift array, description text and an int status code.
 */
package com.mironor.ideliver.bean;

public class GiftList {
    public Gift[] data;
    public String desc;
    public int status;
}
