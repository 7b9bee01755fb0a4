/*
 * Lets the user enter a delivery address, pick its coordinates on a map screen, and then save it
 * to the server. Pressing the right button checks the text and hides the keyboard. It then shows a
 * floating prompt whose button opens RefMapActivity with request code 100. When that screen
 * returns 200 with "lat" and "lng", onActivityResult either inserts a new address or updates the
 * one passed in the "address" extra. Both requests run on the thread pool and post the raw
 * response to the handler, which reports the outcome and, on "1", returns 200 and sets the app's
 * isUpdateAddrSuccess flag.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.shanghu.RefMapActivity;
import com.mironor.ideliver.util.AddressUtil;
import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.view.StrokenTextView;
import com.map.LocationUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

public class NewAddressActivity extends BaseActivity implements OnClickListener {

	private BiandangAPP app;

	private View home;

	private EditText txtAddress;

	private View right;

	private ProgressDialog progress;
	/**
	 * Request stamp for the insert call. It is created once and reused for every insert attempt
	 * until one succeeds, so resubmitting the same new address sends the same stamp.
	 */
	private String stStamp = "";
	/**
	 * Address being edited, taken from the "address" extra; null means a new address is being
	 * created.
	 */
	private Address editAddress = null;

	/**
	 * Runs on the main thread. what 0 carries update results and what 1 carries insert results,
	 * and obj is the raw server response, or "" when the request threw.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Reattaches the finish button that onClick detached, whatever the response was.
			right.setOnClickListener(NewAddressActivity.this);
			switch (msg.what) {
				case 0:
					progress.dismiss();
					String r0 = (String) msg.obj;
					if (TextUtils.equals(r0, "1")) {
						Toast.makeText(NewAddressActivity.this, "更新成功", Toast.LENGTH_LONG).show();
						Intent i = new Intent();
						NewAddressActivity.this.setResult(200, i);
						app.isUpdateAddrSuccess = true;
						finish();
					} else if (!"-p".equalsIgnoreCase(r0)) {
						Toast.makeText(NewAddressActivity.this, "更新失败", Toast.LENGTH_LONG).show();
					}
					break;
				case 1:
					progress.dismiss();
					String r1 = (String) msg.obj;
					if (TextUtils.equals(r1, "1")) {
						Toast.makeText(NewAddressActivity.this, "新增地址成功", Toast.LENGTH_LONG).show();
						// Clears the stamp so the next new address gets a fresh one.
						stStamp = "";
						Intent i = new Intent();
						NewAddressActivity.this.setResult(200, i);
						app.isUpdateAddrSuccess = true;
						finish();
					} else if (!"-p".equalsIgnoreCase(r1)) {
						// "-2" is reported as the address already existing, so the user is told to
						// pick it instead.
						if ("-2".equalsIgnoreCase(r1)) {
							Toast.makeText(NewAddressActivity.this, "已经有这个地址了,直接选吧!",
								Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(NewAddressActivity.this, "新增地址失败", Toast.LENGTH_LONG).show();
						}
					}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		home = View.inflate(this, R.layout.add_address, null);
		setContentView(home);

		((StrokenTextView) findViewById(R.id.title)).setText("编辑地址");

		View left = findViewById(R.id.left);
		left.setOnClickListener(this);
		txtAddress = (EditText) findViewById(R.id.address);
		editAddress = (Address) this.getIntent().getSerializableExtra("address");
		if (editAddress == null) {
			txtAddress.setText("");
		} else {
			// When editing, the field starts with the stored address text.
			txtAddress.setText(editAddress.Address);
		}

		right = findViewById(R.id.right);
		// The title bar's right button acts as the finish button.
		right.setBackgroundResource(R.raw.btn_finish);
		right.setOnClickListener(this);
		progress = getProgressDialog("加载中，请稍等!");

		app = (BiandangAPP) getApplication();
		BiandangAPP.tmpActivity = this;
	}

	protected void onResume() {
		super.onResume();
		// Reattaches the listener in case the user returned from the map screen without a save,
		// which would otherwise leave the button detached.
		right.setOnClickListener(this);
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}

	@Override
	public void retry() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left: {
				// Backing out clears the flag, so the caller does not treat the address list as
				// changed.
				app.isUpdateAddrSuccess = false;
				finish();
			}
				break;
			case R.id.right: {
				// Detaching the listener blocks double submission. Each exit must reattach it: the
				// empty check below, the handler, or onResume.
				right.setOnClickListener(null);
				ThreadPoolManager.getInstance().executeTask(new Runnable() {
					@Override
					public void run() {
						// Location refresh runs on the pool independently of the save and is not
						// waited for.
						LocationUtils.getInstance().startLocation();// 重新定位
					}
				});

				final String newAddr = txtAddress.getText().toString();
				if (TextUtils.isEmpty(newAddr)) {
					showToast("请填写送餐地址.");
					right.setOnClickListener(this);
					return;
				}
				
				//收键盘
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtAddress.getWindowToken(), 0);

				View floatingView = UIUtils.getPopMsgView(this, "", this.getString(R.string.ref_map_hint),"确定", new OnClickListener() {						
						@Override
						public void onClick(View v) {
							FloatingFunc.close(NewAddressActivity.this);
							Intent i = new Intent(NewAddressActivity.this, RefMapActivity.class);
							if (editAddress != null) {
								// Updates the passed-in Address in place, so the map screen
								// receives its AddrId along with the new text.
								editAddress.Address = newAddr;
								i.putExtra("address", editAddress);
							} else {
								Address tmp = new Address();
								tmp.Address = newAddr;
								i.putExtra("address", tmp);
							}
							NewAddressActivity.this.startActivityForResult(i, 100);
						}
						
					}, null, null);
				FloatingFunc.show(this, floatingView);
			}
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a map result of 200 saves anything; other results leave the address unsaved.
		// Missing coordinates default to 0.
		if (requestCode == 100 && resultCode == 200) {
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);
			final String newAddr = txtAddress.getText().toString();
			// An address whose AddrId is 0 is inserted rather than updated, just as if no address
			// had been passed in.
			if (editAddress == null || editAddress.AddrId == 0) {
				addAddress(newAddr, "" + lat, "" + lng);
			} else {
				updateAddress("" + editAddress.AddrId, UserUtils.user.UserId, AddressUtil.getCityCode(), newAddr,
					"" + lat, "" + lng);
			}
		}
	}

	private void addAddress(final String address, final String lat, final String lng) {
		// With no logged-in user, nothing is sent and no progress is shown.
		if (UserUtils.user != null) {
			if (TextUtils.isEmpty(stStamp)) {
				stStamp = Utils.getDateStamp();
			}

			progress.show();
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					String r = "";
					try {
						String atmp = URLEncoder.encode(address, "UTF-8");
						// Default city code, used when no city has been selected.
						String cityCode = "0754";
						if (BiandangAPP.selectCity != null) {
							cityCode = BiandangAPP.selectCity.CityCode;
						}
						String userName = URLEncoder.encode(UserUtils.getUrlUserName(), "UTF-8");
						String url = String.format(Constant.InsertAddr, UserUtils.user.UserId, userName, cityCode, atmp,
							lat, lng, UserUtils.user.Phone, UserUtils.user.PWD, stStamp);
						r = HttpUtil.httpString(url);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The finally block always posts message 1, with "" on failure, so the
						// dialog is always dismissed.
						handler.obtainMessage(1, r).sendToTarget();
					}
				}
			});
		}
	}

	private void updateAddress(final String addrId, final String userId, final String cityCode, final String address,
			final String lat, final String lng) {
		// The new message stays on the shared dialog for later shows.
		progress.setMessage("地址更新中，请稍等！");
		progress.show();
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				String r = "";
				try {
					String atmp = URLEncoder.encode(address, "UTF-8");
					String url = String.format(Constant.UpdateAddr, addrId, userId, cityCode, atmp, lat, lng,
						UserUtils.user.Phone, UserUtils.user.PWD);
					r = HttpUtil.httpString(url);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Always posts message 0, with "" if encoding or the request failed.
					handler.obtainMessage(0, r).sendToTarget();
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		try{
			// Closes the floating prompt if it is still up; a failure here is only logged, so
			// destruction continues.
			FloatingFunc.close(this);
		}catch(Exception e){
			System.out.println("myDialog取消，失败！");
		}
		super.onDestroy();
	}
}
