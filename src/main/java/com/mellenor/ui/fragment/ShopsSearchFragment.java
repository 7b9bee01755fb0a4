/*
 * Shop search screen that searches shops by typed keyword or by a saved history keyword, shows the
 * results as a paged list, and opens a shop's details when a row is tapped. A search clears the
 * result list, resets the page to 1, and runs loadShopsInfo on a background thread. That method
 * posts its results and status views back through the @UiThread methods refreshUI, refreshKeysList
 * and showViewById. The history list `keys` is shared with its adapter and saved through
 * mShopsController.updateKeys after each change. While either delete-confirmation panel (clearRl
 * or clearItemRl) is visible, search and history clicks are ignored and the history item listener
 * is detached.
 */
package com.mellenor.ui.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.controller.ShoppingCarController;
import com.mellenor.controller.ShopsController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.City;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.ThreadPoolManager;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.adapter.ShopListAdapter;
import com.mellenor.ui.adapter.ShopSearchAdapter;
import com.mellenor.ui.api.DefScrollListener;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IKeyEventStrategy;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.fastscroll.FastScrollView;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.ui.component.fastscroll.IdleListener;
import com.mellenor.utils.CharCheckUtil;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/***
 * can search shop by the input or key list, selecting a shop item opens its shop information
 *
 */
