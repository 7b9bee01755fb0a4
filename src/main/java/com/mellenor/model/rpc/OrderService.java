package com.mellenor.model.rpc;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Coupon;
import com.mellenor.bean.DeliverTime;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.QueryActUrlRes;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.rpc.SendOrderRes;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 订单相关接口。
 * Every call is a synchronous POST to "/<method name>" at Constant.SERVER; failures throw
 * RetrofitError. Wire format: see ShopService.
 */
public interface OrderService {

	/** 下单 */
	@FormUrlEncoded
	@POST("/v2_3sendOrder")
	Result<SendOrderRes> v2_3sendOrder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 可选的送达时间 */
	@FormUrlEncoded
	@POST("/queryTime")
	CodeListResult<DeliverTime> queryTime(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 订单状态, code 为状态值 */
	@FormUrlEncoded
	@POST("/queryOrderStatus")
	CodeResult<QueryOrderNoRes> queryOrderStatus(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 在线支付结果 */
	@FormUrlEncoded
	@POST("/queryPayResult")
	CodeResult queryPayResult(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 退款 */
	@FormUrlEncoded
	@POST("/refund")
	CodeResult refund(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 在线支付后重新推送订单 */
	@FormUrlEncoded
	@POST("/onlinePayRetryPushOrder")
	CodeResult onlinePayRetryPushOrder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 订单详情 */
	@FormUrlEncoded
	@POST("/v2_3queryOrderDetail")
	Result<OrderDetail> v2_3queryOrderDetail(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 取消订单 */
	@FormUrlEncoded
	@POST("/v2_1cancelOrder")
	Result v2_1cancelOrder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 确认收货 */
	@FormUrlEncoded
	@POST("/orderConfirm")
	CodeResult orderConfirm(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 评价订单 */
	@FormUrlEncoded
	@POST("/orderComments")
	CodeResult orderComments(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 催单 */
	@FormUrlEncoded
	@POST("/reminder")
	CodeResult reminder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 下单后的活动页面 */
	@FormUrlEncoded
	@POST("/queryActByOrder")
	CodeResult<QueryActUrlRes> queryActByOrder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 优惠券 */
	@FormUrlEncoded
	@POST("/queryCoupons")
	CodeListResult<Coupon> queryCoupons(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);
}
