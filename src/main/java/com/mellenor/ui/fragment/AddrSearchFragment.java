/*
 * Lets the user pick an address from three sources: a saved search history, the device's current
 * Baidu location shown as a header row, or an AMap keyword POI search. The fragment then closes
 * itself through the Otto bus, carrying the choice. A pick goes through onSearch, which moves the
 * address to the front of the stored history and keeps it in fmInfoBean, and then through hidden,
 * which posts the close event built by closeFM and unregisters from the bus. The history panel and
 * the results panel share the screen and are switched by visibility. Locating runs under two
 * Timers: one cycles a dotted label every second, and the other ends the attempt after 15 s if no
 * location arrived.
 */
package com.mellenor.ui.fragment;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.controller.UserController;
import com.mellenor.bean.MyAddress;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.adapter.AddrSearchResultAdapter;
import com.mellenor.ui.adapter.DefaultSearchAdapter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IKeyEventStrategy;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fm_address_search)
public class AddrSearchFragment extends SuperFragment implements View.OnClickListener, IBackEventStrategy, IKeyEventStrategy {
	private static final String TAG = "AddrSearchFragment";
	@ViewById(R.id.scroll)
	View keysViewScroll;
	@ViewById(R.id.keysList)
	ListView keysList;
	@ViewById(R.id.addr_search)
	TextView addrSearch;
	@ViewById(R.id.search_delete_all)
	TextView delete;// 删除输入框旁边的X
	@ViewById(R.id.left)
	View left;
	@ViewById(R.id.addrsearch_cancel)
	TextView cancel;// 所有历史下左边按钮
	@ViewById(R.id.addrsearch_confirm)
	TextView confirm;// 所有历史下右边按钮
	@ViewById(R.id.scroll_addr)
	View addrSearchScroll;
	@ViewById(R.id.keysList_addr)
	ListView addrKeysList;
	@ViewById(R.id.addrsearch_edit)
	EditText searchEd;
	@ViewById(R.id.addr_search_all_rl)
	RelativeLayout allHistoryMark;
	@ViewById(R.id.addrsearch_history_rl)
	RelativeLayout historyRl;// 历史关键字栏
	@ViewById(R.id.addrsearch_history_tv)
	TextView historyTv;// 所有历史
	@ViewById(R.id.addrsearch_clear)
	RelativeLayout allHistoryData;// 所有历史数据弹框黑色透明背景
	@ViewById(R.id.cancel_item)
	TextView cancelItem;// 单条历史下左边按钮
	@ViewById(R.id.confirm_item)
	TextView confirmItem;// 单条历史下右边按钮
	@ViewById(R.id.addr_search_item_rl)
	RelativeLayout itemHistoryMark;
	@ViewById(R.id.addrsearch_clear_item)
	RelativeLayout itemHistoryData;// 单条历史数据弹框黑色透明背景

	/**
	 * Adapter over keys for the history list; it is created in addFirstItem, so it stays null
	 * until show() has run.
	 */
	private DefaultSearchAdapter keysAdapter;
	/**
	 * Adapter over addrSearchResultKeys for the search results list.
	 */
	private AddrSearchResultAdapter addrKetsAdapter;

	/**
	 * History entries, shared by reference with keysAdapter and reloaded from UserController
	 * storage by refreshKeys.
	 */
	private List<MyAddress> keys = new ArrayList<MyAddress>();
	/**
	 * Results of the current POI search; cleared when each search starts and appended to when
	 * results arrive.
	 */
	private List<MyAddress> addrSearchResultKeys = new ArrayList<MyAddress>();
	@Bean
	UserController mUserController;

	@ViewById(R.id.hint_view)
	HintView hintView;// 提示没有查找到关键字等

	/**
	 * Carries the last chosen address into the close event; it is set by onSearch, so it is null
	 * if the fragment closes before any pick.
	 */
	private FmInfoBean fmInfoBean;

	/**
	 * Non-null only inside hidden(), around the post of the close event.
	 */
	private Class clazz;
	private ProgressDialog mDialog;

	private String inputSearchkeys;// 输入的关键字

