/*
 * Exercises UserModel methods in the same pattern: setUp obtains the model from
 * UserModel_.getInstance_, and then each test fills a request bean with fixed values, makes one
 * call, asserts on the message or payload, and logs. Login, profile update and check-code requests
 * return CodeResult, profile query returns Result with getData, and the address query returns
 * CodeListResult. testMyShopList and testQueryMyOrder have empty bodies, so they make no call and
 * pass.
 */
package com.mellenor.test;

import android.test.AndroidTestCase;

import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.LoginReq;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PhoneReq;
import com.mellenor.bean.rpc.UpdateUserInfoReq;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.utils.LogUtil;

/**
 * Unit test for UserController
 */
public class UserControllerTest extends AndroidTestCase {
	private static final String TAG = UserControllerTest.class.getSimpleName();
	private UserModel mUserController;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		mUserController = UserModel_.getInstance_(getContext());
	}

	public void testUserLogin() {
		// 1.参数
		LoginReq loginReq = new LoginReq();
		loginReq.setPhone("13800000002");
		loginReq.setPwd("PASSWORD_2");
		loginReq.setvCode("123");
		loginReq.setToken("token001");
		// 2.执行函数
		CodeResult<UserInfo> result = mUserController.userLogin(loginReq);
		String msg = result.getMsg();
		UserInfo userInfo = result.getBean();
		// 3.判断结果
		assertEquals(true, userInfo != null);

		LogUtil.i(TAG, "msg:" + msg);
		LogUtil.i(TAG, "userInfo:" + userInfo);
	}

	public void testUpdateUserInfo() {
		// 参数
		UpdateUserInfoReq updateUserInfoReq = new UpdateUserInfoReq();
		updateUserInfoReq.setuId("112");
		updateUserInfoReq.setNick("小三");
		updateUserInfoReq.setName("张三");
		updateUserInfoReq.setBirth("09-12");
		updateUserInfoReq.setPhone("13800000003");
		updateUserInfoReq.setSex(0);
		updateUserInfoReq.setPwd("PASSWORD");
		// 2.执行函数
		CodeResult result = mUserController.updateUserInfo(updateUserInfoReq);
		String msg = result.getMsg();
		// 3.判断结果
		assertEquals("修改成功", msg);
		LogUtil.i(TAG, "msg:" + msg);
	}

	public void testQueryUserInfo() {
		// 参数
		PhonePwdReq phonePwdReq = new PhonePwdReq();
		phonePwdReq.setuId("112");
		phonePwdReq.setPwd("PASSWORD");
		// 执行函数
		Result<UserInfo> result = mUserController.v2_1queryUserInfo(phonePwdReq);
		String msg = result.getMsg();
		UserInfo userInfo = result.getData();
		// 断言
		assertEquals(true, userInfo != null);

		LogUtil.i(TAG, "msg:" + msg);
		LogUtil.i(TAG, "userInfo" + userInfo);
	}

	public void testMyShopList() {
	};

	public void testQueryMyOrder() {
	};

	public void testManagerAddr() {
		// 参数
		ManagerAddrReq managerAddrReq = new ManagerAddrReq();
		// This request bean's setter is setUid, spelled with a different case from the setuId used
		// on the other request beans.
		managerAddrReq.setUid("112");
		managerAddrReq.setPwd("PASSWORD");

		CodeListResult<MyAddress> result = mUserController
				.managerAddr(managerAddrReq);
		String msg = result.getMsg();
		// The first address is read with get(0), so an empty list ends the test in an exception
		// before the null assertion.
		MyAddress myAddress = result.getList().get(0);
		assertEquals(true, myAddress != null);

		LogUtil.i(TAG, "msg:" + msg);
		LogUtil.i(TAG, "userInfo" + myAddress);

	}

	public void testGetCheckCode() {
		// 参数
		PhoneReq phoneReq = new PhoneReq();
		phoneReq.setPhone("13800000004");
		// 执行
		CodeResult result = mUserController.getCheckCode(phoneReq);
		String msg = result.getMsg();
		// 断言
		assertEquals("修改成功", msg);

		LogUtil.i(TAG, "msg:" + msg);
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}
}
