/*
 * Lets the user pick an address from three sources: a header row filled by Baidu location, a saved
 * history list read and written through mUserModel, and AMap POI keyword search results. Each pick
 * goes through onSearch, which moves the address to the front of the history, saves it, hands it
 * to LocationLoopService, broadcasts it and opens HomeActivity before finishing. Locating runs
 * alongside a dots animation on pointTimer and a 15 second timeout on timeOutTimer; the location
 * callback or the timeout stops the dots and settles the header text, and isLocationReturn keeps
 * the timeout from acting after a non-null result. Two confirmation overlays, allHistoryData and
 * itemHistoryData, act as modal states: list taps, the search button, the clear button and retry
 * do nothing while either is visible.
 */
package com.mellenor.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.mellenor.BroadcastConstant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.adapter.AddrSearchResultAdapter;
import com.mellenor.ui.adapter.DefaultSearchAdapter;
import com.mellenor.ui.api.RetryNetwork;
import com.mellenor.ui.fragment.HintView;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_address_search)
public class AddrSearchActivity extends BaseActivity implements RetryNetwork {

	/**	搜索结果列表  */
	@ViewById(R.id.keysList_addr) ListView addrKeysList;
	/**	滚动	 */
	@ViewById(R.id.scroll_addr) View addrSearchScroll;
	/**	提示视图 */
	@ViewById(R.id.hint_view) HintView hintView;
	/**	返回按钮 */
	@ViewById(R.id.left) View left;
	/**	删除按钮 */
	@ViewById(R.id.search_delete_all)
TextView delete;
	/**	搜索按钮 */
	@ViewById(R.id.addr_search) TextView addrSearch;
	/**	地址搜索历史布局	 */
	@ViewById(R.id.addr_search_all_rl)
RelativeLayout allHistoryMark;
	/**地址列表item布局 */
	@ViewById(R.id.addr_search_item_rl)
RelativeLayout itemHistoryMark;
	/**	区分 删除 位置按钮	 */
	@ViewById(R.id.addrsearch_clear_item)
RelativeLayout itemHistoryData;
	/**	区分 删除 历史地址按钮 */
	@ViewById(R.id.addrsearch_clear) RelativeLayout allHistoryData;
	/**	清空历史取消按钮 */
	@ViewById(R.id.addrsearch_cancel)
TextView cancel;
	/**	清空历史确认按钮 */
	@ViewById(R.id.addrsearch_confirm) TextView confirm;
	/**	取消 */
	@ViewById(R.id.cancel_item)
TextView cancelItem;
	/**	确认 */
	@ViewById(R.id.confirm_item)
TextView confirmItem;
	/**	清空历史按钮 */
	@ViewById(R.id.addrsearch_history_tv)
TextView historyTv;
	/**	 历史地址父布局*/
	@ViewById(R.id.addrsearch_history_rl)
RelativeLayout historyRl;
	/** 搜索输入框 */
	@ViewById(R.id.addrsearch_edit) EditText searchEd;
	/** 地址历史列表 */
	@ViewById(R.id.keysList) ListView keysList;
	/** 滚动 */
	@ViewById(R.id.scroll) View keysViewScroll;
	
	/** Log*/
	private static final String TAG = AddrSearchActivity.class.getSimpleName();
	/**	地址历史列表	 */
	private List<MyAddress> keys = new ArrayList<MyAddress>();
	/**	搜索结果适配器	 */
	private AddrSearchResultAdapter addrKetsAdapter;
	/**	搜索结果地址列表	 */
	private List<MyAddress> addrSearchResultKeys = new ArrayList<MyAddress>();
	/**	 第一个地址条目*/
	private View firstKeyItem;
	/**	地址历史适配器	 */
	private DefaultSearchAdapter keysAdapter;
	/**	搜索关键字 */
	private String inputSearchkeys;
	/**	长按选中待删除的地址 */
	private MyAddress remove = null;

	//****************************************************************↓百度定位地址使用
	/** 上次定位地址TextView */
	private TextView keyText;
	
