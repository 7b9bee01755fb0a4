/*
 * Shows a shop's location on a map with up to three colored delivery-range circles and matching
 * legend rows. onCreate inflates the layout and creates the MapView, reads the shop id and
 * coordinates from the info bean's map data, and starts queryRadius. That background request
 * stores the returned ladder list and hands it to setUpMap on the UI thread, which clears
 * overlays, hides all legend rows, centers the camera and draws a circle and a row for each of the
 * first three entries, then drawMarkers. Each lifecycle callback is forwarded to the MapView.
 */
package com.mellenor.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.mironor.ideliver.R;
import com.mellenor.bean.Ladder;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.QueryRadiusReq;
import com.mellenor.utils.ParseUtils;

import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity
public class DeliveryMapActivity extends BaseActivity implements View.OnClickListener {
	private String sId = "";
	/**
	 * Used unchanged when the info bean holds no map, which centers the camera at coordinates 0,0.
	 */
	private float lat = 0, lng = 0;

	@ViewById(R.id.head_title)
	TextView headTitle;
	@ViewById(R.id.back)
	RelativeLayout back;
	private MapView mapView;
	private View view;
	private AMap aMap;
	@ViewById(R.id.fm_deliverymap_layout1)
	RelativeLayout fm_deliverymap_layout1;
	@ViewById(R.id.fm_deliverymap_tv1)
	TextView fm_deliverymap_tv1;
	@ViewById(R.id.fm_deliverymap_layout2)
	RelativeLayout fm_deliverymap_layout2;
	@ViewById(R.id.fm_deliverymap_tv2)
	TextView fm_deliverymap_tv2;
	@ViewById(R.id.fm_deliverymap_layout3)
	RelativeLayout fm_deliverymap_layout3;
	@ViewById(R.id.fm_deliverymap_tv3)
	TextView fm_deliverymap_tv3;

	@AfterViews
	public void initView() {
		headTitle.setText("地图与配送范围");
		back.setOnClickListener(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = View.inflate(mContext, R.layout.fm_deliverymap, null);
		setContentView(view);
		mapView = (MapView) view.findViewById(R.id.fm_deliverymap_map);
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		// The map object and the query are set up once per instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			if (hasInfo()) {
				Object data = mInfo.getData();
				if (data instanceof Map) {
					Map<String, Object> map = (Map<String, Object>) data;
					sId = (String) map.get("sId");
					// These casts require the map to hold Float objects; a Double or a missing key
					// would throw here.
					lat = (Float) map.get("lat");
					lng = (Float) map.get("lng");
				}
			}
			// Runs even without info data, sending the default id to the server.
			queryRadius(sId);
		}
	}

	/**
	 * Most recent range list from a successful query; it is kept only for reference.
	 */
	List<Ladder> ladder;

	@UiThread
	public void setUpMap(List<Ladder> ladder) {
		aMap.clear();// 清空已有的覆盖物
		// All rows start hidden so a shorter list than the last one leaves no stale rows visible.
		fm_deliverymap_layout1.setVisibility(View.GONE);
		fm_deliverymap_layout2.setVisibility(View.GONE);
		fm_deliverymap_layout3.setVisibility(View.GONE);
		// 新建商家光点
		shopLocation = new LatLng(lat, lng);
		// Zoom level 15 centered on the shop.
		aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(shopLocation, 15));// 移动到商家位置
		// Walks from the last entry to the first, so index 0 is added last; entries past index 2
		// are ignored. With two entries, rows 1 and 2 become visible and row 3 stays hidden.
		for (int i = ladder.size() - 1; i >= 0; i--) {
			if (i == 0) {
				fm_deliverymap_layout1.setVisibility(View.VISIBLE);
				fm_deliverymap_tv1.setText(convertInfo(ladder.get(i)) + "");
				aMap.addCircle(new CircleOptions().center(shopLocation).radius(ladder.get(i).getRadius()).fillColor(Color.argb(50, 60, 115, 255)).strokeWidth(1));
			} else if (i == 1) {
				fm_deliverymap_layout2.setVisibility(View.VISIBLE);
				fm_deliverymap_tv2.setText(convertInfo(ladder.get(i)) + "");
				aMap.addCircle(new CircleOptions().center(shopLocation).radius(ladder.get(i).getRadius()).fillColor(Color.argb(50, 0, 67, 220)).strokeWidth(1));
			} else if (i == 2) {
				fm_deliverymap_layout3.setVisibility(View.VISIBLE);
				fm_deliverymap_tv3.setText(convertInfo(ladder.get(i)) + "");
				aMap.addCircle(new CircleOptions().center(shopLocation).radius(ladder.get(i).getRadius()).fillColor(Color.argb(50, 180, 0, 255)).strokeWidth(1));
			}
		}
		drawMarkers();
	}

	private LatLng shopLocation;

	public String convertInfo(Ladder ladder) {
		// Builds the legend text from the minimum spending; a send fee of 0 or less reads as free
		// delivery, otherwise the fee amount is appended.
		String info = ParseUtils.String2Money(ladder.getSpending()) + "元起送  ";
		if (ladder.getSendFee() <= 0)
			info += "免外送费";
		else
			info += ParseUtils.String2Money(ladder.getSendFee()) + "元外送费";
		return info;
	}

	/**
	 * 在地图上添加marker
	 */
	public void drawMarkers() {
		// Marker at the shop position, drawn after the circles and using a raw-resource icon.
		Marker marker = aMap.addMarker(new MarkerOptions().position(shopLocation).icon(BitmapDescriptorFactory.fromResource(R.raw.map_location)));// 商家选择的定位
		marker.showInfoWindow();// 默认显示详情信息
	}

	@Background
	public void queryRadius(String sId) {
		QueryRadiusReq queryRadiusReq = new QueryRadiusReq();
		queryRadiusReq.setsId(sId);
		try {
			Result<List<Ladder>> result = mShopsModel.v2_1queryRadius(queryRadiusReq);
			// A null result or null data leaves the map as it was.
			if (result != null && result.data != null) {
				ladder = result.data;
				setUpMap(ladder);
			}
		} catch (RetrofitError e) {
			// Every error kind is caught and nothing is drawn, so the map stays empty with all
			// rows hidden.
			switch (e.getKind()) {
			case HTTP:
				break;
			case UNEXPECTED:
				break;
			case NETWORK:
				break;
			case CONVERSION:
				break;
			}
		}

	}

	@Override
	public boolean backOperate() {
		return false;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		// MapView needs these lifecycle calls to manage its rendering and state.
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back control has this activity as its listener.
		case R.id.back:
			finish();
			break;
		}
	}
}
