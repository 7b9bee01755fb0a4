package com.mellenor.model.rpc;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.bean.rpc.FeedBackRes;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 用户相关接口。
 * Every call is a synchronous POST to "/<method name>" at Constant.SERVER; failures throw
 * RetrofitError. Wire format: see ShopService.
 */
public interface UserService {

	/** 获取短信验证码 */
	@FormUrlEncoded
	@POST("/getCheckCode")
	CodeResult getCheckCode(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 登录 */
	@FormUrlEncoded
	@POST("/userLogin")
	CodeResult<UserInfo> userLogin(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 查询用户信息 */
	@FormUrlEncoded
	@POST("/v2_1queryUserInfo")
	Result<UserInfo> v2_1queryUserInfo(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 修改用户信息 */
	@FormUrlEncoded
	@POST("/updateUserInfo")
	CodeResult updateUserInfo(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 校验登录状态 */
	@FormUrlEncoded
	@POST("/pwdCheck")
	CodeResult pwdCheck(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 收货地址管理 */
	@FormUrlEncoded
	@POST("/managerAddr")
	CodeListResult<MyAddress> managerAddr(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 收藏的商家 */
	@FormUrlEncoded
	@POST("/v2_3myShopList")
	Result<List<ShopItem>> v2_3myShopList(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 收藏的商家 (旧版) */
	@FormUrlEncoded
	@POST("/v2_1myShopList")
	Result<List<ShopItem>> v2_1myShopList(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 我的订单 */
	@FormUrlEncoded
	@POST("/v2_3queryMyOrder")
	Result<List<MyOrderItem>> v2_3queryMyOrder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 我的订单 (旧版) */
	@FormUrlEncoded
	@POST("/v2_1queryMyOrder")
	Result<List<MyOrderItem>> v2_1queryMyOrder(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 检查版本更新 */
	@FormUrlEncoded
	@POST("/checkUpdate")
	CodeResult<CheckUpdateRes> checkUpdate(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 意见反馈 */
	@FormUrlEncoded
	@POST("/v2_1feedback")
	Result<FeedBackRes> v2_1feedback(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);
}
