/*
 * Drives the order-detail screen: it runs a payment countdown, routes taps from the screen,
 * fetches the order again before opening the online-payment screen, maps order state codes to
 * labels, and switches between content, loading and error views. The countdown shares mTime
 * between a Timer thread, which decrements it, and mHandler, which reads it and updates the text
 * once per tick. Every error callback offers a retry that reloads through
 * mView.loadOrderDetail(mView.oId). Failed Retrofit calls reach handleError, which picks the
 * matching error view by failure kind.
 */
package com.mellenor.ui.activity.orderdetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.mellenor.bean.Info;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.controller.ISceneSwitchView;
import com.mellenor.controller.SuperController;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.PayOnlineActivity;
import com.mellenor.ui.activity.ShopInfoActivity;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.ui.view.SuperUI;
import com.mellenor.utils.InstallUtils;
import com.mellenor.utils.ShareUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

import retrofit.RetrofitError;

/**
 * 订单详情 Controller
 */
public class OrderDetailActController extends SuperController implements ISceneSwitchView {

    /**
     * The view passed to the constructor, cast to the concrete activity so its public fields and
     * methods can be reached directly.
     */
    private OrderDetailActivity mView;
    private ErrorHintView mErrorHintView;
    private FrameLayout mContainer;
    /**
     * Formats remaining milliseconds as minutes and seconds; the GMT zone set in the constructor
     * keeps the local offset out of the result, so 125000 ms prints as "02分05秒", and values of an
     * hour or more wrap within the hour.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format = new SimpleDateFormat("mm分ss秒");
    private Timer mTimer;
    /**
     * Remaining payment time in milliseconds, written by the timer thread and read by mHandler.
     */
    private long mTime;
    /**
     * Message code the timer task posts to mHandler on each tick.
     */
    private static final int NOTIFY = 0x100;
    private TimerTask timerTask;

    /**
     * The view must be an OrderDetailActivity or the cast throws; its error view and container are
     * copied here, so they must already be set on the activity when the controller is built.
     */
    public OrderDetailActController(Context context, SuperUI view) {
        super(context, view);
        mView = (OrderDetailActivity) view;
        this.mErrorHintView = mView.mErrorHintView;
        this.mContainer = mView.mContainer;
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Expects invalidTime in seconds; any countdown already running is stopped first so that only
     * one timer decrements mTime.
     */
    public void startCountDown(OrderDetail mOrderDetail) {
        // Example: an invalidTime of 300 gives 300000 ms, and since the first tick runs at once
        // and subtracts first, the first text shown is "04分59秒".
        this.mTime = mOrderDetail.getInvalidTime() * 1000L;
        // mTimer and timerTask are always assigned together below, so timerTask is non-null
        // whenever mTimer is.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            timerTask.cancel();
        }
        timerTask = new TimerTask() {

            public void run() {
                mTime -= 1000;
                mHandler.sendEmptyMessage(NOTIFY);
            }
        };
        mTimer = new Timer();
        // No initial delay, then a period of 1000 ms, so each tick removes one second.
        mTimer.schedule(timerTask, 0, 1000);
    }