	/** 定位动画的点数 */
	private int point = 0;
	/** 定位动点 */
	private Timer pointTimer = null;
	/** 定位timerTask */
	private TimerTask pointTimerTask = null;
	
	/** 定位失败 */
	private boolean isLocation = false;

	/**
	 * Created and registered with mBaiduLocationService only once, on the first getLocation call;
	 * later calls reuse it.
	 */
	private MyLocitionListener locationListener;
	
	/** 定位得到的地址 */
	private MyAddress firstTag;

	/**
	 * Registers this activity as the RetryNetwork target, so mNetWorkCenter can call retry, which
	 * relocates.
	 */
	@AfterViews
	void init() {
		mNetWorkCenter.setRetryNetwork(this);
		hintView.findViewById(R.id.try_again).setOnClickListener(this);
		left.setOnClickListener(this);
		delete.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		historyTv.setOnClickListener(this);
		confirmItem.setOnClickListener(this);
		cancelItem.setOnClickListener(this);
		addrSearch.setOnClickListener(this);
		allHistoryMark.setOnClickListener(this);
		itemHistoryMark.setOnClickListener(this);
	
		addrKetsAdapter = new AddrSearchResultAdapter(addrSearchResultKeys,
				mContext);
		addrKeysList.setAdapter(addrKetsAdapter);

		// show must run before refreshKeys, because keysAdapter is only created inside
		// addFirstItem; refreshKeys calls notifyDataSetChanged on it.
		show();
		initClickEvent();
		refreshKeys();
	}
	
