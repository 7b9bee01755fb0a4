/*
 * Serializable user record made only of public string fields; it declares no serialVersionUID, so
 * Java derives one from the class shape.
 */
package com.mironor.ideliver.bean;

import java.io.Serializable;

public class User implements Serializable {

	public String UserId;
	public String UserName;
	public String PicUrl;
	public String Birthday;
	public String Gender;
	public String StartTime;
	public String EndTime;
	public String Phone;
	public String PWD;
	public String NickName;
	public String vCode;
}
