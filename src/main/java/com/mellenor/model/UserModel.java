/*
 * Wraps the user-related server calls and keeps the signed-in user's profile and addresses in
 * local preference stores. Each remote method wraps its request bean in an MD5Req and passes that
 * object's JSON params, encryption flag, timestamp, random number and sign to the UserService
 * built in onInit. Login, profile update, address management, user query and avatar upload copy
 * successful results into mUserDao or addressDao, and getUserInfo and getCompatibleUserInfo read
 * them back. The avatar upload skips UserService and posts a hand-built multipart body over
 * HttpURLConnection, then parses the reply with Gson. The mock builders return fixed sample
 * results without touching the network or the stores.
 */
package com.mellenor.model;

import android.text.TextUtils;
import android.util.Log;

import com.mironor.ideliver.bean.User;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellenor.Constant;
import com.mellenor.bean.City;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.bean.rpc.FeedBackReq;
import com.mellenor.bean.rpc.FeedBackRes;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.MD5Req;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.MyOrderReq;
import com.mellenor.bean.rpc.MyShopListReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.bean.rpc.UpdateUserInfoReq;
import com.mellenor.bean.rpc.UploadPicReq;
import com.mellenor.model.rpc.UserService;
import com.mellenor.utils.CompatiblePreferncesUtil;
import com.mellenor.utils.InputStreamUtils;
import com.mellenor.utils.SharedpreferncesUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

/**
 * AndroidAnnotations Singleton scope gives one shared instance, so the service and the stored
 * profile are the same for every caller.
 */
@EBean(scope = EBean.Scope.Singleton)
public class UserModel extends SuperModel{
	/**
	 * Log tag used by getCompatibleUserInfo when reporting whether a legacy user record was found.
	 */
	private static final String	TAG = "UserController";
	/**
	 * Preference key of the legacy user record read by getOldUserInfo and removed by
	 * clearOldUserInfo.
	 */
	public static final String USER = "user";
	/**
	 * Page counter advanced by mockMyShopList on every call, so its first result reports page 2.
	 */
	int tempPage = 1;
	/**
	 * Preference key under which putAddressKeys saves and getAdreessKeys reads the address search
	 * history.
	 */
	private static final String ADDRESS_KEYS = "AddressKeys";

	/**
	 * Stays null until onInit runs, so no remote method may be called before injection finishes.
	 */
	private UserService userService;

	@Override
	@AfterInject
	protected void onInit() {
		// Runs after AndroidAnnotations has injected the bean, which is what makes mNeWrapper
		// usable here.
		userService = mNeWrapper.getNetService(UserService.class);
	}
	
