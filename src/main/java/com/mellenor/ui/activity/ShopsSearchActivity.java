/*
 * Runs a shop search screen in which a keyword comes from the search button, the Enter key or a
 * tapped history entry. Each search runs a RefreshDataTask that fills the shared shopListReq and
 * queries mShopsModel one page at a time. Results are appended to shopItems behind shopAdapter,
 * and the keyword moves to the front of a history list capped at 10. showViewById switches between
 * the keyword panel, the result list and the loading or error hints. While either confirmation
 * panel (clearRl for all history, clearItemRl for one entry) is visible, searches are blocked and
 * the history click listener is detached.
 */
package com.mellenor.ui.activity;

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

import com.mironor.ideliver.R;
import com.mellenor.bean.City;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.Info;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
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
import com.mellenor.utils.Task;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_shops_search)
public class ShopsSearchActivity extends BaseActivity implements IBackEventStrategy, IKeyEventStrategy {

	@ViewById(R.id.left)
	RelativeLayout left;

	@ViewById(R.id.search_delete_all)
	TextView delete;// 删除所有的搜索内容

	@ViewById(R.id.shop_search)
	TextView shopSearch;// 搜索

	@ViewById(R.id.shop_search_edit)
	EditText searchEd;

	@ViewById(R.id.keys_bg)
	RelativeLayout keysbgRl;

	@ViewById(R.id.keysList)
	ListView keysList;

	@ViewById(R.id.shopsearch_history_rl)
	RelativeLayout historyRl;

	@ViewById(R.id.shopsearch_shopslist)
	ListView shopsListView;

	private FastScrollView fastScroller;

	private IdleListener idleListener;

	private IdleListDetector mPostScrollLoader;

	/**
	 * History keywords, newest first; the same list backs shopSearchAdapter, so each change needs
	 * notifyDataSetChanged.
	 */
	private List<String> keys = new ArrayList<String>();

	ShopSearchAdapter shopSearchAdapter;

	ShopListAdapter shopAdapter;

	/**
	 * Results from every page loaded so far; it is cleared before a new search and handed to
	 * DefScrollListener as well.
	 */
	List<ShopItem> shopItems = new ArrayList<ShopItem>();

	@ViewById(R.id.shopsearch_history_tv)
	TextView historyTv;// 搜索历史

	/**
	 * Set by a long press and consumed by confirm_item.
	 */
	private String removeKeys;// 删除的关键字

	@ViewById(R.id.shopsearch_clear)
	RelativeLayout clearRl;

	@ViewById(R.id.shopsearch_cancel)
	TextView cancel;// 取消

	@ViewById(R.id.shopsearch_confirm)
	TextView confirm;// 确认

	@ViewById(R.id.shop_clear)
	TextView clearTv;// 删除提示

	@ViewById(R.id.addrsearch_clear_item)
	RelativeLayout clearItemRl;

	@ViewById(R.id.cancel_item)
	TextView cancelItem;// 取消

	@ViewById(R.id.confirm_item)
	TextView confirmItem;// 确认

	@ViewById(R.id.hintView)
	ErrorHintView mErrorHintView;

	@ViewById(R.id.shopsearch_fastScrollView)
	FastScrollView fastScrollView;

	/**
	 * One request object is reused by every task, which overwrites page, coordinates and key each
	 * time.
	 */
	ShopListReq shopListReq = new ShopListReq();

	String searchKey;

	UserInfo userInfo;

	KeysHistoryListener historyListener = new KeysHistoryListener();

	/**
	 * Screen codes passed to showViewById and compared with ==.
	 */
	private int VIEW_KEYS = 0;// 关键字显示

	private int VIEW_SHOPS = 1;// 商家显示

	private int VIEW_WIFIFAILUER = 2;// 无网络

	private int VIEW_LOADFAILURE = 3;// 获取失败

	private int VIEW_LOADING = 4;// 正在加载

	private int VIEW_OUTTIME = 5;// 网络超时

	private int VIEW_NOSHOPS = 6;// 没有商家

	/**
	 * Page to request next: 1 for a new search, then result.page after each non-empty page; at 0
	 * the task returns without querying.
	 */
	private int pageNext = 1;

