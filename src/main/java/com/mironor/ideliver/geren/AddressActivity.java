/*
 * Manages the user's address list, held in the static UserUtils.addresses and shown through
 * AddressAdapter. The "edit" button toggles an edit mode that shows delete and drag controls, and
 * turning it off uploads the new order. In normal mode, tapping a row with coordinates returns it
 * to the caller; a row without them sends the user to RefMapActivity first. Network work runs on
 * ThreadPoolManager threads, and each result goes to Handler h on the UI thread, which dismisses
 * the progress dialog and rebuilds the adapter. The field result keeps the map reply until the
 * update succeeds, so the new address can be selected then.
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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Address;
import com.mironor.ideliver.shanghu.RefMapActivity;
import com.mironor.ideliver.util.FloatingFunc;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.view.MyDragListView;
import com.mironor.ideliver.view.StrokenTextView;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends BaseActivity implements View.OnClickListener,
		MyDragListView.DropListener, AdapterView.OnItemClickListener {
	
	/**
	 * The obj of a SUCCESS message is the raw server reply string, and "1" means success.
	 */
	private static final int SUCCESS = 0;
	/**
	 * 选择地址
	 * */
	public static final int SELECT_ADDRESS = 0x00c8;
	/**
	 * 删除地址
	 */
	public static final int DELETE_ADDRESS = 0x00ca;
	/**
	 * REFLIST only rebuilds the adapter from UserUtils.addresses and sends no request.
	 */
	private static final int REFLIST = 999;
	private View left;
	private View home;
	private TextView right;
	/** 编辑地址模式 */
	private boolean modeEdit = false;
	private AddressAdapter adapter;
	private MyDragListView listView;
	private BiandangAPP app;
	private ProgressDialog progress;
	private UserUtils userUtils;
	/**
	 * Taken from the launching intent; when it is empty, tapping a row outside edit mode does
	 * nothing.
	 */
	private String shopCode = null;

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread even when
	 * worker threads post to it.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				progress.dismiss();
				String r = (String) msg.obj;
				// The reply is trimmed first, so "1\n" still counts as success.
				r = r.trim();
				if (TextUtils.equals(r, "1")) {
					Toast.makeText(AddressActivity.this, "更新成功",
							Toast.LENGTH_LONG).show();
					refreshAddressUI();
					//添加新地址 自动选择
					if(result != null){
						double lat = result.getDoubleExtra("lat", 0);
						double lng = result.getDoubleExtra("lng", 0);
						Address addr = (Address) result
								.getSerializableExtra("address");
						addr.Lat = "" + lat;
						addr.Lng = "" + lng;
						selectAddress(addr);
					}
				} else {
					// A "-p" reply fails quietly; any other value that is not "1" shows the
					// failure toast.
					if(!"-p".equalsIgnoreCase(r))
					{
						Toast.makeText(AddressActivity.this, "更新失败",
							Toast.LENGTH_LONG).show();
					}
				}
				// Cleared so that later SUCCESS messages from delete or sort do not select an
				// address again.
				result = null;
				// A null list is replaced by an empty one so that the adapter always gets a list.
				if (UserUtils.addresses == null) {
					UserUtils.addresses = new ArrayList<Address>();
				}
				adapter = new AddressAdapter(AddressActivity.this,
						UserUtils.addresses);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			case 0x0001:
				progress.dismiss();
				break;
			case REFLIST:
				progress.dismiss();
				if (UserUtils.addresses == null) {
					UserUtils.addresses = new ArrayList<Address>();
				}
				adapter = new AddressAdapter(AddressActivity.this,
						UserUtils.addresses);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	private Intent result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		home = View.inflate(this, R.layout.new_address, null);
		setContentView(home);
		StrokenTextView title = (StrokenTextView) findViewById(R.id.title);
		title.setText(getString(R.string.management_address));
		userUtils = UserUtils.getInstance(getApplicationContext());
		left = findViewById(R.id.left);
		left.setOnClickListener(this);
		right = (TextView) findViewById(R.id.right);
		right.setText(getString(R.string.edit));
		right.setBackgroundResource(R.raw.btn_red);
		right.setOnClickListener(this);
		listView = (MyDragListView) findViewById(R.id.address_list);
		View foot = findViewById(R.id.address_foot); //新建地址
		foot.setOnClickListener(this);
		listView.setDropListener(this);
		listView.setOnItemClickListener(this);
		// One dialog is shared by every load; updateAddress changes its message, and that message
		// stays for later shows.
		progress = getProgressDialog("努力加载中，请稍后!");
		app = (BiandangAPP) getApplication();
		shopCode = getIntent().getStringExtra("shopCode");
	}

	private void initAddress() {
		progress.show();
		// Loads the addresses on a pool thread; after loading, the list is rebuilt through
		// REFLIST.
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				UserUtils.loadAddress(new UserUtils.LoadSucessListener() {

					@Override
					public void loaded() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progress.dismiss();
								h.sendEmptyMessage(REFLIST);
							}
						});
					}

					@Override
					public void error(String code) {
						progress.dismiss();
					}
				});
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		BiandangAPP.now = this;
		// Leaves edit mode after a successful update; the list is reloaded on every resume either
		// way.
		if(app.isUpdateAddrSuccess){
			modeEdit = false;
		}
		refreshAddressUI();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		// Edit mode is reset here without calling sort, so a reordered list is uploaded only when
		// the finish button is pressed.
		right.setText(getString(R.string.edit));
		modeEdit = false;
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * 删除地址
	 * */
	private void delete(final Address addr) {
		// Needs a logged-in user; the caller has already removed the address from the local list.
		if (UserUtils.user != null) {
			progress.show();
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					try {
						// Sends the current order first and ignores that reply; only the delete
						// reply reaches the handler.
						_sort();
						String url = String.format(Constant.DeleteAddr,
								addr.AddrId, UserUtils.user.UserId,
								UserUtils.user.Phone, UserUtils.user.PWD);
						String res = HttpUtil.httpString(url);
						h.obtainMessage(SUCCESS, res).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						// An exception is reported as "0", which gives the failure toast.
						h.obtainMessage(SUCCESS, "0").sendToTarget();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_address:
			final Address addr = (Address) v.getTag();
			deleteAddress(addr);
			break;

		case R.id.left:
			setResult(DELETE_ADDRESS);
			finish();
			break;
		case R.id.right:
			// Switching edit mode off uploads the current order through sort().
			modeEdit = !modeEdit;
			if (modeEdit) {
				right.setText(getString(R.string.finish));
			} else {
				sort();
				right.setText(getString(R.string.edit));
			}
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			break;

		case R.id.address_foot:
			//添加地址
			Intent i = new Intent(this, NewAddressActivity.class);
			// onActivityResult handles only request 100, so a return from here is picked up by the
			// reload in onResume.
			startActivityForResult(i, 11);
			break;
		}
	}

	/**
	 * 删除地址
	 * */
	private void deleteAddress(final Address addr) {
		View msgView = UIUtils.getPopMsgView(this, "删除地址", "确定要删除这个地址吗?", "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removed locally before the server call, so the row disappears when the
						// list is rebuilt.
						UserUtils.addresses.remove(addr);
						delete(addr);
						FloatingFunc.close(AddressActivity.this);
					}
				}, "取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FloatingFunc.close(AddressActivity.this);
					}
				});
		FloatingFunc.show(this, msgView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 100 is the RefMapActivity launch from onItemClick, and 200 is the result code it
		// is expected to reply with.
		if (requestCode == 100 && resultCode == 200) {
			result = data;
			Address addr = (Address) data.getSerializableExtra("address");
			double lat = data.getDoubleExtra("lat", 0);
			double lng = data.getDoubleExtra("lng", 0);
			updateAddress(addr.AddrId + "", UserUtils.user.UserId, addr.CityCode, addr.Address, lat + "", lng + "");
		}
	}

	class AddressAdapter extends MyDragListView.DrapAdapter<Address> {
		public AddressAdapter(Context context, List<Address> objects) {
			// The resource id is not used because getView inflates its own rows.
			super(context, -1, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getContext(), R.layout.address_item,
						null);
			}
			ImageView delect = (ImageView) convertView
					.findViewById(R.id.delete_address);
			View drag = convertView.findViewById(R.id.drag);
			TextView address = (TextView) convertView
					.findViewById(R.id.address_name);
			Address addr = this.getItem(position);
			address.setText(addr.Address);
			// Both branches set visibility, so a recycled row does not keep edit controls from
			// earlier.
			if (modeEdit) {
				delect.setVisibility(View.VISIBLE);
				delect.setTag(addr);
				delect.setOnClickListener(AddressActivity.this);
				drag.setVisibility(View.VISIBLE);
			} else {
				delect.setVisibility(View.GONE);
				drag.setVisibility(View.GONE);
			}
			// onItemClick reads the address back from this tag.
			convertView.setTag(addr);
			return convertView;
		}

	}

	private void sort() {
		if (UserUtils.user != null) {
			progress.show();
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					// _sort makes a blocking HTTP call, so it runs here on the pool thread.
					String r = _sort();
					h.obtainMessage(SUCCESS, r).sendToTarget();
				}
			});
		}
	}

	private void updateAddress(final String aid, final String uid,
			final String cityCode, final String addr, final String lat,
			final String lng) {
		if (UserUtils.user != null) {
			progress.setMessage("地址更新中，请稍等！");
			progress.show();
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					// If the request throws, r stays "", which is not "1", so the handler shows
					// the failure toast.
					String r = "";
					try {
						String encodedAddr = URLEncoder.encode(addr,"UTF-8");
						String url = String.format(Constant.UpdateAddr, aid,
								uid, cityCode, encodedAddr, lat, lng,
								UserUtils.user.Phone, UserUtils.user.PWD);
						r = HttpUtil.httpString(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Asks for an address reload, then posts the update reply whatever that reload
					// does.
					UserUtils.loadAddress(new UserUtils.LoadSucessListener() {

						@Override
						public void loaded() {
							UserUtils.getAddresses();
						}

						@Override
						public void error(String code) {
						}
					});
					h.obtainMessage(SUCCESS, r).sendToTarget();
				}
			});
		}
	}

	/**
	 * Shows the progress dialog, and when loading ends, dismisses it on the UI thread and rebuilds
	 * the list through REFLIST.
	 */
	private void refreshAddressUI() {
		progress.show();
		UserUtils.loadAddress(new UserUtils.LoadSucessListener() {

			@Override
			public void loaded() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progress.dismiss();
						h.sendEmptyMessage(REFLIST);
					}
				});
			}

			@Override
			public void error(String code) {
				progress.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		//选择地址
		final Address addr = (Address) view.getTag();
		//编辑模式，点击item修改地址
		if (modeEdit) {
			Intent i = new Intent(this, NewAddressActivity.class);
			i.putExtra("address", addr);
			app.isFirstUseAddress = false;
			startActivityForResult(i, 11);
		} else {
			if (!TextUtils.isEmpty(shopCode)) { // 是否已经有商户被选中
				// Coordinates count as set when Lat is non-empty and Lat and Lng are not both
				// zero: Lat "0" and Lng "0" opens the map prompt, while Lat "31.2" and Lng "0"
				// selects the address.
				if (!TextUtils.isEmpty(addr.Lat)
						&& (Double.parseDouble(addr.Lat) != 0 || Double
								.parseDouble(addr.Lng) != 0)) {
					selectAddress(addr);
				} else {
					View floatingView = UIUtils.getPopMsgView(this, "",
							getString(R.string.ref_map_hint), "确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(AddressActivity.this,
											RefMapActivity.class);
									i.putExtra("address", addr);
									// The request code 100 matches the check in onActivityResult,
									// which then updates the address with the coordinates from the
									// map.
									startActivityForResult(i, 100);
									FloatingFunc
											.close(getApplicationContext());
								}
							}, null, null);
					FloatingFunc.show(this, floatingView);
				}
			}
		}
	}
	
	/**
	 * Stores the choice in UserUtils, returns it to the caller with SELECT_ADDRESS and closes the
	 * screen.
	 */
	private void selectAddress(Address addr) {
		userUtils.setSelectAddress(addr);
		Intent i = new Intent();
		i.putExtra("address", addr);
		setResult(SELECT_ADDRESS, i);
		finish();
	}

	@Override
	public void drop(int from, int to) {
		// A drop with either index out of range is ignored. For example, from 0 to 2 in [A,B,C]:
		// removing A leaves [B,C], and inserting it at 2 gives [B,C,A].
		if (to < UserUtils.addresses.size() && to >= 0
				&& from < UserUtils.addresses.size() && from >= 0) {
			Address f = UserUtils.addresses.get(from);
			UserUtils.addresses.remove(f);
			UserUtils.addresses.add(to, f);
			h.sendEmptyMessage(REFLIST);
		}
	}

	@Override
	public void retry() {
		refreshAddressUI();
		
	}
	
	/**
	 * Builds 1-based "id:position" pairs joined by commas and removes the trailing comma: ids 7
	 * and 9 give "7:1,9:2". An empty list returns "0" without a request, and a failed request also
	 * returns "0".
	 */
	private String _sort(){
		String t = "";
		if (UserUtils.addresses == null || UserUtils.addresses.size() == 0) {
			progress.dismiss();
			return "0";
		}
		for (int i = 1; i < UserUtils.addresses.size() + 1; i++) {
			Address addr = UserUtils.addresses.get(i - 1);
			t += addr.AddrId + ":" + i + ",";
		}
		if (t.length() > 0) {
			t = t.substring(0, t.length() - 1);
		}
		try {
			String url = String.format(Constant.SortAddr, UserUtils.user.UserId,
					t, UserUtils.user.Phone, UserUtils.user.PWD);
			return HttpUtil.httpString(url);
		} catch (Exception e1) {
			progress.dismiss();
			e1.printStackTrace();
			return "0";
		}
	}
}
