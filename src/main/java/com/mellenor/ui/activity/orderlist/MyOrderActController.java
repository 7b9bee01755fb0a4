/*
 * Controller behind MyOrderActivity: it turns the fetched order list into display rows, fetches an
 * order's detail before payment, and chooses where to go when the screen exits. addOrderSeparator
 * refreshes each item's date and time through recomData, lets addWaitOrder set up the head of the
 * list, then inserts a Type 0 separator wherever two neighbouring orders fall on different dates.
 * loadOrderDetail runs its network call through executeTask and returns to the UI thread through
 * runOnUI or showToastOnUI.
 */
package com.mellenor.ui.activity.orderlist;

import android.content.Context;
import android.text.TextUtils;

import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.OrderDetail;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.controller.SuperController;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.PayOnlineActivity;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.ui.fragment.MyFragment_;
import com.mellenor.ui.view.SuperUI;
import com.mellenor.utils.DateUtils;
import com.mellenor.utils.Dialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;

/**
 * The controller of {@link MyOrderActivity}
 */
public class MyOrderActController extends SuperController {

    //util modules
    private Dialog dialog;

    //internal modules
    private MyOrderActivity mView;

    //http module
    private OrderDefaultReq orderDefaultReq;

    public MyOrderActController(Context mContext, SuperUI mView) {
        super(mContext, mView);
        dialog = new Dialog();
        // The cast throws ClassCastException for any SuperUI other than MyOrderActivity.
        this.mView = (MyOrderActivity) mView;
        orderDefaultReq = new OrderDefaultReq();
    }

    @Override
    public boolean backOperate() {
        return false;
    }

