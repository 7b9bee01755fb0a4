/*
 * Shows one delivery order's details and lets the user act on it, reloading from the server each
 * time the screen is shown. The order id comes from the FmInfoBean. The detail is fetched on a
 * background thread. On the main thread the order's state code picks a layout, which a per-state
 * IStrategy fills beside shared delivery-info and goods sections. Fields such as view, detailItem,
 * state, the three panels, clazz and fmInfoBean carry data between these steps, so a layout must
 * be inflated before its strategy runs. Panel actions are posted on the greenrobot EventBus and
 * screen changes as Otto events.
 */
package com.mellenor.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.otto.Produce;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Comment;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.Gift;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.OrderOptionItem;
import com.mellenor.bean.OrderSubGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.controller.OrderController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.receiver.JPushReceiver_;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IStrategy;
import com.mellenor.ui.api.RefreshOrderDetailsListener;
import com.mellenor.ui.api.StrategyHandler;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.utils.DateUtils;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.ShareUtils;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.CancelOrderEvent;
import com.mellenor.utils.eventbus.CommentsOrderEvent;
import com.mellenor.utils.eventbus.ConfirmGoodsEvent;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EFragment
public class OrderDetailFragment extends SuperFragment implements OnClickListener, IBackEventStrategy {
    private final static String TAG = "OrderDetailFragment";
    /**
     * Root view inflated in onCreateView. It holds the title bar and the container that receives
     * each state layout, so initTitleView must run after onCreateView.
     */
    private View parent;
    /**
     * Layout for the current order state, or null after clear(). Every strategy and fullData look
     * up their views in it. inflateView removes it from mContainer before assigning a new one.
     */
    private View view;
    /**
     * Payload of the last response with code 1, or null before any succeeds. fullData, the
     * shop-info button and onClick read it. Each successful load or refresh replaces it.
     */
    private OrderDetail detailItem;
    /**
     * Container for the goods rows. infalaterOrderDetails assigns it and adds one row per item;
     * clear() empties it when the screen is left.
     */
    LinearLayout orderList;
    private TextView shopName;
    private LinearLayout orderdetailsLayout;
    private LinearLayout orderinfoLayout;
    /**
     * The three popup panels are assigned only in the inflateView cases whose layouts contain
     * them, and clear() sets them back to null. Back handling and onClick check each for null and
     * visibility before acting.
     */
    private CancelOrderLayout cancelLayout;
    private ConReceivTimeOrder conReceivTimeOrder;
    private AssessmentOrderLayout assessmentLayout;
    private Dialog dialog = new Dialog();
    /**
     * One request object shared by loadOrderDetail, queryOrderStatus and reminderOrder. The first
     * two overwrite oId, uId and pwd before sending. reminderOrder sends whatever values they set
     * last.
     */
    private OrderDefaultReq orderDefaultReq = new OrderDefaultReq();
    /**
     * Title-bar button that opens the shop page. fullData shows it only once detailItem is
     * present, so it cannot be tapped without a shop id.
     */
    private RelativeLayout backRight;
    /**
     * These six values are the case labels of showViewById: 1 detail, 2 no network, 3 load
     * failure, 4 loading, 5 timeout, 6 no detail. Changing one without the matching case leaves
     * that screen state unreachable.
     */
    private int VIEW_ORDERDETILS = 1;
    private int VIEW_WIFIFAILUER = 2;
    private int VIEW_LOADFAILURE = 3;
    private int VIEW_LOADING = 4;
    private int VIEW_OUTTIME = 5;
    private int VIEW_DETAIL = 6;
    private PullToRefreshScrollView mScrollView;
    /**
     * Id of the order on screen. It is taken from the info bean, kept across hide and show, and
     * replaced by the id a panel passes back in its refresh callback.
     */
    private String oId;
    /**
     * Fully qualified class name of the screen that opened this one, or null. exitFm uses it to
     * choose where back leads. loadOrderDetail uses it to show the no-detail view instead of a
     * failure for orders opened from a push.
     */
    private String afferentName;
    @Bean
    OrderController mOrderController;
    @Bean
    UserController mUserController;
    /**
     * Logged-in user. It is re-read from UserController on create and each time the fragment is
     * shown, and its uId and pwd are copied into every request.
     */
    private UserInfo info;
    private RefreshDetailReceiveBroadCast mBroadCast;
    private OrderHandler mOrderHandler;
    /**
     * Server state code of the current order. inflateView and showOrderState both switch on it;
     * only 4 to 13 have a layout and strategy.
     */
    private int state;
    /**
     * Target class for the next openFM or closeFM event. Navigation code sets it just before each
     * post because the producer methods read it when called.
     */
    Class clazz;
    /**
     * Payload for the next openFM event, read together with clazz. It is reset to null where a
     * screen should open without arguments.
     */
    FmInfoBean fmInfoBean = null;
    /**
     * Share service kept after the share board is opened, so that a new order message arriving on
     * show can dismiss the board first.
     */
    private UMSocialService mController;
    /**
     * Overlay that shows loading, error and retry states. mContainer holds the detail layout and
     * is hidden whenever the overlay is in use.
     */
    private ErrorHintView mErrorHintView;
    private FrameLayout mContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as Fragment.onCreateView requires; the fragment manager adds
        // the returned view itself.
        parent = inflater.inflate(R.layout.fm_orderdetail, container, false);
        mContainer = (FrameLayout) parent.findViewById(R.id.container_fl);
        mErrorHintView = (ErrorHintView) parent.findViewById(R.id.hintView);
        return parent;
    }

    /**
     * Runs once the host activity exists and mirrors onHiddenChanged for the first display. When
     * an info bean is present, the order it carries is loaded with the loading view shown. Without
     * one, the last known oId is reloaded, and nothing happens if none is known.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        info = mUserController.getUserInfo();
        initTitleView();
        // Registered with mContext and unregistered in onDestroyView. Each view creation therefore
        // adds exactly one receiver, which is released when the view goes away.
        registeBroadcast();
        if (getInfoBean() != null) {
            if (getInfoBean().getOriginClzz() != null) {
                afferentName = getInfoBean().getOriginClzz().getName();
            }
            // The bean data is cast without a type check here, unlike in onHiddenChanged, so
            // callers must pass a MyOrderItem.
            MyOrderItem order = (MyOrderItem) getInfoBean().getData();
            oId = order.getoId();
            // An order carrying a message is shown in a pull-message dialog. Any open share board
            // and detail panels are closed first so the dialog is not covered and the old order's
            // panels do not remain.
            if (!TextUtils.isEmpty(order.getInfo())) {
                showDialog(order.getInfo());
                if (mController != null) {
                    mController.dismissShareBoard();
                }
                if (conReceivTimeOrder != null && conReceivTimeOrder.getVisibility() == View.VISIBLE) {
                    conReceivTimeOrder.setVisibility(View.GONE);
                    conReceivTimeOrder.clear();
                }
                if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
                    cancelLayout.setVisibility(View.GONE);
                }
                if (assessmentLayout != null && assessmentLayout.getVisibility() == View.VISIBLE) {
                    assessmentLayout.setVisibility(View.GONE);
                }
            }
            // The loading overlay is posted before the background request starts, so the user sees
            // progress while loadOrderDetail runs.
            showViewById(VIEW_LOADING);
            loadOrderDetail(oId);
        } else {
            if (!TextUtils.isEmpty(oId)) {
                loadOrderDetail(oId);
            }
        }
    }

    /**
     * Pairs with registeBroadcast. After this the receiver no longer triggers refreshes against a
     * view that is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(mBroadCast);
    }

    /**
     * Fragments switched with hide and show do not get onActivityCreated again, so the same reload
     * steps are repeated here whenever the fragment becomes visible. The user is re-read because
     * the login may have changed while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            info = mUserController.getUserInfo();
            if (getInfoBean() != null) {
                // Loading is shown as soon as an info bean is present, before the data type is
                // checked.
                showViewById(VIEW_LOADING);
                if (getInfoBean().getOriginClzz() != null) {
                    afferentName = getInfoBean().getOriginClzz().getName();
                }
                Object object = getInfoBean().getData();
                // Data that is not a MyOrderItem keeps the previous oId, and the else branch
                // reloads that order instead.
                if (object != null && object instanceof MyOrderItem) {
                    MyOrderItem order = (MyOrderItem) object;
                    oId = order.getoId();
                    if (!TextUtils.isEmpty(order.getInfo())) {
                        showDialog(order.getInfo());
                        if (mController != null) {
                            mController.dismissShareBoard();
                        }
                        if (conReceivTimeOrder != null && conReceivTimeOrder.getVisibility() == View.VISIBLE) {
                            conReceivTimeOrder.setVisibility(View.GONE);
                            conReceivTimeOrder.clear();
                        }
                        if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
                            cancelLayout.setVisibility(View.GONE);
                        }
                        if (assessmentLayout != null && assessmentLayout.getVisibility() == View.VISIBLE) {
                            assessmentLayout.setVisibility(View.GONE);
                        }
                    }
                    loadOrderDetail(oId);
                } else {
                    loadOrderDetail(oId);
                }
            } else {
                // With no info bean, reshowing reloads the last order if one was ever set;
                // otherwise the current screen state is left as it is.
                if (!TextUtils.isEmpty(oId)) {
                    loadOrderDetail(oId);
                }
            }
        }
    }

    /**
     * Binds the two title-bar buttons. Both first close whichever panel is open and only act on a
     * tap when no panel is showing. The left button checks confirm, cancel, then assessment;
     * backOperate checks cancel first.
     */
    private void initTitleView() {
        RelativeLayout backLeft = (RelativeLayout) parent.findViewById(R.id.back_left);
        backRight = (RelativeLayout) parent.findViewById(R.id.back_right);
        shopName = (TextView) parent.findViewById(R.id.head_shopname);
        backLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (conReceivTimeOrder != null && conReceivTimeOrder.getVisibility() == View.VISIBLE) {
                    conReceivTimeOrder.setVisibility(View.GONE);
                    conReceivTimeOrder.clear();
                } else if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
                    cancelLayout.setVisibility(View.GONE);
                } else if (assessmentLayout != null && assessmentLayout.getVisibility() == View.VISIBLE) {
                    assessmentLayout.setVisibility(View.GONE);
                } else {
                    exitFm();
                }
            }
        });
        // When no panel is open and an order is loaded, this closes the detail screen and opens
        // the shop page. The shop page receives sId and sName and this fragment as its origin.
        backRight.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (conReceivTimeOrder != null && conReceivTimeOrder.getVisibility() == View.VISIBLE) {
                    conReceivTimeOrder.setVisibility(View.GONE);
                    conReceivTimeOrder.clear();
                } else if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
                    cancelLayout.setVisibility(View.GONE);
                } else if (assessmentLayout != null && assessmentLayout.getVisibility() == View.VISIBLE) {
                    assessmentLayout.setVisibility(View.GONE);
                } else if (detailItem != null) {
                    // closeFM and openFM read clazz and fmInfoBean when called, so each is set
                    // right before the matching post. Both are reset afterwards so that a later
                    // producer call does not reopen the shop page.
                    clazz = OrderDetailFragment_.class;
                    BusProvider.getInstance().post(closeFM());
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("sId", detailItem.getsId());
                    map.put("sName", detailItem.getsName());
                    clazz = ShopInfoFragment_.class;
                    fmInfoBean = new FmInfoBean<Map<String, String>>(map, OrderDetailFragment_.class);
                    BusProvider.getInstance().post(openFM());
                    clazz = null;
                    fmInfoBean = null;
                }
            }
        });

    }

    /**
     * Any broadcast with this action, while the fragment is visible and has an order id, triggers
     * queryOrderStatus.
     */
    private void registeBroadcast() {
        mBroadCast = new RefreshDetailReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mellenor.ORDERDETAIL.UPDATE");
        mContext.registerReceiver(mBroadCast, filter);
    }

    /**
     * Swaps the container content for the layout of the current order state. The case labels here
     * and in showOrderState must stay in step: each strategy looks up IDs that only exist in the
     * layout chosen for the same number.
     */
    @UiThread
    public void inflateView(int state) {
        // removeViewInLayout detaches the old state layout without requesting a layout pass;
        // addView at the end of this method triggers one for the replacement.
        if (mContainer != null) {
            mContainer.removeViewInLayout(view);
        }
        // The switch reads the state field, which the caller sets before posting this method,
        // rather than the argument. States 1 to 3 and unknown codes inflate nothing new.
        switch (this.state) {
            // 接通后未应答
            case 4:
                view = View.inflate(mContext, R.layout.fm_orderdetail_noanswer, null);
                break;
            // 已拒绝
            case 5:
                view = View.inflate(mContext, R.layout.fm_orderdetail_refuse, null);
                break;
            // 已返单
            case 6:
                view = View.inflate(mContext, R.layout.fm_orderdetail_backsingle, null);
                break;
            // 已确认
            case 7:
                view = View.inflate(mContext, R.layout.fm_orderdetail_accept, null);
                // States 7 and 9 include the confirm-receipt and cancel panels, so both are looked
                // up here. Their refresh callbacks are attached before the layout is shown.
                conReceivTimeOrder = (ConReceivTimeOrder) view.findViewById(R.id.confirm_order);
                cancelLayout = (CancelOrderLayout) view.findViewById(R.id.cancel_order);
                initTypeListener();
                break;
            // 已取消
            case 8:
                view = View.inflate(mContext, R.layout.fm_orderdetail_cancel, null);
                break;
            // 已送出
            case 9:
                view = View.inflate(mContext, R.layout.fm_orderdetail_sended, null);
                conReceivTimeOrder = (ConReceivTimeOrder) view.findViewById(R.id.confirm_order);
                cancelLayout = (CancelOrderLayout) view.findViewById(R.id.cancel_order);
                initTypeListener();
                break;
            // 已送达
            case 10:
                view = View.inflate(mContext, R.layout.fm_orderdetail_deliver, null);
                assessmentLayout = (AssessmentOrderLayout) view.findViewById(R.id.assessment_order);
                initTypeListener();
                break;
            // 已评价
            case 11:
                view = View.inflate(mContext, R.layout.fm_orderdetail_evaluation, null);
                assessmentLayout = (AssessmentOrderLayout) view.findViewById(R.id.assessment_order);
                initTypeListener();
                break;
            // 自动完成
            case 12:
                view = View.inflate(mContext, R.layout.fm_orderdetail_autocomplete, null);
                assessmentLayout = (AssessmentOrderLayout) view.findViewById(R.id.assessment_order);
                initTypeListener();
                break;
            // 申请取消中
            case 13:
                view = View.inflate(mContext, R.layout.fm_orderdetail_request_cancel, null);
                // In state 13 the confirm panel has a different id, request_confirm, but it is
                // stored in the same field. onClick and back handling therefore treat it like the
                // confirm panel of states 7 and 9.
                conReceivTimeOrder = (ConReceivTimeOrder) view.findViewById(R.id.request_confirm);
                initTypeListener();
                break;
        }

        // The shared delivery-info and goods sections are found in the new layout. The scroll view
        // is wired and fullData fills everything before the layout is added to the container, so
        // it appears already complete.
        if (view != null) {
            orderdetailsLayout = (LinearLayout) view.findViewById(R.id.details);
            orderinfoLayout = (LinearLayout) view.findViewById(R.id.deliverinfo);
            mScrollView = (PullToRefreshScrollView) view.findViewById(R.id.scroll);
            setUpScrollerView();
            fullData();
            mContainer.addView(view);
        }
    }

    /**
     * Fills the title, delivery info, goods list and the state-specific views from detailItem.
     * With no detail loaded, it only hides the shop button, leaving an empty layout.
     */
    private void fullData() {
        if (detailItem != null) {
            backRight.setVisibility(View.VISIBLE);
            shopName.setText(detailItem.getsName());
            infalaterDeliverInfo(detailItem);
            infalaterOrderDetails(detailItem);
            showOrderState(state);
        } else {
            backRight.setVisibility(View.GONE);
        }
    }

    private void setUpScrollerView() {
        // Only the pull from the top triggers a refresh. The header check makes sure the callback
        // came from that direction before the network is used.
        mScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    queryOrderStatus(oId);
                }
            }
        });
    }

    @Background
    public void loadOrderDetail(String oId) {
        if (!NetWorkCenter.isNetworkConnected(getActivity())) {
            showViewById(VIEW_WIFIFAILUER);
        } else {
            try {
                // A null user or an empty uId counts as not logged in. The toast and both
                // navigation posts run on the main thread, and this detail screen is closed before
                // the login screen opens.
                if (info == null || info.getuId().equals("")) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            showToast("登录后方可查看订单详情");
                            clazz = OrderDetailFragment_.class;
                            BusProvider.getInstance().post(closeFM());
                            clazz = LoginFragment_.class;
                            fmInfoBean = null;
                            BusProvider.getInstance().post(openFM());
                        }
                    });
                } else {
                    orderDefaultReq.setoId(oId);
                    orderDefaultReq.setuId(info.getuId());
                    orderDefaultReq.setPwd(info.getPwd());
                    // The blocking network call runs on this worker thread. A RetrofitError thrown
                    // by it is handled by the catch below.
                    final Result<OrderDetail> result = mOrderController.v2_2queryOrderDetail(orderDefaultReq);
                    if (result != null) {
                        if (result.getCode() == 1) {
                            // detailItem and state are set on the main thread; the posted
                            // inflateView reads the fields when it runs.
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    detailItem = result.getData();
                                    state = detailItem.getState();
                                    // inflateView and showViewById are @UiThread, so both are
                                    // posted to the main thread in call order. The new layout is
                                    // filled and added before the container is made visible.
                                    inflateView(state);
                                    showViewById(VIEW_ORDERDETILS);
                                }
                            });
                        } else if (result.getCode() == -3) {
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    mErrorHintView.hideLoading();
                                    dialog.LoginToast(mContext, result.getMsg(), OrderDetailFragment_.class);
                                }
                            });

                        } else if (JPushReceiver_.class.getName().equals(afferentName)) {
                            // The receiver class name is compared as a string because afferentName
                            // holds only the origin class name, not a Class.
                            showViewById(VIEW_DETAIL);
                        } else {
                            showViewById(VIEW_LOADFAILURE);
                        }
                    } else {
                        // A null result is treated like a non-success code, including the
                        // push-specific no-detail view.
                        if (JPushReceiver_.class.getName().equals(afferentName)) {
                            showViewById(VIEW_DETAIL);
                        } else {
                            showViewById(VIEW_LOADFAILURE);
                        }
                    }
                }

            } catch (RetrofitError e) {
                // Network and HTTP errors both lead to the timeout view with a retry button.
                // Conversion and unexpected errors lead to the load-failure view, which also
                // offers retry.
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
            }
        }

    }

    /**
     * Refresh used by pull-to-refresh, the broadcast, panel callbacks and retry buttons. It
     * differs from loadOrderDetail in three ways: it has no login check, it has no push-specific
     * empty view, and it always ends the pull-to-refresh animation.
     */
    @Background
    public void queryOrderStatus(String oId) {
        if (!NetWorkCenter.isNetworkConnected(getActivity())) {
            // When offline, the pull animation is stopped here, since the finally block below
            // belongs to the try in the connected branch only.
            runOnUi(new Runnable() {
                @Override
                public void run() {
                    if (mScrollView != null)
                        mScrollView.onRefreshComplete();
                    showViewById(VIEW_WIFIFAILUER);
                }
            });
        } else {
            try {
                // The user fields are read from info directly, so a user must have been loaded by
                // onActivityCreated or onHiddenChanged first.
                orderDefaultReq.setoId(oId);
                orderDefaultReq.setuId(info.getuId());
                orderDefaultReq.setPwd(info.getPwd());
                final Result<OrderDetail> result = mOrderController.v2_2queryOrderDetail(orderDefaultReq);
                if (result != null) {
                    if (result.getCode() == 1) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                detailItem = result.getData();
                                state = detailItem.getState();
                                inflateView(state);
                                showViewById(VIEW_ORDERDETILS);
                            }
                        });
                    } else if (result.getCode() == -3) {
                        runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                mErrorHintView.hideLoading();
                                dialog.LoginToast(mContext, result.getMsg(), OrderDetailFragment_.class);
                            }
                        });

                    } else {
                        // Any code other than 1 or -3, and a null result, show the load-failure
                        // view with a retry button.
                        showViewById(VIEW_LOADFAILURE);
                    }
                } else {
                    showViewById(VIEW_LOADFAILURE);
                }
            } catch (RetrofitError e) {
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
                // Runs after success, failure or a caught RetrofitError, so the refresh header is
                // closed in each of these outcomes; the null check covers layouts not yet
                // inflated.
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (mScrollView != null)
                            mScrollView.onRefreshComplete();
                    }
                });

            }
        }

    }

    /**
     * Picks the strategy for the state code and runs it at once. It is called from fullData after
     * the matching layout is in view, so each strategy finds its ids. States 1 to 3 and unknown
     * codes are only logged.
     */
    private void showOrderState(int state) {
        switch (state) {
            case 1:
                LogUtil.i(TAG, "--->" + "新订单");
                break;
            case 2:
                LogUtil.i(TAG, "--->" + "推送成功");
                break;
            case 3:
                LogUtil.i(TAG, "--->" + "未接通");
                break;
            // 接通后未应答
            case 4:
                LogUtil.i(TAG, "--->" + "接通后未应答");
                // A new handler is made on each call and stored in mOrderHandler; only the most
                // recent one is kept.
                mOrderHandler = new OrderHandler(new NoAnswer());
                mOrderHandler.operate();
                break;
            // 已拒绝
            case 5:
                LogUtil.i(TAG, "--->" + "已拒绝");
                mOrderHandler = new OrderHandler(new RefuseOrder());
                mOrderHandler.operate();
                break;
            // 已返单
            case 6:
                LogUtil.i(TAG, "--->" + "返单");
                mOrderHandler = new OrderHandler(new BackSingle());
                mOrderHandler.operate();
                break;
            case 7:
                LogUtil.i(TAG, "--->" + "已确认");
                mOrderHandler = new OrderHandler(new NoSendOrder());
                mOrderHandler.operate();
                break;
            // 已取消
            case 8:
                LogUtil.i(TAG, "--->" + "已取消");
                mOrderHandler = new OrderHandler(new CancelOrder());
                mOrderHandler.operate();
                break;
            // 已送出
            case 9:
                LogUtil.i(TAG, "--->" + "已送出");
                mOrderHandler = new OrderHandler(new SendedOrder());
                mOrderHandler.operate();
                break;
            // 已送达
            case 10:
                LogUtil.i(TAG, "--->" + "已送达");
                mOrderHandler = new OrderHandler(new DeliverOrder());
                mOrderHandler.operate();
                break;
            // 已评价
            case 11:
                LogUtil.i(TAG, "--->" + "已评价");
                mOrderHandler = new OrderHandler(new Evaluation());
                mOrderHandler.operate();
                break;
            // 自动完成
            case 12:
                LogUtil.i(TAG, "--->" + "自动完成");
                mOrderHandler = new OrderHandler(new AutoComplete());
                mOrderHandler.operate();
                break;
            // 申请取消中
            case 13:
                LogUtil.i(TAG, "--->" + "申请取消中");
                mOrderHandler = new OrderHandler(new RequestCancel());
                mOrderHandler.operate();
                break;
        }
    }

    /**
     * Gives each panel that exists in the current layout the same callback. It stores the order id
     * the panel reports, shows loading and refreshes that order. inflateView calls this right
     * after assigning the panels.
     */
    private void initTypeListener() {
        if (assessmentLayout != null) {
            assessmentLayout.setListener(new RefreshOrderDetailsListener() {
                @Override
                public void callBack(String orderId) {
                    // The panel's id is stored in the field first, so the refresh and any later
                    // reloads use the order the panel acted on.
                    OrderDetailFragment.this.oId = orderId;
                    showViewById(VIEW_LOADING);
                    queryOrderStatus(oId);
                }
            });
        }
        if (conReceivTimeOrder != null) {
            conReceivTimeOrder.setListener(new RefreshOrderDetailsListener() {
                @Override
                public void callBack(String orderId) {
                    OrderDetailFragment.this.oId = orderId;
                    showViewById(VIEW_LOADING);
                    queryOrderStatus(oId);
                }
            });
        }
        if (cancelLayout != null) {
            cancelLayout.setListener(new RefreshOrderDetailsListener() {
                @Override
                public void callBack(String orderId) {
                    OrderDetailFragment.this.oId = orderId;
                    showViewById(VIEW_LOADING);
                    queryOrderStatus(oId);
                }
            });
        }

    }

    // 订单详情的布局
    @SuppressWarnings("deprecation")
    private void infalaterOrderDetails(OrderDetail orderDetail) {
        // Fills the goods section of the current layout. It shows delivery fee, meal box fee and
        // both discounts only when present and not zero. It lists goods with free gifts appended,
        // binds the reorder and share buttons to onClick, and writes the total.
        RelativeLayout deliverFeeRela = null;// 配送费布局
        TextView deliverFee = null;// 配送费
        RelativeLayout mealsBoxSumRela = null;// 餐盒器布局
        TextView mealsBoxSum = null;// 餐盒器
        RelativeLayout pCouponRela = null; // 平台优惠布局
        TextView pCoupon = null;// 平台优惠
        RelativeLayout sCouponla = null;// 商家优惠布局
        TextView sCoupon = null; // 商家优惠
        TextView allprices = null;// 总计
        TextView againOrder = null;// 再来一单
        TextView shareorder = null;// 分享订单
        // 配送费一排
        deliverFeeRela = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_deliverFee_rela);
        deliverFee = (TextView) orderdetailsLayout.findViewById(R.id.contents_deliverFee);

        // 餐盒其一排
        mealsBoxSumRela = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_mealsBoxSum_rela);
        mealsBoxSum = (TextView) orderdetailsLayout.findViewById(R.id.contents_mealsBoxSum);

        // 订单清单
        orderList = (LinearLayout) orderdetailsLayout.findViewById(R.id.contents_ll);

        // 平台优惠排
        pCouponRela = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_pCoupon_rela);
        pCoupon = (TextView) orderdetailsLayout.findViewById(R.id.contents_pCoupon);

        // 商家优惠排
        sCouponla = (RelativeLayout) orderdetailsLayout.findViewById(R.id.contents_sCoupon_rela);
        sCoupon = (TextView) orderdetailsLayout.findViewById(R.id.contents_sCoupon);

        allprices = (TextView) orderdetailsLayout.findViewById(R.id.contents_allprices);
        againOrder = (TextView) orderdetailsLayout.findViewById(R.id.contents_again);
        shareorder = (TextView) orderdetailsLayout.findViewById(R.id.contents_shareorder);

        // Both buttons go to onClick; the reorder id has no case there, so tapping it does
        // nothing.
        againOrder.setOnClickListener(this);
        shareorder.setOnClickListener(this);

        // 配送费
        String fee = orderDetail.getDeliverFee();
        // The row is hidden when the fee is empty or its subZeroAndDot form is "0". Otherwise the
        // normalized value is shown with a currency sign, enlarged by the big tag.
        if (!TextUtils.isEmpty(fee) && !ParseUtils.subZeroAndDot(fee).equals("0")) {
            deliverFee.setText(Html.fromHtml("￥<big>" + ParseUtils.subZeroAndDot(fee) + "</big>"));
        } else {
            deliverFeeRela.setVisibility(View.GONE);
        }
        // 餐盒其一排
        // 餐盒
        String boxSum = orderDetail.getMealsBoxSum();
        if (!TextUtils.isEmpty(boxSum) && !ParseUtils.subZeroAndDot(boxSum).equals("0")) {
            mealsBoxSum.setText(Html.fromHtml("￥<big>" + ParseUtils.subZeroAndDot(boxSum) + "</big>"));
        } else {
            mealsBoxSumRela.setVisibility(View.GONE);
        }
        // 具体商品清单
        List<OrderGoodsItem> goodsList = orderDetail.getGoodsList();
        // Free gifts from actyList are converted into OrderGoodsItem entries carrying name, price
        // and quantity. They are appended to the list getGoodsList returned, so they are drawn
        // after the ordered goods with the same row layout.
        List<Gift> actyList = orderDetail.getActyList();
        if (actyList != null && actyList.size() > 0) {
            int size = actyList.size();
            for (int i = 0; i < size; i++) {
                Gift gift = actyList.get(i);
                OrderGoodsItem item = new OrderGoodsItem();
                item.setgName(gift.getaName());
                item.setPrice(gift.getPrice());
                item.setQty(gift.getQty());
                goodsList.add(item);
            }
        }

        // One row is inflated per item and added to orderList. A null or empty list adds no rows.
        if (goodsList != null && goodsList.size() > 0) {
            int size = goodsList.size();
            for (int i = 0; i < size; i++) {
                View itemView = null;
                TextView goodName = null;
                TextView goodNum = null;
                TextView goodPrice = null;
                TextView goodOption = null;
                OrderGoodsItem goodsItem = goodsList.get(i);
                itemView = View.inflate(mContext, R.layout.item_orderdetail_lv, null);

                goodName = (TextView) itemView.findViewById(R.id.name);
                goodNum = (TextView) itemView.findViewById(R.id.num);
                goodPrice = (TextView) itemView.findViewById(R.id.price);
                goodOption = (TextView) itemView.findViewById(R.id.option);

                goodName.setText(goodsItem.getgName());
                goodNum.setText("x" + goodsItem.getQty());

                // Any minus sign in the formatted price colors it red. For example a price
                // formatting to "-3" shows in red, while "12" stays black.
                String money = ParseUtils.String2Money(goodsItem.getPrice());
                int indexOf = money.indexOf("-");
                if (indexOf == -1) {
                    goodPrice.setTextColor(Color.BLACK);
                } else {
                    goodPrice.setTextColor(Color.RED);
                }

                String price = ParseUtils.String2Money(goodsItem.getPrice());
                // A price formatting to exactly "0" is shown as a free-gift label instead of a
                // currency amount.
                if ("0".equals(price)) {
                    goodPrice.setText("赠送");
                } else {
                    goodPrice.setText(Html.fromHtml("￥<big>" + price + "</big>"));
                }

                // 获取单类商品 选中的选项，一起放进另一个tv
                List<OrderOptionItem> optList = goodsItem.getOptList();
                List<OrderSubGoodsItem> subGList = goodsItem.getSubGList();
                // The options line is shown only when the item has options or sub-goods. getOpName
                // joins them, and the result is wrapped in parentheses.
                if ((optList != null && optList.size() > 0) || (subGList != null && subGList.size() > 0)) {

                    goodOption.setText("(" + getOpName(optList, subGList) + ")");
                } else {
                    goodOption.setVisibility(View.GONE);
                }

                orderList.addView(itemView);
            }
        }
        // 平台优惠排
        String p = orderDetail.getpCoupon();
        // Discounts follow the same hide-on-empty-or-zero rule as the fees but are shown with a
        // leading minus sign.
        if (!TextUtils.isEmpty(p) && !ParseUtils.subZeroAndDot(p).equals("0")) {
            pCoupon.setText(Html.fromHtml("-￥<big>" + ParseUtils.subZeroAndDot(p) + "</big>"));
        } else {
            pCouponRela.setVisibility(View.GONE);
        }
        // 商家优惠排
        String s = orderDetail.getsCoupon();
        if (!TextUtils.isEmpty(s) && !ParseUtils.subZeroAndDot(s).equals("0")) {
            sCoupon.setText(Html.fromHtml("-￥<big>" + ParseUtils.subZeroAndDot(s) + "</big>"));
        } else {
            sCouponla.setVisibility(View.GONE);
        }

        // The total is always written, even when zero, and is not checked for empty.
        allprices.setText(Html.fromHtml("￥<big>" + ParseUtils.subZeroAndDot(orderDetail.getTotalPrice()) + "</big>"));

    }

    /**
     * 拼接选项和子商品的名称，以"+"分隔
     *
     * @param optList
     * @param subGList
     * @return
     */
    private String getOpName(List<OrderOptionItem> optList, List<OrderSubGoodsItem> subGList) {
        // Joins option names and then sub-goods names with "+" and drops the final "+". Sub-goods
        // with quantity above 1 get "x" and the count. For example, options "hot" and "large" plus
        // a sub-good "cola" with qty 2 build "hot+large+cola x2+" without the space, and the
        // result is "hot+large+colax2". Both empty returns null.
        StringBuilder sb = new StringBuilder();
        String tempName;
        String gName = null;

        if (optList != null && optList.size() > 0) {
            for (OrderOptionItem opi : optList) {
                sb.append(opi.getOptName() + "+");
            }
            tempName = sb.toString();
            // Trims the options-only string; this value is replaced below once anything else has
            // been appended.
            if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
                gName = tempName.substring(0, tempName.length() - 1);
            }
        }

        // Sub-goods are appended to the same builder, so the final trim covers options and
        // sub-goods together.
        if (subGList != null && subGList.size() > 0) {
            for (OrderSubGoodsItem sg : subGList) {
                int num = sg.getQty();
                if (num > 1) {
                    sb.append(sg.getgName() + "x" + num + "+");
                } else {
                    sb.append(sg.getgName() + "+");
                }
            }
        }

        tempName = sb.toString();
        // A buffer that is empty or just "+" leaves gName at its earlier value.
        if (!TextUtils.isEmpty(tempName) && tempName.length() > 1) {
            gName = tempName.substring(0, tempName.length() - 1);
        }
        return gName;
    }

    // 配送信息的布局

    private void infalaterDeliverInfo(OrderDetail orderDetail) {
        // Fills the delivery block: contact name, title, phone, address, payment type, chosen time
        // and remark. It also binds the contact-shop and other-shops buttons to onClick.
        TextView name = null;
        TextView sex = null;
        TextView phone = null;
        TextView addr = null;
        TextView pay = null;// 支付方式
        TextView time = null;
        TextView remark = null;
        TextView contactshops = null;
        TextView othershops = null;
        LinearLayout remarkLl = null;
        name = (TextView) orderinfoLayout.findViewById(R.id.info_name);
        sex = (TextView) orderinfoLayout.findViewById(R.id.info_sex);
        phone = (TextView) orderinfoLayout.findViewById(R.id.info_phone);
        addr = (TextView) orderinfoLayout.findViewById(R.id.info_addr);
        pay = (TextView) orderinfoLayout.findViewById(R.id.info_pay);
        time = (TextView) orderinfoLayout.findViewById(R.id.info_time);
        remark = (TextView) orderinfoLayout.findViewById(R.id.info_remark);
        contactshops = (TextView) orderinfoLayout.findViewById(R.id.info_contactshops);
        othershops = (TextView) orderinfoLayout.findViewById(R.id.info_othershops);
        remarkLl = (LinearLayout) orderinfoLayout.findViewById(R.id.info_remark_ll);
        contactshops.setOnClickListener(this);
        othershops.setOnClickListener(this);

        name.setText(orderDetail.getContact());
        // Sex code 2 and 1 each map to a form of address; any other value leaves the title blank.
        if (orderDetail.getSex() == 2) {
            sex.setText("先生");
        } else if (orderDetail.getSex() == 1) {
            sex.setText("小姐");
        } else {
            sex.setText("");
        }
        phone.setText(orderDetail.getuPhone());
        addr.setText(orderDetail.getDeliverAddr());
        // Pay types 1 and 2 have their own labels; every other value, including 0, shows the third
        // label.
        if (orderDetail.getPayType() == 1) {
            pay.setText("货到付款");
        } else if (orderDetail.getPayType() == 2) {
            pay.setText("微信支付");
        } else {
            pay.setText("支付宝");
        }
        // An empty selected time leaves whatever the layout shows by default.
        if (!TextUtils.isEmpty(orderDetail.getSelectedTime())) {
            time.setText(orderDetail.getSelectedTime());
        }
        // An empty remark hides the whole remark row rather than showing an empty field.
        if (!TextUtils.isEmpty(orderDetail.getRemarks())) {
            remark.setText(orderDetail.getRemarks());
        } else {
            remarkLl.setVisibility(View.GONE);
        }
    }

    /**
     * Back navigation when no panel is open. An origin of OrderStatusFragment_ closes this screen
     * and opens the order list. Any other origin only closes this screen. In both cases views and
     * panels are then cleared. With no recorded origin nothing happens, although backOperate still
     * reports the back press as handled.
     */
    private void exitFm() {
        if (!TextUtils.isEmpty(afferentName)) {
            if (afferentName.equals(OrderStatusFragment_.class.getName())) {
                clazz = OrderDetailFragment_.class;
                BusProvider.getInstance().post(closeFM());
                clazz = MyOrderFragment_.class;
                fmInfoBean = null;
                BusProvider.getInstance().post(openFM());
            } else {
                clazz = OrderDetailFragment_.class;
                BusProvider.getInstance().post(closeFM());
            }
            clear();
        }
    }

    /**
     * Otto calls this for each post here and also on its own when a subscriber for the event
     * registers. In both cases the event is built from the current clazz.
     */
    @Produce
    public EventCloseFM closeFM() {
        @SuppressWarnings("rawtypes")
        EventCloseFM closeFM = new EventCloseFM(clazz, null);
        // The close event is flagged to destroy the target screen rather than only hide it.
        closeFM.setDestory(true);
        return closeFM;
    }

    /**
     * Built from clazz and fmInfoBean at call time; callers set both just before posting.
     */
    @Produce
    public EventOpenFM openFM() {
        return new EventOpenFM(clazz, fmInfoBean);
    }

    /**
     * Drops the state layout, goods rows and panel references when leaving the screen, so the next
     * show rebuilds from scratch. detailItem and oId are kept.
     */
    private void clear() {
        view = null;
        if (mContainer != null) {
            mContainer.removeAllViews();
        }
        if (orderList != null) {
            orderList.removeAllViews();
        }
        if (cancelLayout != null) {
            cancelLayout = null;
        }
        if (conReceivTimeOrder != null) {
            conReceivTimeOrder = null;
        }
        if (assessmentLayout != null) {
            assessmentLayout = null;
        }
    }

    private void callPhone(String str) {
        // ACTION_DIAL opens the dialer with the number filled in; the user still has to start the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
        startActivity(intent);
    }

    /**
     * Left empty; retry in this fragment goes through the ErrorHintView listeners set in
     * showViewById.
     */
    @Override
    public void retry() {
    }

    @Override
    public void pwdError() {
    }

    /**
     * Single handler for buttons in the shared sections and in every state layout; the strategies
     * bind their buttons to it. Each panel case toggles its panel: opening posts an event with the
     * order and user data, and closing only hides it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 提醒商家
            case R.id.orderdetail_acceptorder_reminderorder:
            case R.id.sendedorder_rushorder:
                if (detailItem != null) {
                    callPhone(detailItem.getsPhone());
                }
                break;
            // 确认收货
            case R.id.orderdetail_acceptorder_comfrimorder:
            case R.id.requestcancel_comfrimorder:
            case R.id.sendorder_confirmorder:
                // Opening the confirm panel posts oId, uId, pwd and the accept time as orderTime,
                // then shows the panel. Closing it also clears the panel.
                if (conReceivTimeOrder != null) {
                    if (conReceivTimeOrder.getVisibility() == View.GONE) {
                        Map<String, String> map = new HashMap<String, String>();
                        // The user is read fresh from UserController here, while the cancel and
                        // assessment cases use the info field.
                        UserInfo info = mUserController.getUserInfo();
                        map.put("oId", detailItem.getoId());
                        map.put("uId", info.getuId());
                        map.put("pwd", info.getPwd());
                        map.put("orderTime", detailItem.getAcceptTime());
                        EventBus.getDefault().post(new ConfirmGoodsEvent<Map<String, String>>(map));
                        conReceivTimeOrder.setVisibility(View.VISIBLE);
                    } else {
                        conReceivTimeOrder.setVisibility(View.GONE);
                        conReceivTimeOrder.clear();
                    }
                }
                break;
            // 查看取消
            case R.id.orderdetail_acceptorder_cancelorder:
            case R.id.sendorder_cancelorder:
                // The cancel panel is shown before its event is posted; closing it only hides it,
                // without clearing.
                if (cancelLayout != null) {
                    if (cancelLayout.getVisibility() == View.GONE) {
                        cancelLayout.setVisibility(View.VISIBLE);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("oId", detailItem.getoId());
                        map.put("uId", info.getuId());
                        map.put("pwd", info.getPwd());
                        EventBus.getDefault().post(new CancelOrderEvent<Map<String, String>>(map));
                    } else {
                        cancelLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // 评价订单
            case R.id.autocomplete_assessment:
            case R.id.deliver_assessment:
                // Assessment also sends the shop id, which the other two panel events do not
                // include.
                if (assessmentLayout != null) {
                    if (assessmentLayout.getVisibility() == View.GONE) {
                        assessmentLayout.setVisibility(View.VISIBLE);
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("oId", detailItem.getoId());
                        map.put("sId", detailItem.getsId());
                        map.put("uId", info.getuId());
                        map.put("pwd", info.getPwd());
                        EventBus.getDefault().post(new CommentsOrderEvent<Map<String, String>>(map));
                    } else {
                        assessmentLayout.setVisibility(View.GONE);
                    }
                }
                break;
            // 分享订单
            case R.id.contents_shareorder:
                // mController is kept so a later order message can dismiss the board. The chosen
                // share platforms are set on each tap before the board opens.
                ShareUtils shareUtils = ShareUtils.getInstance(getActivity());
                mController = shareUtils.getmController();
                shareUtils.setShareOrder(oId);
                mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
                mController.openShare(getActivity(), false);
                break;
            // 联系商家
            case R.id.info_contactshops:
                if (detailItem != null) {
                    callPhone(detailItem.getsPhone());
                }
                break;
            // 看看其他商家
            case R.id.info_othershops:
                // Opens the shop list on top without closing this screen, so back returns here.
                clazz = ShopsFragment_.class;
                fmInfoBean = null;
                BusProvider.getInstance().post(openFM());
                break;
        }

    }

    // 催单
    @Background
    public void reminderOrder() {
        // Sends the shared request as a reminder to the shop; it relies on loadOrderDetail or
        // queryOrderStatus having filled it. A result with code 1 shows a success toast, and any
        // other result shows the server message.
        try {
            CodeResult result = mOrderController.reminderOrder(orderDefaultReq);
            dismissProgressDialog();
            if (result != null) {
                if (result.getCode() == 1) {
                    showToast("催单成功!");
                } else {
                    showToast(result.getMsg());
                }
            }
        } catch (RetrofitError e) {
            // A RetrofitError is caught here and produces no message for the user.
            switch (e.getKind()) {
            }
        }
    }

    @Override
    protected void obtainInfo() {
    }

    @Override
    public void netError() {
    }

    /**
     * State 4 strategy. It shows the order id, when the order was placed and when it ended, using
     * the noanswer ids of its layout.
     */
    class NoAnswer implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.noanswer_oid);
            TextView success = (TextView) view.findViewById(R.id.noanswer_sendtime);
            TextView noanswer = (TextView) view.findViewById(R.id.noanswer_noanswertime);
            oid.setText(detailItem.getoId());

            // Every time field follows the same rule, which relies on a date and a time separated
            // by one space. If the date part equals DateUtils.getTodayDate(), only the part after
            // the space is shown. If it equals DateUtils.getYestoryDate(), that part is prefixed
            // with the yesterday label. Otherwise, including empty values, the whole string is
            // shown.
            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                success.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                success.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                success.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                noanswer.setText(detailItem.getEndTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                noanswer.setText("昨天 " + detailItem.getEndTime().split(" ")[1]);
            } else {
                noanswer.setText(detailItem.getEndTime());
            }
        }

    }

    /**
     * State 5 strategy. It shows the order id, the shop's refusal reason quoted inside a fixed
     * sentence, and the order and refusal times.
     */
    class RefuseOrder implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.refuseorder_oid);
            TextView sendTime = (TextView) view.findViewById(R.id.refuseorder_sendtime);
            TextView reason = (TextView) view.findViewById(R.id.refuseorder_reason);
            TextView refuseTime = (TextView) view.findViewById(R.id.refuseorder_resfusetime);
            oid.setText(detailItem.getoId());
            reason.setText("商家因\"" + detailItem.getRefuse() + "\"拒绝了订单");
            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                sendTime.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                sendTime.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                sendTime.setText(detailItem.getOrderTime());
            }
            if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                refuseTime.setText(detailItem.getEndTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                refuseTime.setText("昨天 " + detailItem.getEndTime().split(" ")[1]);
            } else {
                refuseTime.setText(detailItem.getEndTime());
            }
        }
    }

    /**
     * State 6 strategy. It shows the order id and the order and end times.
     */
    class BackSingle implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.backsingle_oid);
            TextView sendTime = (TextView) view.findViewById(R.id.backsingle_sendtime);
            // This local is named view and hides the field, so the following lookups qualify the
            // field as OrderDetailFragment.this.view.
            TextView view = (TextView) OrderDetailFragment.this.view.findViewById(R.id.backsingle_reason);
            TextView backsingleTime = (TextView) OrderDetailFragment.this.view.findViewById(R.id.backsingle_backsingletime);
            oid.setText(detailItem.getoId());

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                sendTime.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                sendTime.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                sendTime.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                backsingleTime.setText(detailItem.getEndTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                backsingleTime.setText("昨天 " + detailItem.getEndTime().split(" ")[1]);
            } else {
                backsingleTime.setText(detailItem.getEndTime());
            }
        }

    }

    /**
     * State 7 strategy, for orders the shop has accepted. It binds the reminder, confirm and
     * cancel buttons, then shows the order and accept times and how long the shop took to accept.
     * Cancel type "1" adds the cancel-request rows.
     */
    class NoSendOrder implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.orderdetail_acceptorder_oid);
            TextView sendTime = (TextView) view.findViewById(R.id.orderdetail_acceptorder_sendtime);
            TextView accept = (TextView) view.findViewById(R.id.orderdetail_acceptorder_accepttime);
            TextView predict = (TextView) view.findViewById(R.id.orderdetail_acceptorder_predictsendtime);
            TextView reminder = (TextView) view.findViewById(R.id.orderdetail_acceptorder_reminderorder);
            TextView confirm = (TextView) view.findViewById(R.id.orderdetail_acceptorder_comfrimorder);
            TextView cancel = (TextView) view.findViewById(R.id.orderdetail_acceptorder_cancelorder);
            reminder.setOnClickListener(OrderDetailFragment.this);
            confirm.setOnClickListener(OrderDetailFragment.this);
            cancel.setOnClickListener(OrderDetailFragment.this);

            RelativeLayout acceptRl = (RelativeLayout) view.findViewById(R.id.accept_rl);
            TextView cancelTime = (TextView) view.findViewById(R.id.request_time);
            TextView rejectCancelTime = (TextView) view.findViewById(R.id.norequest_time);
            RelativeLayout request = (RelativeLayout) view.findViewById(R.id.request);
            RelativeLayout norequest = (RelativeLayout) view.findViewById(R.id.norequest);

            // Cancel type "1" shows the request and rejection rows with their times and hides the
            // cancel button, so no second request can be started, on a blue header. Any other type
            // hides the rows and offers the cancel button on a blue-gray header.
            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                request.setVisibility(View.VISIBLE);
                norequest.setVisibility(View.VISIBLE);
                cancel.setVisibility(View.GONE);
                acceptRl.setBackgroundResource(R.raw.blue);
                // Top padding is set after the background in both branches, since setting a
                // background can replace a view's padding.
                int pad40 = (int) getResources().getDimension(R.dimen.dp40);
                acceptRl.setPadding(0, pad40, 0, 0);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    cancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    cancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    cancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    rejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    rejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    rejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else {
                request.setVisibility(View.GONE);
                norequest.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                acceptRl.setBackgroundResource(R.raw.blue_gray);
                int pad40 = (int) getResources().getDimension(R.dimen.dp40);
                acceptRl.setPadding(0, pad40, 0, 0);
            }

            oid.setText(detailItem.getoId());

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                sendTime.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                sendTime.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                sendTime.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                accept.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                accept.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                accept.setText(detailItem.getAcceptTime());
            }

            // Both times are converted with strTime2LongTime and divided by 1000 before
            // subtracting, and the difference is shown as seconds. For example, values 1000070500
            // and 1000000900 become 1000070 and 1000000, so 70 is shown. The line is skipped if
            // either time is empty.
            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                predict.setText("商家" + (time1 - time2) + "秒接单");
            }

        }
    }

    /**
     * State 9 strategy, for orders sent out. It binds confirm, cancel and rush buttons. It shows
     * order, accept and send times plus acceptance speed, and uses a three-way cancel-type choice
     * for its before and after rows.
     */
    class SendedOrder implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.sendorder_oid);
            TextView sendTime = (TextView) view.findViewById(R.id.sendorder_sendedtime);
            TextView predict = (TextView) view.findViewById(R.id.sendorder_predicttime);
            TextView accept = (TextView) view.findViewById(R.id.sendorder_accepttime);
            TextView shopTime = (TextView) view.findViewById(R.id.sendorder_shopsendtime);
            TextView confirm = (TextView) view.findViewById(R.id.sendorder_confirmorder);
            TextView cancel = (TextView) view.findViewById(R.id.sendorder_cancelorder);
            TextView rush = (TextView) view.findViewById(R.id.sendedorder_rushorder);
            confirm.setOnClickListener(OrderDetailFragment.this);
            cancel.setOnClickListener(OrderDetailFragment.this);
            rush.setOnClickListener(OrderDetailFragment.this);
            RelativeLayout sendRl = (RelativeLayout) view.findViewById(R.id.send_rl);

            TextView beforeCancelTime = (TextView) view.findViewById(R.id.before_request_time);
            TextView beforeRejectCancelTime = (TextView) view.findViewById(R.id.before_norequest_time);
            RelativeLayout beforeRequest = (RelativeLayout) view.findViewById(R.id.before_request);
            RelativeLayout beforeNorequest = (RelativeLayout) view.findViewById(R.id.before_norequest);

            TextView afterCancelTime = (TextView) view.findViewById(R.id.after_request_time);
            TextView afterRejectCancelTime = (TextView) view.findViewById(R.id.after_norequest_time);
            RelativeLayout afterRequest = (RelativeLayout) view.findViewById(R.id.after_request);
            RelativeLayout afterNorequest = (RelativeLayout) view.findViewById(R.id.after_norequest);

            // Type "1" shows the before rows and hides the cancel button, on a blue-gray header.
            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                beforeRequest.setVisibility(View.VISIBLE);
                beforeNorequest.setVisibility(View.VISIBLE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                sendRl.setBackgroundResource(R.raw.blue_gray);
                int pad40 = (int) getResources().getDimension(R.dimen.dp40);
                sendRl.setPadding(0, pad40, 0, 0);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    beforeCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("2")) {
                // Type "2" shows the after rows instead, on a blue header, and also hides the
                // cancel button.
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                afterRequest.setVisibility(View.VISIBLE);
                afterNorequest.setVisibility(View.VISIBLE);
                sendRl.setBackgroundResource(R.raw.blue);
                int pad40 = (int) getResources().getDimension(R.dimen.dp40);
                sendRl.setPadding(0, pad40, 0, 0);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    afterCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else {
                // No cancel type hides all four rows and offers the cancel button.
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);
                cancel.setVisibility(View.VISIBLE);
                sendRl.setBackgroundResource(R.raw.blue_gray);
                int pad40 = (int) getResources().getDimension(R.dimen.dp40);
                sendRl.setPadding(0, pad40, 0, 0);
            }

            oid.setText(detailItem.getoId());

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                sendTime.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                sendTime.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                sendTime.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                accept.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                accept.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                accept.setText(detailItem.getAcceptTime());
            }

            // The send time is shown only from state 9 onward.
            if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                shopTime.setText(detailItem.getSendTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                shopTime.setText("昨天 " + detailItem.getSendTime().split(" ")[1]);
            } else {
                shopTime.setText(detailItem.getSendTime());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                predict.setText("商家" + (time1 - time2) + "秒接单");
            }
        }
    }

    /**
     * State 10 strategy, for delivered orders. It binds the assessment button. It shows order,
     * accept, send and delivery times with acceptance speed, and uses the same before and after
     * cancel rows as state 9 without changing the header.
     */
    class DeliverOrder implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.orderdeliver_oid);
            TextView sendTime = (TextView) view.findViewById(R.id.orderdeliver_sendedtime);
            TextView predict = (TextView) view.findViewById(R.id.orderdeliver_predicttime);
            TextView accept = (TextView) view.findViewById(R.id.orderdeliver_accepttime);
            TextView shopTime = (TextView) view.findViewById(R.id.orderdeliver_shopsendtime);
            TextView waimaisendtime = (TextView) view.findViewById(R.id.orderdeliver_waimaisendtime);
            TextView assessment = (TextView) view.findViewById(R.id.deliver_assessment);
            assessment.setOnClickListener(OrderDetailFragment.this);

            TextView beforeCancelTime = (TextView) view.findViewById(R.id.before_request_time);
            TextView beforeRejectCancelTime = (TextView) view.findViewById(R.id.before_norequest_time);
            RelativeLayout beforeRequest = (RelativeLayout) view.findViewById(R.id.before_request);
            RelativeLayout beforeNorequest = (RelativeLayout) view.findViewById(R.id.before_norequest);

            TextView afterCancelTime = (TextView) view.findViewById(R.id.after_request_time);
            TextView afterRejectCancelTime = (TextView) view.findViewById(R.id.after_norequest_time);
            RelativeLayout afterRequest = (RelativeLayout) view.findViewById(R.id.after_request);
            RelativeLayout afterNorequest = (RelativeLayout) view.findViewById(R.id.after_norequest);

            // Type "1" shows the before rows, type "2" the after rows, and any other value hides
            // all four.
            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                beforeRequest.setVisibility(View.VISIBLE);
                beforeNorequest.setVisibility(View.VISIBLE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    beforeCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("2")) {
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.VISIBLE);
                afterNorequest.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    afterCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else {
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);
            }

            oid.setText(detailItem.getoId());

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                sendTime.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                sendTime.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                sendTime.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                accept.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                accept.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                accept.setText(detailItem.getAcceptTime());
            }

            if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                shopTime.setText(detailItem.getSendTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                shopTime.setText("昨天 " + detailItem.getSendTime().split(" ")[1]);
            } else {
                shopTime.setText(detailItem.getSendTime());
            }

            // The delivery time row appears in states 10 and 11; state 12 shows the auto-complete
            // time in that place.
            if (!TextUtils.isEmpty(detailItem.getDeliverTime())
                    && detailItem.getDeliverTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                waimaisendtime.setText(detailItem.getDeliverTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getDeliverTime())
                    && detailItem.getDeliverTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                waimaisendtime.setText("昨天 " + detailItem.getDeliverTime().split(" ")[1]);
            } else {
                waimaisendtime.setText(detailItem.getDeliverTime());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                predict.setText("商家" + (time1 - time2) + "秒接单");
            }
        }

    }

    /**
     * State 12 strategy, for orders completed automatically. It binds the assessment button and
     * shows order, accept, send and auto-complete times with the same cancel rows as state 10.
     */
    @SuppressWarnings("deprecation")
    class AutoComplete implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.autocomplete_oid);
            TextView success = (TextView) view.findViewById(R.id.autocomplete_sendedtime);
            TextView accept = (TextView) view.findViewById(R.id.autocomplete_accepttime);
            TextView send = (TextView) view.findViewById(R.id.autocomplete_shopsendtime);
            TextView auto = (TextView) view.findViewById(R.id.autocomplete_waimaisendtime);
            TextView assment = (TextView) view.findViewById(R.id.autocomplete_assessment);
            // This layout reuses the orderdeliver id for its acceptance-speed text, so the lookup
            // uses that name.
            TextView predict = (TextView) view.findViewById(R.id.orderdeliver_predicttime);
            assment.setOnClickListener(OrderDetailFragment.this);

            TextView beforeCancelTime = (TextView) view.findViewById(R.id.before_request_time);
            TextView beforeRejectCancelTime = (TextView) view.findViewById(R.id.before_norequest_time);
            RelativeLayout beforeRequest = (RelativeLayout) view.findViewById(R.id.before_request);
            RelativeLayout beforeNorequest = (RelativeLayout) view.findViewById(R.id.before_norequest);

            TextView afterCancelTime = (TextView) view.findViewById(R.id.after_request_time);
            TextView afterRejectCancelTime = (TextView) view.findViewById(R.id.after_norequest_time);
            RelativeLayout afterRequest = (RelativeLayout) view.findViewById(R.id.after_request);
            RelativeLayout afterNorequest = (RelativeLayout) view.findViewById(R.id.after_norequest);

            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                beforeRequest.setVisibility(View.VISIBLE);
                beforeNorequest.setVisibility(View.VISIBLE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    beforeCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("2")) {
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.VISIBLE);
                afterNorequest.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    afterCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else {
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);
            }

            oid.setText(detailItem.getoId());

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                success.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                success.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                success.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                accept.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                accept.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                accept.setText(detailItem.getAcceptTime());
            }

            if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                send.setText(detailItem.getSendTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                send.setText("昨天 " + detailItem.getSendTime().split(" ")[1]);
            } else {
                send.setText(detailItem.getSendTime());
            }

            // The auto-complete time takes the place of the delivery time shown by state 10.
            if (!TextUtils.isEmpty(detailItem.getAutoTime())
                    && detailItem.getAutoTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                auto.setText(detailItem.getAutoTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAutoTime())
                    && detailItem.getAutoTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                auto.setText("昨天 " + detailItem.getAutoTime().split(" ")[1]);
            } else {
                auto.setText(detailItem.getAutoTime());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                predict.setText("商家" + (time1 - time2) + "秒接单");
            }
        }

    }

    /**
     * State 11 strategy, for orders already reviewed. It shows the user's review with time, star
     * image and text, next to the usual time rows and cancel rows. It binds no buttons.
     */
    class Evaluation implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.evaluation_oid);
            TextView success = (TextView) view.findViewById(R.id.evaluation_successtime);
            TextView accept = (TextView) view.findViewById(R.id.evaluation_accepttime);
            TextView predict = (TextView) view.findViewById(R.id.orderdeliver_predicttime);
            TextView send = (TextView) view.findViewById(R.id.evaluation_sendtime);
            TextView deliver = (TextView) view.findViewById(R.id.evaluation_delivertime);

            TextView content = (TextView) view.findViewById(R.id.evaluation_content);
            TextView assmenttime = (TextView) view.findViewById(R.id.evaluation_assmenttime);
            TextView start = (TextView) view.findViewById(R.id.evaluation_start);

            TextView beforeCancelTime = (TextView) view.findViewById(R.id.before_request_time);
            TextView beforeRejectCancelTime = (TextView) view.findViewById(R.id.before_norequest_time);
            RelativeLayout beforeRequest = (RelativeLayout) view.findViewById(R.id.before_request);
            RelativeLayout beforeNorequest = (RelativeLayout) view.findViewById(R.id.before_norequest);

            TextView afterCancelTime = (TextView) view.findViewById(R.id.after_request_time);
            TextView afterRejectCancelTime = (TextView) view.findViewById(R.id.after_norequest_time);
            RelativeLayout afterRequest = (RelativeLayout) view.findViewById(R.id.after_request);
            RelativeLayout afterNorequest = (RelativeLayout) view.findViewById(R.id.after_norequest);

            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                beforeRequest.setVisibility(View.VISIBLE);
                beforeNorequest.setVisibility(View.VISIBLE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    beforeCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    beforeRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    beforeRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("2")) {
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.VISIBLE);
                afterNorequest.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterCancelTime.setText(detailItem.getCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                        && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterCancelTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
                } else {
                    afterCancelTime.setText(detailItem.getCancelTime());
                }

                if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getRejectCancelTime())
                        && detailItem.getRejectCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    afterRejectCancelTime.setText("昨天 " + detailItem.getRejectCancelTime().split(" ")[1]);
                } else {
                    afterRejectCancelTime.setText(detailItem.getRejectCancelTime());
                }
            } else {
                beforeRequest.setVisibility(View.GONE);
                beforeNorequest.setVisibility(View.GONE);
                afterRequest.setVisibility(View.GONE);
                afterNorequest.setVisibility(View.GONE);
            }

            oid.setText(detailItem.getoId());
            // A null comment leaves the review views at their layout defaults.
            Comment comment = detailItem.getComment();
            if (comment != null) {
                LogUtil.d(TAG, comment.toString());
                // A cTime of 0 means no review time, so that row is left untouched. Otherwise the
                // timestamp is converted to a string by DateUtils.timeStampToStr, and the usual
                // today and yesterday rule is applied.
                if (comment.getcTime() != 0) {
                    if (!TextUtils.isEmpty(DateUtils.timeStampToStr(comment.getcTime()))
                            && DateUtils.timeStampToStr(comment.getcTime()).split(" ")[0]
                            .equals(DateUtils.getTodayDate())) {
                        assmenttime.setText(DateUtils.timeStampToStr(comment.getcTime()).split(" ")[1]);
                    } else if (!TextUtils.isEmpty(DateUtils.timeStampToStr(comment.getcTime()))
                            && DateUtils.timeStampToStr(comment.getcTime()).split(" ")[0]
                            .equals(DateUtils.getYestoryDate())) {
                        assmenttime.setText("昨天 " + DateUtils.timeStampToStr(comment.getcTime()).split(" ")[1]);
                    } else {
                        assmenttime.setText(DateUtils.timeStampToStr(comment.getcTime()));
                    }
                }
                // The numeric score is mapped to one of six star images by setStartLevel.
                setStartLevel(start, comment.getScore());
                content.setText(comment.getComment());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                success.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                success.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                success.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                accept.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                accept.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                accept.setText(detailItem.getAcceptTime());
            }

            if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                send.setText(detailItem.getSendTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getSendTime())
                    && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                send.setText("昨天 " + detailItem.getSendTime().split(" ")[1]);
            } else {
                send.setText(detailItem.getSendTime());
            }

            if (!TextUtils.isEmpty(detailItem.getDeliverTime())
                    && detailItem.getDeliverTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                deliver.setText(detailItem.getDeliverTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getDeliverTime())
                    && detailItem.getDeliverTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                deliver.setText("昨天 " + detailItem.getDeliverTime().split(" ")[1]);
            } else {
                deliver.setText(detailItem.getDeliverTime());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                predict.setText("商家" + (time1 - time2) + "秒接单");
            }
        }

    }

    /**
     * State 13 strategy, for a pending cancel request. It binds the confirm-receipt button and
     * shows order, accept and request times with acceptance speed. The send-time row appears only
     * for cancel type "2".
     */
    class RequestCancel implements IStrategy {

        @Override
        public void operate() {
            TextView oid = (TextView) view.findViewById(R.id.requestcancel_oid);
            TextView success = (TextView) view.findViewById(R.id.requestcancel_sendedtime);
            TextView accept = (TextView) view.findViewById(R.id.requestcancel_accepttime);
            TextView requestcancel = (TextView) view.findViewById(R.id.requestcancel_requestcancel);
            TextView confrim = (TextView) view.findViewById(R.id.requestcancel_comfrimorder);
            TextView predict = (TextView) view.findViewById(R.id.cancelorder_predicttime);
            confrim.setOnClickListener(OrderDetailFragment.this);
            oid.setText(detailItem.getoId());
            TextView shopTime = (TextView) view.findViewById(R.id.orderdeliver_shopsendtime);
            RelativeLayout sendor = (RelativeLayout) view.findViewById(R.id.sendor);

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                success.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                success.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                success.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                accept.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                accept.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                accept.setText(detailItem.getAcceptTime());
            }

            // endTime is used here as the time the cancellation was requested.
            if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                requestcancel.setText(detailItem.getEndTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                requestcancel.setText("昨天 " + detailItem.getEndTime().split(" ")[1]);
            } else {
                requestcancel.setText(detailItem.getEndTime());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                predict.setText("商家" + (time1 - time2) + "秒接单");
            }

            // Only type "2" shows the send row with the send time; type "1" and any other value
            // hide it.
            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                sendor.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("2")) {
                sendor.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(detailItem.getSendTime())
                        && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    shopTime.setText(detailItem.getSendTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getSendTime())
                        && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    shopTime.setText("昨天 " + detailItem.getSendTime().split(" ")[1]);
                } else {
                    shopTime.setText(detailItem.getSendTime());
                }
            } else {
                sendor.setVisibility(View.GONE);
            }

        }
    }

    /**
     * State 8 strategy, for cancelled orders. It shows order, accept and cancel times, acceptance
     * speed, the cancel-request time, and the send time for cancel type "2". It binds no buttons.
     */
    class CancelOrder implements IStrategy {

        @Override
        public void operate() {
            TextView cancelOid = (TextView) view.findViewById(R.id.cancelorder_oid);
            TextView cancelSendTime = (TextView) view.findViewById(R.id.cancelorder_sendtime);
            TextView cancelAcceptTime = (TextView) view.findViewById(R.id.cancelorder_accepttime);
            TextView cancelPredictTime = (TextView) view.findViewById(R.id.cancelorder_predicttime);
            TextView cCancelTime = (TextView) view.findViewById(R.id.cancelorder_canceltime);

            TextView requestTime = (TextView) view.findViewById(R.id.request_time);
            cancelOid.setText(detailItem.getoId());
            TextView shopTime = (TextView) view.findViewById(R.id.orderdeliver_shopsendtime);
            RelativeLayout sendor = (RelativeLayout) view.findViewById(R.id.sendor);

            if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                cancelSendTime.setText(detailItem.getOrderTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getOrderTime())
                    && detailItem.getOrderTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                cancelSendTime.setText("昨天 " + detailItem.getOrderTime().split(" ")[1]);
            } else {
                cancelSendTime.setText(detailItem.getOrderTime());
            }

            if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                cancelAcceptTime.setText(detailItem.getAcceptTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getAcceptTime())
                    && detailItem.getAcceptTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                cancelAcceptTime.setText("昨天 " + detailItem.getAcceptTime().split(" ")[1]);
            } else {
                cancelAcceptTime.setText(detailItem.getAcceptTime());
            }

            if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                cCancelTime.setText(detailItem.getEndTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getEndTime())
                    && detailItem.getEndTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                cCancelTime.setText("昨天 " + detailItem.getEndTime().split(" ")[1]);
            } else {
                cCancelTime.setText(detailItem.getEndTime());
            }

            if (!TextUtils.isEmpty(detailItem.getOrderTime()) && !TextUtils.isEmpty(detailItem.getAcceptTime())) {
                long time1 = DateUtils.strTime2LongTime(detailItem.getAcceptTime()) / 1000;
                long time2 = DateUtils.strTime2LongTime(detailItem.getOrderTime()) / 1000;
                cancelPredictTime.setText("商家" + (time1 - time2) + "秒接单");
            }

            // The cancel-request time comes from cancelTime, while the cancelled-at row above uses
            // endTime.
            if (!TextUtils.isEmpty(detailItem.getCancelTime())
                    && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                requestTime.setText(detailItem.getCancelTime().split(" ")[1]);
            } else if (!TextUtils.isEmpty(detailItem.getCancelTime())
                    && detailItem.getCancelTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                requestTime.setText("昨天 " + detailItem.getCancelTime().split(" ")[1]);
            } else {
                requestTime.setText(detailItem.getCancelTime());
            }

            // As in state 13, only type "2" reveals the send row.
            if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("1")) {
                sendor.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(detailItem.getCancelType()) && detailItem.getCancelType().equals("2")) {
                sendor.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(detailItem.getSendTime())
                        && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getTodayDate())) {
                    shopTime.setText(detailItem.getSendTime().split(" ")[1]);
                } else if (!TextUtils.isEmpty(detailItem.getSendTime())
                        && detailItem.getSendTime().split(" ")[0].equals(DateUtils.getYestoryDate())) {
                    shopTime.setText("昨天 " + detailItem.getSendTime().split(" ")[1]);
                } else {
                    shopTime.setText(detailItem.getSendTime());
                }
            } else {
                sendor.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Maps a score to a star image in steps of two. 0 gives start0, up to 2 gives start1, up to 4
     * gives start2, up to 6 gives start3, up to 8 gives start4, and up to 10 gives start5. For
     * example, 7.5 fails the 6 test and passes the 8 test, so it gives start4. Negative scores
     * fall into start1, and scores above 10 leave the background unchanged.
     */
    private void setStartLevel(TextView start, float value) {
        if (0 == value) {
            start.setBackgroundResource(R.raw.start0);
        } else if (2 >= value) {
            start.setBackgroundResource(R.raw.start1);
        } else if (4 >= value) {
            start.setBackgroundResource(R.raw.start2);
        } else if (6 >= value) {
            start.setBackgroundResource(R.raw.start3);
        } else if (8 >= value) {
            start.setBackgroundResource(R.raw.start4);
        } else if (10 >= value) {
            start.setBackgroundResource(R.raw.start5);
        }
    }

    /**
     * Refreshes the order when the detail-update broadcast arrives.
     */
    class RefreshDetailReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Hidden fragments and fragments with no order id ignore the broadcast;
            // onHiddenChanged reloads them when shown.
            if (!isHidden() && oId != null) {
                queryOrderStatus(oId);
            }
        }

    }

    /**
     * Wraps one state strategy. operate calls the strategy kept in its own field.
     */
    class OrderHandler extends StrategyHandler {

        IStrategy strategy;

        public OrderHandler(IStrategy strategy) {
            // The strategy is passed to StrategyHandler and also stored here, so operate can call
            // it directly.
            super(strategy);
            this.strategy = strategy;
        }

        @Override
        public void operate() {
            strategy.operate();
        }

    }

    /**
     * Back press order: close the cancel panel, else close and clear the confirm panel, else close
     * the assessment panel, else leave through exitFm. It always returns true, so the host treats
     * every back press as handled here.
     */
    @Override
    public boolean backOperate() {
        if (cancelLayout != null && cancelLayout.getVisibility() == View.VISIBLE) {
            cancelLayout.setVisibility(View.GONE);
        } else if (conReceivTimeOrder != null && conReceivTimeOrder.getVisibility() == View.VISIBLE) {
            conReceivTimeOrder.setVisibility(View.GONE);
            conReceivTimeOrder.clear();
        } else if (assessmentLayout != null && assessmentLayout.getVisibility() == View.VISIBLE) {
            assessmentLayout.setVisibility(View.GONE);
        } else {
            exitFm();
        }
        return true;
    }

    @UiThread
    void showViewById(int viewState) {
        // The container is hidden before every case; only case 1 shows it again, so errors and
        // loading never appear over stale details.
        mContainer.setVisibility(View.GONE);
        switch (viewState) {
            case 1:// show detail
                mErrorHintView.hideLoading();
                mContainer.setVisibility(View.VISIBLE);
                break;
            case 2:// wifi failure
                mErrorHintView.hideLoading();
                // Each retry button on the error screens shows loading and runs queryOrderStatus
                // with the current oId, not the first load path.
                mErrorHintView.netError(new ErrorHintView.OperateListener() {

                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        queryOrderStatus(oId);
                    }
                });
                break;
            case 3:// load failure
                mErrorHintView.hideLoading();
                mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {

                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        queryOrderStatus(oId);
                    }
                });
                break;
            case 4:
                // Loading leaves the container hidden and only starts the overlay's loading
                // display.
                mErrorHintView.loadingData();
                break;
            case 5:
                mErrorHintView.hideLoading();
                mErrorHintView.timeOut(new ErrorHintView.OperateListener() {

                    @Override
                    public void operate() {
                        showViewById(VIEW_LOADING);
                        queryOrderStatus(oId);
                    }
                });
                break;
            case 6:
                mErrorHintView.hideLoading();
                // Used for push-opened orders that failed to load; it shows a no-detail message
                // without a retry button.
                mErrorHintView.loadNoDetail();
                break;
        }
    }

    /**
     * Callable from any thread. The dialog is opened on the main thread through runOnUi, with the
     * order's message text.
     */
    public void showDialog(final String info) {
        runOnUi(new Runnable() {

            @Override
            public void run() {
                SuperUI.openPullMessageDialog(getActivity(), info);
            }
        });
    }
}
