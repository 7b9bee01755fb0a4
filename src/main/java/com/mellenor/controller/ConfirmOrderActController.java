/*
 * Drives the order-confirmation screen. clickView records the chosen payment type. sendOrder, on a
 * worker thread, fills one reusable SendOrderReq from the user, shop, address, cart, coupon and
 * gift models, submits it, and branches on the result code back on the UI thread. Nothing is sent
 * unless a delivery time is chosen. isFastDoubleClick gives the activity a click throttle, and
 * closeBtn/openBtn keep an in-flight flag that is set before the network call and cleared on every
 * reply or Retrofit error.
 */
package com.mellenor.controller;

import android.content.Context;
import android.view.View;

import com.mironor.ideliver.R;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Info;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.ui.activity.AdjustOrderActivity_;
import com.mellenor.ui.activity.ConfirmOrderActivity;
import com.mellenor.ui.activity.ConfirmOrderActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.OrderStatusActivity_;
import com.mellenor.ui.activity.PayOnlineActivity;
import com.mellenor.ui.view.SuperUI;
import com.mellenor.utils.DeviceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

/**
 * 控制逻辑
 * 
 */
public class ConfirmOrderActController extends SuperController {

	/**
	 * Cast from the SuperUI passed to the constructor, so that UI must be a ConfirmOrderActivity;
	 * sendOrder reads its public shop, address, time and remark fields.
	 */
	private ConfirmOrderActivity mView;
	private boolean isClose = false;
	/**
	 * 1 means online payment and 2 means pay on delivery, matching the branch sendOrder takes
	 * after a successful result.
	 */
	private int payType = 1;
	/**
	 * A single instance is reused for every submission, so fields set by an earlier send persist
	 * unless overwritten; it is also handed to the next screen under the key "req".
	 */
	private SendOrderReq orderReq = new SendOrderReq();
	private long lastClickTime;
	
	public ConfirmOrderActController(Context context, SuperUI superUI) {
		super(context, superUI);
		mView = (ConfirmOrderActivity) superUI;
	}

