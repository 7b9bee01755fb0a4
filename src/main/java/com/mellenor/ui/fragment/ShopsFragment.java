/*
 * Shows a pull-to-refresh list of nearby shops, driven by the device location, an address the user
 * picked, or the page that opened it. A location fix, an address broadcast, a filter choice or a
 * pull gesture each reset fields of one shared ShopListReq and call refreshData. refreshData
 * queues a numbered RefreshDataTask that fetches one page off the UI thread. When the results
 * arrive, refreshUI replaces or appends rows. showViewById swaps between the list, a spinner and
 * the error hints. pageNext holds the next page to request, and 0 means no further pages.
 */
package com.mellenor.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.BroadcastConstant;
import com.mellenor.bean.ActivityType;
import com.mellenor.bean.City;
import com.mellenor.bean.CodeListResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.ShopItem;
import com.mellenor.bean.ShopType;
import com.mellenor.bean.SortType;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.LatLngReq;
import com.mellenor.bean.rpc.ShopListReq;
import com.mellenor.bean.rpc.ShopTypeReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.AddrSearchActivity_;
import com.mellenor.ui.activity.MyCouPonActivity_;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.activity.ShopsSearchActivity_;
import com.mellenor.ui.adapter.ShopListAdapter;
import com.mellenor.ui.component.ActivityTypePop;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.ShopTypePop;
import com.mellenor.ui.component.SortTypePop;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.ui.component.fastscroll.FastScrollView;
import com.mellenor.ui.component.fastscroll.IdleListDetector;
import com.mellenor.ui.component.fastscroll.IdleListener;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.Task;
import com.mellenor.utils.eventbus.EventHideUpdate;
import com.mellenor.utils.eventbus.EventShowBar;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

@EFragment(R.layout.fm_shops)
public class ShopsFragment extends SuperFragment implements View.OnClickListener {

	private static final String TAG = "ShopsFragment";

	@ViewById(R.id.shop_list)
	PullToRefreshListView shopList;

	@ViewById(R.id.load_shoping)
	RelativeLayout loadShoping;

	@ViewById(R.id.search_address)
	TextView locationAddr;

	@ViewById(R.id.shade)
	FrameLayout mBgShade;

	@ViewById(R.id.img_rotate)
	ImageView rotateImg;

	@ViewById(R.id.hintView)
	ErrorHintView mErrorHintView;

	@ViewById(R.id.shops_filter_type_ll)
	LinearLayout typell;

	@ViewById(R.id.shops_filter_conditions_ll)
	LinearLayout conditionsll;

	@ViewById(R.id.shops_filter_activities_ll)
	LinearLayout activitiesll;

	@ViewById(R.id.shops_filter_type_tv)
	TextView typeTv;

	@ViewById(R.id.shops_filter_conditions_tv)
	TextView conditionsTv;

	@ViewById(R.id.shops_filter_activities_tv)
	TextView activityTv;

	@ViewById(R.id.shops_filter_type_iv)
	ImageView typeIv;

	@ViewById(R.id.shops_filter_conditions_iv)
	ImageView conditionsIv;

	@ViewById(R.id.shops_filter_activities_iv)
	ImageView activityIv;
	
	@ViewById(R.id.shops_filter_conditions_ll)
	View filterSort;
	
	@ViewById(R.id.shops_filter_activities_ll)
	View filterActi;
	
	@ViewById(R.id.shops_filter_type_ll)
	View filterType;

	private ShopListAdapter shopAdapter;

	/**
	 * Backs shopAdapter directly, so every change to it is followed by notifyDataSetChanged.
	 */
	private List<ShopItem> shopItems = new ArrayList<ShopItem>();

	private IdleListDetector mPostScrollLoader;

	private IdleListener idleListener;

	private FastScrollView fastScroller;

