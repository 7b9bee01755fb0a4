/*
 * Time slot with id and content text; Date starts as an empty string.
 */
package com.mironor.ideliver.bean;

public class TimePart {
    public String Id;
    public String Content;

    public String Date = "";// 此成员对应于二维码信息中的dateStamp
}