	/**
	 * Returns true when the last accepted click was 1 to 1499 ms ago, and a rejected click does
	 * not move lastClickTime. With clicks at 0, 1000 and 1600 ms, the second is rejected and the
	 * third accepted, because it is measured from 0. A zero or negative gap counts as a fresh
	 * click.
	 */
	public boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		if ( 0<timeD && timeD < 1500 ) {
			return true;
		}
		lastClickTime = time;
		return false;
	}	
	
	// 此方法为返回键操作
	@Override
	public boolean backOperate() {
		return false;
	}

	/**
	 * Submits the order asynchronously. Everything up to and including the blocking network call
	 * runs on the thread pool, and screen changes are posted back through runOnUI.
	 */
	public void sendOrder() {
		executeTask(new Runnable() {

			@Override
			public void run() {
				showProgressDialog("订单正在提交中，请稍等...", true);

				UserInfo userInfo = mUserModel.getUserInfo();
				orderReq.setsId(mView.shopItem.getsId());
				orderReq.setuId(userInfo.getuId());
				orderReq.setPwd(userInfo.getPwd());
				orderReq.setContactor(mView.addr.getContact());
				orderReq.setPhone(mView.addr.getPhone());
				orderReq.setSex(mView.addr.getSex());
				orderReq.setAddrId(mView.addr.getAddrId());
				orderReq.setAddrName(mView.addr.getAddrName());
				orderReq.setPayType(payType);
				// A hidden online-payment layout forces pay on delivery. Because this writes the
				// payType field, later sends also stay at 2 unless clickView selects online
				// payment again.
				if ( mView.onlineLayout.getVisibility() == View.GONE ) {
					payType = 2;//off line
					orderReq.setPayType(payType);
				}
				orderReq.setModeId(mView.shopDetail.getModeId());
				String pushToken = DeviceUtils.getPushToken(mContext.getApplicationContext());
				orderReq.setToken(pushToken);
				// Without a delivery time nothing is sent; the else branch only closes the dialog
				// and asks the user to pick a time.
				if (mView.deliverTime != null) {
					orderReq.setTmId(mView.deliverTime.getId() + "");
					orderReq.setOrderDate(mView.deliverTime.getDate());
					orderReq.setRemarks(mView.remarkTx.getText().toString()
							+ "");
					orderReq.setMealsBoxSum(mShoppingCarModel.getMealsBoxFee());
					orderReq.setStamp(mView.currentTime + "");
					orderReq.setGoodsList(mShoppingCarModel
							.getOrderGoodsItemList());
					orderReq.setCouponList(mShoppingCarModel.getReqCouponsList());
					orderReq.setActyList(mActivitiesModel
							.getOrderGiftList());
					try {
						// Marks the submission as in flight before the blocking call; both the UI
						// callback and the error handler clear the flag again.
						closeBtn();
						final Result<SendOrderRes> result = mOrderModel
								.v2_3sendOrder(orderReq);
						runOnUI(new Runnable() {
							@Override
							public void run() {
								openBtn();
								// Code 1 means success. The map bundles the request, order number,
								// shop phone and name, a time value of 1800 and the cart total.
								// The request's pay type then selects the online payment screen or
								// the order status screen.
								if ( result != null && 1 == result.code ) {
									// 下订单成功
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("req", orderReq);
									map.put("orderid", result.getData().getOrderNo());
									map.put("phone", mView.shopDetail.getPhone());
									map.put("name", mView.shopDetail.getsName());
									map.put("time", 30 * 60);
									map.put("price", mShoppingCarModel.getTotalCost()); //订单总额
									Info<Map<String, Object>> info = new Info<Map<String, Object>>(map);
									info.setOrigin(ConfirmOrderActivity_.class);
									if ( orderReq.getPayType() == 1 ) {// 在线支付
										openActivity(PayOnlineActivity.class, info);
									} else { //货到付款
										openActivity(OrderStatusActivity_.class, info);
									}
								} else if ( result != null && -2 == result.code && result.getData() != null ) {
									// 之前订单的商品售完
									Info<List<Goods>> info = new Info<List<Goods>>(
											result.getData().getGoodsList());
									openActivity(AdjustOrderActivity_.class, info);
								} else if ( result != null && -3 == result.code ) { // access-token过期
									showToast(result.getMsg());
									openActivity(LoginActivity_.class, null);
								} else if ( result != null ) { //下订单失败.
									showToast(result.msg);
								}
								// A null result shows no message, but every path through this
								// callback ends by closing the progress dialog.
								dismissProgressDialog();
							}
						});
					} catch (RetrofitError e) {
						// Only Retrofit errors are caught. CONVERSION and UNEXPECTED show the
						// server message, while HTTP and NETWORK show the network message.
						switch (e.getKind()) {
						case CONVERSION:
							showToastOnUI("很抱歉,服务器又任性!");
							break;
						case HTTP:
							showToastOnUI("网络不给力，请检查您的网络!");
							break;
						case UNEXPECTED:
							showToastOnUI("很抱歉,服务器又任性!");
							break;
						case NETWORK:
							showToastOnUI("网络不给力，请检查您的网络!");
							break;
						}
						// Called on the worker thread; dismissProgressDialog posts itself to the
						// UI thread, so it works from here.
						openBtn();
						dismissProgressDialog();
					}
				} else {
					dismissProgressDialog();
					showToastOnUI("请选择外送时间");
				}
			}
		});
	}

	/**
	 * Swaps the two radio images so the tapped option gets the first image, and records payType
	 * for the next sendOrder; other view ids are ignored.
	 */
	public void clickView(View v) {
		switch (v.getId()) {
		case R.id.pay_online: //在线支付
			mView.onlinePayImage.setImageResource(R.raw.rediobox1);
			mView.deliverPayImage.setImageResource(R.raw.rediobox2);
			payType = 1;
			break;
		case R.id.pay_deliver: //货到付款
			mView.onlinePayImage.setImageResource(R.raw.rediobox2);
			mView.deliverPayImage.setImageResource(R.raw.rediobox1);
			payType = 2;
			break;
		}
	}
	
	public void closeBtn() {
		isClose = true;
	}
	
	public void openBtn() {
		isClose = false;
	}

	/**
	 * True only between closeBtn just before the order request and openBtn after its reply or
	 * error.
	 */
	public boolean isClose() {
		return isClose;
	}
}
