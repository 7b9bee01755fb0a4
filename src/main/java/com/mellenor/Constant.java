/*
 * Process-wide settings kept as statics. A static block picks one server profile by the
 * compile-time TYPE and derives SERVER and WEB_SERVER from it, so both are ready before any other
 * code reads this class. The remaining non-final fields are globals that other code fills in at
 * runtime.
 */
package com.mellenor;

import java.util.HashMap;
import java.util.Map;

public class Constant {
    
    public static final boolean DBG = true;
    // 选择使用的服务器配置
    public static final int TYPE = 1;
    
	/**
	 * Six city names mapped to code strings, kept as strings so leading zeros survive; the map is
	 * public and mutable.
	 */
	public static Map<String, String> CITY_CODE = new HashMap<>();
    static {
        CITY_CODE.put("汕头", "0754");
        CITY_CODE.put("上海", "021");
        CITY_CODE.put("北京", "010");
        CITY_CODE.put("深圳", "0755");
        CITY_CODE.put("徐州", "0516");
        CITY_CODE.put("广州", "020");
    }
    
    public static String SERVER_ADDRESS;
    public static String SJ_PORT;
    public static String WEB_ADDRESS;
    public static String WEB_PORT;
    public static String IDELIVER_KEY;

    public static String SERVER;
    public static String WEB_SERVER;

    static {
        // TYPE is final and equals 1, so only the first profile ever runs; profiles 3 and 4 leave
        // IDELIVER_KEY null, and the default leaves every address and port null.
        switch (TYPE) {
            case 1:
                SERVER_ADDRESS = "phone.service.example";
                SJ_PORT = "200";
                WEB_ADDRESS = "web.service.example";
                WEB_PORT = "80";
                IDELIVER_KEY = "YOUR_APP_KEY";
                break;
            case 2:
                SERVER_ADDRESS = "203.0.113.10";
                SJ_PORT = "200";
                WEB_ADDRESS = "203.0.113.20";
                WEB_PORT = "118";
                IDELIVER_KEY = "YOUR_SANDBOX_APP_KEY";
                break;
            case 3:
                SERVER_ADDRESS = "dev.service.example";
                SJ_PORT = "80";
                WEB_ADDRESS = "203.0.113.20";
                WEB_PORT = "118";
                break;
            case 4:
                SERVER_ADDRESS = "203.0.113.30";
                SJ_PORT = "200";
                WEB_ADDRESS = "203.0.113.20";
                WEB_PORT = "118";
                break;
            default:
                break;
        }

        // Scheme, address, colon, port and a trailing slash; WEB_SERVER below has neither scheme
        // nor slash, so its callers must add them.
        SERVER = "http://" + SERVER_ADDRESS + ":" + SJ_PORT + "/";
        WEB_SERVER = WEB_ADDRESS + ":" + WEB_PORT;
    }

	/**友盟分享 */
	public final static int ALIPAY = 1;// 支付宝分享类型
	public final static int WEIXIN = 2;// 微信分享类型
	public final static String DESCRIPTOR = "com.umeng.share";
	
	/**
	 * MyApplication.initVersionConstant overwrites both at startup; the initial 1 holds only
	 * before that runs.
	 */
	public static String versionName;
	public static int currentVersion = 1;
	
    public static String shoppingkey = "";

    public static long newestOrderTime;
    
    public static final String INFO_NAME = "info";
    
    public static int couponNum;
}