	/**
	 * initListView runs from both init and onResume, and this flag keeps the TextWatcher from
	 * being added twice.
	 */
	private boolean watcherAdded;

	/**
	 * Fallback coordinates from the last location fix; they stay 0.0 if there was no fix.
	 */
	double lat;
	double lng;

	// 初始化事件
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
		// Must follow initListView, because refreshKeys calls notifyDataSetChanged on
		// shopSearchAdapter, which is created there.
		refreshKeys();
	}

	private void initData() {
		userInfo = mUserModel.getUserInfo();
		if (mBaiduLocationService.getLastLocation() != null) {
			lat = mBaiduLocationService.getLastLocation().getLatitude();
			lng = mBaiduLocationService.getLastLocation().getLongitude();
		}
	}

	/**
	 * Each adapter and listener is created only when absent, so the repeat call from onResume
	 * keeps the existing lists and adapters.
	 */
	private void initListView() {
		if (shopSearchAdapter == null) {
			shopSearchAdapter = new ShopSearchAdapter(keys, mContext);
			keysList.setAdapter(shopSearchAdapter);
		}
		clearTv.setText("删除选中关键字？");

		if (shopAdapter == null) {
			shopAdapter = new ShopListAdapter(shopItems, mContext);
			shopsListView.setAdapter(shopAdapter);
			setupIdleListener(shopsListView);
			fastScrollView.setScrollListener(new DefScrollListener(shopItems,
					mContext, new DefScrollListener.DefScrollCallBack() {

						// Called when scrolling needs more rows; flag false appends the next page
						// without jumping back to the top.
						@Override
						public void callBack() {
							showProgressDialog();
							refreshData(false);
						}

					}));
		}

		if (!watcherAdded) {
			watcherAdded = true;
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
				// Non-empty text shows the clear and search buttons; empty text hides them and
				// returns to the keyword panel.
				if (key.length() > 0) {
					delete.setVisibility(View.VISIBLE);
					shopSearch.setVisibility(View.VISIBLE);
				} else {
					delete.setVisibility(View.GONE);
					shopSearch.setVisibility(View.GONE);
					showViewById(VIEW_KEYS);
				}
			}
		});
		}
	}

	protected void setupIdleListener(AbsListView list) {
		idleListener = new IdleListener(list, 0);
		mPostScrollLoader = new IdleListDetector(idleListener);
		/** 获得FastScrollView */
		fastScroller = (FastScrollView) list.getParent();
		/** 设置IdleListDetector */
		fastScroller.setOnIdleListDetector(mPostScrollLoader);
	}

	@ItemClick(R.id.shopsearch_shopslist)
	void shopListItemClick(final int position) {
		// position indexes shopItems directly because that list backs shopAdapter.
		ShopItem shopItem = shopItems.get(position);
		Info<ShopItem> info = new Info<ShopItem>(shopItem);
		info.setOrigin(ShopsSearchActivity_.class);
		openActivity(ShopInfoActivity.class, info);
	}

	public void refreshKeys() {
		// Merges the stored keywords into keys, skipping empty strings and duplicates; onResume
		// clears keys first, so the result follows the stored order.
		List<String> searchKeys = mShopsModel.getSearchKeys();
		for (String str : searchKeys) {
			if (!TextUtils.isEmpty(str) && !keys.contains(str)) {
				keys.add(str);
			}
		}
		if (keys != null && keys.size() > 0) {
			shopSearchAdapter.notifyDataSetChanged();
			historyRl.setVisibility(View.VISIBLE);
		} else {
			historyRl.setVisibility(View.GONE);
		}
	}

	private void initClickEvent() {
		keysList.setOnItemClickListener(historyListener);
		// 长按删除单个关键字
		keysList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Works only when no confirmation panel is open; it detaches item clicks until the
				// panel is closed by its background, cancel, confirm or back. Returning false
				// leaves the event unconsumed, but the click listener is already null by then.
				if (clearRl.getVisibility() == View.GONE
						&& clearItemRl.getVisibility() == View.GONE) {
					removeKeys = keys.get(position);
					clearItemRl.setVisibility(View.VISIBLE);
					hideSoftInput(mContext, searchEd);
					keysList.setOnItemClickListener(null);
					clearItemRl.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							clearItemRl.setVisibility(View.GONE);
							keysList.setOnItemClickListener(historyListener);
						}
					});
				}
				return false;
			}
		});
	}

	// 清空数据
	public void clearKeys() {
		keys.clear();
		// Saves the empty list, then refreshKeys reloads from the model and hides the history
		// panel.
		mShopsModel.updateKeys(keys);
		refreshKeys();
	}

	// 启动搜索任务
	public void onSearch() {
		hideSoftInput(mContext, searchEd);
		// The task reads searchKey when it runs, so later pages and retries reuse this keyword.
		searchKey = searchEd.getText().toString();
		refreshData(true);
	}

	private void refreshData(boolean flag) {
		// The new task's id is one more than the previous one, and it becomes lastTask before
		// running, so the id check in run lets only the newest request update the list.
		lastTask = new RefreshDataTask(lastTask.getID() + 1, flag);
		executeTask(lastTask);
	}

	@UiThread
	void refreshKeysList() {
		if (keys == null) {
			keys = new ArrayList<String>();
		}
		// Example: with 10 keys and a new "x", index 9 is dropped and "x" goes to index 0, keeping
		// 10. An existing key is removed and reinserted at 0 instead. This runs after every
		// successful page, not only the first.
		if (!keys.contains(searchKey)) { // 如果搜索的关键字不存在则添加
			if (keys.size() == 10) { // 关键字已有10个则删除最后一个，新的添加在头部
				keys.remove(9);
			}
			keys.add(0, searchKey);
			mShopsModel.updateKeys(keys);
			refreshKeys();
		} else { // 关键字已经存在则使存在的关键字在头部显示
			keys.remove(searchKey);
			keys.add(0, searchKey);
			mShopsModel.updateKeys(keys);
			refreshKeys();
		}
	}

	@UiThread
	void refreshUI(CodeListResult<ShopItem> result, boolean flag) {
		List<ShopItem> list = result.getList();
		// Example: page 1 returns 20 shops with page 2, so 20 rows show and pageNext becomes 2. An
		// empty later page keeps the list, and only an empty first result shows the no-shops hint.
		if (list != null && list.size() != 0) {
			showViewById(VIEW_SHOPS);
			pageNext = result.page;
			shopItems.addAll(list);
			shopAdapter.notifyDataSetChanged();
			// flag is true only for a new search, so only then does the list scroll back to the
			// top.
			if (flag) {
				shopsListView.setSelection(0);
			}
		} else {
			showViewById(shopItems.isEmpty() ? VIEW_NOSHOPS : VIEW_SHOPS);
		}
	}

	// 重置参数
	private void defParams() {
		// Resets paging, the request key and the input, and shows the keyword panel.
		pageNext = 1;
		shopListReq.setKey("");
		searchEd.setText("");
		keysbgRl.setVisibility(View.VISIBLE);
		fastScrollView.setVisibility(View.GONE);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:// 返回
			backOperate();
			break;
		case R.id.search_delete_all:// 全部删除
			if (clearRl.getVisibility() == View.GONE
					&& clearItemRl.getVisibility() == View.GONE) {
				// Clearing the text also makes the TextWatcher hide both buttons.
				searchEd.setText("");
				showViewById(VIEW_KEYS);
			}
			break;
		case R.id.shop_search:// 搜索
			hideSoftInput(mContext, searchEd);
			// Input counts as empty when either TextUtils.isEmpty or CharCheckUtil.isEmpty says
			// so; otherwise the old results and paging are cleared before onSearch starts page 1.
			searchKey = searchEd.getText().toString();
			if (clearRl.getVisibility() == View.GONE
					&& clearItemRl.getVisibility() == View.GONE) {
				if (TextUtils.isEmpty(searchKey)
						|| CharCheckUtil.isEmpty(searchKey)) {
					showToast("湿主，洒家还不知道您要搜什么?");
				} else {
					showViewById(VIEW_LOADING);
					shopItems.clear();
					pageNext = 1;
					onSearch();
				}
			}
			break;
		case R.id.shopsearch_history_tv:// 搜索历史
			hideSoftInput(mContext, searchEd);
			if (clearRl.getVisibility() == View.GONE
					&& clearItemRl.getVisibility() == View.GONE) {
				// Opens the clear-all confirmation; tapping its background closes it and
				// reattaches the history listener.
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
		case R.id.cancel_item:// 取消删除单个关键字
			clearItemRl.setVisibility(View.GONE);
			keysList.setOnItemClickListener(historyListener);
			break;
		case R.id.confirm_item:// 确认删除单个关键字
			// The null check covers a confirm with no prior long press; remove drops the first
			// matching entry, and the change is saved.
			if (removeKeys != null) {
				keys.remove(removeKeys);
				mShopsModel.updateKeys(keys);
				shopSearchAdapter.notifyDataSetChanged();
				if (keys.size() == 0) {
					historyRl.setVisibility(View.GONE);
				}
				clearItemRl.setVisibility(View.GONE);
				keysList.setOnItemClickListener(historyListener);
			}
			break;
		case R.id.shopsearch_cancel:// 取消
			clearRl.setVisibility(View.GONE);
			keysList.setOnItemClickListener(historyListener);
			break;
		case R.id.shopsearch_confirm:// 确认
			// Clears and saves the empty history before the panels are hidden.
			clearKeys();
			clearRl.setVisibility(View.GONE);
			historyRl.setVisibility(View.GONE);
			keysList.setOnItemClickListener(historyListener);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
		initListView();
		// Clearing first makes refreshKeys rebuild keys from the stored list, which also picks up
		// any change made outside this screen.
		keys.clear();
		refreshKeys();
	}

	@Override
	public boolean backOperate() {
		// Back first closes any open confirmation panel and leaves the screen only when none is
		// open; it always reports the event handled.
		if (clearRl.getVisibility() != View.VISIBLE
				&& clearItemRl.getVisibility() != View.VISIBLE) {
			hideSoftInput(mContext, searchEd);
			finish();
		} else {
			clearRl.setVisibility(View.GONE);
			clearItemRl.setVisibility(View.GONE);
			keysList.setOnItemClickListener(historyListener);
		}
		return true;
	}

	private void release() {
		// Once shopAdapter is null, a later initListView would create a new adapter.
		if (shopAdapter != null) {
			shopAdapter.release();
			shopAdapter = null;
		}
		if (shopsListView != null) {
			shopsListView.setAdapter(null);
		}
	}

	@Override
	public boolean eventOperate(KeyEvent event) {
		// Returning false leaves every key event unhandled by this strategy.
		return false;
	}

	// 刷新任务
	class RefreshDataTask extends Task {
		boolean flag = false;

		public RefreshDataTask(int id, boolean flag) {
			super(id);
			this.flag = flag;
		}

		@Override
		public void run() {
			// Without a network it shows the retry hint and returns without changing pageNext.
			if (!NetWorkCenter.isNetworkConnected(mContext)) {
				dismissProgressDialog();
				showViewById(VIEW_WIFIFAILUER);
			} else {
				if (pageNext == 0) {
					dismissProgressDialog();
					return;
				}
				shopListReq.setPage(pageNext);
				shopListReq.setScope("");
				shopListReq.setSortType("");
				// A chosen address takes priority over the last location fix; the fallback numbers
				// become strings through concatenation.
				if (LocationLoopService.getInstance(mContext).getChosenAddr() != null) {
					shopListReq
							.setLat(LocationLoopService.getInstance(mContext)
									.getChosenAddr().getLat());
					shopListReq
							.setLng(LocationLoopService.getInstance(mContext)
									.getChosenAddr().getLng());
				} else {
					shopListReq.setLat(lat + "");
					shopListReq.setLng(lng + "");
				}
				shopListReq.setCodeList(new String[] {});
				shopListReq.setKey(searchKey);
				if (mBaiduLocationService.getLastLocation() != null) {
					String cityName = mBaiduLocationService.getLastLocation()
							.getCity();
					City city = new City();
					city.setCity(cityName);
					mUserModel.setCity(city);
				}
				// A blank UserInfo lets the request still be sent when no user is stored.
				if (userInfo == null) {
					userInfo = new UserInfo();
				}
				shopListReq.setuId(userInfo.getuId());
				CodeListResult<ShopItem> result = null;
				try {
					result = mShopsModel.v2_3queryShopList(shopListReq);
				} catch (RetrofitError e) {
					// Known Retrofit failure kinds map to a hint and return early; any other kind
					// leaves result null, which later shows the load-failure hint.
					switch (e.getKind()) {
					case CONVERSION:
						showViewById(VIEW_LOADFAILURE);
						return;
					case NETWORK:
						showViewById(VIEW_OUTTIME);
						return;
					case HTTP:
						showViewById(VIEW_OUTTIME);
						return;
					case UNEXPECTED:
						showViewById(VIEW_LOADFAILURE);
						return;
					default:
						break;
					}
				} finally {
					// Runs on every path out of the try, including the early returns, so the
					// progress dialog is always dismissed.
					dismissProgressDialog();
				}
				// A task older than lastTask drops its result; only a code of 1 counts as success.
				if (getID() >= lastTask.getID()) {
					if (result != null && result.code == 1) {
						refreshUI(result, flag);
						refreshKeysList();
					} else {
						showViewById(VIEW_LOADFAILURE);
					}
				}
			}
		}
	}

	@UiThread
	void showViewById(int viewId) {
		// Both panels are hidden first, so each code shows at most one of them; the loading and
		// error codes show neither.
		keysbgRl.setVisibility(View.GONE);
		fastScrollView.setVisibility(View.GONE);
		if (viewId == VIEW_KEYS) {
			mErrorHintView.hideLoading();
			keysbgRl.setVisibility(View.VISIBLE);
		} else if (viewId == VIEW_SHOPS) {
			mErrorHintView.hideLoading();
			fastScrollView.setVisibility(View.VISIBLE);
		} else if (viewId == VIEW_WIFIFAILUER) {
			mErrorHintView.hideLoading();
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					// Each retry shows loading and reruns the query with the current pageNext and
					// searchKey.
					showViewById(VIEW_LOADING);
					refreshData(false);
				}
			});
		} else if (viewId == VIEW_LOADFAILURE) {
			mErrorHintView.hideLoading();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					showViewById(VIEW_LOADING);
					refreshData(false);
				}
			});
		} else if (viewId == VIEW_LOADING) {
			mErrorHintView.loadingData();
		} else if (viewId == VIEW_OUTTIME) {
			mErrorHintView.hideLoading();
			mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					showViewById(VIEW_LOADING);
					refreshData(false);
				}
			});
		} else if (viewId == VIEW_NOSHOPS) {
			mErrorHintView.hideLoading();
			mErrorHintView.noShops("没找到关键字相关的店铺");
		}
	}

	// 搜索历史监听
	class KeysHistoryListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Ignored while a confirmation panel is open; onSearch reads the keyword back from the
			// input box, so it must be set first.
			if (clearRl.getVisibility() == View.GONE
					&& clearItemRl.getVisibility() == View.GONE) {
				showViewById(VIEW_LOADING);
				String myAddress = keys.get(position);
				searchEd.setText(myAddress);
				shopItems.clear();
				pageNext = 1;
				onSearch();
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter is consumed on both key down and key up, but a search starts only on ACTION_UP
		// with no panel open, giving one search per press.
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() != KeyEvent.ACTION_UP
					|| clearRl.getVisibility() != View.GONE
					|| clearItemRl.getVisibility() != View.GONE) {
				return true;
			}
			searchKey = searchEd.getText().toString();
			if (TextUtils.isEmpty(searchKey)
					|| CharCheckUtil.isEmpty(searchKey)) {
				showToast("湿主，洒家还不知道您要搜什么?");
			} else {
				showViewById(VIEW_LOADING);
				shopItems.clear();
				pageNext = 1;
				onSearch();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

}