	/**
	 * 用户登录接口
	 * @param loginreq
	 * @return
	 */
	public CodeResult<UserInfo> userLogin(LoginReq loginreq) throws RetrofitError {
		// Every remote call uses this pattern: the signing wrapper is built first, and its five
		// fields are passed in the same order the service method declares them.
		MD5Req<LoginReq> md5Req = new MD5Req<LoginReq>(loginreq);
		CodeResult<UserInfo> result = userService.userLogin(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		// Login treats both code 0 and code 1 as success, unlike the other calls, which accept
		// only 1.
		if (result.code == 0 || result.code == 1) {
			UserInfo userInfo = new UserInfo();
			userInfo = result.getBean();
			// Only the user id comes from the response; phone, password, verification code and
			// token are stored as they were sent in the request.
			this.setUserId(userInfo.getuId());
			this.setUserPhone(loginreq.getPhone());
			this.setUserPwd(loginreq.getPwd());
			this.setUservCode(loginreq.getvCode());
			this.setUserToken(loginreq.getToken());
		}
		return result;
	}

	/**
	 * 修改用户信息接口
	 * @param updateUserInfoReq
	 * @return
	 */
	public CodeResult updateUserInfo(UpdateUserInfoReq updateUserInfoReq) throws RetrofitError {
		MD5Req<UpdateUserInfoReq> md5Req = new MD5Req<UpdateUserInfoReq>(updateUserInfoReq);
		CodeResult result= userService.updateUserInfo(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		//网络请求成功，并且修改成功
		if((result.getCode()) == 1){
			setUserName(updateUserInfoReq.getName());
			setUserSex(updateUserInfoReq.getSex());
			setUserBirth(updateUserInfoReq.getBirth());
			setUserPhone(updateUserInfoReq.getPhone());
		}
		return result;
	}

	/**
	 * 收获地址管理接口
	 * @param managerAddrReq
	 * @return
	 */
	public CodeListResult<MyAddress> managerAddr(ManagerAddrReq managerAddrReq) throws RetrofitError {
		MD5Req<ManagerAddrReq> md5Req = new MD5Req<ManagerAddrReq>(managerAddrReq);
		CodeListResult<MyAddress> result = userService.managerAddr(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		// On code 1 a non-empty list replaces the saved addresses and an empty or null list clears
		// them; any other code leaves the cached list untouched.
		if(result.code == 1){
			List<MyAddress> addrList = result.getList();
			if(addrList != null && addrList.size() >0){
				saveAddrList(addrList);
			}else{
				addressDao.clearList();
			}
		}
		return result;
	}

	/**
	 * 上传用户头像接口
	 * @param uploadPicReq
	 * @param path
	 * @return
	 */
	public Result<UserInfo> v2_1uploadUserPic(UploadPicReq uploadPicReq, String path) throws Exception {
		MD5Req<UploadPicReq> md5Req = new MD5Req<UploadPicReq>(uploadPicReq);
		// The signature fields travel in the query string; only the JSON params are URL-encoded as
		// UTF-8, because they can contain braces, quotes and spaces.
		String req =  Constant.SERVER+"v2_1uploadPic?isEncrypted=%s&timeStamp=%s&randomNum=%s&sign=%s&params=%s";
		String sUrl = String.format(req,md5Req.isEncrypted, md5Req.timeStamp,
				md5Req.randomNum, md5Req.sign, URLEncoder.encode(md5Req.jsonParams, "UTF-8"));

		// The pieces build the body "--*****\r\n", the part headers, a blank line, the file bytes,
		// then "\r\n--*****--\r\n"; the boundary must match the one declared in Content-Type.
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		File file = new File(path);

		URL url = new URL(sUrl);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setDoInput(true);
		con.setDoOutput(true); // Allow Outputs
		con.setUseCaches(false); // Don't use a cached Copy
		// Only the connect phase is limited to 15000 ms; reading the response uses the
		// connection's default timeout.
		con.setConnectTimeout(15 * 1000);
		con.setRequestMethod("POST");
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Charset", "UTF-8");
		con.setRequestProperty("Content-Type", "multipart/form-data;boundary="
				+ boundary);

		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		String res = "";
		try {
		ds.writeBytes(twoHyphens + boundary + end);
		// The part is always named file1 and labelled MyFile.png, whatever the real file at path
		// is called.
		ds.writeBytes("Content-Disposition: form-data; name=\"file1\";"
				+ "filename=\"MyFile.png\"" + end);
		ds.writeBytes(end);

		// The file is opened only after the part headers are written; a missing file throws here,
		// and the outer finally still closes the output stream.
		FileInputStream fStream = new FileInputStream(file);
		try {
		int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		int length;

		// Copies the file in 1024-byte chunks, writing only the bytes each read returned; a
		// 2500-byte file goes out as 1024, 1024 and 452.
		while ((length = fStream.read(buffer)) != -1) {
			ds.write(buffer, 0, length);
		}

		// 写完图片数据
		ds.writeBytes(end);
		// The closing boundary carries trailing hyphens, which ends the multipart body.
		ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
		} finally {
		fStream.close();
		}
		// The body must be flushed before getInputStream, which completes the request and waits
		// for the reply; an error status makes it throw.
		ds.flush();
		InputStream is = con.getInputStream();
		res = InputStreamUtils.InputStreamTOString(is);
		} finally {
		ds.close();
		}
		// The anonymous TypeToken subclass keeps the generic type Result<UserInfo>, which Gson
		// needs to fill the data field as a UserInfo.
		Type type = new TypeToken<Result<UserInfo>>(){}.getType();
		Result<UserInfo> result = new Gson().fromJson(res, type);
		// Only on code 1 is the returned picture URL saved, so later getUserInfo calls show the
		// new avatar.
		if(result.code ==1 ){
			setUserPicUrl(result.getData().getPicUrl());//接口信息的用户头像URL保存起来；
		}
		return result;
	}

	/**
	 * 获取短信验证码接口
	 * @param phoneReq
	 * @return
	 */
	public CodeResult getCheckCode(PhoneReq phoneReq) throws RetrofitError {
		MD5Req<PhoneReq> md5Req = new MD5Req<PhoneReq>(phoneReq);
		// Passes the signed request straight through; nothing is cached, unlike login.
		CodeResult result = userService.getCheckCode(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		return result;
	}

	/**
	 * 我的商铺列表接口
	 * @param myShopListReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<List<ShopItem>> v2_3myShopList(MyShopListReq myShopListReq) throws RetrofitError {
		MD5Req<MyShopListReq> md5Req = new MD5Req<>(myShopListReq);
		Result<List<ShopItem>> result = userService.v2_3myShopList(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		return result;
	}

	/**
	 * 我的订单列表接口
	 * @param myOrderReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<List<MyOrderItem>> v2_3queryMyOrder(MyOrderReq myOrderReq) throws RetrofitError {
		MD5Req<MyOrderReq> md5Req = new MD5Req<>(myOrderReq);
		Result<List<MyOrderItem>> result = userService.v2_3queryMyOrder(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		return result;
	}

	/**
	 * app版本更新检查接口
	 * @param checkUpdateReq
	 * @return
	 * @throws RetrofitError
	 */
	public CodeResult<CheckUpdateRes> checkUpdate(CheckUpdateReq checkUpdateReq) throws RetrofitError {
		MD5Req<CheckUpdateReq> md5Req = new MD5Req<>(checkUpdateReq);
		// The update check result is returned unchanged and never stored.
		CodeResult<CheckUpdateRes> res = userService.checkUpdate(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		return res;
	}

	/**
	 * app反馈
	 * @param feedBackReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<FeedBackRes> v2_1feedback(FeedBackReq feedBackReq) throws RetrofitError {
		MD5Req<FeedBackReq> md5Req = new MD5Req<>(feedBackReq);
		Result<FeedBackRes> result = userService.v2_1feedback(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		return result;
	}

	/**
	 * 查询用户信息接口
	 * @param phonePwdReq
	 * @return
	 * @throws RetrofitError
	 */
	public Result<UserInfo> v2_1queryUserInfo(PhonePwdReq phonePwdReq) throws RetrofitError {
		MD5Req<PhonePwdReq> md5Req = new MD5Req<PhonePwdReq>(phonePwdReq);
		Result<UserInfo> result = userService.v2_1queryUserInfo(md5Req.jsonParams, md5Req.isEncrypted, md5Req.timeStamp, md5Req.randomNum, md5Req.sign);
		UserInfo userInfo = new UserInfo();
		// On code 1 the whole returned profile, including addresses and city, is written to the
		// stores through cacheUserInfo.
		if (result.code == 1) {
			userInfo = result.getData();
			cacheUserInfo(userInfo);
		}
		return result;
	}


	/**
	 * 从dao中获取用户信息
	 * @return
	 */
	public UserInfo getUserInfo(){
		// Builds a new object on every call from the stored fields, joining the separate city name
		// and city code into one City.
		UserInfo user = new UserInfo();
		user.setuId(mUserDao.id().get());
		user.setName(mUserDao.name().get());
		user.setNick(mUserDao.nick().get());
		user.setBirth(mUserDao.birth().get());
		user.setPhone(mUserDao.phone().get());
		user.setPwd(mUserDao.pwd().get());
		user.setvCode(mUserDao.vCode().get());
		user.setToken(mUserDao.token().get());
		user.setPicUrl(mUserDao.picUrl().get());
		City city = new City();
		city.setCity(mUserDao.city().get());
		city.setCityCode(mUserDao.cityCode().get());

		user.setCity(city);
		user.setCoupon(mUserDao.coupon().get());
		user.setIntegral(mUserDao.integral().get());
		user.setWallet(mUserDao.wallet().get());
		user.setSex(mUserDao.sex().get());
		return user;
	}

	/**
	 * 获取更新标志
	 * @return
     */
	public int getUpdateNum(){
		// Returns the value last saved by setUpdateNum.
		return mUserDao.updateNum().get();
	}

	/**
	 * Returns the stored user and, on the first read after an upgrade, moves a legacy user record
	 * into the current store.
	 */
	public UserInfo getCompatibleUserInfo() {
		UserInfo user = new UserInfo();
		String uId = mUserDao.id().get();
		//虽然应用更新到1.9，但是1.9前存储的用户信息的数据要保留。
		if(TextUtils.isEmpty(uId)){
			//先从旧版本用户表中获得数据
			User oldUserInfo = getOldUserInfo();
			// A legacy record copies name, nick, phone, id and password into the store, but the
			// returned object carries only the id and password; its other fields stay at their
			// defaults.
			if(oldUserInfo!=null){//存在1.9的用户信息数据；将其存入dao中，因为用户信息已经在dao中缓存；
				Log.i(TAG, "存在1.9遗留用户信息数据");
				setUserName(oldUserInfo.UserName);
				setUserNick(oldUserInfo.NickName);
				setUserPhone(oldUserInfo.Phone);
				setUserId(oldUserInfo.UserId);
				setUserPwd(oldUserInfo.PWD);
				user.setuId(oldUserInfo.UserId);
				user.setPwd(oldUserInfo.PWD);
				//将旧版本的用户数据清除
				clearOldUserInfo();

			}else{
				//也不是1.9的遗留数据；一切正常；则从dao获取数据
				Log.i(TAG, "无1.9遗留数据");
				// With no id and no legacy record the store is read anyway, so the caller gets
				// whatever defaults it holds.
				getUserInfoByDao(user);
			}
		}else{
			//uid 不为空，直接从dao获取数据
			getUserInfoByDao(user);
		}
		return user;
	}

	/**
	 * Fills the caller's object in place with the same fields, in the same order, as getUserInfo.
	 */
	private void getUserInfoByDao(UserInfo user) {
		user.setuId(mUserDao.id().get());
		user.setName(mUserDao.name().get());
		user.setNick(mUserDao.nick().get());
		user.setBirth(mUserDao.birth().get());
		user.setPhone(mUserDao.phone().get());
		user.setPwd(mUserDao.pwd().get());
		user.setvCode(mUserDao.vCode().get());
		user.setToken(mUserDao.token().get());
		user.setPicUrl(mUserDao.picUrl().get());
		City city = new City();
		city.setCity(mUserDao.city().get());
		city.setCityCode(mUserDao.cityCode().get());

		user.setCity(city);
		user.setCoupon(mUserDao.coupon().get());
		user.setIntegral(mUserDao.integral().get());
		user.setWallet(mUserDao.wallet().get());
		user.setSex(mUserDao.sex().get());
	}

	/**
	 * 缓存用户信息
	 * @param userInfo
	 */
	public void cacheUserInfo(UserInfo userInfo){
		// Each setter opens and applies its own edit, so the profile is written field by field
		// rather than in one transaction.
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
		// A null address list skips the fill-in loop in saveAddrList but is still handed to
		// addressDao.setList.
		saveAddrList(userInfo.getAddrList());
		// getCity must return a non-null City, since setCity reads both of its fields.
		setCity(userInfo.getCity());

	}

	public void deleteUserDao(){
		// After the profile store is cleared, the picture URL is written back explicitly as an
		// empty string.
		mUserDao.clear();
		setUserPicUrl("");
	}

	/*--------------------设置用户信息-----------------*/
	public void setUserId(String uid) {
		// apply() updates the in-memory preference at once and writes to disk in the background.
		mUserDao.edit().id().put(uid).apply();
	}
	public void setUserName(String uName) {
		mUserDao.edit().name().put(uName).apply();
	}
	public void setUserNick(String nick){
		mUserDao.edit().nick().put(nick).apply();
	}
	public void setUserBirth(String birth){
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

	public void setUserPicUrl(String picUrl){
		mUserDao.edit().picUrl().put(picUrl).apply();
	}

	public void setUserSex(int sex){
		mUserDao.edit().sex().put(sex).apply();
	}

	public void setUpdateNum(int num){
		mUserDao.edit().updateNum().put(num).apply();
	}

	public void setUserCoupon(int coupon){
		mUserDao.edit().coupon().put(coupon).apply();
	}

	public void setUserWallet(float wallet){
		mUserDao.edit().wallet().put(wallet).apply();
	}

	public void setUserIntegral(int integral){
		mUserDao.edit().integral().put(integral).apply();
	}

	/**
	 * City name and city code are two separate edits, each applied on its own.
	 */
	public void setCity(City city){
		mUserDao.edit().city().put(city.getCity()).apply();
		mUserDao.edit().cityCode().put(city.getCityCode()).apply();
	}

	/**
	 * 保存收货地址
	 * @param list
	 */
	public void saveAddrList(List<MyAddress> list) {
		// Fills a blank contact with the stored nick and a blank phone with the stored phone,
		// changing the list's elements in place before they are saved.
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				MyAddress myAddress = list.get(i);
				if (myAddress != null) {
					String contact = myAddress.getContact();
					String phone = myAddress.getPhone();
					if (TextUtils.isEmpty(contact)) {
						// Each fill-in re-reads the whole stored profile through getUserInfo just
						// to take one field.
						contact = getUserInfo().getNick();
						myAddress.setContact(contact);
					}
					if (TextUtils.isEmpty(phone)) {
						phone = getUserInfo().getPhone();
						myAddress.setPhone(phone);
					}
				}
			}
		}
		// The list is stored even when null or empty, replacing whatever was saved before.
		addressDao.setList(list);
	}

	public List<MyAddress> queryAddrList() {
		return addressDao.getList();
	}

	public List<MyAddress> getAdreessKeys() {
		// The stored object is cast without a check; when nothing is stored, an empty list is
		// returned so callers never get null.
		List<MyAddress> addressKeys = (List<MyAddress>) SharedpreferncesUtil.readObj	(mContext,ADDRESS_KEYS);
		if (addressKeys == null) {
			addressKeys = new ArrayList<>();
		}
		return addressKeys;
	}

	/*
	 * 清空搜索记录关键词
	 */
	public void clearAdreessKeys(){
		SharedpreferncesUtil.clearSearchAddr(mContext);
	}

	public User getOldUserInfo() {
		User user =  null;
		try {
			// Any exception while reading the legacy record is swallowed and gives null, which
			// getCompatibleUserInfo treats as no legacy data.
			user = (User) CompatiblePreferncesUtil.readObj(mContext,USER);
		} catch (Exception e) {
		}
		return user;
	}

	public void clearOldUserInfo(){
		CompatiblePreferncesUtil.clearByKey(USER, mContext);
	}

	//添加随机数
	public String getCharAndNumr(int length) {
		// For each position a coin flip picks a letter or a digit; letters add 0 to 25 to 65 or
		// 97, giving A to Z or a to z, so length 3 can yield "a7Q", and a length of 0 or less
		// returns an empty string.
		String val = "";
		Random random = new Random();

		//参数length，表示生成几位随机数
		for (int i = 0; i < length; i++) {

			// nextInt(2) is already 0 or 1, so the modulo leaves it unchanged and each branch has
			// an even chance.
			String charOrNum = random.nextInt(2) % 2 == 0 ? "char" : "num";
			//输出字母还是数字
			if ("char".equalsIgnoreCase(charOrNum)) {
				//输出是大写字母还是小写字母
				int temp = random.nextInt(2) % 2 == 0 ? 65 : 97;
				val += (char) (random.nextInt(26) + temp);
			} else if ("num".equalsIgnoreCase(charOrNum)) {
				val += String.valueOf(random.nextInt(10));
			}
		}
		return val;
	}
	/**
	 * 地址簿（搜索栏）（手机本地记录搜索栏的数据
	 * @param keys
	 */
	@SuppressWarnings("unchecked")
	public void putAddressKeys(List<MyAddress> keys) {
		// Removes only the element at index 10 from the caller's list, so 11 entries become 10
		// while 12 become 11, before the list is saved under ADDRESS_KEYS.
		if(keys.size()>10){
			keys.remove(10);
		}
		SharedpreferncesUtil.saveObj(mContext, keys, ADDRESS_KEYS);
	}


	/************************************以下数据为假数据 模拟网络请求内容************************************/

	public Result<UserInfo> queryUserInfoTest(){
		// Returns a fixed code 1 result built from setUserInfo without calling the server or
		// writing the stores.
		Result<UserInfo> result = new Result<UserInfo>();
		UserInfo userInfo = setUserInfo();
		result.setCode(1);
		result.setMsg("登录成功");
		result.setData(userInfo);
		return result;
	}

	/**
	 * Sample profile whose address list comes from setMyAddress.
	 */
	public UserInfo setUserInfo() {
		UserInfo userInfo = new UserInfo();
		userInfo.setuId("001");
		userInfo.setName("赵云");
		userInfo.setNick("小云");
		userInfo.setPhone("13000000001");
		userInfo.setPwd("123456");
		userInfo.setBirth("1989-02-13");
		userInfo.setPicUrl("http://203.0.113.10:707/getPicture?Key=UserPic/140424_201503181721258071_MyFile.png");
		userInfo.setBigPicUrl("http://203.0.113.10:707/getPicture?Key=UserPic/140424_201503181721258071_MyFile.png");
		userInfo.setSex(1);
		userInfo.setCoupon(8);
		userInfo.setWallet(230);
		userInfo.setIntegral(5000);
		List<MyAddress> list = setMyAddress();
		userInfo.setAddrList(list);
		return userInfo;
	}

	/**
	 * Signs the password check request and returns the server's result unchanged, with nothing
	 * cached.
	 */
	public CodeResult pwdCheck(PwdCheckReq pwdCheckReq) throws RetrofitError {
		MD5Req<PwdCheckReq> md5Req = new MD5Req<PwdCheckReq>(pwdCheckReq);
		CodeResult result = userService.pwdCheck(md5Req.jsonParams,md5Req.isEncrypted,md5Req.timeStamp,md5Req.randomNum,md5Req.sign);
		return result;
	}

	/**
	 * Fixed code 1 result that updates nothing.
	 */
	public CodeResult mockUpdateUserInfo(){
		CodeResult result = new CodeResult();
		result.code = 1;
		result.msg ="修改成功";
		return result;
	}

	/**
	 * Builds three sample addresses whose ids are "00" plus the index, giving "000", "001" and
	 * "002".
	 */
	public CodeListResult<MyAddress> mockManagerAddr(){
		CodeListResult<MyAddress> res = new CodeListResult<MyAddress>();
		List<MyAddress> list = new ArrayList<MyAddress>();
		for(int i = 0;i < 3;i++){
			MyAddress myAddress = new MyAddress();
			myAddress.setAddrId("00"+String.valueOf(i));
			myAddress.setAddrName("上海某区某路1号某大厦1号楼00"+String.valueOf(i));
			myAddress.setContact("关羽");
			myAddress.setSex(1);
			myAddress.setPhone("13000000002");
			myAddress.setCityCode("0012");
			myAddress.setCityName("上海");
			myAddress.setLat("30.235689");
			myAddress.setLng("120.235689");
			myAddress.setState(0);
			list.add(myAddress);
		}
		res.code = 1;
		res.msg = "修改成功";
		res.list = list;
		return  res;
	}

	/**
	 * Returns 17 sample shops, 5 then 7 then 5 from three templates, and advances tempPage each
	 * call.
	 */
	private CodeListResult<ShopItem> mockMyShopList(){
		CodeListResult<ShopItem> res = new CodeListResult<ShopItem>();
		res.code = 1;
		res.msg = "成功";
		res.page = ++tempPage;
		List<ShopItem> list = new ArrayList<ShopItem>();
		for(int i = 0;i < 5;i++){
			ShopItem item = new ShopItem();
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
		for(int i = 0;i < 7;i++){
			ShopItem item = new ShopItem();
			item.setsId("SHP20151025");
			item.setsName("示例大排档");
			item.setPicUrl("http://c.hiphotos.baidu.com/image/pic/item/c83d70cf3bc79f3dca9c5f41bba1cd11728b2945.jpg");
			item.setAddress("某区某路3号某街");
			item.setAvgReceive("45");
			item.setAvgSend("36");
			item.setDistance("800");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满100减20");
			item.setPhone("13000000003");
			item.setSalesQty("320");
			item.setScore(3.5f);
			item.setCommentsNum("88");
			item.setSpending(12.5f);
			item.setState(2);
			list.add(item);
		}
		for(int i = 0;i < 5;i++){
			ShopItem item = new ShopItem();
			item.setsId("SH01909");
			item.setsName("小星星水果店");
			item.setPicUrl("http://shop.example/upload/635497558213693037_SH0190982846462.JPG");
			item.setAddress("某广场1号楼101室");
			item.setAvgReceive("55");
			item.setAvgSend("38");
			item.setDistance("1120");
			item.setLat("31.30687800");
			item.setLng("121.51326000");
			item.setNotice("满1000减300,满100减30");
			item.setPhone("13000000004");
			item.setSalesQty("560");
			item.setScore(4.5f);
			item.setCommentsNum("122");
			item.setSpending(26.8f);
			item.setState(3);
			list.add(item);
		}
		res.list =list;
		return res;
	}

	/**
	 * Returns 21 sample orders: one fixed with state 2, then 20 with a random state from 0 to 16,
	 * grouped in fives that share accept and order timestamps.
	 */
	private Result<List<MyOrderItem>> mockQueryMyOrder(){
		Result<List<MyOrderItem>> result = new Result<List<MyOrderItem>>();
		result.code = 1;
		result.msg = "成功";
		List<MyOrderItem> list = new ArrayList<MyOrderItem>();
		MyOrderItem order1 = new MyOrderItem();
		order1.setoId("SH01879DC1501280014");
		order1.setoTime("今天11:30");
		order1.setsName("示例米线");
		order1.setNum(7);
		order1.setoPrice(22.00f);
		order1.oDate = "今天";
		order1.setPhone("13000000005");
		order1.setState(2);
		order1.setSummary("可乐1份，米粉一碗，鸡翅一个...");
		order1.setAcceptTime(1441883543);
		order1.setoTimeStamp(1441828543);
		order1.setRemainTime(50);
		list.add(order1);
			for(int i = 0;i < 20;i++){
				MyOrderItem order = new MyOrderItem();
				order.setoId("SH01879DC1501280014");
				order.setoTime("今天11:30");
				order.setsName("示例米线");
				order.setNum(7);
				order.setoPrice(22.00f);
				order.oDate = "今天";
				order.setPhone("13000000005");
				order.setState(new Random().nextInt(17));
				order.setSummary("可乐1份，米粉一碗，鸡翅一个...");
				if(i < 5){
					order.setAcceptTime(1441936381);
					order.setoTimeStamp(1441936381);
				}else if(i < 10){
					order.setAcceptTime(1441931381);
					order.setoTimeStamp(1441876381);
				}else if(i<15){
					order.setAcceptTime(1441672181);
					order.setoTimeStamp(1441617181);
				}else if(i<20){
					order.setAcceptTime(1441585781);
					order.setoTimeStamp(1441530781);
				}
				list.add(order);
			}
		result.setData(list);
		return result;
	}

	/**
	 * Sample update check with isUpdate set to 1 and a multi-line update note.
	 */
	private CodeResult<CheckUpdateRes> mockCheckUpdateRes(){
		CodeResult<CheckUpdateRes> res = new CodeResult<CheckUpdateRes>();
		res.code = 1;
		res.msg = "成功";
		CheckUpdateRes checkUpdateRes = new CheckUpdateRes();
		checkUpdateRes.setIsUpdate(1);
		checkUpdateRes.setDownloadUrl("");
		checkUpdateRes.setUpdateInfo("【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面\r\n【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面【新增】积分\r\n【新增】在线支付\r\n【优化】丰富首页内容\r\n【优化】订单结算界面");
		res.bean = checkUpdateRes;
		return res;
	}

	/**
	 * Three sample addresses; the first has sex 2 and the rest sex 1.
	 */
	public List<MyAddress> setMyAddress(){
		List<MyAddress> list = new ArrayList<MyAddress>();
		for(int i = 0;i < 3;i++){
			MyAddress myAddress = new MyAddress();
			myAddress.setAddrId("00"+String.valueOf(i));
			myAddress.setAddrName("上海某区某路1号某大厦1号楼");
			myAddress.setContact("关羽");
			if(i == 0){
				myAddress.setSex(2);
			}else{
				myAddress.setSex(1);
			}
			myAddress.setPhone("13000000002");
			myAddress.setCityCode("0012");
			myAddress.setCityName("上海");
			myAddress.setLat("30.235689");
			myAddress.setLng("120.235689");
			list.add(myAddress);
		}
		return list;
	 }


}
