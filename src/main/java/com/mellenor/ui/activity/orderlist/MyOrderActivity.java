/*
 * Paged order list with pull-to-refresh: loadOrders fetches a page on a background task,
 * showOrders merges it into mOrders and rebuilds mShowList through MyOrderActController, and the
 * adapter draws mShowList. pageNext and pageLoading, changed only on the UI thread, decide whether
 * scrolling to the end requests another page. Buttons in the rows send broadcasts that
 * mOrderReceiver turns into the confirm-receipt or review overlay, and both overlays report
 * success through a listener that reloads page 1. Back closes an open overlay before leaving the
 * screen.
 */
package com.mellenor.ui.activity.orderlist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.BroadcastConstant;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MyOrderReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.BaseActivity;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.adapter.MyOrderAdapter;
import com.mellenor.ui.api.RefreshOrderDetailsListener;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.fragment.AssessmentOrderLayout;
import com.mellenor.ui.fragment.ConReceivTimeOrder;
import com.mellenor.utils.Dialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * 我的订单列表：分页加载 v2_3queryMyOrder，按日期分段，每种状态一种行视图。
 * 行里"确认收货"、"评价订单"按钮发出的广播由本界面接收，弹出对应的浮层。
 */
public class MyOrderActivity extends BaseActivity implements MyOrderAdapter.RefreshOrderListImp,
		MultipleStatusItemView.ILoadOrderDetailListener {

	/**
	 * Builds the display rows, fetches order details for payment and decides where to go when the
	 * screen is left.
	 */
	private MyOrderActController mActController;

	private PullToRefreshListView mListView;
	private ErrorHintView mErrorHintView;
	private ConReceivTimeOrder conReceivTimeOrder;
	private AssessmentOrderLayout assessmentLayout;

	private MyOrderAdapter mAdapter;
	/** 已加载的各页订单(服务器原样) **/
	private List<MyOrderItem> mOrders = new ArrayList<MyOrderItem>();
	/** 列表显示的数据：订单加日期分割行 **/
	private List<MyOrderItem> mShowList = new ArrayList<MyOrderItem>();

	/** 下一页的页码，0 表示没有更多 **/
	private int pageNext = 1;
	/** 正在请求的页码，0 表示没有请求 **/
	private int pageLoading = 0;

	/**
	 * Class name of the screen that opened this list, taken from the Info; stays null without one
	 * and is handed to exitActivity on back.
	 */
	private String oriClassName;

	/**
	 * One request object is reused; each load sets the user id, password and page on it before
	 * sending.
	 */
	private MyOrderReq myOrderReq = new MyOrderReq();

	private Dialog dialog = new Dialog();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// hasInfo must run before anything reads mInfo, and the receiver is registered before the
		// first load so row buttons work as soon as rows appear.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_myorder);
		if (hasInfo() && mInfo.getOriginClzz() != null) {
			oriClassName = mInfo.getOriginClzz().getName();
		}
		mActController = new MyOrderActController(mContext, this);
		initView();
		initEvent();
		registeBroadcast();
		mErrorHintView.loadingData();
		loadOrders(1);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.head_title);
		title.setText("我的订单");
		findViewById(R.id.back_left).setOnClickListener(this);
		mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);
		conReceivTimeOrder = (ConReceivTimeOrder) findViewById(R.id.confirm_order);
		assessmentLayout = (AssessmentOrderLayout) findViewById(R.id.assessment_order);
		mListView = (PullToRefreshListView) findViewById(R.id.myorder_lv);
		// The adapter keeps the mShowList reference, so showOrders updates that same list in place
		// and calls notifyDataSetChanged instead of creating a new adapter.
		mAdapter = new MyOrderAdapter(mShowList, mContext, this, this);
		mListView.setAdapter(mAdapter);
	}

	private void initEvent() {
		// Only pull-down refresh is enabled; later pages are loaded from the last-item listener
		// instead.
		mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (refreshView.isHeaderShown()) {
					loadOrders(1);
				}
			}
		});
		mListView.setOnPreRefreshingAnimListener(new PullToRefreshAdapterViewBase.OnPreRefreshingAnimListener() {
			@Override
			public void onPreRefreshingAnim() {
				// pageNext 0 means the last request returned an empty page, so the footer says
				// there are no more orders.
				mListView.setFooterLoadingViewHeaderText(pageNext == 0 ? "没有更多订单了" : "加载更多订单");
			}
		});
		mListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With no next page the indicator is simply closed. Otherwise pageLoading !=
				// pageNext stops repeated requests for a page already in flight while the last row
				// stays visible.
				if (pageNext == 0) {
					mListView.onRefreshComplete();
				} else if (pageLoading != pageNext) {
					loadOrders(pageNext);
				}
			}
		});
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 下拉列表的第一行是下拉头，数据从 position 1 开始
				MyOrderItem item = mShowList.get(position - 1);
				// 日期分割行不可点
				if (item.Type == 0) {
					return;
				}
				// Opens the detail screen with this list as its origin and closes the list.
				Info<MyOrderItem> info = new Info<MyOrderItem>(item);
				info.setOrigin(MyOrderActivity.class);
				openActivity(OrderDetailActivity.class, info);
				finish();
			}
		});

		// 浮层提交成功后刷新列表(回调在后台线程)
		RefreshOrderDetailsListener listener = new RefreshOrderDetailsListener() {
			// Overlay callbacks may arrive off the UI thread, so the reload is posted to it.
			public void callBack(String orderId) {
				runOnUI(new Runnable() {
					public void run() {
						refreshOrder();
					}
				});
			}
		};
		conReceivTimeOrder.setListener(listener);
		assessmentLayout.setListener(listener);
	}

	/**
	 * 加载第 page 页，page 为 1 时替换整个列表
	 */
	private void loadOrders(final int page) {
		// Offline: page 1 shows the full-screen network error with retry, while a later page only
		// shows a toast and keeps the loaded orders.
		if (!NetWorkCenter.isNetworkConnected(mContext)) {
			mListView.onRefreshComplete();
			if (page == 1) {
				mErrorHintView.netError(new ErrorHintView.OperateListener() {
					@Override
					public void operate() {
						mErrorHintView.loadingData();
						loadOrders(1);
					}
				});
			} else {
				showToast("请连接网络");
			}
			return;
		}
		// Marked before the task starts so the last-item listener does not request the same page
		// again meanwhile.
		pageLoading = page;
		executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					UserInfo userInfo = mUserModel.getUserInfo();
					// Without a stored, non-empty user id no request is sent; the user is sent to
					// login and this screen is closed.
					if (userInfo != null && userInfo.getuId() != null && !userInfo.getuId().equals("")) {
						myOrderReq.setuId(userInfo.getuId());
						myOrderReq.setPwd(userInfo.getPwd());
						myOrderReq.setPage(page);
						final Result<List<MyOrderItem>> result = mUserModel.v2_3queryMyOrder(myOrderReq);
						runOnUI(new Runnable() {
							public void run() {
								// Code 1 shows the page; -3 (logged in elsewhere) closes the hint
								// view and opens the login prompt; any other result on page 1
								// shows the failure view, and on later pages a toast.
								if (result != null && result.getCode() == 1) {
									showOrders(page, result.getData());
								} else if (result != null && result.getCode() == -3) {
									mErrorHintView.close();
									dialog.LoginToast(mContext, result.getMsg(), MyOrderActivity.class);
								} else if (page == 1) {
									loadFailure();
								} else {
									showToast("加载失败");
								}
							}
						});
					} else {
						runOnUI(new Runnable() {
							public void run() {
								showToast("登录后方可查看订单");
								openActivity(LoginActivity_.class, null);
								finish();
							}
						});
					}
				} catch (final RetrofitError e) {
					runOnUI(new Runnable() {
						public void run() {
							// A failed later page only shows a toast; on page 1 a network error,
							// an HTTP error and any other error each get their own full-screen
							// view with retry.
							if (page != 1) {
								showToast("加载失败");
							} else if (e.getKind() == RetrofitError.Kind.NETWORK) {
								mErrorHintView.netError(new ErrorHintView.OperateListener() {
									@Override
									public void operate() {
										mErrorHintView.loadingData();
										loadOrders(1);
									}
								});
							} else if (e.getKind() == RetrofitError.Kind.HTTP) {
								mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
									@Override
									public void operate() {
										mErrorHintView.loadingData();
										loadOrders(1);
									}
								});
							} else {
								loadFailure();
							}
						}
					});
				} finally {
					// Posted after the outcome runnable, so the refresh indicator closes after the
					// rows are updated. pageLoading is cleared only if it still names this page:
					// if page 2 is in flight and a pull-down sets it to 1, page 2 finishing leaves
					// the 1 in place.
					runOnUI(new Runnable() {
						public void run() {
							if (pageLoading == page) {
								pageLoading = 0;
							}
							mListView.onRefreshComplete();
						}
					});
				}
			}
		});
	}

	private void loadFailure() {
		mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
			@Override
			public void operate() {
				mErrorHintView.loadingData();
				loadOrders(1);
			}
		});
	}

	/**
	 * 一页订单到达：第 1 页替换，之后各页追加；空页表示没有更多。
	 * 分割行和等待接单行每次都由全部订单重新生成。
	 */
	private void showOrders(int page, List<MyOrderItem> orders) {
		// Example: page 1 with 10 orders replaces mOrders and sets pageNext to 2; page 2 with 5
		// appends them and sets 3; an empty page 3 sets pageNext to 0 and adds nothing.
		if (page == 1) {
			mOrders.clear();
		}
		if (orders == null || orders.size() == 0) {
			pageNext = 0;
		} else {
			mOrders.addAll(orders);
			pageNext = page + 1;
		}
		// An empty list after the merge (for example an empty page 1) clears the rows and shows
		// the no-data view with a reload action.
		if (mOrders.size() == 0) {
			mShowList.clear();
			mAdapter.notifyDataSetChanged();
			mErrorHintView.noData(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					mErrorHintView.loadingData();
					loadOrders(1);
				}
			});
			return;
		}
		// addOrderSeparator marks the first waiting order as Type 2, so every order starts again
		// as a plain order row before the rows are rebuilt.
		for (MyOrderItem order : mOrders) {
			order.Type = 1;
		}
		// The controller gets a copy of mOrders, so the rows it returns, separators included,
		// never enter mOrders.
		List<MyOrderItem> rows = mActController.addOrderSeparator(new ArrayList<MyOrderItem>(mOrders));
		mShowList.clear();
		mShowList.addAll(rows);
		mAdapter.notifyDataSetChanged();
		mErrorHintView.close();
	}

	/**
	 * 等待接单倒计时结束、确认收货或评价成功后重新加载第一页
	 */
	@Override
	public void refreshOrder() {
		loadOrders(1);
	}

	/**
	 * 待支付订单的"我要支付"：取订单详情后打开支付界面
	 */
	@Override
	public void loadOrderDetail(MyOrderItem myOrderItem) {
		// Only the order id is passed on.
		mActController.loadOrderDetail(myOrderItem.getoId());
	}

	/**
	 * 订单行按钮的广播：确认收货弹出收货时间浮层，评价订单弹出评价浮层
	 */
	private BroadcastReceiver mOrderReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions carry the order id; the other extras depend on the action.
			String oId = intent.getStringExtra(BroadcastConstant.ORDER_OID);
			if (BroadcastConstant.NOTIFY_ACT_CONFIRM_DELIVER.equals(intent.getAction())) {
				conReceivTimeOrder.clear();
				// The overlay is cleared before showing so values from an earlier order do not
				// remain; a missing accept time is read as 0.
				conReceivTimeOrder.show(intent.getIntExtra(BroadcastConstant.ORDER_ACCEPT_TIME, 0), oId);
			} else if (BroadcastConstant.NOTIFY_ACT_ASSESSMENT_ORDER.equals(intent.getAction())) {
				assessmentLayout.show(intent.getStringExtra(BroadcastConstant.SHOP_SID), oId);
			}
		}
	};

	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastConstant.NOTIFY_ACT_CONFIRM_DELIVER);
		filter.addAction(BroadcastConstant.NOTIFY_ACT_ASSESSMENT_ORDER);
		// Registered on mContext and removed in onDestroy, so every registration has one matching
		// unregister.
		mContext.registerReceiver(mOrderReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mContext.unregisterReceiver(mOrderReceiver);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_left) {
			backOperate();
		}
	}

	/**
	 * 返回键先关掉打开的浮层，否则回到打开订单列表的页面
	 */
	@Override
	public boolean backOperate() {
		// The receipt overlay is checked before the review overlay, and only when neither is open
		// does the screen exit. Every branch returns true.
		if (conReceivTimeOrder.getVisibility() == View.VISIBLE) {
			conReceivTimeOrder.setVisibility(View.GONE);
			conReceivTimeOrder.clear();
		} else if (assessmentLayout.getVisibility() == View.VISIBLE) {
			assessmentLayout.setVisibility(View.GONE);
		} else {
			mActController.exitActivity(oriClassName);
		}
		return true;
	}
}
