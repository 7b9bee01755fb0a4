/*
 * Acts as the app's single user-account controller: it sends login, profile, address, shop, order,
 * feedback, password and update requests through a UserService proxy, and mirrors parts of
 * successful answers into the mUserDao preference store and the AddressDao address list. Each
 * remote call wraps its request in MD5Req and passes that wrapper's five fields to the service;
 * userLogin, updateUserInfo, managerAddr, v2_1uploadUserPic and v2_1queryUserInfo write results
 * back locally, while the rest return the server result untouched. The picture upload instead
 * posts a multipart body over HttpURLConnection and parses the JSON reply with Gson. Reads come
 * back through getUserInfo or getCompatibleUserInfo, and several methods build fixed results
 * locally with no network call.
 */
package com.mellenor.controller;

import android.text.TextUtils;
import android.util.Log;

import com.mironor.ideliver.bean.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.rpc.FeedBackReq;
import com.mellenor.bean.rpc.FeedBackRes;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.rpc.MyOrderReq;
import com.mellenor.bean.rpc.MyShopListReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.UpdateUserInfoReq;
import com.mellenor.bean.rpc.UploadPicReq;
import com.mellenor.bean.City;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.UserInfo;
import com.mellenor.model.dao.AddressDao;
import com.mellenor.model.dao.UserDao_;
import com.mellenor.model.rpc.UserService;
import com.mellenor.utils.CompatiblePreferncesUtil;
import com.mellenor.Constant;
import com.mellenor.utils.InputStreamUtils;
import com.mellenor.utils.SharedpreferncesUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

import retrofit.RetrofitError;

