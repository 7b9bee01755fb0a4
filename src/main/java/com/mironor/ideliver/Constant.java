/*
 * Holds app-wide settings plus mutable static URL templates for the phone server and the web
 * server. Host and port fields can be changed at run time, and init() rebuilds SERVER and
 * WEB_SERVER from them before deriving every endpoint string, so each endpoint field stays null
 * until init() has run at least once. Most templates carry %s placeholders that callers fill
 * positionally, and argument order must match placeholder order exactly. Fixed flags and Chinese
 * status labels sit beside the templates and are not touched by init().
 */
package com.mironor.ideliver;

public class Constant {
	public static final double LAT = 23.458;
	public static final double LNG = 116.600;
	// 测试用 for TEST
	public static final String TEST_SHOP_IDS = "STDP001.STDP002.STDP009.STDP030"; // TEST

	/**
	 * Both timeouts are expressed in milliseconds: 20 * 1000 gives 20000 for connecting and 15 *
	 * 1000 gives 15000 for socket reads.
	 */
	public static final int CONNECTION_TIMEOUT = 20 * 1000;
	public static final int SO_TIMEOUT = 15 * 1000;
	
	/**
	 * Despite its name this separator is two characters long, not one.
	 */
	public static final String SPLIT_CHAR = "++";
	public static final String APP_NAME = "ideliver";
	public static final String SharedPreferences_TAG = "biandang";
	public static final String Tencent_Auth_TAG = "tencentauth";
	/**
	 * These flags are final boolean constants, so the compiler can drop code guarded by them
	 * entirely.
	 */
	public static final boolean NONBMP = false;
	public static final boolean RELEASE = false;
	public static final boolean DBG = true;
	public static final boolean LOCATION_DBG = false;

	public final static boolean DEVELOPER_MODE = false;

	/**
	 * Unlike RELEASE, this flag is mutable and starts true, so the two can hold different values.
	 */
	public static  boolean release = true;

	/**
	 * Mutable so that loaded configuration can replace it; anything built from it must be rebuilt
	 * by init() afterwards.
	 */
	public static String SERVER_ADDRESS = "phone.service.example";
	public static String SJ_PORT = "100";

	/**
	 * Evaluated once at class load from the default address and port, so later assignments to
	 * SERVER_ADDRESS or SJ_PORT have no effect here until init() runs.
	 */
	public static String SERVER = "http://" + SERVER_ADDRESS + ":" + SJ_PORT + "/";
	
	
	public static String WEB_ADDRESS = "webport.service.example";
	public static String WEB_PORT = "80";
	/**
	 * Builds the web base URL from the web address and port; the upper-case scheme still works
	 * because URI schemes are case-insensitive.
	 */
	public static String WEB_SERVER = "HTTP://" + WEB_ADDRESS + ":" + WEB_PORT + "/";
	
	/**
	 * Every endpoint field from here on is assigned only inside init() and is null before it runs.
	 */
	public static String getStatusUpdate;
	public static String SearchSaleShop;
	public static String SearchSaleShop2;
	public static String SearchSaleShop3;

	public static String SearchShopScope;
	public static String SearchShopScope2;
	public static String SearchSaleShopInfo;
	public static String SearchShopGoodsList;
	public static String SearchComments;
	public static String TIJIAO;
	public static String SearchMyOrder;
	public static String InsertComments;
	public static String SearchCommentInfo;
	public static String UpdateComments;
	public static String CancelOrder;
	public static String SearchTm;
	public static String UpdateUserPic;
	public static String UpdateUserInfo;

	public static String LoggIn;
	public static String Register;
	public static String UpdatePwd;
	public static String ForgetRegister;
	public static String VerifyRegister;
	public static String GetVerificationCode;

	public static String InsertAddr;
	public static String UpdateAddr;
	public static String SearchAddress;
	public static String DeleteAddr;
	public static String SortAddr;

	public static String SearchCity;
	public static String CITY_URL;

	public static String SearchSaleCollect;
	public static String SearchSaleCollect2;
	public static String SearchSaleShopMap;
	public static String SearchSaleShopMapWithAddress;

	public static String CollectShop;
	public static String CheckCollectShop;
	public static String DeleteCollect;

