/*
 * Lists the cities in CityUtils.cities and lets the user pick one. The pick is returned with
 * result code 200, stored in BiandangAPP.selectCity, saved to preferences and set as the city
 * code. The list may still be loading when the screen opens, so each resume asks the handler to
 * refresh, and the handler retries at 5-second intervals while the list stays empty. If the picked
 * city's name differs from the located city and a city was already selected, a pop-up asks the
 * user to confirm the switch first.
 */
package com.mironor.ideliver;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.ideliver.bean.City;
import com.mironor.ideliver.util.AddressUtil;
import com.mironor.ideliver.util.CityUtils;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.view.StrokenTextView;
import com.map.LocationUtils;
import com.map.MyAddress;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择城市界面
 * 
 * 
 */
public class CityActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private static final int REFRESH_CITY = 0;
	private static final int WAIT_LOAD = 1;
	private View home;
	private CityAdapter ca;
	public BiandangAPP app;
	private ListView _cities; // 城市列表
	/**
	 * Location singleton; the adapter reads the current address from it for every row.
	 */
	LocationUtils mLocationUtils = LocationUtils.getInstance();
	MyAddress address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		home = View.inflate(this, R.layout.city, null);
		setContentView(home);
		app = (BiandangAPP) this.getApplication();
		_cities = (ListView) this.findViewById(R.id._cities);
		_cities.setOnItemClickListener(this);
		ca = new CityAdapter();

		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		StrokenTextView title = (StrokenTextView) this.findViewById(R.id.title);
		title.setText(getString(R.string.hint_05));
		// Address snapshot taken once, at creation; hintCityChange compares against it.
		address = mLocationUtils.getMyAddress(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
		// Starts the refresh and retry cycle on each resume.
		mHandler.sendEmptyMessage(REFRESH_CITY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BiandangAPP.now = null;
		
	}

	/**
	 * REFRESH_CITY attaches the adapter when the list has entries, and otherwise queues WAIT_LOAD
	 * after 5000 ms. WAIT_LOAD increments count and sends REFRESH_CITY again while count is below
	 * 3. Traced from count 0, three refreshes run over about 15 seconds before retries stop. count
	 * is never reset, so a later resume gets one immediate refresh only.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_CITY:
				initCities();
				// 城市未加载完成时，稍后重试
				if (CityUtils.cities == null || CityUtils.cities.size()==0) {
					mHandler.sendEmptyMessageDelayed(WAIT_LOAD, 5000);
				}
				break;
			case WAIT_LOAD:
				count++;
				if(count<3)
					mHandler.sendEmptyMessage(REFRESH_CITY);
				break;
			}
		}

	};
	private int count=0;
	private void initCities() {
		// The adapter is attached only to a non-empty list, because getCount reads
		// CityUtils.cities.size() directly.
		if (CityUtils.cities != null && CityUtils.cities.size()!=0) {
			_cities.setAdapter(ca);
		}
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.no_change, R.anim.left2right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reads the static CityUtils.cities on every call, so the rows follow whatever list is loaded.
	 */
	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return CityUtils.cities.size();
		}

		@Override
		public Object getItem(int position) {
			return CityUtils.cities.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates a new one only when none is given.
			if (convertView == null)
				convertView = View.inflate(CityActivity.this, R.layout.city_item, null);

			MyAddress myaddress = mLocationUtils.getMyAddress(CityActivity.this);
			String cityStr = myaddress.city;
			City city = CityUtils.cities.get(position);
			
			TextView tv_city = (TextView) convertView.findViewById(R.id.tv_city);
			tv_city.setText(city.CityName);
			View curr = convertView.findViewById(R.id.tv_selected);
			
			// A substring match, so every row whose name contains the located city string shows
			// the selected mark.
			if (city.CityName.contains(cityStr)) {
				curr.setVisibility(View.VISIBLE);
			} else {
				curr.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	private void hintCityChange(final City cityS){
		String currentCity=address.city;

		// Confirmation is asked only when a city was already chosen before. The first pick, with
		// selectCity null, is applied directly. Both branches set the same state and differ only
		// in the exit animation.
		if(!TextUtils.equals(currentCity, cityS.CityName)&&BiandangAPP.selectCity!=null){
			UIUtils.showPopDialog(this, home,"城市切换","您所选择的城市和GPS定位不同，是否切换为选择的城市",
					"取消",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							UIUtils.closePopDialog();
						}
					},
					"切换",new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							UIUtils.closePopDialog();
							Intent i = new Intent();
							i.putExtra("city", cityS);
							setResult(200, i);
							app.isGPS = false;
							BiandangAPP.selectCity =cityS;
							AddressUtil.setCityCode(cityS.CityCode, CityActivity.this);
							SharedpreferncesUtil.saveCity(BiandangAPP.selectCity, getApplicationContext());
							finish();
							overridePendingTransition(R.anim.no_change, R.anim.top2bottom);
							
						}
					});
		}else {
			Intent i = new Intent();
			i.putExtra("city", cityS);
			this.setResult(200, i);
			app.isGPS = false;
			BiandangAPP.selectCity = cityS;
			AddressUtil.setCityCode(cityS.CityCode, this);
			SharedpreferncesUtil.saveCity(BiandangAPP.selectCity, getApplicationContext());
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.left2right);
		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left:
			this.finish();
			this.overridePendingTransition(R.anim.no_change, R.anim.left2right);
			break;
		default:
			// Any other clicked view must carry a City as its tag.
			City cityS = (City) v.getTag();
			hintCityChange(cityS);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		City cityS = CityUtils.cities.get(position);
		hintCityChange(cityS);
	}

	/**
	 * Runs through the NetWorkCenter retry target that BaseActivity sets on resume. It reloads
	 * cities only when the list is empty, then restarts the refresh.
	 */
	@Override
	public void retry() {
		//加载城市
		if(CityUtils.cities==null||CityUtils.cities.size()==0)
			CityUtils.load();
		mHandler.sendEmptyMessage(REFRESH_CITY);
	}
}