    /**
     * query the detail of certain order
     *
     * @param oId orderId
     */
    public void loadOrderDetail(final String oId) {
        // Without a connection only a toast is shown and no task is started.
        if (!NetWorkCenter.isNetworkConnected(mContext)) {
            showToast("请连接网络");
        } else {
            executeTask(new Runnable() {

                @Override
                public void run() {
                    try {
                        UserInfo userInfo = mUserModel.getUserInfo();

                        // An empty user id counts as logged out and sends the user to the login
                        // screen instead of querying.
                        if (userInfo != null && !userInfo.getuId().equals("")) {
                            orderDefaultReq.setoId(oId);
                            orderDefaultReq.setuId(userInfo.getuId());
                            orderDefaultReq.setPwd(userInfo.getPwd());
                            final Result<OrderDetail> result = mOrderModel.v2_3queryOrderDetail(orderDefaultReq);
                            // Only code 1 opens the payment screen and code -3 shows a login
                            // dialog. Any other code or a null result does nothing visible; a
                            // RetrofitError shows a toast.
                            if (result != null && result.getCode() == 1) {
                                OrderDetail mOrderDetail = result.getData();
                                Info<OrderDetail> inf = new Info<>(mOrderDetail);
                                // The Info records MyOrderActivity as the origin of the detail
                                // passed to PayOnlineActivity, and this activity is then finished.
                                inf.setOrigin(MyOrderActivity.class);
                                openActivity(PayOnlineActivity.class, inf);
                                mView.finish();
                            } else if (result != null && result.getCode() == -3) {
                                runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        dialog.LoginToast(mContext, result.getMsg(), MyOrderActivity.class);
                                    }
                                });
                            }
                        } else {
                            showToastOnUI("登录后方可查看订单详情");
                            openActivity(LoginActivity_.class, null);
                        }


                    } catch (RetrofitError e) {
                        e.printStackTrace();
                        showToastOnUI("网络异常，请稍后重试");
                    }
                }
            });
        }
    }


    /**
     * add the orderSeparators in it.
     *
     * @param myOrders orders list
     */
    public List<MyOrderItem> addOrderSeparator(List<MyOrderItem> myOrders) {
        // 对当前的订单进行遍历，并且解析后加分割线
        if (myOrders.size() == 0) {
            // An empty list skips all processing, which also keeps addWaitOrder from reading index
            // 0; the caller then gets a new empty list, not the one passed in.
            myOrders = new ArrayList<>();
        } else {
            // recomData must run first because the separator loop compares the oDate values it
            // fills in.
            recomData(myOrders);
            //add pendingOrder
            addWaitOrder(myOrders);
            //         在列表中加入时间分割
            for (int i = 1; i < myOrders.size(); i++) {
                // The loop starts at 1 because addWaitOrder has already dealt with index 0, and
                // size is re-read on each pass as headers are inserted. Example for a first order
                // not in state 2, after addWaitOrder: [H(day1), A(day1), B(day1), C(day2)]. i=1
                // compares A and B, which are equal; i=2 compares B and C and inserts H(day2) at
                // 3; i=3 hits that header and skips; i=4 reaches the last item and stops.
                MyOrderItem o1 = myOrders.get(i);
                if (o1.Type == 0) {
                    continue;
                }
                if (i + 1 >= myOrders.size()) {
                    break;
                }
                MyOrderItem o2 = myOrders.get(i + 1);
                if (o2.Type == 0) {
                    continue;
                }
                if (!TextUtils.equals(o1.oDate, o2.oDate)) {
                    // The header copies the date, shop name, state and timestamp of the order it
                    // precedes.
                    MyOrderItem o3 = new MyOrderItem();
                    o3.Type = 0;
                    o3.oDate = o2.oDate;
                    o3.setsName(o2.getsName());
                    o3.setState(o2.getState());
                    o3.setoTimeStamp(o2.getoTimeStamp());
                    myOrders.add(i + 1, o3);
                }
            }
        }
        return myOrders;
    }

    /**
     * pending Orders
     */
    private void addWaitOrder(List<MyOrderItem> myOrders) {

        // Only a first item of Type 1 is handled; any other type gets no separator here.
        MyOrderItem o = myOrders.get(0);
        if (o.Type != 1)
            return;

        // A first order in state 2 is retagged Type 2 and kept above every header, so its date
        // header goes after it at index 1; if it is the only order, no header is added.
        if (2 == o.getState()) {
            o.Type = 2;

            if (myOrders.size() >= 2) {
                MyOrderItem or = new MyOrderItem();
                MyOrderItem orderItem = myOrders.get(1);
                or.Type = 0;
                or.oDate = orderItem.oDate;
                or.setsName(orderItem.getsName());
                or.setState(orderItem.getState());
                or.setoTimeStamp(orderItem.getoTimeStamp());
                myOrders.add(1, or);
            }
        } else {

            // Otherwise the first order simply gets its date header inserted at index 0.
            MyOrderItem or = new MyOrderItem();
            or.Type = 0;
            or.oDate = o.oDate;
            or.setsName(o.getsName());
            or.setState(o.getState());
            or.setoTimeStamp(o.getoTimeStamp());
            myOrders.add(0, or);
        }
    }

    /**
     * reconstruct the data
     */
    private void recomData(List<MyOrderItem> myOrderList) {
        // Overwrites oDate and oTime on every item with values DateUtils derives from its
        // timestamp, discarding whatever values arrived.
        for (int i = 0; i < myOrderList.size(); i++) {
            MyOrderItem orderItem = myOrderList.get(i);
            long timeStamp = orderItem.getoTimeStamp();
            String formatDate = DateUtils.formatDate(timeStamp);
            orderItem.setoDate(formatDate);
            String time = DateUtils.getTime(timeStamp);
            orderItem.setoTime(time);
        }

    }


    public void exitActivity(String originClassName) {

        // Returns to HomeActivity_ carrying IndexFragment_ when the screen was opened from there;
        // any other origin, null included, goes to MyFragment_.
        if (originClassName != null && originClassName.equals(IndexFragment_.class.getName())) {
            Info<Class> info = new Info<>();
            info.setData(IndexFragment_.class);
            openActivity(HomeActivity_.class, info);
            mView.finish();
        } else {
            Info<Class> info = new Info<>();
            info.setData(MyFragment_.class);
            openActivity(HomeActivity_.class, info);
            mView.finish();
        }
    }
}