    /**
     * Built during construction, so it is bound to the looper of the thread that constructs the
     * controller; that is where the TextView updates run.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case NOTIFY:
                    // Once the activity is finishing, the timer is stopped and no text is touched.
                    if (mView.isFinishing()) {
                        mTimer.cancel();
                        break;
                    }
                    // At zero or below, the timeout message is shown in red and the timer stops;
                    // otherwise the remaining time is shown through the minute-second format.
                    if (mTime <= 0) {
                        mView.downTimeText.setText("支付超时，请重新下单！");
                        mView.downTimeText.setTextColor(Color.RED);
                        mTimer.cancel();
                    } else
                        mView.downTimeText.setText("请在" + format.format(new Date(mTime))
                                + "之内完成支付");
                    break;
            }
            return false;
        }
    });

    /**
     * Dispatches by view id; ids not listed here are ignored.
     */
    public void handlOnClick(View v) {
        switch (v.getId()) {
            case R.id.back_left: {
                mView.backOperate();
                break;
            }
            // Opens the shop page with the order's shop id and name, tags the origin as this
            // activity, then closes this screen.
            case R.id.back_right:
                Map<String, String> map = new HashMap<String, String>();
                map.put("sId", mView.mOrderDetail.getsId());
                map.put("sName", mView.mOrderDetail.getsName());
                Info<Map<String, String>> inf = new Info<Map<String, String>>(map);
                inf.setOrigin(OrderDetailActivity.class);
                openActivity(ShopInfoActivity.class, inf);
                mView.finish();
                break;
            // Dialing is skipped when no order detail has loaded yet.
            case R.id.info_contactshops:

                if (mView.mOrderDetail != null)
                    callPhone(mView.mOrderDetail.getsPhone());

                break;
            // Opens the home screen, passing the shops fragment class as the data to show.
            case R.id.info_othershops: {

                Info<Class> info = new Info<Class>(ShopsFragment_.class);
                openActivity(HomeActivity_.class, info);

                break;
            }
            case R.id.contents_shareorder:
                //分享
                ShareUtils shareUtils = ShareUtils.getInstance(mActivity);
                // The share controller is stored on the activity as well as used here; the share
                // is restricted to four platforms before the panel opens.
                mView.mController = shareUtils.getmController();
                shareUtils.setShareOrder(mView.oId);
                mView.mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
                mView.mController.openShare(mActivity, false);
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the latest order detail and, when it loads, opens the online-payment screen with it
     * and closes this one; with no network it only shows a toast.
     */
    public void loadOrderDetailJumpPay(final String oId) {
        if (NetWorkCenter.isNetworkConnected(mContext)) {
            executeTask(new Runnable() {
                @Override
                public void run() {
                    Result<OrderDetail> result;
                    try {
                        OrderDefaultReq orderDefaultReq = new OrderDefaultReq();
                        UserInfo info = mUserModel.getUserInfo();
                        // A user id is required, so no user or an empty id leads to the login
                        // screen instead.
                        if (info != null && !info.getuId().equals("")) {
                            orderDefaultReq.setoId(oId);
                            orderDefaultReq.setuId(info.getuId());
                            orderDefaultReq.setPwd(info.getPwd());

                            result = mOrderModel.v2_3queryOrderDetail(orderDefaultReq);
                            // Only code 1 counts as success; a null result or any other code only
                            // shows a failure toast.
                            if (result != null && result.getCode() == 1) {

                                runOnUI(new Runnable() {
                                    public void run() {
                                        OrderDetail mOrderDetail = result.getData();
                                        Info<OrderDetail> info = new Info<OrderDetail>();
                                        info.setData(mOrderDetail);
                                        info.setOrigin(OrderDetailActivity.class);
                                        openActivity(PayOnlineActivity.class, info);
                                        mView.finish();
                                    }
                                });
                            } else
                                showToastOnUI("获取订单信息失败，请稍后重试");
                        } else {
                            showToastOnUI("登录后方可查看订单详情");
                            openActivity(LoginActivity_.class, null);
                            mView.finish();
                        }
                    } catch (RetrofitError e) {
                        e.printStackTrace();
                        handleError(e);
                    }
                }
            });

        } else {
            showToast("请检查网络");
        }
    }

    /**
     * Unknown state codes leave the label unchanged; PUSH_SUCCEED and PAID share one label, as do
     * CANCELLED and CANCELLED_ONLINEPAY.
     */
    public void fillOrderState(int state, TextView orderStatus) {
        switch (state) {
            case State.NEW_ORDER:
                orderStatus.setText("新订单");
                break;
            case State.PUSH_SUCCEED:
                orderStatus.setText("等待接单");
                break;
            case State.NOT_CONNECTED:
                orderStatus.setText("订单未接通");
                break;
            case State.NO_RESPONSE:
                orderStatus.setText("订单未应答");
                break;
            case State.REFUSE:
                orderStatus.setText("订单已拒绝");
                break;
            case State.OUT_STOCK:
                orderStatus.setText("订单已返单");
                break;
            case State.CONFIRMED:
                orderStatus.setText("订单已接受");
                break;
            case State.CANCELLED:
                orderStatus.setText("订单已取消");
                break;
            case State.SENT_OUT:
                orderStatus.setText("订单已送出");
                break;
            case State.DELICERED:
                orderStatus.setText("已确认收货");
                break;
            case State.COMMENTED:
                orderStatus.setText("订单已评价");
                break;
            case State.AUTO_COMPLETE:
                orderStatus.setText("自动完成");
                break;
            case State.CANCELLATION:
                orderStatus.setText("申请取消中");
                break;
            case State.NEW_ORDER_ONLINEPAY:
                orderStatus.setText("订单未支付");
                break;
            case State.CANCELLED_ONLINEPAY:
                orderStatus.setText("订单已取消");
                break;
            case State.PAID:
                orderStatus.setText("等待接单");
                break;
            default:
                break;
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in rather than placing the call; if the
     * availability check fails, nothing happens.
     */
    private void callPhone(String str) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + str));
        if (InstallUtils.isIntentAvailable(mContext, intent))
            mContext.startActivity(intent);
    }

    @Override
    public boolean backOperate() {
        return false;
    }

    @Override
    public void showContent() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mErrorHintView.hideLoading();
                mContainer.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Each error view hides the content and loading indicator, and its retry shows loading again
     * and reloads the same order id.
     */
    @Override
    public void networkError() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(View.GONE);
                mErrorHintView.hideLoading();
                mErrorHintView.netError(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        mErrorHintView.loadingData();
                        mView.loadOrderDetail(mView.oId);
                    }
                });
            }
        });
    }

    @Override
    public void loadFailure() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(View.GONE);
                mErrorHintView.hideLoading();
                mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        mErrorHintView.loadingData();
                        mView.loadOrderDetail(mView.oId);
                    }
                });
            }
        });

    }

    @Override
    public void locationFailure() {

    }

    @Override
    public void outTime() {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                mContainer.setVisibility(View.GONE);
                mErrorHintView.hideLoading();
                mErrorHintView.timeOut(new ErrorHintView.OperateListener() {
                    @Override
                    public void operate() {
                        mErrorHintView.loadingData();
                        mView.loadOrderDetail(mView.oId);
                    }
                });
            }
        });

    }

    /**
     * Unlike the other error views, the no-data view offers no retry.
     */
    @Override
    public void noData() {
        runOnUI(new Runnable() {

            @Override
            public void run() {
                mContainer.setVisibility(View.GONE);
                mErrorHintView.hideLoading();
                mErrorHintView.loadNoDetail();
            }
        });

    }

    @Override
    public void reset() {

    }

    /**
     * Shows the loading indicator without hiding the content container.
     */
    @Override
    public void loading() {
        runOnUI(new Runnable() {

            @Override
            public void run() {
                mErrorHintView.loadingData();
            }
        });

    }

    /**
     * Maps the Retrofit failure kind to a view: NETWORK to the network error view, CONVERSION and
     * UNEXPECTED to the load-failure view, HTTP to the timeout view; any other kind shows nothing.
     */
    @Override
    public void handleError(RetrofitError e) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                switch (e.getKind()) {
                    case NETWORK:
                        networkError();
                        break;
                    case CONVERSION:
                        loadFailure();
                        break;
                    case HTTP:
                        outTime();
                        break;
                    case UNEXPECTED:
                        loadFailure();
                        break;
                    default:
                        break;
                }
            }
        });
    }

}
