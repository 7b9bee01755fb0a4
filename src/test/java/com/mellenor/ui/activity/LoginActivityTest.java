/*
 * Covers SMS-code login. The first test goes from the Me tab through the terms screen to a login
 * that merges an address saved while logged out. The others check the rules for the code and login
 * buttons: short numbers, repeated taps, wrong codes and an unreachable server. The code typed in
 * is read from the test server with server.lastCode, so login uses the same request path as a real
 * user. The helpers type text one character at a time and read, then close, the latest alert
 * dialog.
 */
package com.mellenor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.MyAddress;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestSupport {

	@Test
	public void logInFromMeTabThenSeeIt() {
		UserModel userModel = UserModel_.getInstance_(app);
		// This local address has no server id yet; after login it must come back carrying one.
		MyAddress local = new MyAddress();
		local.setContact("王小明");
		local.setSex(2);
		local.setPhone("13900000011");
		local.setAddrName("深圳市福田区深南大道1号");
		local.setLat(LAT);
		local.setLng(LNG);
		local.setState(1);
		userModel.saveAddrList(Collections.singletonList(local)); // saved while logged out

		ActivityController<HomeActivity_> homeCtrl = Robolectric.buildActivity(HomeActivity_.class).setup();
		HomeActivity_ home = homeCtrl.get();
		home.findViewById(R.id.home_mine_iv).performClick();
		TextView name = (TextView) home.findViewById(R.id.fm_my_username);
		// While nobody is logged in, the Me tab shows a login prompt in the name field. Waiting
		// for it makes sure the tab has drawn before the user area is tapped.
		waitUntil(() -> "快捷登录".equals(name.getText().toString()));
		home.findViewById(R.id.fm_my_userinfo).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity_.class.getName(), intent.getComponent().getClassName());
		// Home is paused while the login screen is on top and resumed afterwards, so its resume
		// handling refreshes the Me tab.
		homeCtrl.pause();

		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
		login.findViewById(R.id.fm_login_agreement).performClick();
		Intent terms = shadowOf(login).getNextStartedActivity();
		// Builds the terms screen from the intent the agreement link started, then checks its
		// title and a clause about SMS-code login.
		AgreementActivity_ agreement = Robolectric.buildActivity(AgreementActivity_.class, terms).setup().get();
		assertTrue(texts(agreement.getWindow().getDecorView()).contains("用户服务协议"));
		assertTrue(((TextView) agreement.findViewById(R.id.agreement)).getText().toString().contains("短信验证码登录"));

		String phone = "13800000011";
		type(login, R.id.fm_login_phoneedit, phone);
		login.findViewById(R.id.fm_login_codebtn).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code comes from the test server's record for this phone number.
		type(login, R.id.fm_login_pwdedit, server.lastCode(phone));
		login.findViewById(R.id.fm_login_loginbtn).performClick();
		// The login screen finishing marks the login as complete.
		waitUntil(login::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		String uId = userModel.getUserInfo().getuId();
		List<MyAddress> merged = userModel.queryAddrList();
		// There is one address after login, so the local one was merged rather than kept beside a
		// server copy.
		assertEquals(1, merged.size());
		assertTrue(merged.get(0).getAddrId().startsWith("A")); // an id the server gave

		homeCtrl.resume();
		waitUntil(() -> uId.equals(name.getText().toString()));
		// The coupon count and the name text come from what the test server holds for a newly
		// logged-in user, so these checks depend on that data.
		waitUntil(() -> "3".equals(((TextView) home.findViewById(R.id.fm_my_coupontext)).getText().toString()));
		assertEquals("张", ((TextView) home.findViewById(R.id.zhang)).getText().toString());
	}

	@Test
	public void codeAndLoginBranches() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		String phone = "13800000012";
		// Ten digits of an eleven-digit number leave the code button disabled; typing the eleventh
		// digit enables it.
		type(login, R.id.fm_login_phoneedit, phone.substring(0, 10));
		assertFalse(login.findViewById(R.id.fm_login_codebtn).isEnabled());
		type(login, R.id.fm_login_phoneedit, phone.substring(10));
		login.findViewById(R.id.fm_login_codebtn).performClick();
		waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		// during the countdown: a second tap, then a tap with a bad number
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		login.findViewById(R.id.fm_login_codebtn).performClick();
		assertEquals("您的验证码已发送！", dismissDialog());
		EditText phoneEdit = (EditText) login.findViewById(R.id.fm_login_phoneedit);
		// Deleting the last digit brings the number back to ten digits, so the next tap reports a
		// bad number.
		phoneEdit.getText().delete(10, 11);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		login.findViewById(R.id.fm_login_codebtn).performClick();
		assertEquals("输入的手机号码有误，请确认！", dismissDialog());
		// Restores the eleventh digit.
		type(login, R.id.fm_login_phoneedit, phone.substring(10));

		// an empty or short code keeps login off; a wrong one shows the server's message
		assertFalse(login.findViewById(R.id.fm_login_loginbtn).isEnabled());
		// Picks a three-digit code that differs from the real one: 998 if the real code is 999,
		// and 999 otherwise.
		String wrong = server.lastCode(phone).equals("999") ? "998" : "999";
		// Two digits are not enough to enable login.
		type(login, R.id.fm_login_pwdedit, wrong.substring(0, 2));
		assertFalse(login.findViewById(R.id.fm_login_loginbtn).isEnabled());
		type(login, R.id.fm_login_pwdedit, wrong.substring(2));
		login.findViewById(R.id.fm_login_loginbtn).performClick();
		// The server's answer arrives asynchronously, so the test waits for the alert instead of
		// checking at once.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("验证码错误或已失效", dismissDialog());
		// After a rejected code, the code field is cleared, login is disabled again, the screen
		// stays open and no user id is stored.
		assertEquals("", ((EditText) login.findViewById(R.id.fm_login_pwdedit)).getText().toString());
		assertFalse(login.findViewById(R.id.fm_login_loginbtn).isEnabled());
		assertFalse(login.isFinishing());
		assertEquals("", UserModel_.getInstance_(app).getUserInfo().getuId());
	}

	@Test
	public void unreachableServerGivesTheCodeButtonBack() {
		LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		// Points the global server address at port 1 on the loopback host before the code is
		// requested.
		Constant.SERVER = "http://127.0.0.1:1/";
		type(login, R.id.fm_login_phoneedit, "13800000013");
		login.findViewById(R.id.fm_login_codebtn).performClick();
		waitUntil(() -> "很遗憾，网络不给力！".equals(ShadowToast.getTextOfLatestToast()));
		// After a failed request the button is enabled again, so the user can retry.
		assertTrue(login.findViewById(R.id.fm_login_codebtn).isEnabled());
	}

	/** Types text key by key: the screen's watchers read the edited text itself. */
	static void type(Activity activity, int id, String text) {
		// Each append fires the field's text watchers with one more character, so a length check
		// sees every step, for example 10 and then 11 digits.
		EditText edit = (EditText) activity.findViewById(id);
		for (char c : text.toCharArray()) {
			edit.append(String.valueOf(c));
		}
	}

	/** The message of the showing alert dialog, which is then closed. */
	static String dismissDialog() {
		// Fails if the latest alert is not showing, so a dialog left over from an earlier step is
		// never read as the current one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		String message = shadowOf(dialog).getMessage().toString();
		dialog.dismiss();
		return message;
	}
}
