/*
 * Serializable advertisement record whose fields, including shift interval and shop code list, are
 * all kept as raw strings.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

/**
 * 广告
 *
 */
public class Advertisement implements Serializable{

	private static final long serialVersionUID = 4073368911200294693L;
	public String AdId;
	public String AdName;
	public String PicUrl;
	public String ShiftInterval;
	public String ShopCodeList;

}