	private void initClickEvent(){
		
		keysList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While either confirmation overlay is showing, a long press is ignored; otherwise
				// the pressed row becomes the delete candidate for the confirm_item handler.
				if (allHistoryData.getVisibility() == View.GONE
						&& itemHistoryData.getVisibility() == View.GONE) {
					// 不在全部删除界面时 ,长按点击了条目才弹出删除的框框
					// 接收条目上的信息  -1;

					remove =keys.get(position-1);
					itemHistoryData.setVisibility(View.VISIBLE);
					hideSoftInput(mContext, searchEd);
					itemHistoryData.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							itemHistoryData.setVisibility(View.GONE);
						}
					});
				}
				// Returning false reports the long press as not consumed.
				return false;
			}
		});
		
		keysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the located-address header added by addFirstItem, so history rows
				// start at 1: tapping the first history row gives position 1 and reads
				// keys.get(0).
				if (allHistoryData.getVisibility() == View.GONE
						&& itemHistoryData.getVisibility() == View.GONE) {
					MyAddress key = null;
					// 获取历史地址列表的第position 个条目内容
					key = keys.get(position - 1);
					onSearch(key);
				}
			}
		});
		// The result list has no header view, so position indexes addrSearchResultKeys directly.
		addrKeysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (allHistoryData.getVisibility() == View.GONE
						&& itemHistoryData.getVisibility() == View.GONE) {
					MyAddress key = addrSearchResultKeys.get(position);
					onSearch(key);
				}
			}
		});
	
		searchEd.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}			
			@Override
			public void afterTextChanged(Editable s) {
				inputSearchkeys = s.toString();
				// Non-empty text shows the clear and search buttons; clearing the field returns
				// the screen to the history view and hides any hint.
				if (inputSearchkeys.length() > 0) {
					delete.setVisibility(View.VISIBLE);
					addrSearch.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					addrSearch.setVisibility(View.GONE);
					
					hintView.setVisibility(View.GONE);
					keysViewScroll.setVisibility(View.VISIBLE);
					
					addrSearchScroll.setVisibility(View.GONE);
				}
			}
		});
	}
	/**
	 * 刷新地址列表
	 */
	public void refreshKeys() {
		// 重新获取存储值
		List<MyAddress> adreessKeys = mUserModel.getAdreessKeys();
		
		// keys is refilled in place rather than replaced; keysAdapter was built around this same
		// list object in addFirstItem.
		keys.clear();
		
		keys.addAll(adreessKeys);//储存的历史列表
		
		if (keys != null) {
			keysAdapter.notifyDataSetChanged();
			keysList.setSelection(0);//设置默认起始条
			if (keys != null && keys.size() > 0) {
				historyRl.setVisibility(View.VISIBLE);
			} else {
				historyRl.setVisibility(View.GONE);
			}
		}
	}
	/**
	 *	 添加最上面的条目布局
	 */
	private void addFirstItem(){
		// The header row reuses the history item layout with the location icon turned on; if an
		// earlier locating already produced firstTag its address is shown, otherwise the dots
		// start.
		firstKeyItem = View.inflate(mContext, R.layout.item_address_search_keys, null);
		firstKeyItem.findViewById(R.id.location_img).setVisibility(View.VISIBLE);
		keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
		if (firstTag == null) {
			executeAnim(keyText);
		} else {
			initFirstItem(firstTag);
		}
		keysList.addHeaderView(firstKeyItem);
		firstKeyItem.setOnClickListener(this);
		keysAdapter = new DefaultSearchAdapter(keys, mContext);
		keysList.setAdapter(keysAdapter);
	}
	
	/**
	 *	 刷新搜索结果地址列表
	 */
	public void refreshAddressList() {
		// An empty result list leaves every view untouched; noAddr and errorAddr set the
		// visibility themselves.
		if (addrSearchResultKeys != null && addrSearchResultKeys.size() > 0) {
			addrSearchScroll.setVisibility(View.VISIBLE);
			keysViewScroll.setVisibility(View.GONE);
			addrKetsAdapter.notifyDataSetChanged();
			addrKeysList.setSelection(0);
		}
	}

	/**
	 * 清空关键词数
	 */
	public void clearKeys() {
		// The empty list is saved first, and refreshKeys then reloads from mUserModel, so the
		// screen shows exactly what was stored.
		keys.clear();
		// 保存地址列表
		mUserModel.putAddressKeys(keys);
		refreshKeys();
	}

	/**
	 * 搜索地址
	 * 
	 * @param addr
	 */
	public void onSearch(MyAddress addr) {
		hideSoftInput(mContext, searchEd);
		MyAddress key = addr;

		// A picked address always ends up first in the history. With keys [A, B, C], picking B
		// removes it and inserts it at 0, giving [B, A, C]; picking new D gives [D, A, B, C].
		// containsAddr and remove both go through MyAddress.equals.
		if (keys == null) {
			keys = new ArrayList<MyAddress>();
		}

		if (!containsAddr(keys, key)) {
			keys.add(0, key);
			mUserModel.putAddressKeys(keys);
			refreshKeys();
		} else {
			keys.remove(key);
			keys.add(0, key);
			mUserModel.putAddressKeys(keys);
			refreshKeys();
		}

		// The chosen address goes to LocationLoopService and in a SEND_CHANGE_ADDRESS broadcast,
		// then HomeActivity is opened with ShopsFragment_ as target and this screen finishes.
		LocationLoopService.getInstance(mContext).setChosenAddr(key);
		Intent intent = new Intent(BroadcastConstant.SEND_CHANGE_ADDRESS);
		intent.putExtra(BroadcastConstant.ADDR_PARAMS, addr);
		sendBroadcast(intent);
		
		Info<Class> info = new Info<Class>(ShopsFragment_.class);
		info.setOrigin(ShopsSearchActivity_.class);
		openActivity(HomeActivity_.class, info);
		finish();
	}

	/** 高德POI地址搜索 */
	private void searchAddress(String addr, final boolean jump) {
		// The dialog is closed at the start of every callback, whatever rCode comes back.
		final String searchKey = addr;
		showProgressDialog("正在搜索...", true);
		poiSearch(searchKey, new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				dismissProgressDialog();
				// rCode 0 is the success path. Results are appended to addrSearchResultKeys, which
				// startSearch clears before each search, so only the current query's results
				// remain.
				if (rCode == 0) {
					if (result != null && result.getPois() != null) {
						List<PoiItem> searchAddress = result.getPois();
						if (searchAddress != null) {
							hintView.setVisibility(View.GONE);
							addrSearchResultKeys.addAll(PoiItem2MyAddress(searchAddress));
						}
						if (searchAddress == null) {
							noAddr();
						} else {
							searchOnResult(jump);
						}
					} else {
						noAddr();
					}
				} else if (rCode == 31) {
					errorAddr("搜索地址出错");
				} else if (rCode == 32) {
					errorAddr("key 鉴权失败");
				}  else if (rCode == 23) {
					errorAddr("搜索地址出错:连接超时");
				}  else if (rCode == 21) {
					errorAddr("搜索地址出错:IO 操作异常");
				}  else if (rCode == 22) {
					errorAddr("搜索地址出错:连接异常");
				}  else if (rCode == 24) {
					errorAddr("搜索地址出错:无效的参数");
				}  else if (rCode == 25) {
					errorAddr("搜索地址出错:空指针异常");
				}   else if (rCode == 26) {
					errorAddr("搜索地址出错:url 异常");
				}  else if (rCode == 27) {
					errorAddr("搜索地址出错:网络不给力");
				}  else if (rCode == 28) {
					errorAddr("搜索地址出错:服务器连接失败");
				}  else if (rCode == 29) {
					errorAddr("搜索地址出错:协议解析错误");
				}  else if (rCode == 30) {
					errorAddr("搜索地址出错:http 连接失败");
				}			
			}
			@Override
			public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
			}
		});
	}

	/**
	 * 点击时调用
	 */
	public void onClick(View v) {
		// Dispatches taps from every view that init or addFirstItem registered with this listener.
		switch (v.getId()) {
		case R.id.left:
			backOperate();
			break;
		// isLocation is true after a failed locating, so a tap on the header locates again instead
		// of picking firstTag.
		case R.id.keys_item:
			// 点击定位地址
			if (isLocation) {
				// 重新定位
				if (keyText != null) {
					executeAnim(keyText);
				}
				getLocation();
			} else {
				onSearch(firstTag);
			}
			break;
		// Opens the clear-all overlay; a tap on the overlay itself closes it again.
		case R.id.addrsearch_history_tv:
			// 历史搜索
			if (allHistoryData.getVisibility() == View.GONE
					&& itemHistoryData.getVisibility() == View.GONE) {
				hideSoftInput(mContext, searchEd);
				allHistoryData.setVisibility(View.VISIBLE);
				allHistoryData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allHistoryData.setVisibility(View.GONE);
					}
				});
			}
			break;
		// Clears and saves the whole history, then closes the overlay.
		case R.id.addrsearch_confirm:
			// 确认删除历史地址
			clearKeys();

			allHistoryData.setVisibility(View.GONE);
			break;
		// Taps on these surrounding layouts close the overlay that is open.
		case R.id.addr_search_all_rl:
			// 禁止点击搜索布局
			allHistoryData.setVisibility(View.GONE);
			break;
		case R.id.addrsearch_cancel:
			allHistoryData.setVisibility(View.GONE);
			break;
		case R.id.addr_search_item_rl:
			// 禁止点击搜索布局
			itemHistoryData.setVisibility(View.GONE);
			break;
		case R.id.cancel_item:
			//点击取消
			itemHistoryData.setVisibility(View.GONE);
			break;
		// Removes the row chosen by the last long press; the history block is hidden once the list
		// becomes empty.
		case R.id.confirm_item:
			// 删除单个地址
			if (remove != null) {
				// The shortened history is saved, as picks and clearing save theirs.
				keys.remove(remove); // 删除用户所选的地址对用的实体类
				mUserModel.putAddressKeys(keys);
				// keysAdapter is notified directly instead of going through refreshKeys, so the
				// list is not reloaded from storage.
				keysAdapter.notifyDataSetChanged();// 刷新用户界面数据
				if (keys.size() == 0) {
					historyRl.setVisibility(View.GONE);
				}
				itemHistoryData.setVisibility(View.GONE);
			}

			break;
		// The hint's retry button reruns the keyword search with whatever the field holds.
		case R.id.try_again:
			if (allHistoryData.getVisibility() == View.GONE
					&& itemHistoryData.getVisibility() == View.GONE) {
				startSearch();
			}
			break;
		case R.id.search_delete_all:
			if (allHistoryData.getVisibility() == View.GONE
					&& itemHistoryData.getVisibility() == View.GONE) {
				hideSoftInput(mContext, searchEd);

				if (keys != null && keys.size() > 0) {
					historyRl.setVisibility(View.VISIBLE);
				} else {
					historyRl.setVisibility(View.GONE);
				}

				// Emptying the field also fires afterTextChanged, which hides the clear and search
				// buttons.
				searchEd.setText("");
				
				hintView.setVisibility(View.GONE);
				addrSearchScroll.setVisibility(View.GONE);
				keysViewScroll.setVisibility(View.VISIBLE);
			}
			break;
		// Both the plain empty check and CharCheckUtil.isEmpty must pass before a search starts;
		// otherwise a toast is shown.
		case R.id.addr_search:
			hideSoftInput(mContext, searchEd);
			inputSearchkeys = searchEd.getText().toString();
			if (allHistoryData.getVisibility() == View.GONE
					&& itemHistoryData.getVisibility() == View.GONE) {
				if (!TextUtils.isEmpty(inputSearchkeys)
						&& !CharCheckUtil.isEmpty(inputSearchkeys)) {
					startSearch();
				} else {
					showToast("湿主，洒家还不知道您要搜什么?");
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 开始搜索地址
	 */
	private void startSearch() {
		// The history block is hidden and old results are cleared and redrawn before the new
		// query, so a slow or failed search never shows the previous list.
		if (historyRl.getVisibility() == View.VISIBLE) {
			historyRl.setVisibility(View.GONE);
		}
		addrSearchResultKeys.clear();
		addrKetsAdapter.notifyDataSetChanged();
		inputSearchkeys = searchEd.getText().toString();
		// This check keeps direct callers such as the try_again handler from searching with an
		// empty field.
		if (TextUtils.isEmpty(inputSearchkeys)) {
			showToast("无效关键字");
		} else {
			searchAddress(inputSearchkeys, true);
		}
	}
	/**
	 * List.contains compares with MyAddress.equals, so whether two addresses count as one depends
	 * on that method.
	 */
	public boolean containsAddr(List<MyAddress> list, MyAddress addr) {
		return list.contains(addr);
	}

	@Override
	public ProgressDialog getProgressDialog(String msg) {
		// A cancelable dialog that carries the given message.
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(msg);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * 显示搜索框
	 */
	public void show() {
		// 显示第一个条目上次定位地址条目
		if (firstKeyItem != null) {
			// The first call inflates the header row; later calls only restart the dots on it.
			// Either way the history view is shown and a new locating starts.
			if (keyText == null) {
				keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
			}
			executeAnim(keyText);
		} else {
			addFirstItem();
		}

		hintView.setVisibility(View.GONE);
		addrSearchScroll.setVisibility(View.GONE);
		keysViewScroll.setVisibility(View.VISIBLE);
		
		// 开始定位
		getLocation();
	}

	/**定位时显示*/
	private void executeAnim(final TextView keyText) {
		// The header is disabled while the dots run, so it cannot be tapped mid-locating; the
		// location callback and the timeout enable it again.
		if (firstKeyItem != null) {
			firstKeyItem.setEnabled(false);
		}

		// Any earlier timer and task are cancelled first so only one animation posts to keyText.
		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		if (pointTimerTask != null) {
			pointTimerTask.cancel();
			pointTimerTask = null;
		}

		pointTimer = new Timer();

		pointTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUI(new Runnable() {
					@Override
					public void run() {
						// point cycles 0, 1, 2, 3 and back, adding one dot per tick up to three.
						// point lives in a field and is not reset here, so a restarted animation
						// continues from where the last one stopped.
						if (point == 0) {
							keyText.setText("正在定位");
							point = 1;
						} else if (point == 1) {
							keyText.setText("正在定位.");
							point = 2;
						} else if (point == 2) {
							keyText.setText("正在定位..");
							point = 3;
						} else {
							keyText.setText("正在定位...");
							point = 0;
						}
					}
				});
			}
		};
		// First tick runs at once, then once every 1000 ms.
		pointTimer.schedule(pointTimerTask, 0, 1000);
	}
	/**
	 * 获取地址
	 */
	private void getLocation() {
		// Cleared here so a timeout from this new locating can act unless a result arrives.
		isLocationReturn = false;
		try {
			if (locationListener==null) {
				locationListener = new MyLocitionListener();
				mBaiduLocationService.registerLocationListenner(locationListener);
			}
			// A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces the old
			// one; cancelling also drops any pending timeout from an earlier locating.
			timeOutTimer.cancel();
			timeOutTimer = new Timer();
			mBaiduLocationService.startLocation();
			// 15*1000 ms = 15 s until the timeout task runs.
			timeOutTimer.schedule(new locationTimeOutTask(), 15*1000);
		} catch (Exception e) {
			if (e != null)e.printStackTrace();
		}
	}
	/**
	 *	 上次定位地址
	 */
	@UiThread
	void lastAddress(){
		// Stops the dots and, when Baidu has a last known location, shows its address on the
		// header and stores a prefixed text as the tag.
		if(pointTimer!=null){
            pointTimer.cancel();
            pointTimer=null;
        }
        if(pointTimerTask != null){
        	pointTimerTask.cancel();
        	pointTimerTask = null;
        }
        BDLocation location = mBaiduLocationService.getLastLocation();
        if (location != null) {
        	MyAddress address = transform(location);
        	// Needs firstKeyItem set, so it relies on addFirstItem having run.
        	if (keyText==null) {
        		keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
			}
			keyText.setText(address.getAddrName());
			firstKeyItem.setTag("上次定位:" + address.getAddrName());
		}
	}
	/**
	 * Coordinates are kept as strings by concatenation, so a latitude of 39.9 becomes "39.9".
	 */
	private MyAddress transform(BDLocation location){
		MyAddress addr = new MyAddress();
    	addr.setAddrName(location.getAddrStr());
    	addr.setCityName(location.getCity());
    	addr.setLat(location.getLatitude()+"");
    	addr.setLng(location.getLongitude()+"");
    	return addr;
	}
	
	@UiThread
	void initFirstItem(MyAddress myAddress){
		if (firstKeyItem != null) {
			if (keyText==null) {
				keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
			}
			// A null or empty address name changes nothing, leaving the dots running; only a real
			// name stops them and replaces the text, with the address stored as the header tag.
			if (!"".equals(myAddress.getAddrName())&&myAddress.getAddrName()!=null) {
				if (pointTimer != null) {
					pointTimer.cancel();
					pointTimer = null;
				}
				if (pointTimerTask != null) {
					pointTimerTask.cancel();
					pointTimerTask = null;
				}
				keyText.setText(myAddress.getAddrName());
				firstKeyItem.setTag(myAddress);
			}
		}
	}
	
	/** 地址查询结果*/
	private void searchOnResult(boolean jump){
		// With jump set and no results, the no-address hint is shown; otherwise the result list
		// replaces the history view.
		refreshAddressList();
		hintView.setVisibility(View.GONE);
		if (addrSearchResultKeys.size() <= 0 && jump) {
			if (addrSearchResultKeys.size() > 0) {
				MyAddress addr = addrSearchResultKeys.get(0);
				onSearch(addr);
			} else if (addrSearchResultKeys.size() == 0) {
				noAddr();
			}
		} else {
			refreshAddressList();
			addrSearchScroll.setVisibility(View.VISIBLE);
			keysViewScroll.setVisibility(View.GONE);
		}
	}
	/** 没有相应的地址*/
	private void noAddr() {
		// noAddr and errorAddr differ in the hint button call: noAddr calls disTryAgain, errorAddr
		// calls openButton. A tap on try_again reruns startSearch.
		hintView.setVisibility(View.VISIBLE);
		hintView.setHint("呃...没有找到相关地址");
		hintView.disTryAgain();
		refreshAddressList();
		addrSearchScroll.setVisibility(View.VISIBLE);
		keysViewScroll.setVisibility(View.GONE);
	}
	private void errorAddr(String hint) {
		hintView.setVisibility(View.VISIBLE);
		hintView.setHint(hint);
		hintView.openButton();
		refreshAddressList();
		addrSearchScroll.setVisibility(View.VISIBLE);
		keysViewScroll.setVisibility(View.GONE);
	}
	/** 用户输入的地址通过高德POI搜索进行查询 */
	public void poiSearch(String address, PoiSearch.OnPoiSearchListener poiSearchListener) {
		// The city limits the search; when the user's stored city is empty the last Baidu
		// location's city is used, and with neither it stays empty.
		String city = mUserModel.getUserInfo().getCity().getCity();
		if (TextUtils.isEmpty(city)) {
			BDLocation lastLocation = mBaiduLocationService.getLastLocation();
			if (lastLocation != null) {
				city = lastLocation.getCity();
			}
		}
		PoiSearch.Query query = new PoiSearch.Query(address, "", city);
		// Asks for one page of at most 20 results, page number 0.
		query.setPageSize(20);//地址返回个数
		query.setPageNum(0);
		// The search runs asynchronously and reports through the given listener's onPoiSearched.
		PoiSearch poiSearch = new PoiSearch(mContext,query);
		poiSearch.setOnPoiSearchListener(poiSearchListener);
		poiSearch.searchPOIAsyn(); 	
	}
	/**
	 * 转为MyAddress
	 */
	public List<MyAddress> PoiItem2MyAddress(List<PoiItem> res) {
		// Each POI becomes one MyAddress: title as name, snippet as street, and the point's
		// coordinates as strings, in the same order as the input.
		List<MyAddress> list = new ArrayList<MyAddress>();
		for (PoiItem addr : res) {
			MyAddress ma = new MyAddress();
			LogUtil.d(TAG, "adName:" + addr.getAdName());
			LogUtil.d(TAG, "cityName:" + addr.getCityName());
			LogUtil.d(TAG, "title:" + addr.getTitle());
			LogUtil.d(TAG, "direction:" + addr.getDirection());
			LogUtil.d(TAG, "distance:" + addr.getDistance());
			LogUtil.d(TAG, "snippet:" + addr.getSnippet());
			ma.setAddrName(addr.getTitle());
			ma.setCityName(addr.getCityName());
			ma.setStreet(addr.getSnippet());
			ma.setLat(addr.getLatLonPoint().getLatitude()+"");
			ma.setLng(addr.getLatLonPoint().getLongitude()+"");
			list.add(ma);
		}
		return list;
	}
	/**
	 * 百度定位的回调
	 */
	class MyLocitionListener implements BDLocationListener{
		/**
		 * Handles each Baidu location result by updating the header row, isLocation and firstTag.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 收到定位结果，停止定位
			mBaiduLocationService.stop();
			// Without a network the dots stop and the header shows the offline failure text,
			// marking isLocation so the next header tap relocates.
			if (!NetWorkCenter.isNetworkConnected(mActivity)) {// 没有联网时
				if (pointTimer != null) {
	        		pointTimer.cancel();
	        		pointTimer = null;
	        	}
	            if (pointTimerTask!=null) {
					pointTimerTask.cancel();
					pointTimerTask = null;
				}
				runOnUI(new Runnable() {
					@Override
					public void run() {
						keyText.setText("定位失败（未连接互联网）");
						firstKeyItem.setEnabled(true);
						isLocation = true;
					}
				});
			}
			// A location with an empty address string still counts as failed: isLocation becomes
			// true and the text depends on whether a network is connected.
			if (location != null) {
				if (pointTimer != null) {
	        		pointTimer.cancel();
	        		pointTimer = null;
	        	}
	            if (pointTimerTask!=null) {
					pointTimerTask.cancel();
					pointTimerTask = null;
				}
	            if (firstKeyItem != null) {
					firstKeyItem.setEnabled(true);
					if (!TextUtils.isEmpty(location.getAddrStr())) {
						keyText.setText(location.getAddrStr());
						isLocation = false;
					} else {
						if(NetWorkCenter.isNetworkConnected(mActivity)){
							keyText.setText("无法获取地址名称");
						}else{
							keyText.setText("定位失败（点此继续定位）");
						}
						isLocation = true;
					}
				}
	        }
			mBaiduLocationService.stop();
			// Once isLocationReturn is set, a timeout task that fires later does nothing. A null
			// location leaves the timeout to end the locating.
			if (location != null) {
				// The timeout is cancelled only for a non-null location; the address is then shown
				// through initFirstItem and kept in firstTag for later header taps.
				timeOutTimer.cancel();
				isLocationReturn = true;
				MyAddress addr = transform(location);
				initFirstItem(addr);
				firstTag = addr;
			}
		}
	}
	
	/** 定位是否成功返回标记 */
	protected boolean isLocationReturn = false;
	/**
	 * Starts as a live Timer so the first getLocation call has something to cancel.
	 */
	private Timer timeOutTimer = new Timer();
	/**
	 * Runs on timeOutTimer's own thread, which is why the view changes are posted through runOnUI.
	 */
	class locationTimeOutTask extends TimerTask {
		@Override
		public void run() {
			// Acts only when no non-null location has arrived since the latest getLocation.
			if (!isLocationReturn) {
				// The dots stop before the failure text is posted, so no later dot overwrites it.
				if (pointTimer != null) {
					pointTimer.cancel();
					pointTimer = null;
				}
				if ( mBaiduLocationService!=null) {
					mBaiduLocationService.stop();
				}
	            runOnUI(new Runnable() {
					@Override
					public void run() {
						// Re-enables the header and sets isLocation, so the next tap on it starts
						// a new locating.
						firstKeyItem.setEnabled(true);
						if (keyText==null) {
							keyText = (TextView) firstKeyItem
									.findViewById(R.id.key_text);
						}
						keyText.setText("定位失败（点此继续定位）");
						isLocation = true;
					}
				});
			}
		}
    }
    /**
     * 	重新加载
     */
	@Override
	public void retry() {
		// Retrying here means locating again, not repeating the keyword search.
		getLocation();
	}
	
	@Override
	public void netError() {
	}

	@Override
	protected void onDestroy() {
		// Cancels every timer so no tick or timeout posts to this screen's views after it is
		// destroyed.
		timeOutTimer.cancel();
		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		if (pointTimerTask != null) {
			pointTimerTask.cancel();
			pointTimerTask = null;
		}
		super.onDestroy();
	}
	/** 返回**/
	@Override
	public boolean backOperate() {
		// Back first closes an open overlay and stays here; only with both overlays closed does it
		// reset the search view and go to HomeActivity. Returning true marks the back press as
		// handled.
		hideSoftInput(mContext, searchEd);
		
		if (allHistoryData.getVisibility() == View.VISIBLE
				|| itemHistoryData.getVisibility() == View.VISIBLE) {
			allHistoryData.setVisibility(View.GONE);
			itemHistoryData.setVisibility(View.GONE);
		} else {
			if (addrSearchScroll.getVisibility() == View.VISIBLE) {
				addrSearchScroll.setVisibility(View.GONE);
				keysViewScroll.setVisibility(View.VISIBLE);
				searchEd.setText("");
			}

			Info<Class> info = new Info<Class>(ShopsFragment_.class);
			info.setOrigin(ShopsSearchActivity_.class);
			openActivity(HomeActivity_.class, info);
			finish();
		}

		return true;
	}
	/**点击键盘搜索时**/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean dispatchKeyEvent = false;
		// Only the key-down half of Enter starts a search; the key-up half is swallowed so one
		// press searches once. Every other key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() != KeyEvent.ACTION_DOWN) {
				return true;
			}
			inputSearchkeys = searchEd.getText().toString();
			if ((!TextUtils.isEmpty(inputSearchkeys))
					&& (!CharCheckUtil.isEmpty(inputSearchkeys))) {
				hideSoftInput(mContext, searchEd);
				startSearch();
			} else {
				showToast("湿主，洒家还不知道您要搜什么?");
			}
			dispatchKeyEvent = true;
		} else {
			dispatchKeyEvent = super.dispatchKeyEvent(event);
		}
		return dispatchKeyEvent;
	}
	
}