	/**
	 * Header row of the history list that shows the current location; after a failed locate it
	 * acts as a retry button.
	 */
	private View firstKeyItem;
	/**
	 * Address from the last location callback that had a location; it is selected when the header
	 * is tapped while isLocation is false.
	 */
	private MyAddress firstTag;

	/**
	 * Dot counter for the locating label, cycling 0, 1, 2, 3 and back to 0; it is never reset, so
	 * a restarted animation continues from its last value.
	 */
	private int point = 0;
	private Timer pointTimer = null;
	private TimerTask pointTimerTask = null;

	/**
	 * True after a locate failed or gave no address name, so a tap on the header starts locating
	 * again instead of selecting firstTag.
	 */
	private boolean isLocation = false;

	/**
	 * History entry picked by a long press, deleted when the single-delete dialog is confirmed.
	 */
	private MyAddress remove = null;
	private TextView keyText;

	/**
	 * Cleared when a locate starts and set when a location arrives; the timeout task reports
	 * failure only while it is false.
	 */
	protected boolean isLocationReturn = false;
	/**
	 * Schedules locationTimeOutTask for the current locate attempt.
	 */
	private Timer timeOutTimer = new Timer();

	@Bean
	BaiduLocationService locationUtils;

	/**
	 * Created and registered with the location service once, on the first getLocation call.
	 */
	private MyLocitionListener locationListener;

	/**
	 * Order matters here. show() creates the header row and keysAdapter before refreshKeys
	 * notifies that adapter, and the results adapter is set before any search can fill
	 * addrSearchResultKeys. The retry hook sends network retries to retry(), which restarts
	 * locating.
	 */
	@AfterViews
	void init() {
		BusProvider.getInstance().register(this);
		mNetWorkCenter.setRetryNetwork(this);

		mDialog = getProgressDialog("正在搜索...");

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

		addrKetsAdapter = new AddrSearchResultAdapter(addrSearchResultKeys, mContext);
		addrKeysList.setAdapter(addrKetsAdapter);

		show();

		initClickEvent();

		refreshKeys();//刷新 : 历史关键字

	}

