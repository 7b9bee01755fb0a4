/*
 * Holds the logged-in user's state in static fields and persists the User object through
 * SharedpreferncesUtil under the key USER. login fetches the user over HTTP, keeps the entered
 * password in user.PWD, sets isLogin, saves the user and starts a background address load; the
 * address, profile-update and push requests build their URLs from user.Phone and user.PWD.
 * checkLogin restores user and isLogin from storage, and logout overwrites the stored value so a
 * later checkLogin finds no user. Background work runs on ThreadPoolManager and writes results
 * back into static fields.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mellenor.utils.JsonUtils;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.bean.User;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class UserUtils {
	public static final String USER = "user";
	/**
	 * 当前用户对象
	 */
	public static  User 				user;
	
	private static Context             mContext;
	
	protected static final String            Tag = "UserUtils";

	/**
	 * 用户当前所在的城市
	 */
	public static String				cityStr;
	/**
	 * 用户是否已经登录
	 */
	private static boolean              isLogin = false;
	
	/**
	 * Only instance state: a selection per UserUtils object, normally reached through getInstance.
	 */
	private  Address                    selectAddress;
	
	
    private static boolean              updateUserInfoSuccess = false;
	
	private static UserUtils            instance;
	
     public static  List<Address>       addresses;
     
     /**
      * Stay "-1" until updatePushInfo first runs, then hold the coordinates last sent.
      */
     public static String               lastPushLat = "-1";
     
     public static String               lastPushLng = "-1";
	
	public UserUtils(Context context){
		mContext = context;
	}
	
	public static void init(Context context){
		mContext = context;
	}
	
	public static void setIsLogin(boolean flag){
		isLogin = flag;
	}
	
	public static void setCityStr(String city){
		// Removes every "市" character, e.g. "上海市" becomes "上海".
		cityStr = city.contains("市") ? city.replace("市", "") : city;
	}
	public static boolean getIsLogin(Context context){
		return isLogin;
	}
	
	public static UserUtils getInstance(Context context){
		if(instance==null){
			instance = new UserUtils(context);
		}
		return instance;
	}
	/**
	 * 注销
	 */
	public static void logout(Context context){
		isLogin = false;
		user=null;
		addresses = null;
		// Stores an empty string under USER, so checkLogin later finds no User object and reports
		// logged out.
		SharedpreferncesUtil.saveObj(context, "", USER);
	}
	
	/**
	 * 获取用户名(urlencod)
	 * @return
	 */
	public static String getUrlUserName(){
		String r = "";
		try {
			// Gives "" when there is no user, no name, or encoding throws.
			r = (user==null || user.UserName == null ) ? "" :  URLEncoder.encode(user.UserName,"UTF-8");
		} catch (Exception e) {
		}
		return r;
	}
	/**
	 * 登录，成功时返回空字符串，否则返回错误信息
	 * @return
	 */
	public  static String login(final String tele,final String pwd,Context context){
        String result = null;
		if(TextUtils.isEmpty(tele) || TextUtils.isEmpty(pwd)){
			result = "用户名或密码为空";
		}else{
			try{
				String url = String.format(Constant.LoggIn,tele,pwd);
				String res = HttpUtil.httpString(url);
				// The response "-1" or "0" maps to a message and clears stored data; any other
				// response is parsed as user JSON.
				if (TextUtils.equals("-1", res)) {
					clearUserInfo(context);
					result = "手机号码不存在";
				} else if (TextUtils.equals("0", res)) {
					clearUserInfo(context);
					result = "用户名或密码错误";
				} else {
					user = JsonUtils.getInstance(User.class,new JSONObject(res));
					if(user!=null){
					
					// Joins the two fields with ":00~", e.g. StartTime "9" and EndTime "21:00"
					// give "9:00~21:00".
					String timeStr = user.StartTime+":00~"+user.EndTime;
					SharedPreferences preferences = context.getSharedPreferences("biandang", Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = preferences.edit();
					edit.putString("time", timeStr);
					edit.commit();

					BiandangAPP biandangAPP = (BiandangAPP)context.getApplicationContext();
					//轮巡推送
					biandangAPP.startPush();		
					
						// The password is kept on the user because later requests place user.PWD
						// in their URLs.
						user.PWD = pwd;
						isLogin=true;
						saveUser(context,user);
						// Starts the address load in the background; its result arrives later in
						// addresses.
						getAddresses();
						AddressUtil.getGpsLat();
						result = "";
					}else{
						isLogin=false;
						result = "登录失败";
					}
				}
			}catch(Exception e){
				isLogin=false;
				e.printStackTrace();
				// Any exception, including a JSON parse failure, returns "error" and leaves
				// isLogin false.
				result = "error";
			}
		}
		return result;
	}
	/**
	 * 更改用户信息
	 * @param NickName 昵称
	 * @param userName 用户名
	 * @param Birthday 生日
	 * @param Phone    手机号码 账号
	 * @param Gender   性别
	 * @return
	 */
	public   static String updateInfo(Context context,String NickName, String userName, String Birthday, String Phone, String Gender) {
		String result = null;
		if (user == null) {
			// "-u" means no current user; no request is sent.
			result = "-u";// 请求正常，用户未登陆或被他处登陆挤出
		}else{
			// For each field an empty argument falls back to the stored value, and a non-empty one
			// overwrites the stored value before the request is sent.
			if(TextUtils.isEmpty(NickName))
				NickName = user.NickName;
			else
				user.NickName = NickName;
			if(TextUtils.isEmpty(userName))
				userName = user.UserName;
			else
				user.UserName = userName;
			if(TextUtils.isEmpty(Birthday)){
				// A stored birthday of 1 to 5 characters gets a "1904-" prefix for the request
				// only, e.g. "05-12" is sent as "1904-05-12" while the stored value stays "05-12".
				if(user.Birthday.length()<=5 && user.Birthday.length()>0 )
					Birthday = "1904-" + user.Birthday;
				else
					Birthday = user.Birthday;
			}else
				user.Birthday = Birthday;
			if(TextUtils.isEmpty(Phone))
				Phone = user.Phone;
			else
				user.Phone = Phone;
			if(TextUtils.isEmpty(Gender))
				Gender = user.Gender;
			else
				user.Gender = Gender;
			
			try {
				String url = String.format(Constant.UpdateUserInfo, user.UserId, URLEncoder.encode(NickName,"UTF-8"), URLEncoder.encode(userName,"UTF-8")
						, URLEncoder.encode(Birthday,"UTF-8"), Phone, URLEncoder.encode(Gender,"UTF-8"), user.Phone, user.PWD);
				result = HttpUtil.httpString(url);
				// On an exception result stays null and saveUser is skipped, though the in-memory
				// fields already hold the new values.
				saveUser(context,user);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
   		return result;
	}
   /**
    * 验证是否登录
    */
   public static void checkLogin(Context context){
	   Object object = SharedpreferncesUtil.readObj(context, USER);
	   if(object instanceof User){
		   // isLogin follows only whether a User object is stored.
		   user = (User)SharedpreferncesUtil.readObj(context, USER);
	   }else{
		   user = null;
	   }
	   if(user==null)
			  isLogin=false;
		  else 
			  isLogin=true;		   
   }
   
   
   public static void  clearUserInfo(Context context){
	   SharedpreferncesUtil.clearCache(context);
   }
   /**
    * 获取用户所有地址
    * @return
    */
   synchronized public  static List<Address> getAddresses(){
	   List<Address> data = null;
	   // Returns null when logged out; otherwise an unloaded list starts a background load and the
	   // current value, null on a first call, is returned at once.
	   if(isLogin){
		    if(null == addresses){
		    	loadAddress(null);
		    }
		    data = addresses;
	   }
	   return data;
   }
   
   public static void loadAddress(final LoadSucessListener l){
	   if(user!=null){
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						String url = String.format(Constant.SearchAddress, user.UserId, user.Phone,user.PWD);
						addresses = HttpUtil.httpList(url, Address.class, "MyAddress");
					} catch (Exception e) {
						e.printStackTrace();
						// A failed request reports "-p" and skips loaded().
						if(l!=null)
							l.error("-p");
						return;
					}
					if(l!=null)l.loaded();
				}
			});
		}
   }
   
   public Address getSelectAddress(){
	   // Without an explicit selection, falls back to the first address whose IsDefault is "1", or
	   // null.
	   return selectAddress == null ? getDefaultAddress() : selectAddress;
   }
   public void setSelectAddress(Address address){
	   this.selectAddress=address;
   }
   /**
    * 获取地址列表中的默认地址，没有则返回null
    * @return
    */
   public Address getDefaultAddress(){
	   if(addresses!=null){
		   for(Address add : addresses){
			   if(TextUtils.equals("1", add.IsDefault)){
				   return add;
			   }
		   }
	   }
	   return null;
   }
   
   
   public static void updatePushInfo(final Context context){
	   if(user!=null){
		   ThreadPoolManager.getInstance().executeTask(new Runnable() {
				
				@Override
				public void run() {
					// Runs on a pool thread; the coordinates are stored in lastPushLat and
					// lastPushLng before the request, so they change even when it fails.
					final String uuid = SharedpreferncesUtil.getRandomUUID(context);
					final String lat = AddressUtil.getGpsLat()+"";
					lastPushLat = lat;
					final String lng = AddressUtil.getGpsLng()+"";
					lastPushLng = lng;
					final String cityCode = cityStr;
					String result = "";
					// Reads the static mContext set by init or the constructor, not the context
					// passed in.
					String deviceInfo = Utils.getDeviceInfo(mContext);
					try {
						String format = String.format(Constant.UpdatePushInfo, user.Phone,  uuid ,  lat ,  lng ,  cityCode,  deviceInfo);
						if (BiandangAPP.isShowLog) {
							System.out.println(format);
						}
						result = HttpUtil.httpString(format);
					} catch (Exception e) {
						e.printStackTrace();
						updateUserInfoSuccess = false;
					}
					if (TextUtils.isEmpty(result)) {
						updateUserInfoSuccess = false;
					} else {
						// Success is recorded only when the server answers exactly "1"; an empty
						// reply or an exception records failure.
						if (result.equals("1")) {
							updateUserInfoSuccess = true;
						} else {
							updateUserInfoSuccess = false;
						}
					}
				}
			});
	  }
   }
   
   
   public interface LoadSucessListener{
	   void loaded();
	   void error(String errMsg);
   }
   
   public static void saveUser(Context context,User _user){
	   SharedpreferncesUtil.saveObj(context, _user, USER);
   }
}