@EFragment(R.layout.fm_shops_search)
public class ShopsSearchFragment extends SuperFragment implements
		View.OnClickListener, IBackEventStrategy,
		IKeyEventStrategy {

	/**
	 * Search history shown by shopSearchAdapter, which holds this same list, so changes appear
	 * after notifyDataSetChanged; refreshKeysList puts the newest key first.
	 */
	private List<String> keys = new ArrayList<String>();
	@ViewById(R.id.shopsearch_fastScrollView)
	FastScrollView fastScrollView;
	@ViewById(R.id.keysList)
	ListView keysList;
	@Bean
	ShopsController mShopsController;
	@Bean
	ShoppingCarController shoppingCarController;
	@Bean
	UserController mUserController;
	UserInfo userInfo;
	ShopSearchAdapter shopSearchAdapter;
	@ViewById(R.id.shopsearch_clear)
	RelativeLayout clearRl;
	@ViewById(R.id.shop_clear)
	TextView clearTv;
	@ViewById(R.id.addrsearch_clear_item)
	RelativeLayout clearItemRl;
	@ViewById(R.id.cancel_item)
	TextView cancelItem;
	@ViewById(R.id.confirm_item)
	TextView confirmItem;
	@ViewById(R.id.shopsearch_confirm)
	TextView confirm;
	@ViewById(R.id.shopsearch_cancel)
	TextView cancel;
	@ViewById(R.id.left)
	RelativeLayout left;
	@ViewById(R.id.shop_search)
	TextView shopSearch;
	@ViewById(R.id.shop_search_edit)
	EditText searchEd;
	@ViewById(R.id.search_delete_all)
	TextView delete;
	@ViewById(R.id.keys_bg)
	RelativeLayout keysbgRl;
	@ViewById(R.id.shopsearch_shopslist)
	ListView shopsListView;
	@Bean
	BaiduLocationService locationService;
	/**
	 * Last location fix read in initData; both stay 0.0 when no fix exists and are only used when
	 * no address has been chosen.
	 */
	double lat, lng;
	/**
	 * Result rows shared with shopAdapter and the scroll listener; each loaded page is appended
	 * here.
	 */
	List<ShopItem> shopItems = new ArrayList<ShopItem>();
	private ShopItem shopItem;
	ShopListAdapter shopAdapter;
	/**
	 * One request object reused for every load; each call to loadShopsInfo overwrites its fields.
	 */
	ShopListReq shopListReq = new ShopListReq();
	/**
	 * Target class that openFM and closeFM read, so it must be set before those events are built.
	 */
	Class clazz;
	String searchKey;
	private String removeKeys;
	KeysHistoryListener historyListener = new KeysHistoryListener();
	@Bean
	ThreadPoolManager mThreadPoolManager;
	@ViewById(R.id.hintView)
	ErrorHintView mErrorHintView;
	/**
	 * Ids passed to showViewById; its switch cases 0 to 6 match these values.
	 */
	private int VIEW_KEYS = 0;
	private int VIEW_SHOPS = 1;
	private int VIEW_WIFIFAILUER = 2;
	private int VIEW_LOADFAILURE = 3;
	private int VIEW_LOADING = 4;
	private int VIEW_OUTTIME = 5;
	private int VIEW_NOSHOPS = 6;
	FmInfoBean fmInfoBean = null;
	@ViewById(R.id.shopsearch_history_tv)
	TextView historyTv;
	@ViewById(R.id.shopsearch_history_rl)
	RelativeLayout historyRl;
	/**
	 * Page number for the next request; starts at 1, takes result.page after each non-empty page,
	 * and a value of 0 makes loadShopsInfo stop without a request.
	 */
	private int pageNext = 1;

	@AfterViews
	public void init() {
		left.setOnClickListener(this);
		shopSearch.setOnClickListener(this);
		delete.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
		historyTv.setOnClickListener(this);
		confirmItem.setOnClickListener(this);
		cancelItem.setOnClickListener(this);
		initData();
		initListView();
		initClickEvent();
		refreshKeys();
	}

	private void initData() {
		userInfo = mUserController.getUserInfo();
		if (locationService.getLastLocation() != null) {
			lat = locationService.getLastLocation().getLatitude();
			lng = locationService.getLastLocation().getLongitude();
		}
	}

	/**
	 * set up the keys list, the shops list with its fast scroll listener
	 * and the search box watcher
	 */
	private void initListView() {
		// Adapters are created only when null, so calling this again from onHiddenChanged reuses
		// them; release nulls shopAdapter so it gets rebuilt here.
		if (shopSearchAdapter == null) {
			shopSearchAdapter = new ShopSearchAdapter(keys, mContext);
			keysList.setAdapter(shopSearchAdapter);
		}
		clearTv.setText("删除选中关键字？");
		if (shopAdapter == null) {
			shopAdapter = new ShopListAdapter(shopItems, mContext);
			shopsListView.setAdapter(shopAdapter);
			setupIdleListener(shopsListView);
			// When this listener calls back, the next page is loaded with isFirstPage false, so
			// rows are appended and the scroll position is kept.
			fastScrollView.setScrollListener(new DefScrollListener(shopItems,
					mContext, new DefScrollListener.DefScrollCallBack() {

						@Override
						public void callBack() {
							showProgressDialog();
							loadShopsInfo(false);
						}

					}));
		}
		// The old watcher is removed first so repeated calls do not stack watchers on the same
		// EditText.
		if (searchWatcher != null) {
			searchEd.removeTextChangedListener(searchWatcher);
		}
		searchWatcher = new TextWatcher() {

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
				if (key.length() > 0) {
					delete.setVisibility(View.VISIBLE);
					shopSearch.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					shopSearch.setVisibility(View.GONE);
					showViewById(VIEW_KEYS);
				}
			}
		};
		searchEd.addTextChangedListener(searchWatcher);

	}

	private TextWatcher searchWatcher;
	private IdleListDetector mPostScrollLoader;

	protected void setupIdleListener(AbsListView list) {
		idleListener = new IdleListener(list, 0);
		mPostScrollLoader = new IdleListDetector(idleListener);
		// The list must sit directly inside a FastScrollView or this cast throws.
		fastScroller = ((FastScrollView) list.getParent());
		fastScroller.setOnIdleListDetector(mPostScrollLoader);
	}

	private FastScrollView fastScroller;
	private IdleListener idleListener;

	@ItemClick(R.id.shopsearch_shopslist)
	void shopListItemClick(int position) {
		// clazz and fmInfoBean are set before openFM() builds the event from them and are cleared
		// right after posting.
		shopItem = shopItems.get(position);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopItem", shopItem);
		clazz = ShopInfoFragment_.class;
		fmInfoBean = (FmInfoBean) new FmInfoBean(map, ShopsSearchFragment_.class);
		BusProvider.getInstance().post(openFM());
		clazz = null;
		shopItem = null;
		fmInfoBean = null;
	}

	/**
	 * refresh keys ArrayList
	 */
	public void refreshKeys() {
		List<String> searchKeys = mShopsController.getSearchKeys();
		// Merges saved keys into the list in their stored order, skipping empty strings and keys
		// already present.
		for (String key : searchKeys) {
			if (!TextUtils.isEmpty(key) && !keys.contains(key)) {
				keys.add(key);
			}
		}
		if (keys != null && keys.size() > 0) {
			shopSearchAdapter.notifyDataSetChanged();
			historyRl.setVisibility(View.VISIBLE);
		} else {
			historyRl.setVisibility(View.GONE);
		}
	}

	/**
	 * initial click events
	 */
	private void initClickEvent() {
		keysList.setOnItemClickListener(historyListener);
		keysList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// Long-press only opens the single-key delete panel when neither delete panel is
				// already visible.
				if (clearRl.getVisibility() == View.GONE && clearItemRl.getVisibility() == View.GONE) {
					removeKeys = keys.get(position);
					clearItemRl.setVisibility(View.VISIBLE);
					hideSoftInput(mContext, searchEd);
					// Tap handling is detached while the panel is open and restored when the
					// panel, cancel_item or confirm_item is tapped.
					keysList.setOnItemClickListener(null);
					clearItemRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							clearItemRl.setVisibility(View.GONE);
							keysList.setOnItemClickListener(historyListener);
						}
					});
				}
				// Returning false leaves the long-press unconsumed.
				return false;
			}
		});
	}

	@Produce
	public EventCloseFM closeFM() {
		// The destroy flag is set on every close event; clazz is set to this fragment's class in
		// backOperate before posting.
		EventCloseFM closeFM = new EventCloseFM(clazz, null);
		closeFM.setDestory(true);
		return closeFM;
	}

	@Produce
	public EventOpenFM<Class, FmInfoBean> openFM() {
		return new EventOpenFM<Class, FmInfoBean>(clazz, fmInfoBean);
	}

	/**
	 * remove keys from ArrayList
	 */
	public void clearKeys() {
		// Saves the empty list before refreshKeys reloads from the controller.
		keys.clear();
		mShopsController.updateKeys(keys);
		refreshKeys();
	}

	/**
	 * search shops by the text in the search box
	 */
	public void onSearch() {
		hideSoftInput(mContext, searchEd);
		searchKey = searchEd.getText().toString();
		loadShopsInfo(true);
	}

	@Background
	void loadShopsInfo(boolean isFirstPage) {
		// Runs on a background thread; without a connection it shows the network error view and
		// never builds a request.
		if (!NetWorkCenter.isNetworkConnected(getActivity())) {
			showViewById(VIEW_WIFIFAILUER);
			dismissProgressDialog();
			return;
		}
		if (pageNext == 0) {
			dismissProgressDialog();
			return;
		}
		shopListReq.setPage(pageNext);
		shopListReq.setScope("");
		shopListReq.setSortType("");
		// A chosen address takes priority over the cached fix; otherwise coordinates are sent as
		// strings, e.g. 0.0 becomes "0.0".
		if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
			shopListReq.setLat(LocationLoopService.getInstance(mContext)
					.getChosenAddr().getLat());
			shopListReq.setLng(LocationLoopService.getInstance(mContext)
					.getChosenAddr().getLng());
		} else {
			shopListReq.setLat(lat + "");
			shopListReq.setLng(lng + "");
		}
		shopListReq.setCodeList(new String[0]);
		shopListReq.setKey(searchKey);
		String cityName = "";
		// The city of the last fix is also saved on mUserController as a side effect of each load.
		if (locationService.getLastLocation() != null) {
			cityName = locationService.getLastLocation().getCity();
			City city = new City();
			city.setCity(cityName);
			mUserController.setCity(city);
		}
		// A blank UserInfo stands in when no user is loaded, so getuId() is called on a non-null
		// object.
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		shopListReq.setuId(userInfo.getuId());
		try {
			CodeListResult<ShopItem> result = mShopsController
					.queryShopList(shopListReq);
			// Only code 1 counts as success; any other code or a null result shows the
			// load-failure view.
			if (result != null && result.code == 1) {
				refreshUI(result, isFirstPage);
				refreshKeysList();
			} else {
				showViewById(VIEW_LOADFAILURE);
			}
		} catch (RetrofitError e) {
			// NETWORK and HTTP errors show the timeout view, while CONVERSION and UNEXPECTED
			// errors show the load-failure view.
			switch (e.getKind()) {
				case NETWORK:
					showViewById(VIEW_OUTTIME);
					break;
				case CONVERSION:
					showViewById(VIEW_LOADFAILURE);
					break;
				case HTTP:
					showViewById(VIEW_OUTTIME);
					break;
				case UNEXPECTED:
					showViewById(VIEW_LOADFAILURE);
					break;
			}
		} finally {
			// The progress dialog is dismissed whether the load succeeds, fails or throws.
			dismissProgressDialog();
		}
	}

	@UiThread
	void refreshKeysList() {
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		// New key: if the list holds exactly 10, index 9 is dropped before inserting at 0, so it
		// stays at 10. For example, [a..j] plus k gives [k,a..i].
		if (!keys.contains(searchKey)) {
			if (keys.size() == 10)
				keys.remove(9);
			keys.add(0, searchKey);
			mShopsController.updateKeys(keys);
			refreshKeys();
		} else {
			// An existing key is moved to the front instead of being duplicated.
			keys.remove(searchKey);
			keys.add(0, searchKey);
			mShopsController.updateKeys(keys);
			refreshKeys();
		}
	}

	@UiThread
	void refreshUI(CodeListResult<ShopItem> result, boolean isFirstPage) {
		List<ShopItem> list = result.getList();
		// An empty page shows the no-shops view and leaves pageNext and the existing rows
		// unchanged.
		if (list == null || list.size() == 0) {
			showViewById(VIEW_NOSHOPS);
		} else {
			showViewById(VIEW_SHOPS);
			pageNext = result.page;
			shopItems.addAll(list);
			shopAdapter.notifyDataSetChanged();
			// Only a fresh search jumps back to the top; appended pages keep the scroll position.
			if (isFirstPage)
				shopsListView.setSelection(0);
		}
	}

	/**
	 * Resets the search state so the next visit starts at page 1 with the history view showing.
	 */
	private void defParams() {
		pageNext = 1;
		shopListReq.setKey("");
		searchEd.setText("");
		keysbgRl.setVisibility(View.VISIBLE);
		fastScrollView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left:
				// back to last page
				backOperate();
				break;
			case R.id.search_delete_all: {
				// Ignored while a delete panel is open; clearing the text also fires the watcher.
				if (clearRl.getVisibility() == View.GONE && clearItemRl.getVisibility() == View.GONE) {
					searchEd.setText("");
					showViewById(VIEW_KEYS);
				}
			}
			break;
			case R.id.shop_search:
				// search shops by keys
				hideSoftInput(mContext, searchEd);
				searchKey = searchEd.getText().toString();
				if (clearRl.getVisibility() == View.GONE && clearItemRl.getVisibility() == View.GONE) {
					// Blank input, as judged by both TextUtils and CharCheckUtil, only shows a
					// toast; otherwise rows are cleared and the page reset so the search starts a
					// fresh list.
					if (TextUtils.isEmpty(searchKey) || CharCheckUtil.isEmpty(searchKey)) {
						Toast.makeText(mContext, "湿主，洒家还不知道您要搜什么?",
								Toast.LENGTH_LONG).show();
					} else {
						showViewById(VIEW_LOADING);
						shopItems.clear();
						pageNext = 1;
						onSearch();
					}
				}
				break;
			case R.id.shopsearch_history_tv:
				// delete shop history key
				hideSoftInput(mContext, searchEd);
				if (clearRl.getVisibility() == View.GONE && clearItemRl.getVisibility() == View.GONE) {
					clearRl.setVisibility(View.VISIBLE);
					keysList.setOnItemClickListener(null);
					clearRl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							clearRl.setVisibility(View.GONE);
							keysList.setOnItemClickListener(historyListener);
						}
					});
				}
				break;
			case R.id.cancel_item:
				clearItemRl.setVisibility(View.GONE);
				keysList.setOnItemClickListener(historyListener);
				break;
			case R.id.confirm_item:
				// removeKeys is the key captured by the long-press; the header is hidden once no
				// keys remain.
				if (removeKeys != null) {
					keys.remove(removeKeys);
					mShopsController.updateKeys(keys);
					shopSearchAdapter.notifyDataSetChanged();
					if (keys.size() == 0) {
						historyRl.setVisibility(View.GONE);
					}
					clearItemRl.setVisibility(View.GONE);
					keysList.setOnItemClickListener(historyListener);
				}
				break;
			case R.id.shopsearch_cancel:
				// cancel delete history key
				clearRl.setVisibility(View.GONE);
				keysList.setOnItemClickListener(historyListener);
				break;
			case R.id.shopsearch_confirm:
				// confirm delete history key
				clearKeys();
				clearRl.setVisibility(View.GONE);
				historyRl.setVisibility(View.GONE);
				keysList.setOnItemClickListener(historyListener);
				break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible, location and views are set up again, and history is rebuilt from
		// the saved keys after clearing the in-memory copy.
		if (!hidden) {
			// initial shops list
			initData();
			initListView();
			keys.clear();
			refreshKeys();
		}
	}

	@Override
	public boolean backOperate() {
		// Back first closes any open delete panel and consumes the event without leaving the
		// screen.
		if (clearRl.getVisibility() == View.VISIBLE || clearItemRl.getVisibility() == View.VISIBLE) {
			clearRl.setVisibility(View.GONE);
			clearItemRl.setVisibility(View.GONE);
			return true;
		} else {
			// Leaving resets the state, drops the shop adapter, and posts a close event for this
			// fragment; both branches return true.
			hideSoftInput(mContext, searchEd);
			defParams();
			release();
			clazz = ShopsSearchFragment_.class;
			BusProvider.getInstance().post(closeFM());
			return true;
		}
	}

	private void release() {
		if (shopAdapter != null) {
			shopAdapter.release();
			shopAdapter = null;
		}
		if (shopsListView != null) {
			shopsListView.setAdapter(null);
		}
	}

	@Override
	protected void obtainInfo() {
	}

	@Override
	public void retry() {
	}

	@Override
	public void pwdError() {
	}

	@Override
	public void netError() {
	}

	@Override
	public boolean eventOperate(KeyEvent event) {
		boolean status = true;
		// Only Enter is consumed; it searches with the same blank check as the search button, but
		// does nothing while the fragment is hidden.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			searchKey = searchEd.getText().toString();
			if (!isHidden()) {
				if (TextUtils.isEmpty(searchKey)
						|| CharCheckUtil.isEmpty(searchKey)) {
					Toast.makeText(mContext, "湿主，洒家还不知道您要搜什么?",
							Toast.LENGTH_LONG).show();
				} else {
					showViewById(VIEW_LOADING);
					shopItems.clear();
					pageNext = 1;
					onSearch();
				}
			}
		} else {
			// Other keys return false so they pass to other handlers.
			status = false;
		}
		return status;
	}

	class KeysHistoryListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			if (clearRl.getVisibility() == View.GONE && clearItemRl.getVisibility() == View.GONE) {
				showViewById(VIEW_LOADING);
				// Puts the chosen key into the box, which shows the delete and search buttons
				// through the watcher, and then searches it from page 1.
				String myAddress = keys.get(position);
				searchEd.setText(myAddress);
				shopItems.clear();
				pageNext = 1;
				onSearch();
			}
		}

	}

	@UiThread
	void showViewById(int viewId) {
		// Both content containers are hidden first, so each case shows at most one of them.
		keysbgRl.setVisibility(View.GONE);
		fastScrollView.setVisibility(View.GONE);
		switch (viewId) {
			case 0:
				mErrorHintView.hideLoading();
				keysbgRl.setVisibility(View.VISIBLE);
				break;
			case 1:
				mErrorHintView.hideLoading();
				fastScrollView.setVisibility(View.VISIBLE);
				break;
			case 2:
				mErrorHintView.hideLoading();
				// Each retry reloads with isFirstPage false, using the current pageNext and
				// searchKey.
				mErrorHintView.netError(new ErrorHintView.OperateListener() {
					@Override
					public void operate() {
						showViewById(VIEW_LOADING);
						loadShopsInfo(false);
					}
				});
				break;
			case 3:
				mErrorHintView.hideLoading();
				mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
					@Override
					public void operate() {
						showViewById(VIEW_LOADING);
						loadShopsInfo(false);
					}
				});
				break;
			case 4:
				// Loading keeps both containers hidden and only shows the hint view's loading
				// state.
				mErrorHintView.loadingData();
				break;
			case 5:
				mErrorHintView.hideLoading();
				mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
					@Override
					public void operate() {
						showViewById(VIEW_LOADING);
						loadShopsInfo(false);
					}
				});
				break;
			case 6:
				mErrorHintView.hideLoading();
				mErrorHintView.noShops("没找到关键字相关的店铺");
				break;
			default:
				break;
		}
	}

}
