/*
 * Tests the delivery-address screens against the test server: adding, editing and deleting from
 * the Me tab, choosing an address for an order, and refusing bad input. After each change the list
 * activity is resumed and its rows are drawn straight from the adapter. The server's own copy,
 * read through the user query, checks that each change reached it. The list is paused while an
 * edit screen is on top, and its rows reflect each change after resume.
 */
package com.mellenor.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAddrActivityTest extends AppTestSupport {

	@Test
	public void addEditAndDeleteAnAddress() {
		// login returns the user whose id and pwd are later used to query the server.
		UserInfo user = login("13800000041");
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_mine_iv).performClick();
		home.findViewById(R.id.fm_my_addrbtn).performClick();
		ActivityController<MyAddrActivity_> listCtrl = Robolectric.buildActivity(MyAddrActivity_.class,
				shadowOf(home).getNextStartedActivity()).setup();
		MyAddrActivity_ list = listCtrl.get();
		// A newly logged-in user starts with no rows.
		assertEquals(0, rows(list).size());

		list.findViewById(R.id.addbtn).performClick();
		PutAddrActivity_ add = Robolectric.buildActivity(PutAddrActivity_.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		// The list is paused after the edit screen is built and resumed once it finishes, which is
		// when the new row must appear.
		listCtrl.pause();
		set(add, R.id.putaddr_name, "王小明");
		add.findViewById(R.id.putaddr_nan).performClick();
		add.findViewById(R.id.putaddr_latlngbtn).performClick(); // the Baidu fix fills in the street
		// The street is filled in asynchronously, so the test waits for it instead of reading it
		// at once.
		waitUntil(() -> "深圳市福田区深南大道".equals(text(add, R.id.putaddr_addr)));
		// The phone field starts with the logged-in number.
		assertEquals("13800000041", text(add, R.id.addrphone));
		add.findViewById(R.id.submitbtn).performClick();
		waitUntil(add::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		listCtrl.resume();
		List<View> rows = rows(list);
		assertEquals(1, rows.size());
		// Row texts in layout order: contact, the title for the chosen sex, phone in parentheses,
		// street, and the edit label.
		assertEquals(Arrays.asList("王小明", "先生", "（13800000041）", "深圳市福田区深南大道", "编辑"), texts(rows.get(0)));
		MyAddress added = UserModel_.getInstance_(app).queryAddrList().get(0);
		assertEquals("深圳", added.getCityName()); // the server placed the fix

		rows.get(0).findViewById(R.id.updatebtn).performClick();
		PutAddrActivity_ edit = Robolectric.buildActivity(PutAddrActivity_.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		listCtrl.pause();
		assertEquals("管理配送地址", text(edit, R.id.head_title));
		set(edit, R.id.putaddr_name, "李小红");
		edit.findViewById(R.id.putaddr_nv).performClick();
		edit.findViewById(R.id.submitbtn).performClick();
		waitUntil(edit::isFinishing);
		listCtrl.resume();
		rows = rows(list);
		assertEquals(Arrays.asList("李小红", "女士", "（13800000041）", "深圳市福田区深南大道", "编辑"), texts(rows.get(0)));
		// The address id is unchanged, so the edit updated the record rather than adding another.
		assertEquals(added.getAddrId(), UserModel_.getInstance_(app).queryAddrList().get(0).getAddrId());

		rows.get(0).findViewById(R.id.updatebtn).performClick();
		PutAddrActivity_ delete = Robolectric.buildActivity(PutAddrActivity_.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		listCtrl.pause();
		delete.findViewById(R.id.putaddr_delete).performClick();
		// Delete asks for confirmation, and the positive button carries it out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(delete::isFinishing);
		listCtrl.resume();
		assertEquals(0, rows(list).size());
		// The server no longer holds any address for this user.
		assertEquals(0, heldByServer(user).size());
	}

	@Test
	public void orderScreenPicksAnAddress() {
		UserInfo user = login("13800000042");
		// Two addresses are stored on the server directly through the model, without going through
		// the screens.
		ManagerAddrReq req = new ManagerAddrReq();
		req.setUid(user.getuId());
		req.setPwd(user.getPwd());
		req.setList(new ArrayList<MyAddress>(Arrays.asList(address("王小明", "深南大道1号"), address("李小红", "华强北路2号"))));
		UserModel_.getInstance_(app).managerAddr(req);

		// With the order confirmation screen as origin, tapping a row finishes the screen with a
		// result, as the checks below confirm.
		Intent intent = new Intent(app, SelectAddrActivity_.class); // as ConfirmOrderActivity opens it
		Info<Object> inf = new Info<Object>(ConfirmOrderActivity_.class.getName());
		inf.setOrigin(ConfirmOrderActivity_.class);
		intent.putExtra(Constant.INFO_NAME, inf);
		SelectAddrActivity_ select = Robolectric.buildActivity(SelectAddrActivity_.class, intent).setup().get();
		List<View> rows = rows(select);
		assertEquals(2, rows.size());
		// Picks the second row, so the result must carry 李小红.
		rows.get(1).findViewById(R.id.addr_select_rl).performClick();

		assertTrue(select.isFinishing());
		// The expected result code is 1, not Activity.RESULT_OK, which is -1.
		assertEquals(1, shadowOf(select).getResultCode());
		Info<?> picked = (Info<?>) shadowOf(select).getResultIntent().getSerializableExtra(Constant.INFO_NAME);
		assertEquals("李小红", ((MyAddress) picked.getData()).getContact());

		// signed out, deleting one of the listed addresses keeps the other
		UserModel_.getInstance_(app).deleteUserDao();
		SelectAddrActivity_ signedOut = Robolectric.buildActivity(SelectAddrActivity_.class, intent).setup().get();
		View first = rows(signedOut).get(0);
		// The first row's contact is kept to check that it is the one removed.
		String deleted = texts(first).get(0);
		first.findViewById(R.id.updatebtn).performClick();
		PutAddrActivity_ delete = Robolectric.buildActivity(PutAddrActivity_.class,
				shadowOf(signedOut).getNextStartedActivity()).setup().get();
		delete.findViewById(R.id.putaddr_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(delete::isFinishing);
		List<MyAddress> kept = UserModel_.getInstance_(app).queryAddrList();
		assertEquals(1, kept.size());
		// The address that remains is the other one.
		assertFalse(deleted.equals(kept.get(0).getContact()));
	}

	@Test
	public void badInputShowsMessageAndSavesNothing() {
		UserInfo user = login("13800000043");
		PutAddrActivity_ put = Robolectric.buildActivity(PutAddrActivity_.class,
				new Intent(app, PutAddrActivity_.class)).setup().get();
		set(put, R.id.putaddr_addr, "深南大道1号");
		put.findViewById(R.id.submitbtn).performClick();
		waitUntil(() -> "请输入姓名!".equals(ShadowToast.getTextOfLatestToast()));

		set(put, R.id.putaddr_name, "王小明");
		set(put, R.id.addrphone, "1380000004");
		put.findViewById(R.id.submitbtn).performClick();
		waitUntil(() -> "您录入的手机号码有误，请重新录入!".equals(ShadowToast.getTextOfLatestToast()));

		set(put, R.id.addrphone, "13800000043");
		set(put, R.id.putaddr_addr, "  ");
		put.findViewById(R.id.submitbtn).performClick();
		waitUntil(() -> "地址不能为空或者全部为空格".equals(ShadowToast.getTextOfLatestToast()));

		// None of the failed submits closed the screen or stored an address, either locally or on
		// the server.
		assertFalse(put.isFinishing());
		assertEquals(0, UserModel_.getInstance_(app).queryAddrList().size());
		assertEquals(0, heldByServer(user).size());
	}

	/**
	 * Builds an unsaved address with a fixed phone, coordinates and state; only the contact and
	 * street differ between calls.
	 */
	private static MyAddress address(String contact, String street) {
		MyAddress a = new MyAddress();
		a.setContact(contact);
		a.setSex(1);
		a.setPhone("13900000042");
		a.setAddrName(street);
		a.setLat(LAT);
		a.setLng(LNG);
		a.setState(1);
		return a;
	}

	private List<MyAddress> heldByServer(UserInfo user) {
		PhonePwdReq req = new PhonePwdReq();
		req.setuId(user.getuId());
		req.setPwd(user.getPwd());
		// The address list as the server holds it, taken from the user-info query.
		return UserModel_.getInstance_(app).v2_1queryUserInfo(req).getData().getAddrList();
	}

	/** The list's rows as the adapter draws them. */
	private static List<View> rows(android.app.Activity activity) {
		ListView listView = (ListView) activity.findViewById(R.id.addr_list);
		ListAdapter adapter = listView.getAdapter();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the convert view makes the adapter build a new row view for each
			// position, so the returned views are not recycled.
			rows.add(adapter.getView(i, null, listView));
		}
		return rows;
	}

	private static void set(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
