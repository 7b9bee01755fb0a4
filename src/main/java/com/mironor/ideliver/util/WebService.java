/*
 * Builds request URLs from format templates held in Constant, fills them with caller arguments and
 * often with the signed-in user's id, phone and password read from the shared user object, and
 * sends them through HttpUtil, returning raw reply strings, parsed beans or lists. getInstance
 * hands out one shared instance and also stores the latest Context, which the coupon and
 * order-check calls pass to LocationUtils. Most methods are synchronized on that instance, so
 * those requests run one at a time. Many methods catch every exception, print it and return null
 * or a default, while others declare IOException or JSONException and leave failures to the
 * caller. ActivityCheck alone posts a parameter map, optionally signed with an MD5 over the sorted
 * key-value pairs.
 */
package com.mironor.ideliver.util;

import static com.mironor.ideliver.util.UserUtils.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.bean.Advertisement;
import com.mironor.ideliver.bean.Comment;
import com.mironor.ideliver.bean.GiftList;
import com.mironor.ideliver.bean.OrderDetail;
import com.mironor.ideliver.bean.ScoreOrder;
import com.mironor.ideliver.bean.ShopInfo;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.bean.ShopListMap;
import com.mironor.ideliver.bean.ShopScope;
import com.mironor.ideliver.bean.TCouponList;
import com.mironor.ideliver.bean.UpdateInfo;
import com.map.LocationUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class WebService {

	/* 单例 */
	private static final String TAG = "WebService";
	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static WebService ws = null;
	/**
	 * Overwritten on every getInstance call, so location lookups use whichever Context was passed
	 * most recently.
	 */
	private static Context mContext;

	private WebService() {

	}

	/** Lazily created single instance */
	public static synchronized WebService getInstance(Context context) {
		// Assigned before the null check, so the Context is refreshed even when the instance
		// already exists.
		mContext = context;
		if (ws == null) {
			ws = new WebService();
		}
		return ws;
	}

	/**
	 * Returns the server's reply for the order number; a null or empty reply, including one left
	 * null by a thrown exception, becomes "-1", so callers never receive null.
	 */
	public synchronized String SearchOrderStatus(String stOrderNo) {
		String res = null;
		try {
			String url = String.format(Constant.SearchOrderStatus, stOrderNo);
			res = HttpUtil.httpString(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(TextUtils.isEmpty(res)){
			res = "-1";
		}
		return res;
	}

	/**
	 * A null uid falls back to the signed-in user's id; if the request throws, the preset "0" is
	 * returned, otherwise the raw reply.
	 */
	public synchronized String CheckCollectShop(String stUid, String stShopid) {
		String res = "0";
		try {
			String s = stUid;
			if (s == null) {
				s = user.UserId;
			}
			String url = String.format(Constant.CheckCollectShop, s, stShopid);
			res = HttpUtil.httpString(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Returns null when nobody is signed in and "1" if the request throws; the template receives
	 * uid, shop id, the literal "1", then phone and password.
	 */
	public synchronized String CollectShop(String uid, String shopId) {
		if (user == null) {
			return null;
		}

		String result = "1";
		try {
			String s = uid;
			if (s == null) {
				s = user.UserId;
			}
			String url = String.format(Constant.CollectShop, s, shopId, "1",
					user.Phone, user.PWD);
			result = HttpUtil.httpString(url);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends two requests that differ only in the "1" or "0" flag, and only the first reply is
	 * returned; if the first request throws, the second is never sent and "1" is returned.
	 */
	public synchronized String DeleteCollect(String uid, String shopId) {
		if (user == null) {
			return null;
		}
		String result = "1";
		try {
			if (uid == null) {
				uid = user.UserId;
			}
			String url = String.format(Constant.DeleteCollect, uid, shopId,
					"1", user.Phone, user.PWD);
			String url2 = String.format(Constant.DeleteCollect, uid, shopId,
					"0", user.Phone, user.PWD);
			result = HttpUtil.httpString(url);
			HttpUtil.httpString(url2);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null when nobody is signed in or when the request or parsing fails; the order code
	 * is logged only when BiandangAPP.isShowLog is set.
	 */
	public synchronized OrderDetail getDetail(String code) {
		if (user == null) {
			return null;
		}
		OrderDetail detail = null;
		try {
			String url = String.format(Constant.SearchOrderInfo, code,
					user.Phone, user.PWD, user.UserId);
			if (BiandangAPP.isShowLog) {
				Log.v("SearchOrderInfo", code);
			}
			detail = HttpUtil.httpObject(url, OrderDetail.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detail;
	}

	public synchronized UpdateInfo getVersion2(String stVersionCode,
			String stAppName) {
		UpdateInfo uinfo = null;
		try {
			String url = String.format(Constant.GetVersion2, stVersionCode,
					stAppName);
			uinfo = HttpUtil.httpObject(url, UpdateInfo.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return uinfo;
	}

	/**
	 * With no user, empty strings replace the id, phone and password, so the template still
	 * receives all four arguments.
	 */
	public synchronized ShopInfo getShopInfo(String shopCode) {
		ShopInfo info = null;
		String stUid = "";
		String stUCode = "";
		String stUPwd = "";
		if (user != null) {
			stUid = user.UserId;
			stUCode = user.Phone;
			stUPwd = user.PWD;
		}
		try {
			String url = String.format(Constant.SearchSaleShopInfo, shopCode,
					stUid, stUCode, stUPwd);

			info = HttpUtil.httpObject(url, ShopInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	public synchronized Comment getCommentInfo(String commentID) {
		Comment info = null;
		try {
			String url = String.format(Constant.SearchCommentInfo, commentID);
			info = HttpUtil.httpObject(url, Comment.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * The phone number is URL-encoded so characters such as '+' or spaces survive in the query
	 * string; the server's reply is discarded.
	 */
	public synchronized void getVerificationCode(String teleNumStr) {
		try {
			String s = URLEncoder.encode(teleNumStr, "UTF-8");
			String url = String.format(Constant.GetVerificationCode, s);
			HttpUtil.httpString(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both values are URL-encoded before formatting; null is returned if encoding or the request
	 * fails.
	 */
	public synchronized String verifyRegister(String myPhone,
			String verificationCode) {
		String rv = null;
		try {
			String s = URLEncoder.encode(myPhone, "UTF-8");
			String s2 = URLEncoder.encode(verificationCode, "UTF-8");
			String url = String.format(Constant.VerifyRegister, s, s2);
			rv = HttpUtil.httpString(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	public synchronized String register(String myPhone, String nickName,
			String passWord) {
		String rv = null;
		try {
			String s = URLEncoder.encode(myPhone, "UTF-8");
			String s2 = URLEncoder.encode(nickName, "UTF-8");
			String s3 = URLEncoder.encode(passWord, "UTF-8");
			String url = String.format(Constant.Register, s, s2, s3);
			rv = HttpUtil.httpString(url);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * The coordinates are passed as doubles, so the template's format specifiers decide how they
	 * print; argument order is lat, lng, "1", cityCode, shopCount, which differs from the
	 * parameter order.
	 */
	public synchronized ShopListMap SearchSaleShopMap(double lat, double lng,
			String shopCount, String cityCode) {
		ShopListMap rv = null;
		try {
			String url = String.format(Constant.SearchSaleShopMap, lat, lng,
					"1", cityCode, shopCount);
			rv = HttpUtil.httpObject(url, ShopListMap.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Same lookup keyed by a free-text address instead of coordinates; the address is URL-encoded,
	 * the other arguments are not.
	 */
	public synchronized ShopListMap SearchSaleShopMap(String address,
			String shopCount, String cityCode) {
		ShopListMap rv = null;
		try {
			String s = URLEncoder.encode(address, "UTF-8");
			String url = String.format(Constant.SearchSaleShopMapWithAddress, s,
					"1", cityCode, shopCount);
			rv = HttpUtil.httpObject(url, ShopListMap.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * The list is read from the "CouponList" key of the reply; null means no user or a failed
	 * request.
	 */
	public synchronized List<TCouponList> ResultCouponsByType(
			String stCouponType) {
		if (user == null) {
			return null;
		}
		List<TCouponList> rv = null;
		try {
			String request = String.format(Constant.ResultCouponsByType,
					stCouponType, user.Phone, user.PWD, user.UserId);
			rv = HttpUtil.httpList(request, TCouponList.class, "CouponList");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Returns null when nobody is signed in or when either coordinate is empty; otherwise it makes
	 * a single request, and a null reply or "-p" (in any letter case) yields an empty list instead
	 * of being parsed.
	 */
	public synchronized List<TCouponList> ResultMyCoupons()
			throws HttpHostConnectException, IOException, JSONException {
		if (user == null) {
			return null;
		}
		List<TCouponList> rv = null;

		String stlat = LocationUtils.getInstance().getLatitude(mContext);
		String stlng = LocationUtils.getInstance().getLongitude(mContext);
		if (TextUtils.isEmpty(stlat) || TextUtils.isEmpty(stlng)) {
			return null;
		}
		String request = String.format(Constant.ResultMyCoupons, user.Phone,
				user.PWD, user.UserId, stlat, stlng);
		String response = HttpUtil.httpString(request);
		if (response == null || response.equalsIgnoreCase("-p")) {
			rv = new ArrayList<>();
		} else {
			// Parses the reply string already fetched above rather than issuing a second request.
			rv = HttpUtil.httpList4Result(response,
					TCouponList.class, "CouponList");
		}
		return rv;
	}

	/**
	 * Only the activation code is URL-encoded; phone, password and id go into the template as they
	 * are.
	 */
	public synchronized TCouponList ResultActivateCoupons(String stActivateCode) {
		if (user == null) {
			return null;
		}
		TCouponList rv = null;
		try {
			String request = String.format(Constant.ResultActivateCoupons,
					user.Phone, URLEncoder.encode(stActivateCode, "UTF-8"),
					user.PWD, user.UserId);
			rv = HttpUtil.httpObject(request, TCouponList.class);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	/**
	 * Has no catch, so network and parsing exceptions reach the caller; all parameters are logged
	 * before the request.
	 */
	public synchronized List<Advertisement> SearchAdvertisement(String city,
			String lat, String lng, String phone, String type)
			throws IOException, JSONException {
		String request = String.format(Constant.SearchAdvertisement, city, lat,
				lng, phone, type);
		Log.i(TAG, "city=" + city + ",lat=" + lat + ",lng=" + lng + ",phone="
				+ phone + ",type=" + type);
		return HttpUtil.httpList(request, Advertisement.class,
				"AdvertisementList");
	}

	/**
	 * Not synchronized, so it can run at the same time as the instance's other requests.
	 */
	public List<ShopScope> SearchShopScope2(String cityCode)
			throws IOException, JSONException, HttpHostConnectException {

		String request = String.format(Constant.SearchShopScope2, cityCode);

		return HttpUtil.httpList(request, ShopScope.class,
				"ShopScope");
	}

	/**
	 * 得到商铺列表
	 */

	public synchronized ListResult<ShopItem> SearchSaleShop(String lat,
			String lng, String page, String cityCode, String shopCount) {
		// Stays null if the request or parsing throws; the list is read from the "ShopList" key
		// together with the paging data of ListResult.
		ListResult<ShopItem> rv = null;
		try {
			String request = String.format(Constant.SearchSaleShop, lat, lng,
					page, cityCode, shopCount);

			rv = HttpUtil.httpListResult(request, "ShopList", ShopItem.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
	}

	// 获取附近商店列表
	public synchronized ListResult<ShopItem> SearchSaleShop2(String lat,
			String lng, String stScope, String stKey, String stCity,
			String stPage, String stUid, String stShopCodeList) {

		// Stays null on failure; the literal 40 fills the template slot after stPage.
		ListResult<ShopItem> result = null;
		try {

			String request = String.format(Constant.SearchSaleShop2, lat, lng,
					stScope, stKey, stCity, stPage, 40, stUid, stShopCodeList);
			Log.i(TAG, request);
			result = HttpUtil
					.httpListResult(request, "ShopList", ShopItem.class);

		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text "null" before logging.
			Log.i(TAG, String.valueOf(e.getMessage()));
		}
		return result;
	}

	public synchronized ListResult<ShopItem> SearchSaleShop3(String lat,
			String lng, String stScope, String stKey, String stCity,
			String stPage, String stUid, String stShopCodeList, String stSortType)
			throws IOException, JSONException, HttpHostConnectException {

		// Same request shape as SearchSaleShop2 plus a sort type, but exceptions propagate instead
		// of being caught.
		String request = String.format(Constant.SearchSaleShop3, lat, lng,
				stScope, stKey, stCity, stPage, 40, stUid, stShopCodeList,
				stSortType);
		Log.i(TAG, request);

		return HttpUtil.httpListResult(request,
				"ShopList", ShopItem.class);
	}

	// 获取已点餐的分页
	public synchronized ListResult<ScoreOrder> SearchMyScoreOrder(
			String ShopCode, String OrderNo, String page) {
		// user is not checked for null; if it is null, the resulting exception is caught and null
		// is returned.
		ListResult<ScoreOrder> result = null;
		try {
			String stUid = user.UserId;
			String stUCode = user.Phone;
			String stUPwd = user.PWD;

			String request = String.format(Constant.SearchMyScoreOrder,
					ShopCode, OrderNo, stUid, stUCode, stUPwd, page);
			result = HttpUtil.httpListResult(request, "MyOrderList",
					ScoreOrder.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 提交点餐评分
	public String UpdateShopScore(String ShopCode, String OrderNo,
			String Score1, String Score2, String Score3) {
		// The current time in milliseconds is the last template argument, so each submission
		// produces a different URL; not synchronized.
		String response = null;
		try {
			String stUid = user.UserId;
			String stUCode = user.Phone;
			String stUPwd = user.PWD;
			String request = String.format(Constant.UpdateShopScore, ShopCode,
					OrderNo, Score1, Score2, Score3, stUid, stUCode, stUPwd,
					System.currentTimeMillis() + "");
			response = HttpUtil.httpString(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return response;
	}

	// 发送提交消息
	public String OrderSubmit(String orderCode, String tmId, String orderDate,
			String stName, String address, String uuid, String remark,
			String goodslist, String couponId, String ladderId, String stStamp) {

		String res = null;
		try {
			// The user's phone fills two slots, once among the order fields after the address and
			// once beside the password; argument order must match the template exactly.
			String url = String.format(Constant.TIJIAO, user.UserId, orderCode,
					tmId, orderDate, stName, user.Gender, address, user.Phone,
					uuid, remark, goodslist, couponId, ladderId, user.Phone,
					user.PWD, stStamp);
			res = HttpUtil.httpString(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Any exception is swallowed without logging and null is returned; the city code is turned
	 * into a string by concatenating it with an empty string.
	 */
	public String OrderCheck(String stOrderCode) {
		String res = null;
		try {
			String stPhone = user.Phone;
			String stlat = LocationUtils.getInstance().getLatitude(mContext);
			String stlng = LocationUtils.getInstance().getLongitude(mContext);
			String stCityCode = AddressUtil.getCityCode() + "";

			String request = String.format(Constant.OrderCheck, stOrderCode,
					stPhone, stlat, stlng, stCityCode);
			res = HttpUtil.httpString(request);
		} catch (Exception e) {

		}
		return res;
	}

	public UpdateInfo getStatusUpdate(String lat, String lng) {
		// Both coordinates are required; if either is null, no request is made.
		if (lat == null || lng == null) {
			return null;
		}
		UpdateInfo info = null;
		String stUid = "";
		String stUCode = "";
		String stUPwd = "";
		if (user != null) {
			stUid = user.UserId;
			stUCode = user.Phone;
			stUPwd = user.PWD;
		}
		String stDeviceType = "AD_VERSION";
		String stVersion = BiandangAPP.CurrentVersion + "";
		// Strips every dot from the version text, for example "2.1.3" becomes "213".
		if (stVersion.contains(".")) {
			stVersion = stVersion.replace(".", "");
		}
		try {
			String url = String.format(Constant.getStatusUpdate, lat, lng,
					stUid, stUCode, stUPwd, stDeviceType, stVersion);
			info = HttpUtil.httpObject(url, UpdateInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Exceptions propagate to the caller; the elapsed time logged below covers only building and
	 * signing the parameters, not the request.
	 */
	public GiftList ActivityCheck(String shopcode, String phone, String amount,
			String cpamount, String items, String timestamp, boolean isEncrypt)
			throws IOException, JSONException {
		long time1 = System.currentTimeMillis();
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("shopcode", shopcode);
		paras.put("phone", phone);
		paras.put("amount", amount);
		paras.put("cpamount", cpamount);
		paras.put("items", items);
		paras.put("timestamp", timestamp);
		if (isEncrypt) {
			// The signature is computed before "sn" is added, so it covers just the six request
			// fields and not itself.
			String sn = KVMosaic(paras);
			sn = Utils.md5(sn);
			paras.put("sn", sn);
		}
		long time2 = System.currentTimeMillis();
		long dd = time2 - time1;
		Log.i(TAG, "加密花了" + dd + "毫秒");
		GiftList rv = HttpUtil.httpObjectPost(Constant.ActivityCheck,
				GiftList.class, paras);
		return rv;
	}

	// 按键名排序拼接 key=value&，末尾附加签名密钥
	private static String KVMosaic(Map<String, String> paras) {

		// Sorting the keys makes the signed text independent of HashMap iteration order; for the
		// six ActivityCheck keys the order is amount, cpamount, items, phone, shopcode, timestamp.
		List<String> keys = new ArrayList<String>();
		keys.addAll(paras.keySet());
		Collections.sort(keys);

		StringBuilder sb = new StringBuilder();
		for (String k : keys) {
			// Values are not URL-encoded, and a null value is appended as the text "null".
			sb.append(k + "=" + paras.get(k) + "&");
		}

		sb.append("sk=" + "YOUR_SIGN_KEY");
		return sb.toString();
	}
}
