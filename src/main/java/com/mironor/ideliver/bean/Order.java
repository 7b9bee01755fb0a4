/*
 * Serializable order summary plus two in-memory flags and a per-order hint flag persisted on the
 * device. The hint lives in the private preferences file "biandang" keyed by OrderCode, so setHint
 * and isHint only agree when OrderCode is the same on both calls.
 */
package com.mironor.ideliver.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class Order implements Serializable{

	private static final long serialVersionUID = 6796826839788580994L;
	public String OrderCode;// 订单号
	public String ShortDate;// 配送日期
	public String OrderTime;// 下单时间
	public String Moment;// 配送时刻
	public String Status;// 订单状态
	public String ShopCode;// 店铺编号
	public String WeekDay;// 星期(1-6对应周一到周六)
	public String ShopName;// 店铺名称
	public String Telephone;// 店铺电话
	public String Reason;// 取消原因
	public String Dist;
	/**
	 * Stays 1 unless a caller assigns another value.
	 */
	public int Type = 1;
	
	private boolean confirmedRefused = false;
	private boolean fandan = false;

	

	public boolean isConfirmedRefused() {
		return confirmedRefused;
	}

	public void setConfirmedRefused(boolean confirmedRefused) {
		this.confirmedRefused = confirmedRefused;
	}

	public boolean isFandan() {
		return fandan;
	}

	public void setFandan(boolean fandan) {
		this.fandan = fandan;
	}

	public boolean isHint(Context context) {
		SharedPreferences sp = context.getSharedPreferences("biandang",
				Context.MODE_PRIVATE);
		// Returns false for any order whose hint was never written.
		return sp.getBoolean(OrderCode, false);
	}

	public void setHint(Context context, boolean b) {

		SharedPreferences sp = context.getSharedPreferences("biandang",
				Context.MODE_PRIVATE);
		// commit writes synchronously and blocks the calling thread until the write finishes.
		sp.edit().putBoolean(OrderCode, b).commit();
	}


}
