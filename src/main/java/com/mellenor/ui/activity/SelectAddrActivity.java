/*
 * Lists the user's saved addresses and returns the one picked to the caller, or opens
 * PutAddrActivity_ to add a new one. Each onResume reloads the list and builds a new adapter, so
 * an address added on that screen shows up on return.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.ui.adapter.AddrListAdapter;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_addrs)
public class SelectAddrActivity extends BaseActivity {

	@ViewById
	TextView head_title;
	@ViewById
	RelativeLayout myback;
	@ViewById
	ListView addr_list;
	@ViewById
	Button addbtn;
	AddrListAdapter addrListAdapter;
	/**
	 * Replaced on every RefreshListView call.
	 */
	List<MyAddress> list;

	@Click({ R.id.myback, R.id.addbtn })
	void loginOnClick(View view) {
		switch (view.getId()) {
		case R.id.myback:
			finish();
			break;
		case R.id.addbtn:
			// No Info is passed, so the address screen opens empty.
			openActivity(PutAddrActivity_.class, null);
			break;
		}
	}

	@AfterViews
	public void init() {
		initView();
	}


	@Override
	public void onResume() {
		super.onResume();
		RefreshListView();
		// The adapter was just rebuilt in RefreshListView, so this refreshes a list that is
		// already current.
		addrListAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean backOperate() {
		// Returns false, unlike RemarksActivity, which returns true.
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void initView() {
		head_title.setText("选择配送地址");
	}
	
	public void RefreshListView() {

		// A fresh query on each call, so edits made on other screens are picked up.
		list = mUserModel.queryAddrList();
		addrListAdapter = new AddrListAdapter(list, mContext);
		addrListAdapter.setAddrSelectListener(new AddrListAdapter.AddrSelectListener() {

			@Override
			public void addrSelect(MyAddress addr) {
				Info<MyAddress> info = new Info<MyAddress>(addr);
				// The origin is set to MyAddrActivity_, not this class, so the receiver sees
				// MyAddrActivity_ as the source.
				info.setOrigin(MyAddrActivity_.class);
				// Result code 1 carries the picked address, and then the screen finishes.
				closeActivity4Result(1, info);
				finish();
			}
		});
		addr_list.setAdapter(addrListAdapter);

	}
}
