/*
 * Wraps any params object in a signed request. Construction serializes params to JSON and
 * DES-encodes it unless told otherwise. It also fills a timestamp and a six-digit random string,
 * then an MD5 sign over all of them.
 */
package com.mellenor.bean.rpc;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mellenor.Constant;
import com.mellenor.utils.DateUtils;
import com.mellenor.utils.DesUtils;
import com.mellenor.utils.MD5Utils;

public class MD5Req<T> {
	public String jsonParams = "";
	public String isEncrypted = "1";
	public String timeStamp = "";
	public String randomNum = "";
	public String sign = "";
	public T params;
	
	public MD5Req(T t) {
		this.params = t;
		md5();
	}
	public MD5Req(T t,String isEncrypted) {
		this.params = t;
		this.isEncrypted = isEncrypted;
		md5();
	}

	/**
	 * Runs once from each constructor. Because timeStamp starts empty it is always set here, and
	 * randomNum is padded one random digit (0-9) at a time until it is six characters long.
	 */
	private void md5() {
		if(TextUtils.isEmpty(timeStamp)) timeStamp = DateUtils._getGMTime() + "";
		while (randomNum.length() < 6) {
			randomNum += (int)(Math.random()*10);
		}

		jsonParams = new Gson().toJson(params);
		// Every space is removed, including spaces inside string values, before encoding and
		// signing.
		jsonParams = jsonParams.replace(" ", "");
		// Only the exact value "1" triggers encoding. If encoding throws, the trace is printed and
		// the plain JSON is kept, then signed and sent as is.
		if (isEncrypted.equals("1")) {
			try {
				jsonParams = DesUtils.encode(DesUtils.key, jsonParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The sign is the MD5 of jsonParams, isEncrypted, timeStamp, randomNum and the MD5 of a
		// shared constant, joined in that order. The fields are public and are not signed again if
		// they are changed later.
		sign = jsonParams + isEncrypted + timeStamp + randomNum + MD5Utils.md5(Constant.IDELIVER_KEY);
		sign = MD5Utils.md5(sign);
		
	}
}
