/*
 * Shows a paged list of shops from a web search and lets the user open one, re-sort it, filter it,
 * search it or move the search location. onCreate reads the query from the intent and init builds
 * the views, then refreshData starts a worker thread. The thread calls getData, which calls the
 * web service, and posts the result to the handler. The handler appends the shops to the shared
 * shopitems list on the main thread and creates the adapter on the first result. Scrolling to the
 * bottom, sorting, searching and location changes all reload through refreshData, with pageNext
 * and firstPage deciding whether a request is sent.
 */
package com.mironor.ideliver.shanghu;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.api.TryAgain;
import com.mironor.ideliver.bean.City;
import com.mironor.ideliver.bean.ShopItem;
import com.mellenor.ui.component.fastscroll.FastScrollView;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.ui.component.fastscroll.IdleListener;
import com.mironor.ideliver.util.AddressUtil;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.util.DataCacheUtil;
import com.mironor.ideliver.util.DefScrollHolder;
import com.mironor.ideliver.util.FloatingFunc;
import com.mironor.ideliver.util.MyThread;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.QuickReturnScrollHolder;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.AddressSearchView;
import com.mellenor.ui.fragment.HintView;
import com.mironor.ideliver.view.SortBar;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.view.WaimaiSearchView;
import com.map.AddressListener;
import com.map.LocationUtils;
import com.map.MyAddress;
import com.selrizo.IQuickReturn;
import com.selrizo.QuickReturn;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONException;

public class ShanghusActivityQR extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, IQuickReturn, WaimaiSearchView.SearchListener {
	private final static String TAG = "ShanghusActivity";
	/**
	 * Message codes for the handler work out to 0, 1, 6 and 7, so each case in the switch is
	 * distinct.
	 */
	private static final int MSG_REFRESH_SHOPS = 0;
	private static final int MSG_EMPTY = MSG_REFRESH_SHOPS + 1;
	private static final int MSG_HIDE_PROGRESS = MSG_EMPTY+5;
	private static final int MSG_LOCATION_LOOP = MSG_HIDE_PROGRESS + 1;

	/**
	 * Non-null while a load is running, which makes refreshData ignore new requests; the handler
	 * clears it on MSG_REFRESH_SHOPS, and startSearch or a stopped thread also clear it.
	 */
	private MyThread shopRefreshThread;

	private TextView loadText;
	private TextView searchAddressText;

	private WebService ws;

	/**
	 * Page to request next, taken from res.page after each load; a value of 0 or less means every
	 * page is loaded, and refreshData(true) resets it to 1.
	 */
	private int pageNext = 1;
	private ShanghuAdapter shopAdapter;
	private List<ShopItem> shopitems;
	/**
	 * lat and lng stay empty until getData fills them from the current location, or until an
	 * address search, an activity result or the location prompt sets them.
	 */
	private String key = "", scope = "", lat = "", lng = "", sortType = "1";
	private ProgressDialog progress;

	private View loadMoreView;
	private HintView hintView;
	private ListView shops;
	private IdleListDetector mPostScrollLoader;
	private View quickReturnView, placeHolder;
	private IdleListener idleListener;

	private StrokenTextView title;
	private View right, rightHint;
	private SortBar mSortBar;

	private String uidKey = "";
	private FastScrollView fastScroller;

	private BiandangAPP app;
	/**
	 * Shop code filter from the intent's "shopList" extra, URL-encoded on each request and cleared
	 * when the scope changes.
	 */
	private String stShopCodeList = "";

	private PopupWindow mPopupWindow;

	/**
	 * When this is "OK" and a load leaves exactly one shop, the handler opens that shop directly.
	 */
	private String advanceOrder = "";
	/**
	 * Captured once when the activity is constructed; the location loop compares its CityName with
	 * the located city.
	 */
	private City selectCity = BiandangAPP.selectCity;

	private AddressSearchView mAddrSearchView;
	private MyAddress address;
	private LocationUtils locationUtils;

	/**
	 * 第一页
	 */
	private int firstPage = -999;
	/**
	 * True while the current load started from page one, so the handler scrolls back to the top
	 * when it arrives.
	 */
	private boolean isClear = false;
	private boolean isInSearchView = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The location loop in the handler only restarts location updates while this static flag
		// is set.
		BiandangAPP.shanghuRefLocation = true;