	/**
	 * 搜索的历史记录监听
	 */
	private void initClickEvent() {
		keysList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens the single-delete dialog only when neither dialog is already
				// showing.
				if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
					// Positions are shifted by one because the location header sits at position 0;
					// for example, position 1 is keys[0].
					remove = keys.get(position - 1);

					itemHistoryData.setVisibility(View.VISIBLE);
					hideSoftInput(mContext, searchEd);

					// Tapping the dimmed background dismisses the dialog without deleting
					// anything.
					itemHistoryData.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							itemHistoryData.setVisibility(View.GONE);
						}
					});
				}
				// Returning false leaves the long press unconsumed; by then the dialog is visible,
				// so the guard in the click listener ignores any following item click.
				return false;
			}
		});

		keysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {

					// Uses the same header offset as the long press; the picked entry moves to the
					// front of the history and the fragment closes.
					MyAddress myAddress = keys.get(position - 1);
					onSearch(myAddress);
					hidden();
				}
			}
		});

		addrKeysList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
					// The results list has no header, so the position maps directly to
					// addrSearchResultKeys.
					MyAddress myAddress = addrSearchResultKeys.get(position);
					onSearch(myAddress);
					hidden();
				}
			}
		});

		searchEd.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the clear and search buttons. Emptying the field, including
				// setText("") from onSearch or the clear button, hides them and the hint and
				// returns to the history panel.
				inputSearchkeys = s.toString();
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
	 * 刷新: 历史关键字
	 */
	public void refreshKeys() {
		// Reloads history from UserController, redraws the list from the top, and shows the
		// history bar only when at least one entry exists.
		List<MyAddress> adreessKeys = mUserController.getAdreessKeys();
		// keys is the list the history adapter holds, so it is refilled in place.
		keys.clear();
		keys.addAll(adreessKeys);
		if (keys != null) {
			keysAdapter.notifyDataSetChanged();
			keysList.setSelection(0);
			if (keys != null && keys.size() > 0) {
				historyRl.setVisibility(View.VISIBLE);
			} else {
				historyRl.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the close event from clazz and fmInfoBean with the destroy flag set. As an Otto
	 * producer it is also called when the fragment registers on the bus, and at that point clazz
	 * is null.
	 */
	@Produce
	public EventCloseFM closeFM() {
		EventCloseFM closeFM = new EventCloseFM<>(clazz, fmInfoBean);
		closeFM.setDestory(true);
		return closeFM;
	}

	/**
	 * 列表头部显示百度定位
	 */
	private void addFirstItem() {
		// The header shows a location icon and either the dotted locating animation, when no
		// location is known yet, or the known firstTag address.
		firstKeyItem = View.inflate(mContext, R.layout.item_address_search_keys, null);
		firstKeyItem.findViewById(R.id.location_img).setVisibility(View.VISIBLE);
		keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
		if (firstTag == null) {
			executeAnim(keyText);
		} else {
			initFirstItem(firstTag);
		}
		// The header is added before the adapter is set, which ListView requires on older Android
		// versions.
		keysList.addHeaderView(firstKeyItem);
		// Taps on the header go to onClick, which either retries locating or selects firstTag,
		// depending on isLocation.
		firstKeyItem.setOnClickListener(this);

		// 又重新设置ADapter
		keysAdapter = new DefaultSearchAdapter(keys, mContext);
		keysList.setAdapter(keysAdapter);
	}

	/**
	 * 刷新地址列表
	 */
	public void refreshAddressList() {
		// Switches to the results panel only when there are results; with none, both panels stay
		// as they are.
		if (addrSearchResultKeys != null && addrSearchResultKeys.size() > 0) {
			addrSearchScroll.setVisibility(View.VISIBLE);
			keysViewScroll.setVisibility(View.GONE);
			addrKetsAdapter.notifyDataSetChanged();
			addrKeysList.setSelection(0);
		}
	}

	/**
	 * Saves an empty history and then reloads it, which also hides the history bar.
	 */
	public void clearKeys() {
		keys.clear();
		mUserController.putAddressKeys(keys);
		refreshKeys();
	}

	/**
	 * Puts addr at the front of the history: with history [A, B, C], picking B gives [B, A, C],
	 * and a new address D gives [D, A, B, C]. The list is saved and reloaded each time. Duplicates
	 * are found with List.contains, and so with MyAddress.equals.
	 */
	public void onSearch(MyAddress addr) {
		hideSoftInput(mContext, searchEd);

		MyAddress key = addr;
		if (keys == null)
			keys = new ArrayList<MyAddress>();
		if (!containsAddr(keys, key)) {
			keys.add(0, key);// 调整位置
			mUserController.putAddressKeys(keys);
			refreshKeys();// 刷新
		} else {
			keys.remove(key);
			keys.add(0, key);
			mUserController.putAddressKeys(keys);
			refreshKeys();
		}
		// Records the pick for the location service, clears the input so the history panel
		// returns, and keeps the choice for the next close event; callers then call hidden().
		LocationLoopService.getInstance(mContext).setChosenAddr(key);
		searchEd.setText("");
		fmInfoBean = new FmInfoBean(key, AddrSearchFragment_.class);
	}

	/**
	 * 搜索地址,最终会有返回判断是否返回多个结果,还是出现当前界面,高德地图的坐标
	 * 
	 * @param addr
	 *            搜索关键字
	 * @param jump
	 *            单条数据是否跳转界面
	 */
	private void searchAddress(String addr, final boolean jump) {
		final String searchKey = addr;
		// The progress dialog stays up until the POI callback arrives, whatever its result code.
		mDialog.show();

		poiSearch(searchKey, new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiSearched(PoiResult result, int rCode) {
				mDialog.dismiss();
				// Code 0 is success. Each listed nonzero code shows its message with a retry
				// button through errorAddr. Any other code leaves the screen as it was.
				if (rCode == 0) {
					if (result != null && result.getPois() != null) {
						List<PoiItem> searchAddress = result.getPois();
						if (searchAddress != null) {
							hintView.setVisibility(View.GONE);
							// Results are appended; startSearch emptied the list before the
							// request, so it holds only this search's results.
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
			public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int code) {

			}
		});

	}

	/**
	 * Dispatches all registered views by id. Most actions run only while both overlay dialogs are
	 * hidden, so taps beneath an open dialog do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:// 返回
			if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
				hideSoftInput(mContext, searchEd);
				searchEd.setText("");
				// Back from the results panel returns to the history; back from the history closes
				// the fragment.
				if (addrSearchScroll.getVisibility() == View.VISIBLE) {
					addrSearchScroll.setVisibility(View.GONE);
					keysViewScroll.setVisibility(View.VISIBLE);
				} else {
					hidden();
				}
			}
			break;
		case R.id.addr_search:// 搜索按钮
			hideSoftInput(mContext, searchEd);
			inputSearchkeys = searchEd.getText().toString();
			if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
				// The input must be non-empty and also pass CharCheckUtil.isEmpty before a search
				// starts; otherwise a toast asks for a keyword.
				if (!TextUtils.isEmpty(inputSearchkeys) && !CharCheckUtil.isEmpty(inputSearchkeys)) {
					startSearch();
				} else {
					Toast.makeText(mContext, "湿主，洒家还不知道您要搜什么?", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.search_delete_all:// 清除输入框的内容
			if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
				hideSoftInput(mContext, searchEd);
				// The history bar reappears only if there are entries, since startSearch hid it.
				if (keys != null && keys.size() > 0) {
					historyRl.setVisibility(View.VISIBLE);
				} else {
					historyRl.setVisibility(View.GONE);
				}
				searchEd.setText("");
				hintView.setVisibility(View.GONE);
				addrSearchScroll.setVisibility(View.GONE);
				keysViewScroll.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.addrsearch_history_tv:// 所有历史
			if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
				hideSoftInput(mContext, searchEd);
				allHistoryData.setVisibility(View.VISIBLE);
				// Tapping the dimmed background closes the dialog without clearing anything.
				allHistoryData.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allHistoryData.setVisibility(View.GONE);
					}
				});
			}
			break;
		case R.id.keys_item:
			// After a failure the header retries: the dots restart and a new locate begins.
			// Otherwise the tap selects the last located address and closes.
			if (isLocation) {
				if (keyText != null) {
					executeAnim(keyText);
				}
				getLocation();
			} else {
				onSearch(firstTag);
				hidden();
			}
			break;
		case R.id.addr_search_all_rl:// 所有历史黑色背景
			allHistoryData.setVisibility(View.GONE);
			break;
		case R.id.addrsearch_cancel:// 所有历史取消
			allHistoryData.setVisibility(View.GONE);
			break;
		case R.id.addrsearch_confirm:// 所有历史清空
			clearKeys();// 清空之后再刷新
			allHistoryData.setVisibility(View.GONE);
			break;
		case R.id.addr_search_item_rl:// 单个历史黑色背景
			itemHistoryData.setVisibility(View.GONE);
			break;
		case R.id.cancel_item:// 删除单条:取消
			itemHistoryData.setVisibility(View.GONE);
			break;
		case R.id.confirm_item:// 删除单条:确定
			// The list is changed in memory and saved with putAddressKeys.
			if (this.remove != null) {
				keys.remove(remove);
				mUserController.putAddressKeys(keys);
				keysAdapter.notifyDataSetChanged();
				// Hides the history bar once the last entry is gone.
				if (keys.size() == 0) {
					historyRl.setVisibility(View.GONE);
				}
				itemHistoryData.setVisibility(View.GONE);
			}
			break;
		// The hint view's retry button reruns the search with the current input.
		case R.id.try_again:
			if (allHistoryData.getVisibility() == View.GONE && itemHistoryData.getVisibility() == View.GONE) {
				startSearch();
			}
			break;
		}

	}

	/**
	 * Hides the history bar and empties old results before the request, so the previous results
	 * are gone while the new request runs.
	 */
	private void startSearch() {
		if (historyRl.getVisibility() == View.VISIBLE) {
			historyRl.setVisibility(View.GONE);
		}

		addrSearchResultKeys.clear();
		addrKetsAdapter.notifyDataSetChanged();

		inputSearchkeys = searchEd.getText().toString();
		// Only a zero-length string is rejected here; the search button and Enter paths check
		// CharCheckUtil first.
		if (TextUtils.isEmpty(inputSearchkeys)) {
			Toast.makeText(mContext, "无效关键字.", Toast.LENGTH_SHORT).show();
		} else {
			searchAddress(inputSearchkeys, true);
		}
	}

	/**
	 * clazz is set only for the post, so the close event names this fragment class, and is then
	 * cleared. After unregistering, the fragment stops acting as a producer until onHiddenChanged
	 * registers it again.
	 */
	private void hidden() {
		clazz = AddrSearchFragment_.class;
		BusProvider.getInstance().post(closeFM());
		BusProvider.getInstance().unregister(this);
		clazz = null;
	}

	/**
	 * Matching relies on MyAddress.equals.
	 */
	public boolean containsAddr(List<MyAddress> list, MyAddress addr) {
		return list.contains(addr);
	}

	@Override
	public ProgressDialog getProgressDialog(String msg) {
		// The dialog is cancelable, so the user can dismiss it before the search callback arrives.
		ProgressDialog pd = new ProgressDialog(mContext);
		pd.setMessage(msg);
		pd.setCancelable(true);
		return pd;
	}

	/**
	 * <pre>
	 * 显示数据
	 * 启动百度定位
	 * </pre>
	 */
	public void show() {
		// Starts or restarts the locating animation on the header, creating the header on first
		// use. It then resets to the history panel and begins a new locate.
		if (firstKeyItem != null) {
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

		getLocation();
	}

	/**
	 * Disables the header while locating and replaces any running dot timer, so only one ticker
	 * updates the label. The task ticks at once and then every 1000 ms on the Timer thread,
	 * posting each text change to the UI thread; for example, four ticks show 0, 1, 2, then 3
	 * dots.
	 */
	private void executeAnim(final TextView keyText) {

		if (firstKeyItem != null) {
			firstKeyItem.setEnabled(false);
		}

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
				runOnUi(new Runnable() {
					@Override
					public void run() {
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
		pointTimer.schedule(pointTimerTask, 0, 1000);
	}

	/**
	 * Resets the returned flag, starts a locate and schedules the timeout for this attempt. An
	 * exception is printed and swallowed; if it comes before scheduling, the attempt has no
	 * timeout.
	 */
	private void getLocation() {
		isLocationReturn = false;
		try {
			if (locationListener == null) {
				locationListener = new MyLocitionListener();
				locationUtils.registerLocationListenner(locationListener);
			}
			timeOutTimer.cancel();
			timeOutTimer = new Timer();
			locationUtils.startLocation();
			// 15*1000 ms = 15 s until the timeout task runs.
			timeOutTimer.schedule(new locationTimeOutTask(), 15*1000);
		} catch (Exception e) {
			if (e != null) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 显示上次定位结果
	 */
	@UiThread
	void lastAddress() {

		// Stops the dot animation and, if the service has a last location, shows its address on
		// the header. The tag here is a prefixed string, whereas initFirstItem stores the
		// MyAddress itself.
		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		if (pointTimerTask != null) {
			pointTimerTask.cancel();
			pointTimerTask = null;
		}

		BDLocation loctionResult = locationUtils.getLastLocation();
		MyAddress myAddr = null;
		if (loctionResult != null) {
			myAddr = transform(loctionResult);

			if (keyText == null) {
				keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
			}

			keyText.setText(myAddr.getAddrName());
			firstKeyItem.setTag("上次定位:" + myAddr.getAddrName());
		}
	}

	private MyAddress transform(BDLocation loctionResult) {
		MyAddress addr = new MyAddress();
		addr.setAddrName(loctionResult.getAddrStr());
		addr.setCityName(loctionResult.getCity());
		// Coordinates are stored as strings by concatenation; for example, latitude 31.2 becomes
		// "31.2".
		addr.setLat(loctionResult.getLatitude() + "");
		addr.setLng(loctionResult.getLongitude() + "");
		return addr;
	}

	/**
	 * Runs on the timeout Timer's thread 15 s after a locate starts, and acts only if no location
	 * has arrived.
	 */
	class locationTimeOutTask extends TimerTask {

		@Override
		public void run() {
			if (!isLocationReturn) {
				// The dots stop before the failure text is posted, so no later dot overwrites it.
				if (pointTimer != null) {
					pointTimer.cancel();
					pointTimer = null;
				}
				if (locationUtils != null) {
					locationUtils.stop();
				}

				runOnUi(new Runnable() {

					@Override
					public void run() {
						// Re-enables the header and sets isLocation, so the next tap on it
						// retries.
						firstKeyItem.setEnabled(true);
						if (keyText == null) {
							keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
						}
						keyText.setText("定位失败（点此继续定位）");
						isLocation = true;
					}
				});
			}
		}

	}

	class MyLocitionListener implements BDLocationListener {

		/**
		 * When offline, the header shows a no-internet failure and becomes a retry button. With a
		 * location, the dots stop and the header shows its address string. If that string is
		 * empty, the header shows a failure text and isLocation is set, so a tap retries.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			locationUtils.stop();
			if (!NetWorkCenter.isNetworkConnected(getActivity())) {
				if (pointTimer != null) {
					pointTimer.cancel();
					pointTimer = null;
				}
				if (pointTimerTask != null) {
					pointTimerTask.cancel();
					pointTimerTask = null;
				}

				runOnUi(new Runnable() {

					@Override
					public void run() {
						keyText.setText("定位失败（未连接互联网）");
						firstKeyItem.setEnabled(true);
						isLocation = true;
					}
				});
			}

			if (location != null) {
				if (pointTimer != null) {
					pointTimer.cancel();
					pointTimer = null;
				}
				if (pointTimerTask != null) {
					pointTimerTask.cancel();
					pointTimerTask = null;
				}
				if (firstKeyItem != null) {
					firstKeyItem.setEnabled(true);
					if (!TextUtils.isEmpty(location.getAddrStr())) {
						keyText.setText(location.getAddrStr());
						isLocation = false;
					} else {
						if (NetWorkCenter.isNetworkConnected(getActivity())) {
							keyText.setText("无法获取地址名称");
						} else {
							keyText.setText("定位失败（点此继续定位）");
						}
						isLocation = true;
					}
				}
			}
			// 定位结束
			locationUtils.stop();
			// A cancelled Timer cannot schedule tasks again, so getLocation makes a new one. A null
			// location leaves the timeout to end the locating. firstTag is set only on a non-null
			// location, so a tap on the header never selects a null address through this path.
			if (location != null) {
				timeOutTimer.cancel();
				isLocationReturn = true;
				MyAddress address = transform(location);
				initFirstItem(address);
				firstTag = address;
			}
		}
	}

	/**
	 * Runs on the UI thread. A null or empty address name leaves the header label and tag
	 * untouched, so the earlier text stays.
	 */
	@UiThread
	void initFirstItem(MyAddress address) {
		if (firstKeyItem != null) {
			if (keyText == null) {
				keyText = (TextView) firstKeyItem.findViewById(R.id.key_text);
			}

			if (!"".equals(address.getAddrName()) && address.getAddrName() != null) {
				if (pointTimer != null) {
					pointTimer.cancel();
					pointTimer = null;
				}
				if (pointTimerTask != null) {
					pointTimerTask.cancel();
					pointTimerTask = null;
				}
				keyText.setText(address.getAddrName());
				// The tag holds the address object itself.
				firstKeyItem.setTag(address);
			}

		}

	}

	/**
	 * With results, the results panel is shown. With none and jump true, noAddr shows the
	 * not-found hint; with none and jump false, the empty results panel is shown.
	 */
	private void searchOnResult(boolean jump) {
		refreshAddressList();
		hintView.setVisibility(View.GONE);

		if (addrSearchResultKeys.size() <= 0 && jump) {
			if (addrSearchResultKeys.size() > 0) {
				MyAddress myAddress = addrSearchResultKeys.get(0);
				onSearch(myAddress);
				hidden();
			} else if (addrSearchResultKeys.size() == 0) {
				noAddr();
			}
		} else {
			refreshAddressList();
			addrSearchScroll.setVisibility(View.VISIBLE);
			keysViewScroll.setVisibility(View.GONE);
		}
	}

	/**
	 * Not-found state: the hint is shown without its retry button, and the results panel is in
	 * front.
	 */
	private void noAddr() {
		hintView.setVisibility(View.VISIBLE);
		hintView.setHint("呃...没有找到相关地址");
		hintView.disTryAgain();
		refreshAddressList();
		addrSearchScroll.setVisibility(View.VISIBLE);
		keysViewScroll.setVisibility(View.GONE);
	}

	/**
	 * Error state: the hint shows the message with its retry button, which reruns startSearch.
	 */
	private void errorAddr(String info) {
		hintView.setVisibility(View.VISIBLE);
		hintView.setHint(info);
		hintView.openButton();
		refreshAddressList();
		addrSearchScroll.setVisibility(View.VISIBLE);
		keysViewScroll.setVisibility(View.GONE);
	}

	/**
	 * The city comes from the user profile, or from the last Baidu location when the profile city
	 * is empty; it limits the AMap keyword search to that city.
	 */
	public void poiSearch(String req, PoiSearch.OnPoiSearchListener listener) {
		String cityName = mUserController.getUserInfo().getCity().getCity();
		if (TextUtils.isEmpty(cityName)) {
			BDLocation lastLocation = locationUtils.getLastLocation();
			if (lastLocation != null) {
				cityName = lastLocation.getCity();
			}
		}

		PoiSearch.Query query = new PoiSearch.Query(req, "", cityName);
		// Only the first page of up to 20 POIs is requested, so a search yields at most 20
		// results.
		query.setPageSize(20);
		query.setPageNum(0);
		PoiSearch poiSearch;
		poiSearch = new PoiSearch(mContext, query);
		poiSearch.setOnPoiSearchListener(listener);
		// Asynchronous: the listener is called later with the result and its code.
		poiSearch.searchPOIAsyn();
	}

	/**
	 * Maps each POI to a MyAddress in the same order: the title becomes the name, the snippet
	 * becomes the street, and the coordinates become strings. Each field is also logged.
	 */
	public List<MyAddress> PoiItem2MyAddress(List<PoiItem> res) {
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
			ma.setLat(addr.getLatLonPoint().getLatitude() + "");
			ma.setLng(addr.getLatLonPoint().getLongitude() + "");

			list.add(ma);
		}
		return list;
	}

	/**
	 * A network retry restarts locating, not the address search.
	 */
	@Override
	public void retry() {
		getLocation();
	}

	@Override
	public void pwdError() {
	}

	@Override
	protected void obtainInfo() {
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// Closing unregistered it from the bus (hidden()); shown again, it closes through the bus again.
			BusProvider.getInstance().register(this);
			// Reloads history from storage each time the fragment is shown again.
			keys.clear();
			// Old search results are dropped, so the results list starts empty.
			addrSearchResultKeys.clear();
			refreshKeys();
		}
	}

	@Override
	public void netError() {
	}

	/**
	 * Always returns true, so the back key is consumed here. An open dialog is closed first.
	 * Otherwise the fragment closes, after resetting the results panel and the input if that panel
	 * was showing.
	 */
	@Override
	public boolean backOperate() {
		if (allHistoryData.getVisibility() == View.VISIBLE || itemHistoryData.getVisibility() == View.VISIBLE) {
			allHistoryData.setVisibility(View.GONE);
			itemHistoryData.setVisibility(View.GONE);
		} else {
			if (addrSearchScroll.getVisibility() == View.VISIBLE) {
				addrSearchScroll.setVisibility(View.GONE);
				keysViewScroll.setVisibility(View.VISIBLE);
				searchEd.setText("");

				hidden();
			} else {
				hidden();
			}
		}
		return true;
	}

	/**
	 * Handles only Enter, which it always consumes; the search runs only while the fragment is
	 * visible and the input is not blank.
	 */
	@Override
	public boolean eventOperate(KeyEvent event) {
		boolean b = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			inputSearchkeys = searchEd.getText().toString();
			if (!isHidden()) {
				if (!TextUtils.isEmpty(inputSearchkeys) && !CharCheckUtil.isEmpty(inputSearchkeys)) {

					hideSoftInput(mContext, searchEd);
					startSearch();
				} else {
					Toast.makeText(mContext, "湿主，洒家还不知道您要搜什么?", Toast.LENGTH_LONG).show();
				}
			}
			b = true;
		}
		return b;
	}

}
