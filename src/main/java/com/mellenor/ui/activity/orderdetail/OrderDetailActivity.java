/*
 * Shows one order's detail screen. It takes an order id from the launch data, fetches the order's
 * details on a background task and rebuilds the content view from the returned OrderDetail. Every
 * refresh goes through loadOrderDetail with the current oId. Refreshes are triggered by onResume,
 * pull-to-refresh, an update broadcast and callbacks from the cancel, confirm and assessment
 * overlays. OrderDetailActController owns the loading and error states, click handling, the
 * countdown and the state text, and calls back into this activity through the overridden back,
 * payAgain and pop*Dialog methods. mOrderDetail stays null until a load succeeds, and the back
 * handling and overlay toggles depend on it.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.umeng.socialize.controller.UMSocialService;
import com.mellenor.bean.Gift;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.receiver.JPushReceiver_;
import com.mellenor.ui.activity.BaseActivity;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.ui.api.Command;
import com.mellenor.ui.api.RefreshOrderDetailsListener;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.ui.fragment.AssessmentOrderLayout;
import com.mellenor.ui.fragment.CancelOrderLayout;
import com.mellenor.ui.fragment.ConReceivTimeOrder;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;

import java.math.BigDecimal;
import java.util.List;

import retrofit.RetrofitError;

/**
 * Views are bound in onCreate before the controller exists, so listeners registered there only
 * reach mActController when they fire later.
 */
public class OrderDetailActivity extends BaseActivity implements ViewControl{

	/**
	 * Holds the inflated order content; its children are replaced on each successful load.
	 */
	public FrameLayout mContainer;

	public ErrorHintView mErrorHintView;

	/**
	 * The three overlay layouts are toggled by the pop*Dialog methods and hidden together by
	 * dismissDialog.
	 */
	private CancelOrderLayout cancelLayout;

	private ConReceivTimeOrder conReceivTimeOrder;

	private AssessmentOrderLayout assessmentLayout;


	private RelativeLayout backRight;

	private TextView shopName;
	private OrderDetailActController mActController;
	/**
	 * Re-found inside each freshly inflated content view, so goods rows never accumulate across
	 * reloads.
	 */
	LinearLayout orderList ;

	/**
	 * Replaced only when the server answers with code 1; read by the back handling and the overlay
	 * toggles.
	 */
	public OrderDetail mOrderDetail;

	public UMSocialService mController;
	/**
	 * Current order id, set by getData and by the overlay callbacks, and read by every reload
	 * path.
	 */
	public String oId;

	private static final String TAG = "OrderDetailActivity";

	/**
	 * Class name of the screen that opened this one; it picks the failure state after a load and
	 * the target screen for back.
	 */
	public String oriClassName;