	public static String SearchBack;
	public static String SearchOrderSave;
	public static String GetVersion;
	public static String GetVersion2;
	public static String SearchOrderInfo;
	public static String ResultMyCoupons;
	public static String ResultActivateCoupons;
	public static String ResultCouponsByType;
	public static String ExchangeCoupon;
	public static String UpdatePushInfo;

	public static String CanComment;
	public static String SearchOrderStatus;
	public static String Feedback;
	public static String AboutUs;
	
	public static String SearchAdvertisement;
	
	public static String CanFeedback;
	public static String SearchFeedback;
	
	public static String SearchMyScoreOrder;
	public static String UpdateShopScore;


	// web site
	public static String OrderCheck;
	/**
	 * Unlike the fields above, the two web-site pages are built from WEB_SERVER rather than
	 * SERVER.
	 */
	public static String ActivityCheck;
	
	

	/**
	 * Order status labels are fixed Chinese text, so any comparison against them must match these
	 * exact characters.
	 */
	public static final String ORDER_STATUS_CONFIRM = "待确认";
	public static final String ORDER_STATUS_SENT = "已送出";
	public static final String ORDER_STATUS_CANCEL_OK = "已取消";
	public static final String ORDER_STATUS_FANDAN = "返单";
	public static final String ORDER_STATUS_NORESPONSE = "未响应";
	public static final String ORDER_STATUS_CANCEL_NO = "无法取消";
	public static final String ORDER_STATUS_REFUESED = "已拒绝";
	public static final String ORDER_STATUS_CONFIRMED = "已确认";

	/**
	 * Shop business-state labels are likewise stored as fixed Chinese text.
	 */
	public static final String STATUS_ON="营业中";
	public static final String STATUS_OFF="关店";
	public static final String STATUS_BUSY="繁忙中";