/**
 * Singleton scope means every injection point shares this one instance, and with it the same
 * preference store and address cache.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserController extends SuperController{
	private static final String TAG="UserController";
	/**
	 * Preference key under which CompatiblePreferncesUtil holds a User record;
	 * getCompatibleUserInfo reads it once and clearOldUserInfo removes it.
	 */
	public static final String USER = "user";
	@Bean
	AddressDao addressDao;
	/**
	 * Generated preference accessor: each field is read with x().get() and written with
	 * edit().x().put(v).apply(), and apply() updates the in-memory values at once.
	 */
	@Pref
	UserDao_ mUserDao;
	private UserService userService;
	/**
	 * Key under which SharedpreferncesUtil stores the address-key list handled by getAdreessKeys
	 * and putAddressKeys.
	 */
	private static final String ADDRESS_KEYS = "AddressKeys";
	
	/**
	 * Runs after AndroidAnnotations has injected the beans, so the inherited mNeWrapper is
	 * available here; every remote method dereferences userService, so none of them may be called
	 * before this hook has run.
	 */
	@AfterInject
	@Override
	protected void onInit() {
		userService = mNeWrapper.getNetService(UserService.class);
	}
	
	/**
	 * Both code 0 and code 1 count as a successful login here. The user id comes from the response
	 * bean, while phone, password, vCode and token are copied from the request that was sent, not
	 * from the server reply.
	 */
	public CodeResult<UserInfo> userLogin(LoginReq loginreq)throws RetrofitError {
		MD5Req<LoginReq> md5Req=new MD5Req<LoginReq>(loginreq);
		CodeResult<UserInfo> result=userService.userLogin(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		if (result.code==0||result.code==1) {
			UserInfo userInfo=new UserInfo();
			userInfo=result.getBean();
			setUserId(userInfo.getuId());
			setUserPhone(loginreq.getPhone());
			setUserPwd(loginreq.getPwd());
			setUservCode(loginreq.getvCode());
			setUserToken(loginreq.getToken());
		}
		return result;
	}
	
	/**
	 * Only code 1 triggers the write-back, and the stored name, sex, birth and phone are the
	 * values from the request, on the assumption that the server accepted them unchanged.
	 */
	public CodeResult updateUserInfo(UpdateUserInfoReq updateUserInfoReq) throws RetrofitError {
		MD5Req<UpdateUserInfoReq> md5Req=new MD5Req<UpdateUserInfoReq>(updateUserInfoReq);
		CodeResult result=userService.updateUserInfo(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		if (result.getCode()==1) {
			setUserName(updateUserInfoReq.getName());
			setUserSex(updateUserInfoReq.getSex());
			setUserBirth(updateUserInfoReq.getBirth());
			setUserPhone(updateUserInfoReq.getPhone());
		}
		return result;
	}
	
	/**
	 * On code 1 a non-empty list is cached through saveAddrList, which also fills blank contacts
	 * and phones; a null or empty list empties the cache instead. Any other code leaves the cached
	 * list as it was.
	 */
	public CodeListResult<MyAddress> managerAddr(ManagerAddrReq managerAddrReq)  throws RetrofitError {
		MD5Req<ManagerAddrReq> md5Req=new MD5Req<ManagerAddrReq>(managerAddrReq);
		CodeListResult<MyAddress> result=userService.managerAddr(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		if (result.code==1) {
			List<MyAddress> addrList=result.getList();
			if (addrList!=null&&addrList.size()>0) {
				saveAddrList(addrList);
			}else {
				addressDao.clearList();
			}
		}
		return result;
	}
	
	/**
	 * Unlike the other calls this builds the request by hand. For example, with the boundary
	 * "*****" the body opens with "--*****\r\n", a part header and a blank line, then the raw file
	 * bytes, and ends with "\r\n--*****--\r\n".
	 */
	public Result<UserInfo> v2_1uploadUserPic(UploadPicReq upload,String path) throws Exception {
		MD5Req<UploadPicReq> md5Req=new MD5Req<UploadPicReq>(upload);
		String req=Constant.SERVER+"v2_1uploadPic?isEncrypted=%s&timeStamp=%s&randomNum=%s&sign=%s&params=%s";
			// Only the JSON params are URL-encoded; the other four wrapper fields are inserted
			// into the query string as they are.
			String sUrl=String.format(req, md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign, URLEncoder.encode(md5Req.jsonParams, "UTF-8"));
        String end = "\r\n";  
        String twoHyphens = "--";  
        String boundary = "*****";  
        File file=new File(path);
        URL url = new URL(sUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();  
  
        // 允许Input、Output，不使用Cache  
        con.setDoInput(true);  
        con.setDoOutput(true);  
        con.setUseCaches(false);  
  
        // 设置连接超时为15秒  
        con.setConnectTimeout(15000);  
        // 设置请求类型为POST类型  
        con.setRequestMethod("POST");  
  
        con.setRequestProperty("Connection", "Keep-Alive");  
        con.setRequestProperty("Charset", "UTF-8");  
        con.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);  
  
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        String res;
        try {
        ds = new DataOutputStream(con.getOutputStream());  
        ds.writeBytes(twoHyphens + boundary + end);  
        // The part always goes out under the field name file1 with a fixed file name, whatever the
        // local path is called.
        ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + "MyFile.png" + "\"" + end);  
        ds.writeBytes(end);  
  
        // 取得文件的FileInputStream  
        fStream = new FileInputStream(file);  
             
        /* 设置每次写入1024bytes */  
        int bufferSize = 1024;  
        byte[] buffer = new byte[bufferSize];  
  
        int length = -1;  
        // 从文件读取数据至缓冲区  
        while ((length = fStream.read(buffer)) != -1)   
        {  
            // 将资料写入DataOutputStream中  
            ds.write(buffer, 0, length);  
        }  
        // The CRLF ends the file part and the trailing "--" after the boundary marks the end of
        // the multipart body.
        ds.writeBytes(end);  
        ds.writeBytes(twoHyphens + boundary + twoHyphens + end);  
        fStream.close();//释放资源
        ds.flush();  
        // The reply is read completely into a string before the streams are closed and the
        // connection is dropped, so res is set whenever the try block finishes.
        res = InputStreamUtils.InputStreamTOString(con.getInputStream());  
        ds.close();
        } finally {
            // The finally block closes the streams again so they are released even when a write or
            // read throws; exceptions from these closes are ignored.
            if (fStream != null) {
                try { fStream.close(); } catch (Exception e) { }
            }
            if (ds != null) {
                try { ds.close(); } catch (Exception e) { }
            }
            con.disconnect();
        }
        // The anonymous TypeToken subclass keeps the generic Result<UserInfo> type, so Gson can
        // fill data as a UserInfo instead of a plain map.
        Type type = new TypeToken<Result<UserInfo>>(){}.getType();
		Result<UserInfo> result = new Gson().fromJson(res, type);
		// On code 1 only the new picture URL is stored; no other profile field is touched.
		if (result.code==1) {
			setUserPicUrl(result.getData().getPicUrl());
		}
        return result;
	} 
	
	/**
	 * Passes the server result straight through with no local state change; a RetrofitError from
	 * the call reaches the caller.
	 */
	public CodeResult getCheckCode(PhoneReq phoneReq)throws RetrofitError {
		MD5Req<PhoneReq> md5Req=new MD5Req<PhoneReq>(phoneReq);
		CodeResult result=userService.getCheckCode(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/**
	 * Pass-through like getCheckCode; the shop list is neither cached nor changed.
	 */
	public Result<List<ShopItem>> v2_1myShopList(MyShopListReq myShopList) throws RetrofitError{
		MD5Req<MyShopListReq> md5Req=new MD5Req<MyShopListReq>(myShopList);
		Result<List<ShopItem>> result=userService.v2_1myShopList(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/**
	 * Pass-through; orders are returned as received and not stored.
	 */
	public Result<List<MyOrderItem>> v2_1queryMyOrder(MyOrderReq myOrderReq)throws RetrofitError {
		MD5Req<MyOrderReq> md5Req=new MD5Req<MyOrderReq>(myOrderReq);
		Result<List<MyOrderItem>> result=userService.v2_1queryMyOrder(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/**
	 * Pass-through; deciding whether to update is left to the caller.
	 */
	public CodeResult<CheckUpdateRes> checkUpdate(CheckUpdateReq checkUpdateReq)throws RetrofitError {
		MD5Req<CheckUpdateReq> md5Req=new MD5Req<CheckUpdateReq>(checkUpdateReq);
		CodeResult<CheckUpdateRes> result=userService.checkUpdate(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/**
	 * Pass-through; nothing is recorded locally.
	 */
	public Result<FeedBackRes> v2_1feedback(FeedBackReq feedBackReq) throws RetrofitError {
		 MD5Req<FeedBackReq> md5Req=new MD5Req<FeedBackReq>(feedBackReq);
		 Result<FeedBackRes> result=userService.v2_1feedback(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/**
	 * On code 1 the whole returned profile, including addresses and city, is written to local
	 * storage through cacheUserInfo. The UserInfo created first is replaced by the response data
	 * and otherwise unused.
	 */
	public Result<UserInfo> v2_1queryUserInfo(PhonePwdReq phonePwdReq) throws RetrofitError {
		MD5Req<PhonePwdReq> md5Req=new MD5Req<PhonePwdReq>(phonePwdReq);
		Result<UserInfo> result=userService.v2_1queryUserInfo(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		UserInfo userInfo=new UserInfo();
		if (result.code==1) {
			userInfo=result.getData();
			cacheUserInfo(userInfo);
		}
		return result;
	}
	
	
	
	/**
	 * Rebuilds a profile purely from stored preferences with no network call. City and city code
	 * are kept as two separate preferences and put back together into a new City object here.
	 */
	public UserInfo getUserInfo() {
		UserInfo info=new UserInfo();
		info.setuId(mUserDao.id().get());
		info.setName(mUserDao.name().get());
		info.setNick(mUserDao.nick().get());
		info.setBirth(mUserDao.birth().get());
		info.setPhone(mUserDao.phone().get());
		info.setPwd(mUserDao.pwd().get());
		info.setvCode(mUserDao.vCode().get());
		info.setToken(mUserDao.token().get());
		info.setPicUrl(mUserDao.picUrl().get());
		City city=new City();
		city.setCity(mUserDao.city().get());
		city.setCityCode(mUserDao.cityCode().get());
		info.setCity(city);
		info.setCoupon(mUserDao.coupon().get());
		info.setIntegral(mUserDao.integral().get());
		info.setWallet(mUserDao.wallet().get());
		info.setSex(mUserDao.sex().get());
		return info;
	}
	
	public int getUpdateNum() {
		return mUserDao.updateNum().get();
	}
	
	/**
	 * When no user id is stored, this looks for a User record under the USER key. If one exists,
	 * its name, nick, phone, id and password are copied into the store, the record is deleted so
	 * later calls take the normal path, and the returned info carries only the id and password.
	 * Otherwise the info is filled from the store.
	 */
	public UserInfo getCompatibleUserInfo(){
		UserInfo info=new UserInfo();
		String uId=mUserDao.id().get();
		if (TextUtils.isEmpty(uId)) {
			User oldUserInfo=getOldUserInfo();
			if (oldUserInfo!=null) {
				Log.i(TAG, "存在1.9遗留用户信息数据");
				setUserName(oldUserInfo.UserName);
				setUserNick(oldUserInfo.NickName);
				setUserPhone(oldUserInfo.Phone);
				setUserId(oldUserInfo.UserId);
				setUserPwd(oldUserInfo.PWD);
				info.setuId(oldUserInfo.UserId);
				info.setPwd(oldUserInfo.PWD);
				clearOldUserInfo();
			}else {
				Log.i(TAG, "无1.9遗留数据");
				getUserInfoByDao(info);
			}
		}
		else {
			getUserInfoByDao(info);
		}
		return info;
	}
	
	/**
	 * Fills the caller's object in place with the same fields getUserInfo reads, so the two must
	 * be kept in step when a field is added.
	 */
	private void getUserInfoByDao(UserInfo info) {
		info.setuId(mUserDao.id().get());
		info.setName(mUserDao.name().get());
		info.setNick(mUserDao.nick().get());
		info.setBirth(mUserDao.birth().get());
		info.setPhone(mUserDao.phone().get());
		info.setPwd(mUserDao.pwd().get());
		info.setvCode(mUserDao.vCode().get());
		info.setToken(mUserDao.token().get());
		info.setPicUrl(mUserDao.picUrl().get());
		City city=new City();
		city.setCity(mUserDao.city().get());
		city.setCityCode(mUserDao.cityCode().get());
		info.setCity(city);
		info.setCoupon(mUserDao.coupon().get());
		info.setIntegral(mUserDao.integral().get());
		info.setWallet(mUserDao.wallet().get());
		info.setSex(mUserDao.sex().get());
	}
	
	/**
	 * The user id and password are not written here, so they keep whatever values are already
	 * stored. Name, nick and phone are stored before saveAddrList, so its fallback to getUserInfo
	 * already sees the new nick and phone.
	 */
	public void cacheUserInfo(UserInfo userInfo) {
		setUserName(userInfo.getName());
		setUserNick(userInfo.getNick());
		setUserBirth(userInfo.getBirth());
		setUserPhone(userInfo.getPhone());
		setUservCode(userInfo.getvCode());
		setUserToken(userInfo.getToken());
		setUserPicUrl(userInfo.getPicUrl());
		setUserSex(userInfo.getSex());
		setUserCoupon(userInfo.getCoupon());
		setUserWallet(userInfo.getWallet());
		setUserIntegral(userInfo.getIntegral());
		saveAddrList(userInfo.getAddrList());
		setCity(userInfo.getCity());
	}
	
	/**
	 * mUserDao.clear() empties every field of the store; picUrl is then written again explicitly.
	 */
	public void deleteUserDao() {
		mUserDao.clear();
		setUserPicUrl("");
	}
	
	public void setUserId(String uid) {
		mUserDao.edit().id().put(uid).apply();
	}
	
	public void setUserName(String uName) {
		mUserDao.edit().name().put(uName).apply();
	}
	
	public void setUserNick(String nick) {
		mUserDao.edit().nick().put(nick).apply();	
	}
	
	public void setUserBirth(String birth) {
		mUserDao.edit().birth().put(birth).apply();
	}
	
	public void setUserPhone(String phone) {
		mUserDao.edit().phone().put(phone).apply();
	}
	
	public void setUserPwd(String pwd) {
		mUserDao.edit().pwd().put(pwd).apply();
	}
	
	public void setUservCode(String vCode) {
		mUserDao.edit().vCode().put(vCode).apply();
	}
	
	public void setUserToken(String token) {
		mUserDao.edit().token().put(token).apply();
	}
	
	public void setUserPicUrl(String picUrl) {
		mUserDao.edit().picUrl().put(picUrl).apply();
	}
	
	public void setUserSex(int sex) {
		mUserDao.edit().sex().put(sex).apply();
	}
	
	public void setUpdateNum(int num) {
		mUserDao.edit().updateNum().put(num).apply();
	}
	
	public void setUserCoupon(int coupon) {
		mUserDao.edit().coupon().put(coupon).apply();
	}
	
	public void setUserWallet(float wallet) {
		mUserDao.edit().wallet().put(wallet).apply();
	}
	
	public void setUserIntegral(int integral) {
		mUserDao.edit().integral().put(integral).apply();
	}
	
	/**
	 * City name and code go through two separate editors, so each apply() happens on its own.
	 */
	public void setCity(City city) {
		mUserDao.edit().city().put(city.getCity()).apply();
		mUserDao.edit().cityCode().put(city.getCityCode()).apply();
	}
	
	/**
	 * Fills each non-null address that has a blank contact with the stored nick, and each blank
	 * phone with the stored phone, changing the caller's objects in place; getUserInfo is read
	 * again for every fill. The list is then handed to addressDao.setList whatever its size,
	 * including null.
	 */
	public void saveAddrList(List<MyAddress> list) {		
		if (list!=null&&list.size()>0) {
			for (int i = 0; i < list.size(); i++) {
				MyAddress myAddress=list.get(i);	
				if (myAddress!=null) {
					String contact=myAddress.getContact();
					String phone=myAddress.getPhone();
					if (TextUtils.isEmpty(contact)) {
						contact=getUserInfo().getNick();
						myAddress.setContact(contact);
					}
					if (TextUtils.isEmpty(phone)) {
						phone=getUserInfo().getPhone();
						myAddress.setPhone(phone);
					}
				}
			}
		}
		addressDao.setList(list);
	}
	
	/**
	 * Returns whatever addressDao holds, as last set by saveAddrList or managerAddr.
	 */
	public List<MyAddress> queryAddrList(){
		return addressDao.getList();
	}
	
	/**
	 * The stored object is cast to a list without a check; a missing entry comes back as a new
	 * empty list, so callers never get null.
	 */
	public List<MyAddress> getAdreessKeys(){
		List<MyAddress> list=(List<MyAddress>) SharedpreferncesUtil.readObj(mContext,ADDRESS_KEYS);
		if (list==null) {
			list=new ArrayList<MyAddress>();
		}
		return list;
	}
	
	public void clearAdreessKeys(){
		SharedpreferncesUtil.clearSearchAddr(mContext);
	}
	
	
	/**
	 * Any failure while reading or casting the stored object is swallowed, and null is returned
	 * just as when nothing is stored.
	 */
	public User getOldUserInfo() {
		User user = null;
		try {
			user = (User) CompatiblePreferncesUtil.readObj(mContext,USER);
		} catch (Exception e) {
			
		}
		return user;
	}
	
	public void clearOldUserInfo() {
		CompatiblePreferncesUtil.clearByKey(USER, mContext);
	}
	
	/**
	 * Each position flips a coin between a letter and a digit; for a letter a second flip picks
	 * the upper or lower case range, then one of 26 offsets. With length 3 a result could look
	 * like "a7Q"; a length of 0 or less returns an empty string.
	 */
	public String getCharAndNumr(int length)  
	{  
		String val = "";  
		Random random = new Random();  
		
		for (int i = 0; i < length; i++)  
		{  
			// nextInt(2) already yields only 0 or 1, so the "% 2" does not change the choice.
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";  
			if ("char".equalsIgnoreCase(charOrNum)) {  
				// 65为大写字母起点，97为小写字母起点
				int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;  
				val += (char) (random.nextInt(26) + temp);  
			} else if ("num".equalsIgnoreCase(charOrNum)) {  
				val += String.valueOf(random.nextInt(10));  
			}  
		}  
		return val;  
	}  
	
	/**
	 * Removes only the element at index 10 before saving, and it does so on the caller's list.
	 * With 11 keys the list is saved with 10; with 12 it still holds 11.
	 */
	public void putAddressKeys(List<MyAddress> keys) {
		if (keys.size()>10) {
			keys.remove(10);
		}
		SharedpreferncesUtil.saveObj(mContext, keys, ADDRESS_KEYS);
	}
	
	/**
	 * Builds a successful Result around the fixed profile from setUserInfo; nothing is sent to the
	 * server or stored.
	 */
	public Result<UserInfo> queryUserInfoTest(){
		Result<UserInfo> result=new Result<>();
		UserInfo userInfo=setUserInfo();
		result.setCode(1);
		result.setMsg("登录成功");
		result.setData(userInfo);
		return result;
	}
	
	/**
	 * Despite its name this writes nothing to preferences: it only returns a new UserInfo with
	 * fixed values and three addresses from setMyAddress.
	 */
	public UserInfo setUserInfo() {
		UserInfo userInfo=new UserInfo();
		userInfo.setuId("001");
		userInfo.setName("赵云");
		userInfo.setNick("小云");
		userInfo.setPhone("13800000000");
		userInfo.setPwd("123456");
		userInfo.setBirth("1989-02-13");
		userInfo.setPicUrl("http://203.0.113.10:707/getPicture?Key=UserPic/140424_201503181721258071_MyFile.png");
		userInfo.setBigPicUrl("http://203.0.113.10:707/getPicture?Key=UserPic/140424_201503181721258071_MyFile.png");
		userInfo.setSex(1);
		userInfo.setCoupon(8);
		userInfo.setWallet(230f);
		userInfo.setIntegral(5000);
		List<MyAddress> list=setMyAddress();
		userInfo.setAddrList(list);
		return userInfo;
	}
	
	/**
	 * Pass-through; the check result is returned without touching stored credentials.
	 */
	public CodeResult pwdCheck(PwdCheckReq pwdCheckReq) throws RetrofitError {
		MD5Req<PwdCheckReq> md5Req=new MD5Req<PwdCheckReq>(pwdCheckReq);
		CodeResult result=userService.pwdCheck(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		return result;
	}
	
	/**
	 * Returns a code 1 result with a message and no bean, without calling the server or changing
	 * stored data.
	 */
	public  CodeResult mockUpdateUserInfo() {
		CodeResult result=new CodeResult<>();
		result.code=1;
		result.msg="修改成功";
		return result;
	}
	
	/**
	 * Builds three addresses with ids "000", "001" and "002" ("00" plus the loop index), all with
	 * the same contact, phone and coordinates, wrapped in a code 1 list result.
	 */
	public  CodeListResult<MyAddress> mockManagerAddr() {
		CodeListResult<MyAddress> res=new CodeListResult<MyAddress>();
		List<MyAddress> list=new ArrayList<MyAddress>();
		for (int i = 0; i < 3; i++) {
			MyAddress myAddress=new MyAddress();
			myAddress.setAddrId("00"+String.valueOf(i));
			myAddress.setAddrName("上海某区某路1号某大厦7号楼00"+String.valueOf(i));
			myAddress.setContact("关羽");
			myAddress.setSex(1);
			myAddress.setPhone("13800000001");
			myAddress.setCityCode("0012");
			myAddress.setCityName("上海");
			myAddress.setLat("30.235689");
			myAddress.setLng("120.235689");
			myAddress.setState(0);
			list.add(myAddress);
		}
		res.code=1;
		res.msg="修改成功";
		res.list=list;
		return res;
	}
	
	/**
	 * tempPage is incremented before use, so the first call reports page 2, the next page 3, and
	 * so on. The list holds 5 + 7 + 5 = 17 shops in three groups, and every item in a group shares
	 * the same shop id.
	 */
	private CodeListResult<ShopItem> mockMyShopList() {
		CodeListResult<ShopItem> res=new CodeListResult<ShopItem>();
		res.code=1;
		res.msg="成功";
		res.page=++tempPage;

		List<ShopItem> list=new ArrayList<ShopItem>();
		for (int i = 0; i < 5; i++) {
			ShopItem item=new ShopItem();
			item.setsId("SHD01909");
			item.setsName("天下第一家");
			item.setPicUrl("http://a.hiphotos.baidu.com/image/pic/item/d833c895d143ad4bc15daafa81025aafa40f069c.jpg");
			item.setAddress("某区某路2号");
			item.setAvgReceive("30");
			item.setAvgSend("20");
			item.setDistance("300");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满50减50");
			item.setPhone("110");
			item.setSalesQty("200");
			item.setScore(4.5f);
			item.setCommentsNum("30");
			item.setSpending(20.1f);
			item.setState(1);
			list.add(item);
		}
		for (int i = 0; i < 7; i++) {
			ShopItem item=new ShopItem();
			item.setsId("SHP20151025");
			item.setsName("龙涛大排档");
			item.setPicUrl("http://c.hiphotos.baidu.com/image/pic/item/c83d70cf3bc79f3dca9c5f41bba1cd11728b2945.jpg");
			item.setAddress("某区某路3号");
			item.setAvgReceive("45");
			item.setAvgSend("36");
			item.setDistance("800");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满100减20");
			item.setPhone("13800000002");
			item.setSalesQty("320");
			item.setScore(3.5f);
			item.setCommentsNum("88");
			item.setSpending(12.5f);
			item.setState(2);
			list.add(item);
		}
		for (int i = 0; i < 5; i++) {
			ShopItem item=new ShopItem();
			item.setsId("SH01909");
			item.setsName("小星星水果店");
			item.setPicUrl("http://shop.example/upload/635497558213693037_SH0190982846462.JPG");
			item.setAddress("某广场7号楼602室");
			item.setAvgReceive("55");
			item.setAvgSend("38");
			item.setDistance("1120");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满1000减300,满100减30");
			item.setPhone("13800000003");
			item.setSalesQty("560");
			item.setScore(4.5f);
			item.setCommentsNum("122");
			item.setSpending(26.8f);
			item.setState(3);
			list.add(item);
		}				
		res.list=list;
		return res;
	}
	
	/**
	 * Seven orders with states 1, 7, 10, 7, 8, 10 and 10; only the first has a summary, and the
	 * second and last share the same order id.
	 */
	private CodeListResult<MyOrderItem> mockQueryMyOrder() {
		CodeListResult<MyOrderItem> res=new CodeListResult<MyOrderItem>();
		res.code=1;
		res.msg="成功";
		List<MyOrderItem> list=new ArrayList<MyOrderItem>();
		MyOrderItem order=new MyOrderItem();
		order.setoId("SH01879DC1501280014");
		order.setsName("曹林米线");
		order.setPhone("13800000004");
		order.setState(1);
		order.setSummary("可乐1份，米粉一碗，鸡翅一个...");
		list.add(order);
		MyOrderItem order2=new MyOrderItem();
		order2.setoId("SH01879DC1501280016");
		order2.setsName("笑傲江湖");
		order2.setPhone("13800000005");
		order2.setState(7);
		list.add(order2);
		MyOrderItem order3=new MyOrderItem();
		order3.setoId("SHDP013DC1501150013");
		order3.setsName("天龙八部之天外飞仙");
		order3.setPhone("13800000006");
		order3.setState(10);
		list.add(order3);
		MyOrderItem order4=new MyOrderItem();
		order4.setoId("SH01879DC1501280011");
		order4.setsName("凡客出品（都是垃圾）");
		order4.setPhone("13800000007");
		order4.setState(7);
		list.add(order4);
		MyOrderItem order7=new MyOrderItem();
		order7.setoId("SH01879DC1501280009");
		order7.setsName("天外飞仙");
		order7.setPhone("13800000006");
		order7.setState(8);
		list.add(order7);
		MyOrderItem order5=new MyOrderItem();
		order5.setoId("SH01879DC1501280008");
		order5.setsName("星星咖啡店");
		order5.setPhone("13800000008");
		order5.setState(10);
		list.add(order5);
		MyOrderItem order6=new MyOrderItem();
		order6.setoId("SH01879DC1501280016");
		order6.setsName("黄山菜饭（国京路）");
		order6.setPhone("13800000009");
		order6.setState(10);
		list.add(order6);
		res.list=list;
		return res;
	}
	
	/**
	 * Reports isUpdate as 1 with an empty download URL and a long multi-line update text.
	 */
	private CodeResult<CheckUpdateRes> mockCheckUpdateRes() {
		CodeResult<CheckUpdateRes> res=new CodeResult<CheckUpdateRes>();
		res.code=1;
		res.msg="成功";
		CheckUpdateRes checkUpdateRes=new CheckUpdateRes();
		checkUpdateRes.setIsUpdate(1);
		checkUpdateRes.setDownloadUrl("");
		checkUpdateRes.setUpdateInfo("【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面\r\n【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面");
		res.bean=checkUpdateRes;
		return res;
	}
	
	/**
	 * Page counter shared across calls to mockMyShopList; it lives on the singleton and is never
	 * reset.
	 */
	int tempPage=1;
	
	/**
	 * Three addresses with ids "000" to "002"; the first gets sex 2 and the other two sex 1.
	 * Unlike mockManagerAddr, every address name is the same and no state is set.
	 */
	public List<MyAddress> setMyAddress() {
		List<MyAddress> list=new ArrayList<MyAddress>();
		for (int i = 0; i < 3; i++) {
			MyAddress myAddress=new MyAddress();
			myAddress.setAddrId("00"+String.valueOf(i));
			myAddress.setAddrName("上海某区某路1号某大厦7号楼");
			myAddress.setContact("关羽");
			if (i==0) {
				myAddress.setSex(2);				
			}else {
				myAddress.setSex(1);				
			}
			myAddress.setPhone("13800000001");
			myAddress.setCityCode("0012");
			myAddress.setCityName("上海");
			myAddress.setLat("30.235689");
			myAddress.setLng("120.235689");
			list.add(myAddress);
		}
		return list;
	}
}