	/**
	 * One request object is reused for every query. Fields not reset by defParams or defFilter
	 * carry over, so filters accumulate across choices.
	 */
	private ShopListReq shopListReq = new ShopListReq();
	/**
	 * Non-null only between an address-change broadcast and the next locationChange callback,
	 * which clears it instead of prompting.
	 */
	private MyAddress searchAddr;
	/**
	 * The "no more shops" footer; null whenever it is not attached, which is how the add and
	 * remove paths avoid attaching it twice.
	 */
	private LinearLayout footerView;
	private LocationLoopService mLocationLoopService;

	// view type
	private int VIEW_SHOPLIST = 1;

	private int VIEW_WIFIFAILUER = 2;

	private int VIEW_LOADFAILURE = 3;

	private int VIEW_LOCATIONFAILURE = 4;

	private int VIEW_LOADING = 5;

	private int VIEW_OUTTIME = 6;

	private int VIEW_NOSHOPS = 7;

	private int VIEW_NOFILTERSHOPS = 8;

	RotateAnimation rotateAnimation;

	private double lat;
	private double lng;

	private SortTypePop mSortTypePop;
	private ShopTypePop mShopTypePop;
	private ActivityTypePop mActivityTypePop;

	// class name of the page that opened this fragment
	private String affertName;

	// 定位中文字动画
	int point = 0;
	Timer pointTimer = null;
	TimerTask pointTimerTask = null;
	/**
	 * Once true, MyLocationListener ignores further fixes. The broadcast and IndexFragment paths
	 * set it so that a later fix cannot overwrite their query.
	 */
	private boolean isLocationReady = false;
	private MyLocationListener mLocationListener;

	private LatLngReq latLngReq = new LatLngReq();
	private ShopTypeReq shopTypeReq = new ShopTypeReq();

	/**
	 * Next page to request. 1 after any reset, then whatever page value the server last returned,
	 * with 0 stopping both the scroll-load and RefreshDataTask.
	 */
	private int pageNext = 1;

