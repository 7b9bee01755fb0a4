package com.mironor.ideliver.geren;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.FlashActivity;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.bean.User;
import com.mironor.ideliver.util.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older release's personal-centre screens open from the intents their callers build, each showing what it
 * fills: the centre's sign-in state, login and registration titles, the account settings from the signed-in user,
 * the name editors, addresses, the address editor, coupons, feedback and the about screen's version.
 */
@Config(application = BiandangAPP.class)
public class GerenScreensTest extends AppTestSupport {

	/** The old release's signed-in user is static: start and leave each test without it. */
	@Before
	@After
	public void signedOut() {
		UserUtils.user = null;
		UserUtils.setIsLogin(false);
	}

	@Test
	public void eachScreenOpensShowingWhatItFills() {
		// The old release's start reads the server override file: its URLs point at the replacement server.
		Robolectric.buildActivity(FlashActivity.class).setup();

		ActivityController<GerenActivity> gerenController = Robolectric.buildActivity(GerenActivity.class).setup();
		GerenActivity geren = gerenController.get();
		assertEquals("未登录", text(geren, R.id.sign_status));
		geren.findViewById(R.id.shezhe).performClick();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(geren).getNextStartedActivity()).setup().get();
		assertEquals("[登录 & 注册, 登录 & 注册]", texts(login.findViewById(R.id.title)).toString());

		Intent toRegister = new Intent(login, RegiestActivity.class);
		toRegister.putExtra("telenum", "13800000019");
		toRegister.putExtra("vcode", "123456");
		RegiestActivity register = Robolectric.buildActivity(RegiestActivity.class, toRegister).setup().get();
		assertEquals("[注册, 注册]", texts(register.findViewById(R.id.title)).toString());

		User user = new User();
		user.UserId = "19";
		user.Phone = "13800000019";
		user.PWD = "1234560000000";
		user.UserName = "阿明";
		user.NickName = "王先生";
		user.Gender = "0";
		user.Birthday = "1904-5-20";
		UserUtils.user = user;
		UserUtils.setIsLogin(true);
		gerenController.pause().resume();
		assertEquals("已登录", text(geren, R.id.sign_status));

		geren.findViewById(R.id.shezhe).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(geren).getNextStartedActivity()).setup().get();
		assertEquals("13800000019", text(settings, R.id.my_phone));

		settings.findViewById(R.id.name).performClick();
		NameActivity name = Robolectric.buildActivity(NameActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("王先生", text(name, R.id.name));

		settings.findViewById(R.id.re_nickname).performClick();
		NickNameActivity nickName = Robolectric.buildActivity(NickNameActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("阿明", text(nickName, R.id.name));

		settings.findViewById(R.id.address).performClick();
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("[管理地址, 管理地址]", texts(addresses.findViewById(R.id.title)).toString());

		// AddressActivity's edit mode passes the tapped address.
		Address address = new Address();
		address.AddrId = 7;
		address.Address = "深南大道1号";
		Intent toEdit = new Intent(addresses, NewAddressActivity.class);
		toEdit.putExtra("address", address);
		NewAddressActivity editAddress = Robolectric.buildActivity(NewAddressActivity.class, toEdit).setup().get();
		assertEquals("深南大道1号", text(editAddress, R.id.address));

		// The order screen picks a coupon for its shop from the coupons already loaded (none here).
		Intent toCoupons = new Intent(geren, CouponActivity.class);
		toCoupons.putExtra("shopCode", "STDP001");
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, toCoupons).setup().get();
		assertEquals("[我的优惠券, 我的优惠券]", texts(coupons.findViewById(R.id.title)).toString());

		geren.findViewById(R.id.fankui).performClick();
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(geren).getNextStartedActivity()).setup().get();
		assertEquals("[意见反馈, 意见反馈]", texts(feedback.findViewById(R.id.title)).toString());

		geren.findViewById(R.id.about).performClick();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
				shadowOf(geren).getNextStartedActivity()).setup().get();
		assertEquals("Ver 1.9", text(about, R.id.version));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
