/*
 * Tests the profile screen opened from the Me tab. One test edits name, sex and birthday and
 * checks the values on screen, on the server and back on the Me tab. Another picks a picture,
 * which is uploaded and served back byte for byte. The last logs out, which empties the stored
 * user id and pwd. open() builds Home, opens the profile and keeps Home's controller in a field so
 * a test can resume Home after the profile closes.
 */
package com.mellenor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.ui.component.UserInfoDialog;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyInfoActivityTest extends AppTestSupport {

	@Test
	public void editNameSexAndBirthday() {
		UserInfo user = login("13800000031");
		// open() sets homeCtrl, which this test resumes at the end.
		MyInfoActivity_ info = open();

		info.findViewById(R.id.fm_myinfo_namebtn).performClick();
		// UserInfoDialog.dialog is the static field through which the test reaches the dialog the
		// name button opened.
		EditText nameEdit = (EditText) UserInfoDialog.dialog.findViewById(R.id.dialog_editText);
		nameEdit.setText("王小明明");
		nameEdit.append("明"); // five characters are refused
		UserInfoDialog.dialog.findViewById(R.id.ok_button).performClick();
		// The too-long toast is read right after the click, with no wait.
		assertEquals("输入的字符过长", ShadowToast.getTextOfLatestToast());
		nameEdit.setText("王小明");
		UserInfoDialog.dialog.findViewById(R.id.ok_button).performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// Resetting toasts means each later wait sees only its own 修改成功, not the one left over
		// from the step before.
		ShadowToast.reset();

		info.findViewById(R.id.fm_myinfo_sexbtn).performClick();
		AlertDialog sex = ShadowAlertDialog.getLatestAlertDialog();
		// Chooses item index 1 of the sex list.
		shadowOf(sex).clickOnItem(1); // 女
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();

		info.findViewById(R.id.fm_myinfo_birthdaybtn).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in updateDate are zero-based, so 4 is May and the screen shows 1990-05-01.
		date.updateDate(1990, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(info.findViewById(R.id.isscroll)).containsAll(
				Arrays.asList("王小明", "女", "1990-05-01", "13800000031")));

		PhonePwdReq req = new PhonePwdReq(); // what the server now holds
		req.setuId(user.getuId());
		req.setPwd(user.getPwd());
		UserInfo held = UserModel_.getInstance_(app).v2_1queryUserInfo(req).getData();
		assertEquals("王小明", held.getName());
		// The server stores the choice made above as sex 1.
		assertEquals(1, held.getSex());
		assertEquals("1990-05-01", held.getBirth());

		info.findViewById(R.id.myback).performClick(); // back on the Me tab
		// Home was paused in open(); resuming it makes the Me tab show the new name.
		homeCtrl.resume();
		TextView name = (TextView) homeCtrl.get().findViewById(R.id.fm_my_username);
		waitUntil(() -> "王小明".equals(name.getText().toString()));
	}

	@Test
	public void chosenPictureIsUploadedAsAvatar() throws Exception {
		login("13800000032");
		MyInfoActivity_ info = open();
		// A file in the external storage directory that the pick result will point at.
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
		picture.getParentFile().mkdirs();
		// Fixed content; the test only needs the served bytes to match it exactly.
		byte[] bytes = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3 };
		Files.write(picture.toPath(), bytes);

		info.findViewById(R.id.fm_myinfo_userpicbtn).performClick();
		// The avatar button starts a pick for a result, and the test answers it as a successful
		// pick of the file's URI.
		Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitUntil(() -> "头像上传成功".equals(ShadowToast.getTextOfLatestToast()));

		String picUrl = UserModel_.getInstance_(app).getUserInfo().getPicUrl();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		try (InputStream in = new URL(picUrl).openStream()) {
			for (int b = in.read(); b >= 0; b = in.read()) {
				served.write(b);
			}
		}
		// The URL stored for the user must serve exactly the bytes that were written.
		assertArrayEquals(bytes, served.toByteArray());
	}

	@Test
	public void logOut() {
		login("13800000033");
		MyInfoActivity_ info = open();
		info.findViewById(R.id.fm_myinfo_backaccountbtn).performClick();
		// The screen finishes on the click itself, before the logout toast is checked.
		assertTrue(info.isFinishing());
		waitUntil(() -> "已退出登录".equals(ShadowToast.getTextOfLatestToast()));
		UserModel userModel = UserModel_.getInstance_(app);
		assertEquals("", userModel.getUserInfo().getuId());
		assertEquals("", userModel.getUserInfo().getPwd());
	}

	/**
	 * Set by open(), so it holds nothing until open() has run.
	 */
	private ActivityController<HomeActivity_> homeCtrl;

	/** The profile screen as the Me tab opens it, once it has loaded. */
	private MyInfoActivity_ open() {
		// Home is built, the Me tab shown and Home paused before the profile screen starts, the
		// same order as a real start.
		homeCtrl = Robolectric.buildActivity(HomeActivity_.class).setup();
		HomeActivity_ home = homeCtrl.get();
		home.findViewById(R.id.home_mine_iv).performClick();
		home.findViewById(R.id.fm_my_userinfo).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		homeCtrl.pause();
		MyInfoActivity_ info = Robolectric.buildActivity(MyInfoActivity_.class, intent).setup().get();
		TextView phone = (TextView) info.findViewById(R.id.fm_myinfo_phonetext);
		// The profile is ready once its scroll area is visible and the phone number has been
		// filled in.
		waitUntil(() -> info.findViewById(R.id.isscroll).getVisibility() == android.view.View.VISIBLE
				&& phone.getText().length() > 0);
		return info;
	}
}
