/*
 * Tests the Me tab of Home: the red dots for a new order and coupons, the re-login dialog when the
 * stored password is stale, and the move of a user saved by the older release. meTab() opens Home
 * and switches to the tab. Each test first sets up the server and the stored state through the
 * models, and only then opens the screen, so the tab reads that state when it loads.
 */
package com.mellenor.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.ManagerAddrReq;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.utils.SharedpreferncesUtil;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTestSupport {

	@Test
	public void newOrderAndCouponsShowRedDots() {
		// A fresh login followed by an order gives the account something that the order dot reacts
		// to.
		UserInfo user = login("13800000021");
		placeOrder(user);
		HomeActivity_ home = meTab();
		ImageView order = (ImageView) home.findViewById(R.id.ImageView_order);
		waitUntil(() -> imageOf(order) == R.raw.order_remind);
		assertEquals(R.raw.youhui_remind, imageOf((ImageView) home.findViewById(R.id.ImageView_coupon)));
		// The coupon count of 3 is what the test server returns for these accounts.
		assertEquals("3", ((TextView) home.findViewById(R.id.fm_my_coupontext)).getText().toString());

		home.findViewById(R.id.fm_my_orderbtn).performClick();
		assertEquals(MyOrderActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// Opening the order list clears the order dot right away, before that screen loads.
		assertEquals(R.raw.order, imageOf(order));
	}

	@Test
	public void loggedInElsewhereIsSentToLogIn() {
		String phone = "13800000022";
		String oldPwd = login(phone).getPwd();
		// The second login on the same phone leaves the first password stale on the server.
		login(phone); // the same phone logs in on another device
		// Putting the stale password back makes this device look like the one that was logged out.
		UserModel_.getInstance_(app).setUserPwd(oldPwd);

		HomeActivity_ home = meTab();
		// The dialog appears when the tab loads; the collection and coupon buttons raise it again
		// afterwards.
		assertEquals(LoginActivity_.class.getName(), confirmLoginDialog(home).getComponent().getClassName());
		home.findViewById(R.id.fm_my_collectionbtn).performClick();
		assertEquals(LoginActivity_.class.getName(), confirmLoginDialog(home).getComponent().getClassName());
		home.findViewById(R.id.fm_my_couponbtn).performClick();
		assertEquals(LoginActivity_.class.getName(), confirmLoginDialog(home).getComponent().getClassName());
	}

	@Test
	public void userOfTheOlderReleaseIsCarriedOver() {
		UserModel userModel = UserModel_.getInstance_(app);
		UserInfo user = login("13800000023");
		// The user is removed from the current store, so only the older record saved in shared
		// preferences remains.
		userModel.deleteUserDao();
		User old = new User();
		old.UserId = user.getuId();
		old.PWD = user.getPwd();
		old.Phone = user.getPhone();
		SharedpreferncesUtil.saveObj(app, old, UserModel.USER); // as the older release kept it

		HomeActivity_ home = meTab();
		TextView name = (TextView) home.findViewById(R.id.fm_my_username);
		// A coupon count of 3 shows that the tab logged in with the carried-over user.
		waitUntil(() -> "3".equals(((TextView) home.findViewById(R.id.fm_my_coupontext)).getText().toString()));
		assertEquals(user.getuId(), userModel.getUserInfo().getuId());
		assertEquals(user.getPwd(), userModel.getUserInfo().getPwd());
		// The older record is removed after it has been moved into the current store.
		assertNull(userModel.getOldUserInfo());
		// The name field falls back to the user id here.
		assertEquals(user.getuId(), name.getText().toString());
	}

	private HomeActivity_ meTab() {
		HomeActivity_ home = Robolectric.buildActivity(HomeActivity_.class).setup().get();
		home.findViewById(R.id.home_mine_iv).performClick();
		return home;
	}

	/** Waits for the re-login dialog, presses its button and returns the screen it opens. */
	private static Intent confirmLoginDialog(HomeActivity_ home) {
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> !dialog.isShowing());
		return shadowOf(home).getNextStartedActivity();
	}

	private static int imageOf(ImageView view) {
		// Returns 0 when there is no drawable; otherwise returns the resource id the drawable was
		// created from, which tells the dot image from the plain one.
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** An order from the data file's first Shenzhen shop to an address at the test fix. */
	private void placeOrder(UserInfo user) {
		MyAddress addr = new MyAddress();
		addr.setContact("王小明");
		addr.setPhone(user.getPhone());
		addr.setAddrName("深圳市福田区深南大道1号");
		addr.setLat(LAT);
		addr.setLng(LNG);
		addr.setState(1);
		ManagerAddrReq addrReq = new ManagerAddrReq();
		addrReq.setUid(user.getuId());
		addrReq.setPwd(user.getPwd());
		addrReq.setList(new ArrayList<MyAddress>(Collections.singletonList(addr)));
		// The order needs the address id the server assigned, so the first address returned is
		// used.
		List<MyAddress> held = UserModel_.getInstance_(app).managerAddr(addrReq).getList();

		OrderGoodsItem item = new OrderGoodsItem();
		item.setgId("SZ01-3");
		item.setQty(1);
		SendOrderReq req = new SendOrderReq();
		req.setsId("SZ01");
		req.setuId(user.getuId());
		req.setPwd(user.getPwd());
		req.setAddrId(held.get(0).getAddrId());
		req.setPayType(2);
		req.setTmId("0");
		req.setGoodsList(new ArrayList<OrderGoodsItem>(Collections.singletonList(item)));
		Result<SendOrderRes> result = OrderModel_.getInstance_(app).v2_3sendOrder(req);
		// Code 1 means the order was accepted; the server's message becomes the failure text.
		assertEquals(result.msg, 1, result.code);
	}
}