	public static void init() {
		// This repeats the field initializer, which ran only once; without it, the endpoints would
		// keep pointing at the class-load defaults.
		SERVER = "http://" + SERVER_ADDRESS + ":" + SJ_PORT + "/";
		CITY_URL = SERVER + "SearchCityCode.aspx?stLat=%s&stLng=%s";
		SearchCity = SERVER + "SearchCity.aspx";
		
		getStatusUpdate = SERVER + "getStatusUpdate.aspx?stLat=%s&stlng=%s&stUid=%s&stUserCode=%s&stUPwd=%s&stDeviceType=%s&stVersion=%s";
		
		// This first shop search fixes the shop count at 40 and takes four arguments: lat, lng,
		// page and city. Versions 2 and 3 instead take the count as a placeholder, and version 3
		// adds a sort type at the end.
		SearchSaleShop = SERVER + "SearchSaleShop.aspx?stLat=%s&stLng=%s&stPage=%s&stCity=%s&stShopCount=40";
		SearchSaleShop2 = SERVER + "SearchSaleShop2.aspx?stLat=%s&stLng=%s&stScope=%s&stKey=%s&stCity=%s&stPage=%s&stShopCount=%s&stUid=%s&stShopCodeList=%s";
		SearchSaleShop3 = SERVER + "SearchSaleShop3.aspx?stLat=%s&stLng=%s&stScope=%s&stKey=%s&stCity=%s&stPage=%s&stShopCount=%s&stUid=%s&stShopCodeList=%s&stSortType=%s";
		SearchShopScope = SERVER + "SearchShopScope.aspx";
		SearchShopScope2 = SERVER + "SearchShopScope2.aspx?cityCode=%s";
		SearchComments = SERVER + "SearchComments.aspx?stUid=%s&stShopCode=%s&stDist=%s&stPage=%s";
		SearchCommentInfo = SERVER + "SearchCommentInfo.aspx?stCommentsId=%s";

		// The order-save template takes 16 arguments in this order: uid, shop, tm, order date,
		// contactor, sex, address, phone, token, memo, goods list, coupon id, ladder id, user
		// code, user password and stamp.
		TIJIAO = SERVER + "OrderSave.aspx?stUid=%s&stShop=%s&stTm=%s&stOrderDate=%s&stContactor=%s&stSex=%s&stAddress=%s&stPhone=%s&stToken=%s&stMemo=%s&stGoodsList=%s&couponID=%s&LadderId=%s&stUCode=%s&stUPwd=%s&stStamp=%s";
		SearchTm = SERVER + "SearchTm.aspx?stShopCode=%s&stDist=%s";
		SearchMyOrder = SERVER + "SearchMyOrder.aspx?stUid=%s&stPage=%s&stUCode=%s&stUPwd=%s";
		InsertComments = SERVER + "InsertComments.aspx?stUid=%s&stShopCode=%s&stCommentAll=%s&stCpc=%s&stComments=%s&stDist=%s&stUCode=%s&stUPwd=%s&stStamp=%s";
		UpdateComments = SERVER + "UpdateComments.aspx?stCid=%s&stCommentAll=%s&stCpc=%s&stComments=%s&stUCode=%s&stUPwd=%s&stUid=%s";
		CancelOrder = SERVER + "CancelOrder.aspx?OrderNo=%s&stUid=%s&stUCode=%s&stUPwd=%s";

		LoggIn = SERVER + "LoggIn.aspx?stMail=%s&stPassWord=%s";
		Register = SERVER + "Register.aspx?stMail=%s&stNickName=%s&stPassWord=%s";
		UpdatePwd = SERVER + "UpdatePwd.aspx?stUid=%s&stNewPwd=%s";
		ForgetRegister = SERVER + "ForgetRegister.aspx?stMyPhone=%s&stVerificationCode=%s&stPassword=%s";
		// The split literal joins into one string with 8 placeholders, running from uid through
		// user password.
		UpdateUserInfo = SERVER + "UpdateUserInfo.aspx?stUid=%s&stUsername=%s&stNick=%s" + "&stBirthday=%s&stPhone=%s&stSex=%s&stUCode=%s&stUPwd=%s";

		VerifyRegister = SERVER + "VerifyRegister.aspx?stMyPhone=%s&stVerificationCode=%s";

		// District, zip, telephone, mobile and default are fixed literals. Only nine values are
		// supplied: uid, name, city code, address, lat, lng, user code, password and stamp.
		InsertAddr = SERVER + "InsertAddr.aspx?stUid=%s&stName=%s" + "&stCityCode=%s&stDistrictCode=5&stAddress=%s&stZipCode=200021"
				+ "&stTelephone=55501234&stMobilephone=13900012345&stDefault=0&stLat=%s&stLng=%s&stUCode=%s&stUPwd=%s&stStamp=%s";
		// "stAddress=" and its "%s" sit in separate literals but join directly. The result has 8
		// placeholders, starting with the address id and then uid.
		UpdateAddr = SERVER + "UpdateAddr.aspx?stid=%s&stUid=%s&stCityCode=%s&stAddress="
				+ "%s&stLat=%s&stLng=%s&stUCode=%s&stUPwd=%s";

		SearchAddress = SERVER + "SearchAddr.aspx?stUid=%s&stUCode=%s&stUPwd=%s";
		SortAddr = SERVER + "SortAddr.aspx?stUid=%s&stAddressList=%s&stUCode=%s&stUPwd=%s";
		CollectShop = SERVER + "CollectShop.aspx?stUid=%s&stShopid=%s&stDist=%s&stUCode=%s&stUPwd=%s";
		CheckCollectShop = SERVER + "CheckCollectShop.aspx?stUid=%s&stShopid=%s";

		SearchOrderSave = SERVER + "SearchOrderSave.aspx?stUid=%s&stShopCode=%s&stUCode=%s&stUPwd=%s";
		GetVersion = SERVER + "GetVersion.aspx?stVersionCode=%s&stAppName=%s";

		SearchBack = SERVER + "SearchBack.aspx?stToken=%s";

		DeleteAddr = SERVER + "DeleteAddr.aspx?stid=%s&stUid=%s&stUCode=%s&stUPwd=%s";

		DeleteCollect = SERVER + "DeleteCollect.aspx?stUid=%s&stShopid=%s&stDist=%s&stUCode=%s&stUPwd=%s";

		SearchSaleCollect = SERVER + "SearchSaleCollect.aspx?stUserId=%s&stLat=%s&stLng=%s&stPage=%s";
		SearchSaleCollect2 = SERVER + "SearchSaleCollect2.aspx?stUserId=%s&stLat=%s&stLng=%s&stPage=%s";
		SearchSaleShopMap = SERVER + "SearchSaleShopMap.aspx?stLat=%s&stLng=%s&stSortType=%s&stCity=%s&stShopCount=%s";
		// Calls the same SearchSaleShopMap page but pins lat and lng to 0 and passes an address
		// instead. It takes four arguments: address, sort type, city and shop count.
		SearchSaleShopMapWithAddress = SERVER
				+ "SearchSaleShopMap.aspx?stAddress=%s&stLat=0&stLng=0&stSortType=%s&stCity=%s&stShopCount=%s";
		SearchSaleShopInfo = SERVER + "SearchSaleShopInfo.aspx?stShopCode=%s&stUid=%s&stUCode=%s&stUPwd=%s";
		SearchShopGoodsList = SERVER + "SearchShopGoodsList.aspx?stShopCode=%s&stPage=%s";

		GetVerificationCode = SERVER + "GetVerificationCode.aspx?stMyPhone=%s";
		// The field is named SearchOrderInfo, but it targets the SearchOrderInfo2 page.
		SearchOrderInfo = SERVER + "SearchOrderInfo2.aspx?stOrderNo=%s&stUCode=%s&stUPwd=%s&stUid=%s";
		ResultMyCoupons = SERVER + "ResultMyCoupons.aspx?stUserCode=%s&stUPwd=%s&stUid=%s&stLat=%s&stLng=%s";
		ResultActivateCoupons = SERVER + "ResultActivateCoupons.aspx?stUserCode=%s&stActivateCode=%s&stUPwd=%s&stUid=%s";
		ResultCouponsByType = SERVER + "ResultCouponsByType.aspx?stCouponType=%s&stUCode=%s&stUPwd=%s&stUid=%s";
		// The score parameter is sent as "Score", without the st prefix the other parameters use.
		ExchangeCoupon = SERVER + "ExchangeCoupon.aspx?stCouponId=%s&stUserCode=%s&Score=%s&stUCode=%s&stUPwd=%s";
		UpdatePushInfo = SERVER + "UpdatePushInfo.aspx?stPhoneNo=%s&stUUID=%s&stLat=%s&stLng=%s&stCityCode=%s&stDeviceInfo=%s";
		UpdateUserPic = SERVER + "UpdateUserPic.aspx?stUid=%s";
		CanComment = SERVER + "CanComment.aspx?stUid=%s&stShopCode=%s&stDist=%s";

		SearchOrderStatus = SERVER + "SearchOrderStatus.aspx?stOrderNo=%s";
		Feedback = SERVER + "Feedback.aspx?stUid=%s&stContent=%s&stMail=%s";
		AboutUs = SERVER + "AboutUs.aspx";
		
		SearchAdvertisement = SERVER + "SearchAdvertisement.aspx?stCity=%s&stLat=%s&stLng=%s&stPhone=%s&stType=%s";
		GetVersion2 = SERVER + "GetVersion2.aspx?stVersionCode=%s&stAppName=%s";
		CanFeedback = SERVER + "CanFeedback.aspx?stUid=%s&stShopCode=%s";
		SearchFeedback = SERVER + "SearchFeedback.aspx?stUid=%s&stShopCode=%s&stUCode=%s&stUPwd=%s&stPage=%s";
		SearchMyScoreOrder = SERVER + "SearchMyScoreOrder.aspx?ShopCode=%s&OrderNo=%s&stUid=%s&stUCode=%s&stUPwd=%s&stPage=%s";
		UpdateShopScore = SERVER + "UpdateShopScore.aspx?ShopCode=%s&OrderNo=%s&Score1=%s&Score2=%s&Score3=%s&stUid=%s&stUCode=%s&stUPwd=%s&stStamp=%s";
		
		// Rebuilt for the same reason as SERVER, so that OrderCheck and ActivityCheck pick up a
		// changed WEB_ADDRESS or WEB_PORT.
		WEB_SERVER = "HTTP://" + WEB_ADDRESS + ":" + WEB_PORT + "/";
		OrderCheck = WEB_SERVER +"OrderCheck/?stOrderCode=%s&stPhone=%s&stLat=%s&stLng=%s&stCity=%s";
		ActivityCheck = WEB_SERVER +"ActivityCheck/index.php";
	}
}