	/**
	 * One request object is reused and refilled on each load, including loads running on
	 * background tasks.
	 */
	private OrderDefaultReq orderDefaultReq = new OrderDefaultReq();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_orderdetail);
		// The user is read once here; if it is missing or has an empty uId, every later load sends
		// the user to login.
		info = mUserModel.getUserInfo();
		registeBroadcast();
		initTitleView();
		initEvent();
		mActController = new OrderDetailActController(mContext, this);
		// Shows the loading state before any data exists. No fetch happens here, because getData
		// only sets oId and the first load comes from onResume, which Android calls after
		// onCreate.
		mActController.loading();
		getData();

	}

	private void getData() {
		if (hasInfo()) {
			// Launch data may be a MyOrderItem or a bare String id; any other type leaves oId
			// unchanged.
			Class originClzz = mInfo.getOriginClzz();
			Object object = mInfo.getData();
			if (originClzz != null) {
				oriClassName = originClzz.getName();
			}
			if (object != null && object instanceof MyOrderItem) {
				MyOrderItem order = (MyOrderItem) object;
				this.oId = order.getoId();
				// An item that carries a message shows it in a dialog, closes the share board if
				// one exists and hides any open overlay.
				if (!TextUtils.isEmpty(order.getInfo())) {
					showDialog(order.getInfo());
					if (mController != null) {

						mController.dismissShareBoard();

					}
					dismissDialog();
				}
			} else if (object != null && object instanceof String) {
				oId = (String) object;
			}
		}
	}

	private void initTitleView() {
		mContainer = (FrameLayout) findViewById(R.id.container_fl);
		mErrorHintView = (ErrorHintView) findViewById(R.id.hintView);
		cancelLayout = (CancelOrderLayout) findViewById(R.id.cancel_order);
		conReceivTimeOrder = (ConReceivTimeOrder) findViewById(R.id.confirm_order);
		assessmentLayout = (AssessmentOrderLayout) findViewById(R.id.assessment_order);
		RelativeLayout backLeft = (RelativeLayout) findViewById(R.id.back_left);
		backRight = (RelativeLayout) findViewById(R.id.back_right);
		shopName = (TextView) findViewById(R.id.head_shopname);
		backLeft.setOnClickListener(this);
		backRight.setOnClickListener(this);
	}

	private void inflateView() {

		if (mContainer != null) {
			// Clears the previous content so a refresh replaces the views instead of stacking a
			// second copy.
			mContainer.removeAllViews();
		}
		View view = View.inflate(mContext, R.layout.activity_oderdetail_data,
				null);
		// These fields are re-pointed at the new view on every inflate; the steps below rely on
		// them already being set.
		orderdetailsLayout = (LinearLayout) view.findViewById(R.id.details);
		orderinfoLayout = (LinearLayout) view.findViewById(R.id.deliverinfo);
		mScrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scroll);
		downTimeText = (TextView) view.findViewById(R.id.pay_time);
		downTimeLinear = (RelativeLayout) view
				.findViewById(R.id.countdown_time);
		// Must follow the lookups above, because it uses downTimeLinear, and setUpScrollerView
		// needs mScrollView.
		changeUIByState();
		setUpScrollerView();

		infalaterDeliverInfo(mOrderDetail);

		infalaterOrderDetails(mOrderDetail);
		showOrderState(view, mOrderDetail);
		// The view is attached only after it is filled, so the user never sees a half-built
		// screen.
		mContainer.addView(view);
	}

	private void changeUIByState() {
		if (mOrderDetail != null) {
			backRight.setVisibility(View.VISIBLE);
			shopName.setText(mOrderDetail.getsName());
			// Only the unpaid online-payment state shows the countdown row and starts the
			// controller's timer; every other state hides the row.
			if (mOrderDetail.getState() == State.NEW_ORDER_ONLINEPAY) {
				downTimeLinear.setVisibility(View.VISIBLE);
				mActController.startCountDown(mOrderDetail);
			} else {
				downTimeLinear.setVisibility(View.GONE);
			}
		} else {
			backRight.setVisibility(View.GONE);
		}

	}

	private void setUpScrollerView() {
		// Pull-to-refresh works from the top only, and a reload runs only while the header is
		// shown.
		mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						if (refreshView.isHeaderShown()) {
							loadOrderDetail(oId);
						}
					}
				});
	}

	public void loadOrderDetail(final String oId) {
		// When offline, no task is queued: the refresh spinner is stopped and the network error
		// state is shown at once.
		if (!NetWorkCenter.isNetworkConnected(getContext())) {
			if (mScrollView != null) {
				mScrollView.onRefreshComplete();
			}
			mActController.networkError();
			return;
		}
		// The request runs inside executeTask, and every view change is posted back through
		// runOnUI.
		executeTask(new Runnable() {
			public void run() {
				final Result<OrderDetail> result ;
				try {
					if (info != null && !info.getuId().equals("")) {
						orderDefaultReq.setoId(oId);
						orderDefaultReq.setuId(info.getuId());
						orderDefaultReq.setPwd(info.getPwd());
						// A blocking network call on the worker thread; the result is read only
						// inside the posted Runnable.
						result = mOrderModel.v2_3queryOrderDetail(orderDefaultReq);
						runOnUI(new Runnable() {
							public void run() {
								// Code 1 stores the detail and rebuilds the screen. Code -3 shows
								// the server message, opens login and closes this screen. Any
								// other result, including null, shows no-data when the screen was
								// opened from the push receiver and a load failure otherwise.
								if (result != null && result.getCode() == 1) {
									mOrderDetail = result.getData();
									inflateView();
									mActController.showContent();
								} else if (result != null && result.getCode() == -3) {
									mErrorHintView.hideLoading();
									showToast(result.getMsg());
									openActivity(LoginActivity_.class, null);
									finish();
								} else {
									if (JPushReceiver_.class.getName().equals(oriClassName)) {
										mActController.noData();
									} else {
										mActController.loadFailure();
									}
								}
							}
						});
					} else  {
						// With no usable user, a toast is shown and the same mInfo is passed on to
						// LoginActivity_ before this screen finishes.
						runOnUI(new Runnable() {
							public void run() {
								showToast("登录后方可查看订单详情");
								openActivity(LoginActivity_.class, mInfo);
								finish();
							}
						});
					}
				} catch (RetrofitError e) {
					// Only RetrofitError is caught, and it is handed to the controller directly
					// from the worker thread.
					mActController.handleError(e);
				} finally {
					// Runs on every path, success or failure, so the pull-to-refresh indicator
					// always stops.
					runOnUI(new Runnable() {
						public void run() {
							if (mScrollView != null) {
								mScrollView.onRefreshComplete();
							}
						}
					});
				}
			}
		});
	}

	private void showOrderState(View view, OrderDetail orderDetail) {
		TextView oIdText = (TextView) view.findViewById(R.id.noanswer_oid);
		TextView stateText = (TextView) view.findViewById(R.id.noanswer_status);
		// The id comes from the field and the state from the parameter; inflateView passes the
		// same object for both.
		oIdText.setText(mOrderDetail.getoId());
		mActController.fillOrderState(orderDetail.getState(), stateText);
		TimeLineLayout timeLineLayout = (TimeLineLayout) view.findViewById(R.id.timeLineLayout);
		// The timeline adapter receives this activity together with the detail.
		timeLineLayout.setAdapter(new OrderDetailAdapter(getContext(), this, orderDetail) {});


	}

	private void initEvent() {
		if (assessmentLayout != null) {
			// All three overlay callbacks do the same thing: adopt the order id they report, show
			// the loading state and reload.
			assessmentLayout
					.setListener(new RefreshOrderDetailsListener() {
						public void callBack(String orderId) {
							oId = orderId;
							mActController.loading();
							loadOrderDetail(oId);
						}
					});

		}

		if (conReceivTimeOrder != null) {
			conReceivTimeOrder
					.setListener(new RefreshOrderDetailsListener() {
						public void callBack(String orderId) {
							oId = orderId;
							mActController.loading();
							loadOrderDetail(oId);
						}
					});
		}
		if (cancelLayout != null) {
			cancelLayout
					.setListener(new RefreshOrderDetailsListener() {
						public void callBack(String orderId) {
							LogUtil.d(TAG, "取消订单");
							oId = orderId;
							mActController.loading();
							loadOrderDetail(oId);
						}
					});
		}


	}

	/**
	 * 初始化订单详情
	 * 
	 */
	private void infalaterOrderDetails(OrderDetail orderDetail) {
		RelativeLayout deliverFeeRela = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_deliverFee_rela);
		TextView deliverFee = (TextView) orderdetailsLayout.findViewById(R.id.contents_deliverFee);
		RelativeLayout mealsBoxSumRela = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_mealsBoxSum_rela);
		TextView mealsBoxSum = (TextView) orderdetailsLayout.findViewById(R.id.contents_mealsBoxSum);
		orderList = (LinearLayout) orderdetailsLayout.findViewById(R.id.contents_ll);
		RelativeLayout pCouponRela = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_pCoupon_rela);
		TextView pCoupon = (TextView) orderdetailsLayout.findViewById(R.id.contents_pCoupon);
		RelativeLayout sCouponla = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_sCoupon_rela);
		TextView sCoupon = (TextView) orderdetailsLayout.findViewById(R.id.contents_sCoupon);
		TextView allprices = (TextView) orderdetailsLayout.findViewById(R.id.contents_allprices);
		TextView againOrder = (TextView) orderdetailsLayout.findViewById(R.id.contents_again);
		TextView shareorder = (TextView) orderdetailsLayout.findViewById(R.id.contents_shareorder);

		againOrder.setOnClickListener(this);
		shareorder.setOnClickListener(this);

		//配送费

		String fee = orderDetail.getDeliverFee();
		// The fee row is hidden when the fee is empty or subZeroAndDot reduces it to "0";
		// otherwise the reduced text is shown after the currency sign.
		if (TextUtils.isEmpty(fee)||ParseUtils.subZeroAndDot(fee).equals("0")){
			deliverFeeRela.setVisibility(View.GONE);
		}else {
			deliverFee.setText(Html.fromHtml("￥<big>"+ ParseUtils.subZeroAndDot(fee)+"</big>"));
		}

		//餐盒费
		String boxSum = orderDetail.getMealsBoxSum();
		//获取餐盒费并四舍五入保留两位小数
		if (TextUtils.isEmpty(boxSum)||ParseUtils.subZeroAndDot(boxSum).equals("0")){
			mealsBoxSumRela.setVisibility(View.GONE);
		}else {
			// Rounds half-up to two places and then goes through double, so "1.005" shows as 1.01
			// and "2" shows as 2.0. Text that is not numeric makes the BigDecimal constructor
			// throw.
			BigDecimal bigDecimal = new BigDecimal(boxSum);
			double d = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			mealsBoxSum.setText(Html.fromHtml("￥<big>"+ d +"</big>"));
		}

		//合并活动列表到订单列表里
		List<OrderGoodsItem> goodsList =orderDetail.getGoodsList() ;
		List<Gift> actyList = orderDetail.getActyList();
		// Gifts are appended to the detail's own goods list with only a name, price and quantity,
		// so they render after the goods as ordinary rows with the option line hidden.
		if(actyList!=null&&actyList.size()>0){
			int size = actyList.size();
			for(int i = 0;i<size;i++){
				Gift gift = actyList.get(i);
				OrderGoodsItem item = new OrderGoodsItem();
				item.setgName(gift.getaName());
				item.setPrice(gift.getPrice());
				item.setQty(gift.getQty());
				goodsList.add(item);
			}
		}

		if (goodsList != null && goodsList.size() > 0) {
			int size = goodsList.size();
			for (int i = 0; i < size; i++) {
				OrderGoodsItem goodsItem = goodsList.get(i);
				//填充订单选项布局
				View itemView = View.inflate(mContext, R.layout.item_orderdetail_lv, null);
				TextView goodName=(TextView)itemView.findViewById(R.id.name);
				TextView goodNum=(TextView)itemView.findViewById(R.id.num);
				TextView goodPrice=(TextView)itemView.findViewById(R.id.price);
				TextView goodOption=(TextView)itemView.findViewById(R.id.option);
				goodName.setText(goodsItem.getgName());
				goodNum.setText("x"+goodsItem.getQty());
				// A price whose money text contains a minus sign is drawn red; any other price is
				// drawn black.
				String money = ParseUtils.String2Money(goodsItem.getPrice());
				int indexOf = money.indexOf("-");
				if (indexOf==-1) {
					goodPrice.setTextColor(Color.BLACK);
				}else {
					goodPrice.setTextColor(Color.RED);
				}
				String price = ParseUtils.String2Money(goodsItem.getPrice());
				// A price formatted as exactly "0" is shown as a free-gift label instead of an
				// amount.
				if ("0".equals(price)){
					goodPrice.setText("赠送");
				}else {
					goodPrice.setText(Html.fromHtml("￥<big>" + price + "</big>")
					);
				}



				List<OrderOptionItem> optList = goodsItem.getOptList();
				List<OrderSubGoodsItem> subGList = goodsItem.getSubGList();
				String opName = null;
				// && binds tighter than ||, so the option line appears when either list is
				// non-empty and is hidden otherwise.
				if (optList != null && optList.size() > 0 || subGList != null && subGList.size() > 0) {
					opName = getOpName(optList, subGList);
					goodOption.setText("(" + opName + ")");
				}else {
				goodOption.setVisibility(View.GONE);
				}

				// Rows are added in list order: goods first, then the appended gifts.
				orderList.addView(itemView);

			}
		}

		String p = orderDetail.getpCoupon();
		// Both coupon rows follow the same hide-on-empty-or-zero rule as the fees, but are shown
		// with a leading minus sign.
		if (TextUtils.isEmpty(p)||ParseUtils.subZeroAndDot(p).equals("0")){
			pCouponRela.setVisibility(View.GONE);
		}else {
			pCoupon.setText(Html.fromHtml("-￥<big>" + ParseUtils.subZeroAndDot(p) + "</big>"));
		}
		String s = orderDetail.getsCoupon();
		if (TextUtils.isEmpty(s)||ParseUtils.subZeroAndDot(s).equals("0")){
			sCouponla.setVisibility(View.GONE);
		}else {
			sCoupon.setText(Html.fromHtml("-￥<big>" + ParseUtils.subZeroAndDot(s)+ "</big>"));
		}

		// The total is always shown; it has no hide rule.
		allprices.setText(Html.fromHtml("￥<big>"+ ParseUtils.subZeroAndDot(orderDetail.getTotalPrice())+"</big>"));
	}


	private LinearLayout orderdetailsLayout;
	private LinearLayout orderinfoLayout;

	public PullToRefreshScrollView mScrollView;

	public TextView downTimeText;
	private RelativeLayout downTimeLinear;

	/**
	 * 初始化订单配送信息
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void infalaterDeliverInfo(OrderDetail orderDetail) {
		TextView name = (TextView)orderinfoLayout.findViewById(R.id.info_name);
		TextView sex = (TextView)orderinfoLayout.findViewById(R.id.info_sex);
		TextView phone = (TextView)orderinfoLayout.findViewById(R.id.info_phone);
		TextView addr = (TextView)orderinfoLayout.findViewById(R.id.info_addr);
		TextView pay =	(TextView)orderinfoLayout.findViewById((R.id.info_pay));
		TextView time = (TextView)orderinfoLayout.findViewById(R.id.info_time);
		TextView remark = (TextView)orderinfoLayout.findViewById(R.id.info_remark);
		TextView contactshops = (TextView)orderinfoLayout.findViewById(R.id.info_contactshops);
		TextView othershops = (TextView)orderinfoLayout.findViewById(R.id.info_othershops);
		LinearLayout remarkLl = (LinearLayout)orderinfoLayout.findViewById(R.id.info_remark_ll);

		contactshops.setOnClickListener(this);
		othershops.setOnClickListener(this);

		name.setText(orderDetail.getContact());
		// A sex code of 2 shows the title for Mr., 1 shows the title for Miss, and any other value
		// shows nothing.
		if(orderDetail.getSex() ==2){
			sex.setText("先生");
		}else if(orderDetail.getSex()==1){
			sex.setText("小姐");
		}else{
			sex.setText("");
		}
		phone.setText(orderDetail.getuPhone());
		addr.setText(orderDetail.getDeliverAddr());
		// Pay type 1 is labelled online payment; every other value is labelled cash on delivery.
		if(orderDetail.getPayType()==1){
			pay.setText("在线支付");
		}else{
			pay.setText("货到付款");
		}
		// An empty selected time leaves the layout's own text in place.
		if (!TextUtils.isEmpty(orderDetail.getSelectedTime())){
			time.setText(orderDetail.getSelectedTime());
		}

		if (!TextUtils.isEmpty(orderDetail.getRemarks())){
			remark.setText(orderDetail.getRemarks());
		}else {
			remarkLl.setVisibility(View.GONE);
		}
	}


	/**
	 * Joins option names and sub-goods names with "+". For example, options A and B plus sub-goods
	 * C with qty 2 build "A+B+Cx2+", which is trimmed to "A+B+Cx2". The result is null when both
	 * lists are empty.
	 */
	private String getOpName(List<OrderOptionItem> optList,
			List<OrderSubGoodsItem> subGList) {
		StringBuilder sb = new StringBuilder();
		String gName = null;
		if (optList != null && optList.size() > 0) {
			for (OrderOptionItem opi : optList) {
				sb.append(opi.getOptName() + "+");
			}
			String tempName = sb.toString();
			if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
				gName = tempName.substring(0, tempName.length() - 1);
			}
		}
		if (subGList != null && subGList.size() > 0) {
			for (OrderSubGoodsItem sg : subGList) {
				int num = sg.getQty();
				// Only a quantity above one adds the "xN" suffix; a quantity of one or less shows
				// just the name.
				if(num>1){
					sb.append(sg.getgName() +"x"+ num +"+");
				}else{
					sb.append(sg.getgName() + "+");
				}
				
			}
		}
		String tempName = sb.toString();
		// Drops the trailing "+" left by the last append.
		if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
			gName = tempName.substring(0, tempName.length() - 1);
		}
		return gName;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same mContext the receiver was registered with in registeBroadcast.
		if (mRefReceiver != null) {
			mContext.unregisterReceiver(mRefReceiver);
		}
		
	}

	BroadcastReceiver mRefReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered in onCreate before oId may be known, so broadcasts that
			// arrive without an id are ignored.
			if (oId != null) {
				loadOrderDetail(oId);
			}
		}
	};
	/**
	 * Set once in onCreate and checked before each load.
	 */
	private UserInfo info;

	private void registeBroadcast() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action reloads the current order while the activity is alive.
		filter.addAction("com.mellenor.ORDERDETAIL.UPDATE");
		mContext.registerReceiver(mRefReceiver, filter);
	}
	
	public void showDialog(final String info) {
		// Posted to the UI thread, so it can be called from background code; the parameter shadows
		// the info field.
		runOnUI(new Runnable() {
			public void run() {
				SuperUI.openPullMessageDialog(OrderDetailActivity.this, info);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click on this screen goes to the controller, which tells the views apart.
		mActController.handlOnClick(v);
	}

	@Override
	public void back() {
		// Coming from IndexFragment_ reopens HomeActivity_ with that fragment class as data; any
		// other origin goes to the order list.
		if (oriClassName != null && oriClassName.equals(IndexFragment_.class.getName())) {
			Info<Class> info = new Info<Class>();
			info.setData(IndexFragment_.class);
			openActivity(HomeActivity_.class, info);
			finish();
		}else {
			jump2MyOrderView();
		}
	}

	@Override
	public boolean backOperate() {
		if (mOrderDetail != null) {
			// The factory picks a back action for the order state. A null command falls back to
			// back(), and with no detail loaded the order list opens directly.
			Command command = BackCommandFactory.createBackCommand(this, mOrderDetail.getState());
			if (command != null) {
				command.execute();
			}else {
				back();
			}
		}else {
			jump2MyOrderView();
		}

		// Always reports the back press as handled.
		return true;

	}

	private void jump2MyOrderView() {
		Info<String> info = new Info<String>();
		// Marks this screen as the origin for the order list.
		info.setOrigin(OrderDetailActivity.class);
		openActivity(MyOrderActivity.class, info);
		finish();
	}

	private void dismissDialog() {
		// Unlike the pop*Dialog methods, these lines dereference the layouts without a null check.
		// The confirm layout is also cleared when it is hidden.
		if (assessmentLayout.getVisibility()== View.VISIBLE){
			assessmentLayout.setVisibility(View.GONE);
		}
		if (cancelLayout.getVisibility()==View.VISIBLE){
			cancelLayout.setVisibility(View.GONE);
		}
		if (conReceivTimeOrder.getVisibility()==View.VISIBLE){
			conReceivTimeOrder.setVisibility(View.GONE);
			conReceivTimeOrder.clear();
		}
	}

	@Override
	public void payAgain() {
		// The controller loads the current order again and then moves on to payment.
		mActController.loadOrderDetailJumpPay(oId);

	}

	@Override
    public void onResume() {
        super.onResume();
			// Reloads on every return to this screen whenever an id is known; this call also
			// performs the first load after onCreate.
			if (!TextUtils.isEmpty(oId)) {
				loadOrderDetail(oId);
			}
 
    }

	@Override
	public void popCommentDialog() {
		if (assessmentLayout != null){
			// Any visibility other than GONE counts as open, so a second call hides the overlay.
			if (assessmentLayout.getVisibility()== View.GONE){
				assessmentLayout.show(mOrderDetail.getsId(),mOrderDetail.getoId());
			}else{
				assessmentLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void popConfirmDialog() {
		if (conReceivTimeOrder != null) {
			if (conReceivTimeOrder.getVisibility() == View.GONE){
				// Opening uses the order's accept time; closing also clears the layout's input.
				conReceivTimeOrder.show(mOrderDetail.getAcceptTime(),mOrderDetail.getoId());
			}else{
				conReceivTimeOrder.setVisibility(View.GONE);
				conReceivTimeOrder.clear();
			}
		}

	}

	@Override
	public void popCancelDialog() {
		if (cancelLayout != null) {
			if (cancelLayout.getVisibility() == View.GONE) {
				// The message and flag depend on state: an unpaid online order gets a plain cancel
				// prompt with false, and any other state gets a shop-consent notice with true.
				if (mOrderDetail.getState() == State.NEW_ORDER_ONLINEPAY) {
					cancelLayout.setMassage("您的订单尚未支付,是否要取消此订单?", false);
				}else{
					cancelLayout.setMassage("已被接受的订单须征求店铺的同意才能取消", true);
				}
				cancelLayout.show(mOrderDetail.getoId());
			}else{
				cancelLayout.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent before getData re-reads the launch data.
		// No fetch happens here; the reload comes from onResume, which runs after onNewIntent.
		setIntent(intent);
		getData();
	}

}
