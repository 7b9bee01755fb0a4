/*
 * Serializable address record with contact, phone, city code and default flag; Lat and Lng are
 * strings, and AddrId is 0 until assigned.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class Address implements Serializable{
    
	private static final long serialVersionUID = 1L;
	public String Name;
    public String Address;
    public int AddrId = 0;
    public String IsDefault;
    public String CityCode;
    public String Lat;
    public String Lng;
    public String MobilePhone;
}