	/**
	 * Wires the three list gestures: pull-down reloads page 1, reaching the last item loads the
	 * next page, and the pre-refresh hook sets the footer text.
	 */
	protected void setupIdleListener(AbsListView list) {
		idleListener = new IdleListener(list, 0);
		mPostScrollLoader = new IdleListDetector(idleListener);
		// Casts the list's parent, so the layout must nest shop_list directly inside a
		// FastScrollView or this throws ClassCastException.
		fastScroller = (FastScrollView) shopList.getParent();
		fastScroller.setScrollListener(shopList);
		shopList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only the header pull counts as a reload. Loading more is driven by
				// onLastItemVisible instead.
				if (refreshView.isHeaderShown()) {
					// 下拉刷新
					pageNext = 1;
					shopListReq.setPage(1);
					refreshData(true, true);
				}
			}
		});
		shopList
				.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
					@Override
					public void onPreRefreshingAnim() {
						shopList.setFooterLoadingViewHeaderText("加载更多店铺");
					}
				});
		shopList
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						// With no further pages, the pending refresh state is closed and the end
						// footer is added once; a second call finds footerView set and skips it.
						if (pageNext == 0) {
							shopList.onRefreshComplete();
							if (footerView == null) {
								footerView = (LinearLayout) View.inflate(
										mContext,
										R.layout.item_pull_to_refresh_footer,
										null);
								TextView textView = (TextView) footerView
										.findViewById(R.id.footer);
								textView.setText("到底了呢");
								shopList.getRefreshableView().addFooterView(footerView);
							}
							return;
						}
						// flag false means append: pageNext is left as the server returned it, and
						// refreshUI adds rows instead of replacing them.
						refreshData(false, true);
					}
				});
	}

	@AfterViews
	void afterView() {
		// The address receiver is registered before anything else, so a broadcast arriving during
		// setup is not lost.
		register();
		mNetWorkCenter.setRetryNetwork(this);
		initListView();
		initFilter();
		// Starts in "locating" mode: the dots animate in the address field and the spinner shows
		// until MyLocationListener or the broadcast replaces them.
		isLocationReady = false;
		executeAnim(locationAddr);
		showViewById(VIEW_LOADING);
		// mLocationListener is nulled after a successful fix, so a later afterView registers a
		// fresh listener, while an existing one is never registered twice.
		if (mLocationListener == null) {
			mLocationListener = new MyLocationListener();
			mBaiduLocationService.registerLocationListenner(mLocationListener);
		}
		mLocationLoopService = LocationLoopService.getInstance(mContext);
		mLocationLoopService
				.setLocationChangeListener(new LocationLoopService.LocationChangeListener() {

					@Override
					public void locationChange(final BDLocation location) {
						// A fix arriving after the user picked an address does not prompt. It
						// raises the minimum update interval to 1800000, thirty times the 60000
						// set on acceptance, and clears searchAddr so the next change prompts.
						if (searchAddr != null) {
							// 更改更新频率,用户搜索过地址,后台进行更新
							mLocationLoopService
									.setLocationUpdateMinTime(1800000);
							searchAddr = null;
						} else {

							// Asks whether to switch to the new position; declining only closes
							// the dialog and leaves the current list and query untouched.
							SuperUI.openBottomDialog(mContext, "您的位置已变化,使用新位置吗?",
									"不更改", new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// 不更改,关闭dialog,不进行请求
											SuperUI.dismiss();
										}
									}, "更新位置", new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// 清空请求参数,重置页数
											mLocationLoopService
													.setLocationUpdateMinTime(60000);
											// 关闭dialog,请求
											SuperUI.dismiss();
											showViewById(VIEW_LOADING);
											// defParams clears keyword, scope, sort and activity
											// codes, so the new position is queried with no
											// filters from page 1.
											defParams();
											shopListReq
													.setLat(location
															.getLatitude()
															+ "");
											shopListReq
													.setLng(location
															.getLongitude()
															+ "");
											String newLoc = location
													.getAddrStr();
											if (newLoc != null
													&& !"".equals(newLoc)) {
												locationAddr
														.setText(newLoc);
											}
											// A full reload with noshops true, so an empty answer
											// shows the plain "no shops nearby" view rather than
											// the filter-reset hint.
											refreshData(true, true);
										}
									});
						}

					}
				});

	}

	private void initListView() {
		// The adapter keeps the shopItems reference, which is why that list is cleared and
		// refilled in place rather than reassigned.
		shopAdapter = new ShopListAdapter(shopItems, mContext);
		shopList.setAdapter(shopAdapter);
		shopList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				shopListItemClick(position);
			}
		});
		setupIdleListener(shopList.getRefreshableView());
	}

	private void initFilter() {
		typell.setOnClickListener(this);
		conditionsll.setOnClickListener(this);
		activitiesll.setOnClickListener(this);
		
		// Each popup is anchored to its filter bar view and dims the screen through mBgShade.
		mShopTypePop = ShopTypePop.getInstance(mContext, filterType, mBgShade);
		mShopTypePop.setItemClickListener(new ShopTypePop.ShopTypeListener() {
			@Override
			public void itemClick(ShopType shopType) {
				showViewById(VIEW_LOADING);
				// defFilter resets only page and keyword, so a type choice keeps the current sort
				// and activity codes. For example, choosing a sort after a type queries with both.
				defFilter();
				shopListReq.setScope(shopType.getsTypeId());
				// noshops false makes an empty result show the "reset filters" hint (view 8)
				// instead of "no shops nearby".
				refreshData(true, false);
			}
		});
		mSortTypePop = SortTypePop.getInstance(mContext, filterSort, mBgShade);
		mSortTypePop.init();
		mSortTypePop.setItemClickListener(new SortTypePop.SortTypeListener() {
			@Override
			public void itemClick(SortType sortType) {
				showViewById(VIEW_LOADING);
				defFilter();
				shopListReq.setSortType(sortType.getCode());
				refreshData(true, false);
			}
		});
		mActivityTypePop = ActivityTypePop.getInstance(mContext, filterActi,
				mBgShade);
		mActivityTypePop
				.setItemClickListener(new ActivityTypePop.ActTypeListener() {
					@Override
					public void itemClick(ActivityType activityType) {
						showViewById(VIEW_LOADING);
						defFilter();
						// The activity's code list is copied into a new String array because the
						// request takes an array.
						String[] arrays = activityType.getCodeList().toArray(
								new String[activityType.getCodeList().size()]);
						shopListReq.setCodeList(arrays);
						refreshData(true, false);
					}

					@Override
					public void showAllShops(ActivityType activityType) {
						if(activityType != null){
							defFilter();
							String[] arrays = activityType.getCodeList().toArray(
									new String[activityType.getCodeList().size()]);
							shopListReq.setCodeList(arrays);
							refreshData(true, false);
						}
					}
				});
	}

	@Click(R.id.shop_search)
	void openSearchView() {
		openActivity(ShopsSearchActivity_.class, null);
	}

	@Click({ R.id.address_change, R.id.search_address })
	void openAddrSearchView() {
		openActivity(AddrSearchActivity_.class, null);
	}

	public void shopListItemClick(int position) {
		// List positions count the pull-to-refresh header, so row n maps to shopItems[n-1]. A
		// click on the end footer gives position size+1, hence index size, and is dropped here.
		if (position - 1 >= shopItems.size()) {
			return;
		}
		ShopItem shopItem = shopItems.get(position - 1);
		Info<ShopItem> info = new Info<ShopItem>(shopItem);
		// Marks this fragment as the origin so ShopInfoActivity knows where it was opened from.
		info.setOrigin(ShopsFragment_.class);
		openActivity(ShopInfoActivity.class, info);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// On becoming visible, the end footer is removed so a reload can scroll again, and
		// location polling resumes.
		if (!hidden) {
			if (footerView != null) {
				shopList.getRefreshableView().removeFooterView(footerView);
				footerView = null;
			}
			mLocationLoopService.startLocation();
			EventBus.getDefault().post(new EventShowBar(2));
		} else {
			// Forgetting the origin page means the next getInfoBean is read fresh, and every popup
			// is closed so none stays over another page.
			affertName = null;
			mLocationLoopService.stop();
			mSortTypePop.dismissPop();
			mActivityTypePop.dismissPop();
			mShopTypePop.dismissPop();
			EventBus.getDefault().post(new EventHideUpdate(2));
		}
	}

	/**
	 * Runs on the UI thread. flag true replaces the rows and scrolls to the top, while flag false
	 * appends a page. An empty page always clears the list, even when loading more.
	 */
	@UiThread
	void refreshUI(CodeListResult<ShopItem> result, boolean flag,
			boolean noshops) {
		List<ShopItem> list = result.getList();
		if (list == null || list.size() == 0) {
			shopItems.clear();
			shopAdapter.notifyDataSetChanged();
			if (noshops) {
				showViewById(VIEW_NOSHOPS);
			} else
				showViewById(VIEW_NOFILTERSHOPS);
		} else {
			showViewById(VIEW_SHOPLIST);
			if (!flag) {
				// 加载更多
				pageNext = result.page;
				shopItems.addAll(list);
				shopAdapter.notifyDataSetChanged();
			} else {
				shopItems.clear();
				pageNext = result.page;
				shopItems.addAll(list);
				shopAdapter.notifyDataSetChanged();
				// Jumps back to the first row so a reload does not leave the view scrolled into
				// stale positions.
				shopList.getRefreshableView().setSelection(0);
			}
		}
	}

	// 定位回调
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix stops the one-shot location service. A retry restarts it through the
			// location-failure hint.
			mBaiduLocationService.stop();
			// After the first accepted fix, or after an address or origin page took over, later
			// fixes are ignored.
			if (isLocationReady) {
				return;
			}
			// Without a network, the failure view shows but processing still continues to the
			// checks below.
			if (!NetWorkCenter.isNetworkConnected(getActivity())) {
				cancelAnim();
				runOnUi(new Runnable() {
					public void run() {
						locationAddr.setText("定位失败");
						showViewById(VIEW_WIFIFAILUER);
					}
				});
			}
			// A null fix ends handling without setting isLocationReady, so the next fix is still
			// accepted.
			if (location == null) {
				return;
			}
			defParams();
			cancelAnim();
			lat = location.getLatitude();
			lng = location.getLongitude();
			// The string "4.9E-324" is Double.toString of Double.MIN_VALUE, so this matches only
			// that exact latitude, which the code treats as a failed fix.
			if ((lat + "").equals("4.9E-324")) {
				// 定位失败
				locationAddr.setText("定位失败");
				showViewById(VIEW_LOCATIONFAILURE);
				return;
			} else {
				// 定位成功
				shopListReq.setLat(lat + "");
				shopListReq.setLng(lng + "");

				// A logged-out user gets an empty UserInfo, so the request carries whatever uId a
				// new UserInfo holds rather than failing.
				UserInfo user = mUserModel.getUserInfo();
				if (user == null) {
					user = new UserInfo();
				}
				shopListReq.setuId(user.getuId());

				String city = location.getCity();
				City mCity = new City();
				mCity.setCity(city);
				// 定位城市地址
				mUserModel.setCity(mCity);
				// 当前定位地址显示
				String addLocation = location.getAddrStr();
				if (!TextUtils.isEmpty(addLocation))
					locationAddr.setText(addLocation);
				else {
					if (!NetWorkCenter.isNetworkConnected(getActivity())) {
						locationAddr.setText("定位失败");
						showViewById(VIEW_LOCATIONFAILURE);
						return;
					}
					locationAddr.setText("无法获取地址名称");
				}
				// 刷新店铺数据
				lastTask = new RefreshDataTask(lastTask.getID() + 1, true, true);
				executeTask(lastTask);
			}
			// Cleared so afterView registers a new listener if the fragment's views are rebuilt.
			mLocationListener = null;
			// 初始化选项数据
			isLocationReady = true;
			LogUtil.d(TAG, "lat:" + location.getLatitude() + "lng:"
					+ location.getLongitude());

			// The type and activity popups are reloaded for the new position, using the same
			// coordinates that were sent with the shop query.
			shopTypeReq.setLat(lat + "");
			shopTypeReq.setLng(lng + "");
			mShopTypePop.loadShopType(shopTypeReq, typeIv);

			latLngReq.setLat(lat);
			latLngReq.setLng(lng);
			mActivityTypePop.loadActType(latLngReq, activityIv);

		}

	}

	/**
	 * flag true restarts from page 1. Either way, the new task's id exceeds lastTask's,
	 * superseding any request in flight.
	 */
	private void refreshData(boolean flag, boolean noshops) {
		if (flag) {
			pageNext = 1;
		}
		lastTask = new RefreshDataTask(lastTask.getID() + 1, flag, noshops);
		executeTask(lastTask);
	}

	// 刷新店铺数据
	class RefreshDataTask extends Task {
		boolean flag = false;
		boolean noshops = false;

		public RefreshDataTask(int id, boolean flag, boolean noshops) {
			super(id);
			this.flag = flag;
			this.noshops = noshops;
		}

		@Override
		public void run() {
			// 检查网络
			if (!NetWorkCenter.isNetworkConnected(getActivity())) {
				runOnUi(new Runnable() {
					public void run() {
						showViewById(VIEW_WIFIFAILUER);
					}
				});
				return;
			} else {
				// A fetch that is about to run removes the end footer, since its result may open
				// more pages.
				runOnUi(new Runnable() {
					@Override
					public void run() {
						if (footerView != null) {
							shopList.getRefreshableView().removeFooterView(
									footerView);
							footerView = null;
						}
					}
				});
			}
			// Nothing left to load: only the progress dialog and the pull state are cleared.
			if (pageNext == 0) {
				dismissProgressDialog();
				runOnUi(new Runnable() {
					@Override
					public void run() {
						shopList.onRefreshComplete();
					}
				});
				return;
			}
			CodeListResult<ShopItem> result = null;
			try {
				shopListReq.setPage(pageNext);
				// Reads pageNext at run time, not at creation, so tasks queued back to back ask
				// for whatever page is current then.
				result = mShopsModel.v2_3queryShopList(shopListReq);
			} catch (RetrofitError e) {
				// CONVERSION and UNEXPECTED show the load-failure view, while HTTP and NETWORK
				// show the timeout view; each offers a retry that reloads page 1.
				RetrofitError.Kind error = e.getKind(); // 错误分类
				switch (error) {
				case CONVERSION:
					// 解析错误
					showViewById(VIEW_LOADFAILURE);
					break;
				case HTTP:
					// HTTP错误
					showViewById(VIEW_OUTTIME);
					break;
				case NETWORK:
					// 网络错误(断网、连接超时、请求超时)
					showViewById(VIEW_OUTTIME);
					break;
				case UNEXPECTED:
					// 未捕获异常
					showViewById(VIEW_LOADFAILURE);
					break;
				default:
					break;
				}
				return;
			} finally {
				dismissProgressDialog();
				runOnUi(new Runnable() {
					@Override
					public void run() {
						shopList.onRefreshComplete();
					}
				});
			}

			// 判断当前请求是否有效
			if (this.getID() < lastTask.getID()) {
				return;
			}
			// A response code of 1 is the only one treated as success; anything else, or null,
			// shows the load-failure view.
			if (result != null && result.code == 1) {
				refreshUI(result, flag, noshops);
			} else {
				showViewById(VIEW_LOADFAILURE);
			}
		}

	}

	@Override
	protected void obtainInfo() {
		FmInfoBean bean = getInfoBean();
		if (bean != null) {
			// Assumes a non-null origin class whenever a bean is present.
			affertName = bean.getOriginClzz().getName();
			if (!TextUtils.isEmpty(affertName)
					&& affertName.equals(MyCouPonActivity_.class.getName())) {
				defParams();
				typeTv.setText("全部类型");
				activityTv.setText("特色优惠");
				// The coupon page's data is taken to be a list of activity codes, copied element
				// by element into the request's array.
				List<String> codeList1 = (List<String>) bean.getData();
				String[] codeList = new String[codeList1.size()];
				for (int i = 0; i < codeList1.size(); i++) {
					codeList[i] = codeList1.get(i);
				}
				shopListReq.setCodeList(codeList);
				refreshData(true, true);
			} else if (!TextUtils.isEmpty(affertName)&& affertName.equals(IndexFragment_.class.getName())) {
				    showViewById(VIEW_LOADING);
					isLocationReady = true;
					defParams();
					activityTv.setText("全部优惠");
					typeTv.setText("全部类型");
					if(mShopTypePop !=null){
						mShopTypePop.loadShopType(shopTypeReq, typeIv);
					}
					if(mActivityTypePop!=null){
						mActivityTypePop.setAllShops(true);
						mActivityTypePop.loadActType(latLngReq, activityIv);
					}
					if(mSortTypePop !=null){
						mSortTypePop.init();
					}
					refreshData(true, true);
			}
		}
	}

	/**
	 * Full reset of the query, dropping keyword, type, sort and activity codes. Coordinates and
	 * uId are kept.
	 */
	private void defParams() {
		pageNext = 1;
		shopListReq.setPage(1);
		shopListReq.setKey("");
		shopListReq.setScope("");
		shopListReq.setSortType("");
		shopListReq.setCodeList(new String[] {});
	}
	
	/**
	 * Partial reset used by filter choices: page back to 1 and keyword cleared, but other filters
	 * are kept so they combine.
	 */
	private void defFilter(){
		pageNext = 1;
		shopListReq.setPage(1);
		shopListReq.setKey("");
	}

	@Override
	public void retry() {
	}

	@Override
	public void pwdError() {
	}

	@Override
	public void netError() {
		// 网络操作失败
	}

	/**
	 * 定位中文字动画
	 */
	private void executeAnim(final TextView keyText) {
		// Cancels any running timer first, so repeated calls never leave two timers writing the
		// same view.
		cancelAnim();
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
		// Fires immediately and then every 1000 ms. The Timer thread cannot touch views, so each
		// tick is posted through runOnUi.
		pointTimer.schedule(pointTimerTask, 0, 1000);
	}

	/**
	 * Both the Timer and its task are cancelled and nulled, making this safe to call when no
	 * animation is running.
	 */
	private void cancelAnim() {
		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		if (pointTimerTask != null) {
			pointTimerTask.cancel();
			pointTimerTask = null;
		}
	}

	// 更改显示View
	@UiThread
	void showViewById(int viewType) {
		// All three areas are hidden first, so each case only has to show its own; an unknown type
		// leaves everything hidden.
		loadShoping.setVisibility(View.GONE);
		shopList.setVisibility(View.GONE);
		mErrorHintView.setVisibility(View.GONE);
		switch (viewType) {
		// The case numbers are the VIEW_ values; they must stay in step with those fields.
		case 1:
			stopRotateAnim();
			shopList.setVisibility(View.VISIBLE);
			mErrorHintView.close();
			break;
		case 2:
			stopRotateAnim();
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					startRotateAnim();
					loadShoping.setVisibility(View.VISIBLE);
					refreshData(true, true);
				}
			});
			break;
		case 3:
			stopRotateAnim();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					startRotateAnim();
					loadShoping.setVisibility(View.VISIBLE);
					refreshData(true, true);
				}
			});
			break;
		case 4:
			stopRotateAnim();
			mErrorHintView.locationFail(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					startRotateAnim();
					loadShoping.setVisibility(View.VISIBLE);
					executeAnim(locationAddr);
					// Re-arming isLocationReady before starting the service lets
					// MyLocationListener accept the fix it produces.
					isLocationReady = false;
					mBaiduLocationService.startLocation();
				}
			});
			break;
		case 5:
			startRotateAnim();
			break;
		case 6:
			stopRotateAnim();
			mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					startRotateAnim();
					loadShoping.setVisibility(View.VISIBLE);
					refreshData(true, true);
				}
			});
			break;
		case 7:
			stopRotateAnim();
			mErrorHintView.noShops("附近没有外卖店铺");
			break;
		case 8:
			stopRotateAnim();
			// The reset action clears every filter and reloads with noshops true, so a second
			// empty answer shows the plain "no shops" view and not this hint again.
			mErrorHintView.noFilterShops(new ErrorHintView.FilterShopImp() {
				@Override
				public void resetShop() {
					// 重置选项列表
					// 清空请求参数,重置页数
					showViewById(VIEW_LOADING);
					defParams();
					activityTv.setText("特色优惠");
					typeTv.setText("全部类型");
					if(mShopTypePop !=null){
						mShopTypePop.loadShopType(shopTypeReq, typeIv);
					}
					if(mActivityTypePop!=null){
						mActivityTypePop.loadActType(latLngReq,
								activityIv);
					}
					if(mSortTypePop !=null){
						mSortTypePop.init();
					}
					refreshData(true, true);
				}
			}, "查看全部店铺");
			break;
		default:
			break;
		}
	}

	@UiThread
	void startRotateAnim() {
		loadShoping.setVisibility(View.VISIBLE);
		mErrorHintView.close();
		// The animation is built once and reused; later calls only restart it.
		if (rotateAnimation == null) {
			rotateAnimation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			// One full turn per 1000 ms, repeated without end at constant speed, pivoting on the
			// image centre.
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
			rotateImg.setAnimation(rotateAnimation);
		}
		rotateAnimation.start();
	}

	@UiThread
	void stopRotateAnim() {
		// Hides the spinner container as well as stopping the rotation.
		loadShoping.setVisibility(View.GONE);
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Opening one filter popup closes the other two, so at most one is shown at a time.
		switch (v.getId()) {
		case R.id.shops_filter_type_ll:
			mShopTypePop.showPop();
			mSortTypePop.dismissPop();
			mActivityTypePop.dismissPop();
			break;
		case R.id.shops_filter_conditions_ll:
			mSortTypePop.showPop();
			mShopTypePop.dismissPop();
			mActivityTypePop.dismissPop();
			break;
		case R.id.shops_filter_activities_ll:
			mActivityTypePop.showPop();
			mShopTypePop.dismissPop();
			mSortTypePop.dismissPop();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so its thread stops posting updates to a destroyed view.
		cancelAnim();
		unregister();
		// SortTypePop is obtained through getInstance, and its static release is called when the
		// fragment is torn down.
		SortTypePop.release();
	}

	/**
	 * Handles an address chosen elsewhere: it switches the query to that address, resets all
	 * filters and reloads, marking location ready so later fixes do not override it.
	 */
	BroadcastReceiver mRefAddrReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BroadcastConstant.SEND_CHANGE_ADDRESS)) {
				searchAddr = (MyAddress) intent
						.getSerializableExtra(BroadcastConstant.ADDR_PARAMS);
				showViewById(ShopsFragment.this.VIEW_LOADING);
				isLocationReady = true;
				defParams();
				if (searchAddr != null) {
					shopListReq.setLat(searchAddr.getLat());
					shopListReq.setLng(searchAddr.getLng());
					try {
						// Unparsable coordinate strings throw NumberFormatException, and null ones
						// NullPointerException. Either falls back to the last device fix for the
						// popup requests, though the shop query keeps the raw strings.
						double lat_d = Double.parseDouble(searchAddr.getLat());
						double lng_d = Double.parseDouble(searchAddr.getLng());
						latLngReq.setLat(lat_d);
						latLngReq.setLng(lng_d);
					} catch (Exception e) {
						latLngReq.setLat(lat);
						latLngReq.setLng(lng);
					}
					// The type request reuses latLngReq's resolved coordinates, so both popups
					// query the same point.
					shopTypeReq.setLat(latLngReq.getLat() + "");
					shopTypeReq.setLng(latLngReq.getLng() + "");
				}
				// The address text is replaced only when a non-empty name came with the broadcast;
				// otherwise the old text stays.
				String viewName = searchAddr != null ? searchAddr.getAddrName() : null;
				if (viewName != null && !"".equals(viewName)) {
					locationAddr.setText(viewName);
				}
				activityTv.setText("特色优惠");
				typeTv.setText("全部类型");
				if(mShopTypePop !=null){
					mShopTypePop.loadShopType(shopTypeReq, typeIv);
				}
				if(mActivityTypePop!=null){
					mActivityTypePop.loadActType(latLngReq,
							activityIv);
				}
				if(mSortTypePop !=null){
					mSortTypePop.init();
				}
				refreshData(true, true);
			}
		}
	};

	private void register() {
		IntentFilter mFilter = new IntentFilter(
				BroadcastConstant.SEND_CHANGE_ADDRESS);
		// From Android 13 a runtime-registered receiver must declare whether it is exported.
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			mContext.registerReceiver(mRefAddrReceiver, mFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			mContext.registerReceiver(mRefAddrReceiver, mFilter);
		}
	}

	/**
	 * Pairs with register in afterView and runs in onDestroy.
	 */
	private void unregister() {
		if (mRefAddrReceiver != null)
			mContext.unregisterReceiver(mRefAddrReceiver);
	}

}