		Configure.init(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shanghu_quickreturn);

		locationUtils = LocationUtils.getInstance();
		address = locationUtils.getMyAddress(this);

		app = (BiandangAPP) getApplication();
		Intent it = getIntent();
		// Missing extras leave these fields null; the TextUtils checks later treat null key, scope
		// and shop list as empty.
		key = it.getStringExtra("key");
		scope = it.getStringExtra("scope");
		sortType = it.getStringExtra("sortType");
		stShopCodeList = it.getStringExtra("shopList");
		advanceOrder = it.getStringExtra("advanceOrder");

		// Must run after the fields above are set, because it starts the first load, which reads
		// them.
		init();
	}

	/**
	 * 导航栏目初始化代码
	 */
	@Override
	public void initQuickReturn() {
		quickReturnView = findViewById(R.id.sticky);
		quickReturnView.setVisibility(View.INVISIBLE);

		LayoutInflater mInflater = getLayoutInflater();
		View placeHolderView = mInflater.inflate(R.layout.nevigation_head_placeholder, null);
		placeHolder = placeHolderView.findViewById(R.id.placeholder);
		// The placeholder header takes list position 0, which is why onItemClick subtracts one; it
		// is added here, before the handler sets the adapter.
		shops.addHeaderView(placeHolderView);
		shops.setHeaderDividersEnabled(true);
	}

	/**
	 * 启动搜索页
	 */
	private void showPop() {
		// Shows the search view filled with the current keyword; a submitted keyword comes back
		// through onSearch.
		WaimaiSearchView sView = (WaimaiSearchView) findViewById(R.id.search_view);
		sView.setVisibility(View.VISIBLE);
		sView.setSearchListener(this);
		sView.setText(key);
	}

	private void clearData() {
		// Resetting firstPage keeps the next request from being skipped as a page that was already
		// asked for.
		firstPage = -999;
		shopitems.clear();
		shopAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);

		// Starts the location loop; onPause removes pending loop messages, so it only runs while
		// the activity is in front.
		handler.sendEmptyMessage(MSG_LOCATION_LOOP);

		if (locationUtils != null) {
			// Each add is paired with a prior remove, so the registration made in init through
			// locationTimer is not simply repeated on every resume.
			locationUtils.removeAddressUpdateListener(addressUpdateListener);
			locationUtils.addAddressUpdateListener(addressUpdateListener);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);

		handler.removeMessages(MSG_LOCATION_LOOP);

		if (locationUtils != null) {
			locationUtils.removeAddressUpdateListener(addressUpdateListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationUtils != null) {
			locationUtils.removeAddressUpdateListener(addressUpdateListener);
		}
	}

	/**
	 * 刷新，获取更多数据都调用它
	 */
	private synchronized void refreshData(boolean clear) {
		// Decides in order: stop if pageNext is 0 or less, ignore the call if a thread is running,
		// skip a page that getData has already requested (firstPage equals pageNext), or else
		// load. For example, after page 1 loads with res.page 2, firstPage is 1 and pageNext is 2,
		// so a scroll to the bottom loads page 2.
		isClear = clear;
		if (clear) {// 需要加载第一页分页数据
			firstPage = -999;
			pageNext = 1;
		}

		if (pageNext <= 0) {
			Log.d(TAG, "has get all data now");
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} else if (shopRefreshThread != null) {
			Log.d(TAG, "data refresh thread is running");
		} else if (firstPage == pageNext) {
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
		} else {
			// Posted to the UI thread so the dialog can be shown whichever thread calls this.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					progress.show();
				}
			});

			shopRefreshThread = new MyThread() {
				public void run() {
					ListResult<ShopItem> res;
					try {
						// Network call on the worker thread; each failure below posts a message
						// and returns without touching pageNext.
						res = getData(pageNext);
					} catch (HttpHostConnectException e) {
						if (isNeedStop()) return;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hintView.setHint("哎呀!网络不给力了...");
							}
						});
						Message message = new Message();
						message.what = MSG_REFRESH_SHOPS;
						handler.sendMessage(message);
						return;
					} catch (IOException e) {
						if (isNeedStop()) return;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hintView.setHint("加载出错了...");
							}
						});
						Message message = new Message();
						message.what = MSG_REFRESH_SHOPS;
						handler.sendMessage(message);
						return;
					} catch (JSONException e) {
						if (isNeedStop()) return;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								hintView.setHint("呃…找不到店铺了");
							}
						});
						Message message = new Message();
						message.obj = new ArrayList<ShopItem>();
						message.what = MSG_REFRESH_SHOPS;
						handler.sendMessage(message);
						return;
					}

					if (isNeedStop()) {
						// Clears the field only if it still points to this thread, so the
						// reference to a newer thread is kept.
						if (shopRefreshThread == this) {
							shopRefreshThread = null;
						}
						handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
					} else {
						if (pageNext == 1) {
							// Both this clear and the message below go through the main looper in
							// order, so the list is emptied before page one's items are appended.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									shopitems.clear();
								}
							});
						}

						// getData returns null when no city is selected or no latitude is known.
						// Setting firstPage to pageNext minus one (page 1 gives 0) lets the same
						// page be requested again, and the handler shows the try-again hint.
						if (res == null) {
							Log.d(TAG, "no data get, with params page:" + pageNext);
							firstPage = pageNext - 1;
							if (clear) {
								handler.sendEmptyMessage(MSG_EMPTY);
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadText.setText("");
									hintView.setHint("加载出错了...");
								}
							});

						} else {
							// The server's next page number; a value below 1 marks the last page
							// and blanks the footer text.
							pageNext = res.page;
							Log.i(TAG, "下一页:" + pageNext);

							final List<ShopItem> result = res.result;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (pageNext < 1) {
										loadText.setText("");
									} else {
										loadText.setText("更多...");
									}

									if (result.size() == 0) {
										hintView.setHint("呃…找不到店铺了");
									}
								}
							});

						}

						Message message = new Message();
						message.what = MSG_REFRESH_SHOPS;
						if (res != null) {
							message.obj = res.result;
						}
						handler.sendMessage(message);
					}
				};

			};

			shopRefreshThread.start();
		}
	}

	/**
	 * Returns null without a network call when no city is selected or no latitude is known. The
	 * keyword is UTF-8 URL-encoded, and the user id is sent only on the first request for a new
	 * keyword while logged in, so later pages of the same keyword send an empty uid.
	 */
	private ListResult<ShopItem> getData(int page) throws HttpHostConnectException, IOException, JSONException {
		ListResult<ShopItem> result = null;
		if (BiandangAPP.selectCity == null || TextUtils.isEmpty(locationUtils.getLatitude(getApplicationContext()))) {
			return result;
		}

		String stScope = "";
		String stKey = "";
		String stCity = AddressUtil.getCityCode();
		String stPage = page + "";
		String stUid = "";
		String _stShopCodeList = stShopCodeList;

		// The current location fills lat and lng only when they are empty, so a chosen address
		// stays in use across pages.
		if (TextUtils.isEmpty(lat)) {
			lat = locationUtils.getLatitude(getApplicationContext());
			lng = locationUtils.getLongitude(getApplicationContext());
		}
		final String _lat = lat;
		final String _lng = lng;

		if (!TextUtils.isEmpty(key)) {
			stKey = URLEncoder.encode(key, "UTF-8");
			if (!TextUtils.equals(key, uidKey)) {
				uidKey = key;
				if (UserUtils.getIsLogin(getApplicationContext())) {
					stUid = UserUtils.user.UserId;
					if (stUid == null) {
						stUid = "";
					}
				}
			}

		}

		if (!TextUtils.isEmpty(scope)) {
			stScope = scope;
		}

		if (!TextUtils.isEmpty(_stShopCodeList)) {
			_stShopCodeList = URLEncoder.encode(_stShopCodeList, "UTF-8");
		} else {
			_stShopCodeList = "";
		}
		// Set before the call, so a page that fails still counts as requested: later
		// refreshData(false) calls skip it until refreshData(true), for example the hint's
		// try-again, resets firstPage.
		firstPage = page;
		result = ws.SearchSaleShop3(_lat, _lng, stScope, stKey, stCity, stPage, stUid, _stShopCodeList, sortType);

		return result;
	}

	/**
	 * 初始化方法，包含View的声明，以及数组的声明
	 */
	private void init() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		ws = WebService.getInstance(this);
		progress = getProgressDialog("加载中，请稍等!");
		// Stays visible until the handler receives the first MSG_REFRESH_SHOPS or
		// MSG_HIDE_PROGRESS.
		progress.show();

		shops = (ListView) findViewById(R.id.shanghus);
		shops.setOnItemClickListener(this);


		hintView = (HintView) findViewById(R.id.hint_view);
		hintView.setTryAgainListener(new TryAgain() {

			@Override
			public void tryAgain() {

				// Try-again reloads from page one.
				refreshData(true);
			}
		});

		initQuickReturn();
		initHead();
		initSortBar();
		initSearchView();
		// A list already cached under SHOP_ITEMS is emptied and reused; otherwise a new list is
		// created and cached. Either way the cache ends up holding the list this activity fills.
		List<ShopItem> temp = (List<ShopItem>) DataCacheUtil.getInstance().getListCache("SHOP_ITEMS");
		if(temp!=null){
			shopitems = temp;
			temp.clear();
		}else{
			shopitems = new ArrayList<ShopItem>();
			DataCacheUtil.getInstance().saveListCache("SHOP_ITEMS", shopitems);
		}
		// Must come before the first load, because the worker thread writes to loadText.
		initFoot();
		refreshData(true);

		locationTimer();
	}

	private void locationTimer() {
		locationUtils.addAddressUpdateListener(addressUpdateListener);
	}

	private void initSearchView() {
		mAddrSearchView = (AddressSearchView) findViewById(R.id.addr_search_view);
		mAddrSearchView.setSearchListener(new AddressSearchView.SearchListener() {

			@Override
			public void onSearch(MyAddress key) {
				// The chosen address replaces lat and lng, and startSearch cancels any running
				// load before reloading page one.
				lat = key.Lat + "";
				lng = key.Lng + "";
				startSearch();
				searchAddressText.setText("我在 " + key.address + "附近");
			}
		});
	}

	/**
	 * 整体排序
	 */
	private void initSortBar() {
		mSortBar = (SortBar) findViewById(R.id.sort_bar);
		mSortBar.setSortListener(new SortBar.SortListener() {

			@Override
			public void sort(String type) {
				// A new sort order reloads from page one.
				sortType = type;
				refreshData(true);
			}

			@Override
			public void scope(String _scope) {
				// Changing the scope drops the shop code filter and advanceOrder, so the
				// open-the-only-shop shortcut no longer applies.
				scope = _scope;
				stShopCodeList = "";
				advanceOrder = "";
				refreshData(true);
			}

		});
		// Without a keyword the bar starts on its first sort type.
		if (TextUtils.isEmpty(key)) {
			mSortBar.selectSortType(SortBar.type1, true, false);
		}
	}

	private void initFoot() {
		loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);
		loadText = (TextView) loadMoreView.findViewById(R.id.more);
	}

	private void initHead() {
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right_2).setVisibility(View.INVISIBLE);

		searchAddressText = (TextView) findViewById(R.id.search_address);
		searchAddressText.setVisibility(View.VISIBLE);
		searchAddressText.setOnClickListener(this);
		findViewById(R.id.location_icon).setVisibility(View.VISIBLE);

		if(AddressUtil.tempAddr!=null){
			searchAddressText.setText("我在 " + AddressUtil.tempAddr.address + "附近");
		}else{
			searchAddressText.setText("正在定位...");
		}

		right = findViewById(R.id.right);
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(this);
		rightHint = findViewById(R.id.right_hint);
		title = (StrokenTextView) findViewById(R.id.title);
		title.setText("外卖商户");
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_PROGRESS:
				if (progress.isShowing()) {
					progress.dismiss();
				}
				break;
			case MSG_REFRESH_SHOPS:
				if (progress.isShowing()) {
					progress.dismiss();
				}
				// The adapter is created on the first result, and makeQuickReturn needs it, so the
				// two run together only once.
				if (shopAdapter == null) {
					shopAdapter = new ShanghuAdapter(ShanghusActivityQR.this, shopitems, shops);
					shops.setAdapter(shopAdapter);
					makeQuickReturn();
				}
				if (msg.obj != null) {
					List<ShopItem> list = (List<ShopItem>) msg.obj;
					if (list.size() > 0) {
						shops.setVisibility(View.VISIBLE);
						hintView.setVisibility(View.GONE);

						// When the list was empty before the append, the adapter is invalidated so
						// it rebinds fully; otherwise it is only told that the data changed.
						boolean flag = false;
						if (shopitems.size() == 0) {
							flag = true;
						}

						shopAdapter.shopScope = scope;
						shopitems.addAll((List<ShopItem>) msg.obj);


						
						if (!flag) {
							shopAdapter.notifyDataSetChanged();
						} else {
							shopAdapter.notifyDataSetInvalidated();
						}
					} else {
						hintView.setVisibility(View.VISIBLE);
						hintView.disTryAgain();
						shops.setVisibility(View.GONE);
					}
				} else {
					// A null obj comes from a connection error, an I/O error or a null result, and
					// shows the hint with its try-again button.
					hintView.setVisibility(View.VISIBLE);
					hintView.openButton();
					shops.setVisibility(View.GONE);
				}
				// Clears the running marker so the next refreshData call can start a thread.
				shopRefreshThread = null;
				mSortBar.setVisibility(View.VISIBLE);

				if (isClear) {
					shops.setSelection(0);
				}

				// 可以直接购买的情况
				if (shopitems != null && shopitems.size() == 1 && "OK".equals(advanceOrder)) {
					Intent i = new Intent(ShanghusActivityQR.this, ShanghuGoodsActivityQR.class);
					i.putExtra("shop", shopitems.get(0));
					startActivity(i);
					finish();
				}

				break;
			case MSG_EMPTY:
				shopitems.clear();
				if (shopAdapter != null) {
					shopAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_LOCATION_LOOP:
				// With no address the loop retries every 60 seconds. With an address, it restarts
				// location and re-arms only when the located city matches the selected city and
				// the static flag is set; otherwise it stops until the next onResume.
				if (address == null) {
					handler.sendEmptyMessageDelayed(MSG_LOCATION_LOOP, 60 * 1000);
				} else {
					String city = address.city;
					String city1 = selectCity == null ? null : selectCity.CityName;
					if (TextUtils.equals(city, city1) && BiandangAPP.shanghuRefLocation) {
						locationUtils.startLocation();
						handler.sendEmptyMessageDelayed(MSG_LOCATION_LOOP, 60 * 1000);
					}
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 10:
			// Request 10 expects result 200 with a "temp" extra of "lat,lng"; "31.2,121.4" splits
			// into lat "31.2" and lng "121.4", and any other part count is ignored.
			if (resultCode == 200 && data != null) {
				String l = data.getStringExtra("temp");
				if (!TextUtils.isEmpty(l)) {
					String[] t = l.split(",");
					if (t.length == 2) {
						lat = t[0];
						lng = t[1];
						refreshData(true);
					}
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.left2right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_address:
			mAddrSearchView.show();
			break;
		case R.id.right_2:
		case R.id.right:
			showPop();
			break;
		case R.id.left:
			// When not in the search view, the back button clears scope and finishes with the
			// slide-out animation.
			if (isInSearchView) {
				right.setVisibility(View.VISIBLE);
				isInSearchView = false;
			} else {
				scope = "";
				Runtime.getRuntime().gc();
				finish();
				overridePendingTransition(R.anim.no_change, R.anim.left2right);
			}
			break;
		}
	}

	private void startSearch() {
		// Tells the running thread to stop, which makes it discard its result, and drops the
		// reference so refreshData can start a fresh thread.
		if (shopRefreshThread != null) {
			shopRefreshThread.setNeedStop(true);
			shopRefreshThread = null;
		}

		clearData();
		refreshData(true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the placeholder header, so positions 1 to size map to index position minus
		// one; position 1 is item 0.
		if (position >= 1 && position <= shopitems.size()) {
			ShopItem item = shopitems.get(position - 1);

			// Clears the order counters before opening a shop.
			OrderCounter.IGOODS = new HashMap<>();
			OrderCounter.clearAll();
			Intent i = new Intent(ShanghusActivityQR.this, ShanghuGoodsActivityQR.class);
			i.putExtra("shop", item);
			startActivity(i);
			overridePendingTransition(R.anim.right2left, R.anim.no_change);
		}

	}

	@Override
	public void makeQuickReturn() {
		// Called once, when the adapter is first created, to show the sticky bar and wire the
		// scroll listeners.
		quickReturnView.setVisibility(View.VISIBLE);
		setupIdleListener(shops);
		noEffects();
	}

	/**
	 * IdleListDetector, FastScrollView, AbsListView initialization
	 *
	 * 滚动工具初始化
	 */
	protected void setupIdleListener(final AbsListView list) {
		idleListener = new IdleListener(list, 0);
		mPostScrollLoader = new IdleListDetector(idleListener);
		// Casts the list's parent to FastScrollView, so the layout must nest the list directly
		// inside one.
		fastScroller = (FastScrollView) list.getParent();
		fastScroller.setOnIdleListDetector(mPostScrollLoader);

	}

	private void noEffects() {
		shopAdapter.setIdleListDetector(mPostScrollLoader);
		// When the scroll listener reports the bottom, the next page loads through
		// refreshData(false), which skips the call when nothing is left or a load is running.
		fastScroller.setEffectScrollListener(
				new DefScrollHolder<ShopItem>(shopitems, this, new DefScrollHolder.DefScrollCallBack() {

					@Override
					public void callBack() {
						Log.d(TAG, "onScroll to bottom ,with page " + pageNext);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshData(false);
							}
						});
					}
				}));
	}

	/**
	 * 加载回调，动画效果
	 */
	private void effects() {
		// Also animates the sticky view through QuickReturn on scroll and layout; its bottom
		// callback loads the next page the same way as noEffects.
		QuickReturn<ShopItem> quickReturn = new QuickReturn<ShopItem>(shops, quickReturnView, placeHolder);
		shops.getViewTreeObserver().addOnGlobalLayoutListener(quickReturn.makeOnGlobalLayoutListener());

		shopAdapter.setIdleListDetector(mPostScrollLoader);
		fastScroller.setEffectScrollListener(
				quickReturn.makeOnScrollListener(new QuickReturnScrollHolder<ShopItem>(shopitems, this, new QuickReturnScrollHolder.ScrollCallBack() {

					@Override
					public void callBack(int last) {

							refreshData(false);

					}
				})));
	}



	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void retry() {
	}

	@Override
	public void onSearch(String _key) {
		key = _key;
		// An empty keyword goes back to sort type "1"; any other keyword uses type "4". The bar is
		// updated to match before the reload.
		if ("".equals(_key)) {
			sortType = "1";
			mSortBar.selectSortType(SortBar.type1, true, false);
		} else {
			sortType = "4";
			mSortBar.selectSortType(SortBar.type4, false, true);
		}

		startSearch();
	}


	private AddressListener addressUpdateListener = new AddressListener() {

		@Override
		public void onAddress(final MyAddress address) {
			if (address != null) {
				// Prompts only when the new fix is more than 200 away, as measured by
				// Utils.getDistanceFromXtoY, from the current lat and lng. Accepting moves the
				// search there and reloads page one.
				double distance = Utils.getDistanceFromXtoY(lat, lng, address.Lat + "", address.Lng + "");
				if (distance > 200) {
					final View msgView = UIUtils.getPopMsgView(ShanghusActivityQR.this, "提示", "您的位置已变化,立即刷新列表吗?", "更新位置", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							searchAddressText.setText("我在 " + address.address + "附近");
							lat = address.Lat + "";
							lng = address.Lng + "";
							refreshData(true);
							FloatingFunc.close(ShanghusActivityQR.this);
						}
					}, "不更改", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							FloatingFunc.close(ShanghusActivityQR.this);
						}
					});

					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// Shown on the UI thread, and skipped while the address search view is
							// open.
							if (mAddrSearchView.getVisibility() != View.VISIBLE) {
								FloatingFunc.show(ShanghusActivityQR.this, msgView);
							}
						}
					});

				}
			}
		}
	};

}
