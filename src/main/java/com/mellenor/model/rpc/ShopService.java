package com.mellenor.model.rpc;

import com.mellenor.bean.ActivityType;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comments;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Ladder;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopDetail;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.ShopType;

import java.util.List;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 商家相关接口。
 * Every call is a synchronous POST to "/<method name>" at Constant.SERVER; failures throw
 * RetrofitError.
 * Wire format (all four services): a form-encoded body (@FormUrlEncoded) with the five MD5Req
 * strings as the fields params (MD5Req.jsonParams), isEncrypted, timeStamp, randomNum and sign, the
 * names the upload URL in UserModel uses. A form body rather than query parameters because params,
 * DES output in Base64, can be long; Retrofit URL-encodes each field value.
 */
public interface ShopService {

	/** 商家列表 */
	@FormUrlEncoded
	@POST("/v2_3queryShopList")
	CodeListResult<ShopItem> v2_3queryShopList(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商家列表 (旧版) */
	@FormUrlEncoded
	@POST("/queryShopList")
	CodeListResult<ShopItem> queryShopList(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 活动类型 */
	@FormUrlEncoded
	@POST("/queryActTypeList")
	CodeListResult<ActivityType> queryActTypeList(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商家分类 */
	@FormUrlEncoded
	@POST("/queryShopType")
	CodeListResult<ShopType> queryShopType(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商家详情 */
	@FormUrlEncoded
	@POST("/v2_5queryShopInfo")
	Result<ShopDetail> v2_5queryShopInfo(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商家详情 (旧版) */
	@FormUrlEncoded
	@POST("/v2_1queryShopInfo")
	Result<ShopDetail> v2_1queryShopInfo(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商品列表 */
	@FormUrlEncoded
	@POST("/v2_2queryGoodsList")
	Result<List<Goods>> v2_2queryGoodsList(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商家评论 */
	@FormUrlEncoded
	@POST("/v2_1queryComments")
	Result<Comments> v2_1queryComments(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 收藏或取消收藏商家 */
	@FormUrlEncoded
	@POST("/shopCollect")
	CodeResult shopCollect(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 配送范围 */
	@FormUrlEncoded
	@POST("/v2_1queryRadius")
	Result<List<Ladder>> v2_1queryRadius(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);

	/** 商家活动(赠品) */
	@FormUrlEncoded
	@POST("/queryActivity")
	CodeListResult<Gift> queryActivity(@Field("params") String jsonParams,
			@Field("isEncrypted") String isEncrypted, @Field("timeStamp") String timeStamp,
			@Field("randomNum") String randomNum, @Field("sign") String sign);
}
