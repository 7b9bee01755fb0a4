/*
 * Provides an address picker panel with two swappable scroll areas: a history list headed by a
 * current-location row, and a result list filled by an AMap POI keyword search through
 * AddressUtil.poiSearch. show() resets the panel and starts locating with a 15-second timeout. A
 * fix fills the location row; a timeout falls back to the last saved address instead. Searches
 * started by the right button, Enter or the retry button end in searchOnResult, which either lists
 * the results or picks a single result straight away. Picking an address goes through onSearch,
 * which moves it to the front of the stored history and hands it to the SearchListener.
 */
package com.mironor.ideliver.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.mellenor.ui.fragment.HintView;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.AddressUtil;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.map.AddressListener;
import com.map.LocationUtils;
import com.map.MyAddress;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class AddressSearchView extends LinearLayout implements View.OnClickListener {

	/**
	 * Receives the chosen address only after it has been saved to the front of the history and the
	 * history rows rebuilt.
	 */
	public interface SearchListener {

		public void onSearch(MyAddress address);
	}

	private EditText searchEd;
	private View left;
	private View right;
	private LinearLayout keysList;
	private LinearLayout addrKeysList;

	private SearchListener mListener;

	private Activity mActivity;
	private InputMethodManager imm;
	
	private View addrSearchScroll;
	private View keysViewScroll;

	private HintView hintView;
	private ProgressDialog mDialog;

	/**
	 * Saved history, newest first because onSearch always inserts at index 0; stays null if
	 * preferences returned nothing, in which case refreshKeys leaves the history rows alone.
	 */
	private List<MyAddress> keys;
	/**
	 * Results of the latest POI search; startSearch empties it before each query and a successful
	 * callback replaces it with the converted items.
	 */
	private List<MyAddress> addrSearchResultKeys = new ArrayList<MyAddress>();
	/**
	 * Handles REF_LIST on the UI thread after the current work has finished, so the results scroll
	 * is reset to the top only once refreshAddressList has added every row.
	 */
	private Handler mHandler = new Handler() {

		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case REF_LIST:
				addrSearchScroll.scrollTo(0, 0);
				break;

			default:
				break;
			}
		};
	};

	public AddressSearchView(Context context) {
		super(context);
		init();
	}

	public AddressSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AddressSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The context must be an Activity (runOnUiThread and the input method service are used
		// through it); any other context makes this cast throw.
		mActivity = (Activity) getContext();
		
		imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Inflation has to come first because every findViewById below looks inside the inflated
		// layout.
		inflate(getContext(), R.layout.address_search_view, this);
		
		addrSearchScroll = findViewById(R.id.scroll_addr);
		keysViewScroll = findViewById(R.id.scroll);
		
		hintView = (HintView) findViewById(R.id.hint_view);
		hintView.findViewById(R.id.try_again).setOnClickListener(this);
		// One dialog is created here and reused by every search; searchAddress shows it and the
		// callback dismisses it.
		mDialog = getProgressDialog("正在搜索...");

		searchEd = (EditText) findViewById(R.id.search_edit);

		right = findViewById(R.id.right);
		right.setOnClickListener(this);

		left = findViewById(R.id.left);
		left.setOnClickListener(this);

		keysList = (LinearLayout) findViewById(R.id.keysList);
		addrKeysList = (LinearLayout) findViewById(R.id.keysList_addr);

		findViewById(R.id.keys_bg).setOnClickListener(this);
		
		// Fills the history rows at construction so they are ready before the first show().
		refreshKeys();
	}

	private void initSearchEdit() {
		searchEd.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				if (key.length() >= 2) {
					startSearch();
				}
			}
		});
	}
	
	/**
	 * Current-location row, inflated once and re-added on each rebuild; its tag is a MyAddress
	 * after a fix, or a plain String after the timeout fallback, and onClick branches on that
	 * type.
	 */
	private View firstKeyItem;
	private LocationUtils locationUtils;
	private MyAddress firstTag;
	
	/**
	 * Rebuilds the history list as the location row, one row per non-null saved address, then a
	 * trailing clear-history row; with two saved addresses the list ends up with four rows.
	 */
	public void refreshKeys() {
		keys = SharedpreferncesUtil.getAdreessKeys(getContext());
		if (keys != null) {
			keysList.removeAllViews();
			
			// removeAllViews above detached the shared location row, which is what allows the same
			// instance to be added again here without a parent conflict.
			addFirstItem();
			
			for (MyAddress addr : keys) {
				if (addr != null) {
					final View viewTmp = View.inflate(getContext(),
							R.layout.waimai_keys_item, null);
					// onClick reads this tag to know which address was tapped.
					viewTmp.setTag(addr);
					viewTmp.setOnClickListener(this);
					TextView keyText = (TextView) viewTmp
							.findViewById(R.id.key_text);
					
					String strAddr = addr.address;
					
					keyText.setText(strAddr);
					keysList.addView(viewTmp);
				}
			}
			
			// The location row was just added, so the count is at least one here and the
			// clear-history row is appended whenever keys is non-null.
			if(keysList.getChildCount() > 0){
				final View viewTmp = View.inflate(getContext(),
						R.layout.waimai_keys_item, null);
				// This row has its own listener and no tag, so tapping it only clears the history.
				viewTmp.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clearKeys();
					}
				});
				
				TextView keyText = (TextView) viewTmp
						.findViewById(R.id.key_text);
				
				keyText.setTextColor(Color.rgb(173, 180, 190));
				keyText.setText("清空历史记录");
				keyText.setGravity(Gravity.CENTER);
				keysList.addView(viewTmp);
			}
		}
	}

	/**
	 * The visible location icon is how onClick tells this row apart from ordinary history rows;
	 * text and tag are restored from firstTag when a fix is already known.
	 */
	private void addFirstItem() {
		if(firstKeyItem == null){
			firstKeyItem = View.inflate(getContext(), R.layout.waimai_keys_item, null);
			firstKeyItem.findViewById(R.id.location_img).setVisibility(View.VISIBLE);
			firstKeyItem.setOnClickListener(this);
		}
		
		TextView keyText = (TextView) firstKeyItem
				.findViewById(R.id.key_text);
		
		if(firstTag == null){//未定位到地址
			keyText.setText("正在定位...");
		}else{//已经定位到地址了
			initFirstItem(firstTag);
		}
		keysList.addView(firstKeyItem);
	}

	/**
	 * Rebuilds the result rows from addrSearchResultKeys and switches from the history panel to
	 * the results panel.
	 */
	public void refreshAddressList() {
		if (addrSearchResultKeys != null) {
			addrKeysList.removeAllViews();
			addrSearchScroll.setVisibility(VISIBLE);
			keysViewScroll.setVisibility(GONE);
			for (MyAddress addr : addrSearchResultKeys) {
				if (addr != null) {
					final View viewTmp = View.inflate(getContext(),
							R.layout.waimai_keys_item, null);
					viewTmp.setTag(addr);
					viewTmp.setOnClickListener(this);
					TextView keyText = (TextView) viewTmp
							.findViewById(R.id.key_text);
					String strAddr = addr.address;
					keyText.setText(strAddr);
					addrKeysList.addView(viewTmp);
				}
			}

			mHandler.sendEmptyMessage(REF_LIST);
		}
	}

	/**
	 * Relies on keys being non-null, which holds because the clear row is only built when
	 * refreshKeys loaded a list; after clearing, only the location and clear rows remain.
	 */
	public void clearKeys() {
		keys.clear();
		SharedpreferncesUtil.putAddressKeys(mActivity, keys);
		refreshKeys();
	}

	/**
	 * Matching goes through containsAddr, so an equal address is moved rather than duplicated:
	 * with history [A, B, C], choosing B gives [B, A, C] and choosing D gives [D, A, B, C].
	 */
	public void onSearch(MyAddress addr) {
		imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
		MyAddress key = addr;
		setVisibility(GONE);
		if (keys == null) {
			keys = new ArrayList<MyAddress>();
		}
		
		if (!containsAddr(keys, key)) {
			keys.add(0, key);
			SharedpreferncesUtil.putAddressKeys(mActivity, keys);
			refreshKeys();
		} else {
			// 调整位置移到最前
			keys.remove(key);
			keys.add(0, key);
			SharedpreferncesUtil.putAddressKeys(mActivity, keys);
			refreshKeys();
		}

		if (mListener != null) {
			mListener.onSearch(key);
		}
		searchEd.setText("");
	}
	
	/**
	 * On result code 0 with a non-null POI list the items are converted and passed to
	 * searchOnResult, otherwise the no-result hint is shown; the listed error codes show an error
	 * hint with a retry button, and any other code only dismisses the dialog and hides the
	 * keyboard.
	 */
	private void searchAddress(final String addr, final boolean jump) {
		final String searchKey = addr;
		mDialog.show();
		
		AddressUtil.poiSearch(searchKey, new PoiSearch.OnPoiSearchListener() {
			
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				mDialog.dismiss();
				imm.hideSoftInputFromWindow(
						searchEd.getWindowToken(), 0);
				if (rCode == 0) {
					if (result != null
							&& result.getPois() != null ) {
						List<PoiItem> searchAddress = result.getPois();
						if (searchAddress != null) {
							hintView.setVisibility(GONE);
							addrSearchResultKeys = AddressUtil.PoiItem2MyAddress(searchAddress);
						}
						if(searchAddress == null){
							noAddr();
						}else{
							searchOnResult(jump);
						}
					} else {
						noAddr();
					}
				} else if (rCode == 31) {
					errorAddr("搜索地址出错");
				} else if (rCode == 32) {
					errorAddr("key 鉴权失败");
				} else if (rCode == 23) {
					errorAddr("搜索地址出错:连接超时");
				} else if (rCode == 21) {
					errorAddr("搜索地址出错:IO 操作异常");
				} else if (rCode == 22) {
					errorAddr("搜索地址出错:连接异常");
				} else if (rCode == 24) {
					errorAddr("搜索地址出错:无效的参数");
				} else if (rCode == 25) {
					errorAddr("搜索地址出错:空指针异常");
				} else if (rCode == 26) {
					errorAddr("搜索地址出错:url 异常");
				} else if (rCode == 27) {
					errorAddr("搜索地址出错:网络不给力");
				} else if (rCode == 28) {
					errorAddr("搜索地址出错:服务器连接失败");
				} else if (rCode == 29) {
					errorAddr("搜索地址出错:协议解析错误");
				} else if (rCode == 30) {
					errorAddr("搜索地址出错:http 连接失败");
				} 
			}
			
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			}
		});
		
	}
	
	

	/**
	 * left steps back from results to history, or if history is already showing clears the text
	 * and hides the panel; right and try_again rerun the search with the current text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			imm.hideSoftInputFromWindow(searchEd.getWindowToken(), 0);
			
			if (addrSearchScroll.getVisibility() == View.VISIBLE) {
				addrSearchScroll.setVisibility(View.GONE);
				keysViewScroll.setVisibility(View.VISIBLE);
			} else {
			    
				searchEd.setText("");
				// hidden() uses INVISIBLE, so the panel keeps its layout space, unlike the GONE
				// used in onSearch.
				hidden();
			}
			break;

		case R.id.right:
			startSearch();
			break;
		case R.id.try_again:
			startSearch();
			break;	
		case R.id.keys_item:
			if(v.findViewById(R.id.location_img).getVisibility() == View.VISIBLE){
				// 这里面的是定位的地址
				BiandangAPP.shanghuRefLocation = false;
			}
			// A String tag only comes from the timeout fallback, so that text is searched instead
			// of being selected directly.
			Object addr = v.getTag();
			if (addr instanceof MyAddress) {
				onSearch((MyAddress) addr);
				hidden();
			}else if(addr instanceof String){
				searchAddress((String)addr, true);
			}
			break;
		}
	}
	
	
	/**
	 * Emptying the old results first means a rejected empty key leaves no stale results behind.
	 */
	private void startSearch(){
		addrSearchResultKeys.clear();
		
		String key = searchEd.getText().toString();
		if (TextUtils.isEmpty(key)) {
			Toast.makeText(mActivity, "无效关键字.",
					Toast.LENGTH_SHORT).show();
		} else {
			searchAddress(key, true);
		}
		
	}

	private void hidden() {
		setVisibility(INVISIBLE);
	}
	
	/**
	 * List.contains compares with MyAddress.equals, so what counts as a duplicate depends on that
	 * method.
	 */
	public boolean containsAddr(List<MyAddress> list,MyAddress addr){
		
		return list.contains(addr);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_ENTER:
			startSearch();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Every Enter event is consumed here before super.dispatchKeyEvent, and the search runs only
	 * on ACTION_UP, so one key press starts exactly one search.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch(event.getKeyCode()){
		case KeyEvent.KEYCODE_ENTER:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				startSearch();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Cancelable, so Back can dismiss the dialog early; the search callback still runs and calls
	 * dismiss again.
	 */
	public ProgressDialog getProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	public void setSearchListener(SearchListener l) {
		mListener = l;
	}
	
	private static final int REF_LIST = 1;
	
	/**
	 * Reset to false when each location attempt starts and set to true when a fix arrives; the
	 * timeout task reads it from the Timer thread.
	 */
	protected boolean isLocationReturn = false;
	/**
	 * Replaced on every getLocation because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer timeOutTimer =   new  Timer(); 

	/**
	 * Runs on the Timer's background thread 15 seconds after locating starts; if no fix came back
	 * it stops locating and shows the last saved address.
	 */
	class locationTimeOutTask extends TimerTask  {  
	    public void run() {  
	    	if(!isLocationReturn){
	    		if(locationUtils != null){
	    			locationUtils.stop();
	    		}
	    		lastAddress();
	    	}
	    }  
	};   
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling on detach keeps a pending timeout from touching the views after the panel
		// leaves the window.
		timeOutTimer.cancel();
	}
	
	/**
	 * Puts the location row back to its placeholder text, shows the history panel without a hint,
	 * then starts a fresh location attempt.
	 */
	public void show(){
		if(firstKeyItem != null){
			TextView tv = (TextView) firstKeyItem.findViewById(R.id.key_text);
			tv.setText("正在定位...");
		}else{
			addFirstItem();
		}
		
		setVisibility(VISIBLE);
		hintView.setVisibility(GONE);
		addrSearchScroll.setVisibility(View.GONE);
		keysViewScroll.setVisibility(View.VISIBLE);
		
		initLocation();
	}
	
	private void initLocation() {
		locationUtils = LocationUtils.getInstance();
		locationUtils.addAddressUpdateListener(addressUpdateListener);
		getLocation();
	}
	
	private void getLocation() {
		isLocationReturn = false;
		try {
			// The previous timer is cancelled first so an older timeout cannot fire during this
			// attempt; 15*1000 gives a 15000 ms limit.
			timeOutTimer.cancel();
			timeOutTimer = new Timer();
			locationUtils.startLocation();
			timeOutTimer.schedule(new locationTimeOutTask(), 15*1000);
		} catch (Exception e) {
			if(e != null)
				e.printStackTrace();
		}
	}
	
	/**
	 * Stops locating and cancels the timeout before anything else, so the fallback cannot
	 * overwrite a real fix; a null fix still stops the timer, leaving the placeholder text in
	 * place.
	 */
	private   AddressListener addressUpdateListener = new AddressListener() {

		@Override
		public void onAddress(final MyAddress myAddress) {
			
			locationUtils.stop();
			timeOutTimer.cancel();
			
			isLocationReturn = true;
			
			if(myAddress != null){
				SharedpreferncesUtil.saveAddress(myAddress,AddressSearchView.this.getContext());
				
				// Row updates are posted through runOnUiThread, and firstTag is kept so later
				// rebuilds restore this address.
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						initFirstItem(myAddress);
						firstTag = myAddress;
					}
				});

			}
		}

	};

	/**
	 * Reads the saved address on the Timer thread, then updates the row on the UI thread, tagging
	 * it with the address text rather than the MyAddress.
	 */
	private void lastAddress() {
		final MyAddress lastAddress = SharedpreferncesUtil.getAddress(AddressSearchView.this.getContext());
		mActivity.runOnUiThread(new Runnable() {
			

			@SuppressLint("NewApi")
			@Override
			public void run() {
				TextView keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
				keyText.setText(lastAddress.address);
				firstKeyItem.setTag(lastAddress.address);
			}
		});
	}
	
	
	/**
	 * Does nothing if the location row has not been inflated yet; the tag set here makes a tap
	 * select this address.
	 */
	private void initFirstItem(MyAddress myAddress) {
		if(firstKeyItem != null){
			TextView keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
			
			String strAddr = myAddress.address;
			keyText.setText(strAddr);
			firstKeyItem.setTag(myAddress);
		}
	}
	
	/**
	 * Every caller passes jump as true, so three results are listed, a single result is chosen at
	 * once and the panel hidden, and zero results show the no-result hint.
	 */
	private void searchOnResult(boolean jump){
		refreshAddressList();
		
		hintView.setVisibility(GONE);
		
		if (addrSearchResultKeys.size() > 1 || jump == false) {//超过1条的
			refreshAddressList();
			
			addrSearchScroll.setVisibility(View.VISIBLE);
			keysViewScroll.setVisibility(View.GONE);
		} else if(addrSearchResultKeys.size() > 0){
			MyAddress address = addrSearchResultKeys.get(0);
			onSearch(address);
			hidden();
		}else if(addrSearchResultKeys.size() == 0){
			noAddr();
		}
		
	}
	
	/**
	 * Shows the no-result hint without a retry button, over the emptied results panel.
	 */
	private void noAddr() {
		hintView.setVisibility(VISIBLE);
		hintView.setHint("呃...没有找到相关地址");
		hintView.disTryAgain();

		refreshAddressList();
		addrSearchScroll.setVisibility(View.VISIBLE);
		keysViewScroll.setVisibility(View.GONE);

	}

	/**
	 * Unlike noAddr, this opens the retry button, whose try_again click reruns startSearch.
	 */
	private void errorAddr(String hint) {
		hintView.setVisibility(VISIBLE);
		hintView.setHint(hint);
		hintView.openButton();

		refreshAddressList();
		addrSearchScroll.setVisibility(View.VISIBLE);
		keysViewScroll.setVisibility(View.GONE);
	}

}
