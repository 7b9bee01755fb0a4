/*
 * Content row of the order list for one order: shop name, portion count, price, time and a status
 * label, plus an action button shown only for states that need the user. loadLayout, run by the
 * constructor, caches the widgets and two colors that loadData and showOrderState then fill for
 * each MyOrderItem. Button taps either send a broadcast carrying the order id or call the
 * ILoadOrderDetailListener given to the constructor.
 */
package com.mellenor.ui.activity.orderlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.BroadcastConstant;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.utils.DateUtils;
import com.mellenor.utils.ParseUtils;

public class MultipleStatusItemView extends BaseItemView


{
    private TextView shopName, allNum, allPrice, orderStatus, time;


    private Button button;

    /**
     * Text color for states that need no action from the user; pinkColor below marks the states
     * that do, which are also the only ones that show the button.
     */
    private int grayColor;

    private int pinkColor;


    /**
     * Called to load the detail of an order that is waiting for payment.
     */
    public interface ILoadOrderDetailListener {

        /**
         * Receives the item whose 待支付 button was tapped; state 14 is the only case that calls it.
         */
        void loadOrderDetail(MyOrderItem myOrderItem);
    }

    /**
     * May be null; the state-14 click handler checks it before calling.
     */
    private ILoadOrderDetailListener listener;

    public MultipleStatusItemView(Context context,
                                  ILoadOrderDetailListener listener) {
        super(context);
        this.listener = listener;
        loadLayout();
    }

    /**
     * Resolves every widget and both colors once, so each later loadData call only has to set
     * values.
     */
    void loadLayout()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.item_myorder_lv_content, this);
        shopName = (TextView) findViewById(R.id.myorder_name);
        orderStatus = (TextView) findViewById(R.id.myorder_status);
        allNum = (TextView) findViewById(R.id.myorder_allNum);
        allPrice = (TextView) findViewById(R.id.myorder_allMoney);
        time = (TextView) findViewById(R.id.myorder_time);
        button = (Button) findViewById(R.id.btnClick);
        grayColor = getContext().getResources().getColor(R.color.orderstate);
        pinkColor = getContext().getResources().getColor(R.color.pink_status);
    }

    public void onClick(View v) {

    }

    public void loadData(final MyOrderItem myOrderItem)
    {
        int status = myOrderItem.getState();
        shopName.setText(myOrderItem.getsName());
        // The unit 份 is appended to the count, so 3 shows as 3份.
        allNum.setText(myOrderItem.getNum() + "份");
        // The price string is formatted by ParseUtils.String2Money and prefixed with the yuan
        // sign.
        allPrice.setText("￥" + ParseUtils.String2Money(myOrderItem.getoPrice()));
        showOrderState(status, myOrderItem);
        // The time label is chosen from oDate: an order dated today with oTime 09:30 reads
        // 今天09:30, yesterday gives 昨天09:30, and any other or empty date falls back to the full
        // timestamp formatted by DateUtils.timeStampToStr.
        if (!TextUtils.isEmpty(myOrderItem.oDate) && myOrderItem.oDate.equals(DateUtils.getTodayDate()))
        {
            time.setText("今天" + myOrderItem.getoTime());
        }
        else if (!TextUtils.isEmpty(myOrderItem.oDate) && myOrderItem.oDate.equals(DateUtils.getYestoryDate()))
        {
            time.setText("昨天" + myOrderItem.getoTime());
        }
        else
        {
            time.setText(DateUtils.timeStampToStr(myOrderItem.getoTimeStamp()));
        }
    }

    /**
     * Maps the numeric state to a label, a color and the button. Each case sets the button's
     * visibility because the same view otherwise keeps what the previous order set; a state
     * outside 1 to 16 matches no case and leaves label, color and button as the previous loadData
     * call left them.
     */
    private void showOrderState(int status, final MyOrderItem myOrderItem) {
        switch (status) {

            case 1:
                button.setVisibility(View.GONE);
                orderStatus.setText("新订单");
                orderStatus.setTextColor(grayColor);
                break;
            case 2:
                button.setVisibility(View.GONE);
                orderStatus.setText("等待接单");
                orderStatus.setTextColor(grayColor);
                break;
            case 3:
                button.setVisibility(View.GONE);
                orderStatus.setText("未接通");
                orderStatus.setTextColor(grayColor);
                break;
            case 4:
                button.setVisibility(View.GONE);
                orderStatus.setText("未应答");
                orderStatus.setTextColor(grayColor);
                break;
            case 5:
                button.setVisibility(View.GONE);
                orderStatus.setText("已拒绝");
                orderStatus.setTextColor(grayColor);
                break;
            case 6:
                button.setVisibility(View.GONE);
                orderStatus.setText("已返单");
                orderStatus.setTextColor(grayColor);
                break;
            case 7:

                button.setVisibility(View.VISIBLE);
                orderStatus.setText("待确认收货");
                orderStatus.setTextColor(pinkColor);
                button.setText("确认收货");
                // setOnClickListener replaces any handler from an earlier order, so a tap always
                // refers to this myOrderItem; states 7 and 9 share this confirm-receipt action,
                // which broadcasts the order id and the accept time.
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(BroadcastConstant.NOTIFY_ACT_CONFIRM_DELIVER);
                        intent.putExtra(BroadcastConstant.ORDER_OID, myOrderItem.getoId());
                        intent.putExtra(BroadcastConstant.ORDER_ACCEPT_TIME, myOrderItem.getAcceptTime());
                        mContext.sendBroadcast(intent);
                    }
                });
                break;
            case 8:
                button.setVisibility(View.GONE);
                orderStatus.setText("已取消");
                orderStatus.setTextColor(grayColor);
                break;
            case 9:
                button.setVisibility(View.VISIBLE);
                orderStatus.setText("待确认收货");
                orderStatus.setTextColor(pinkColor);
                button.setText("确认收货");
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(BroadcastConstant.NOTIFY_ACT_CONFIRM_DELIVER);
                        intent.putExtra(BroadcastConstant.ORDER_OID, myOrderItem.getoId());
                        intent.putExtra(BroadcastConstant.ORDER_ACCEPT_TIME, myOrderItem.getAcceptTime());
                        mContext.sendBroadcast(intent);
                    }
                });
                break;
            case 10:
                button.setVisibility(View.VISIBLE);
                orderStatus.setText("待评价");
                orderStatus.setTextColor(pinkColor);
                button.setText("评价订单");
                // States 10 and 12 both ask for a review; their broadcast carries the order id and
                // the shop id rather than the accept time.
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(BroadcastConstant.NOTIFY_ACT_ASSESSMENT_ORDER);
                        intent.putExtra(BroadcastConstant.ORDER_OID, myOrderItem.getoId());
                        intent.putExtra(BroadcastConstant.SHOP_SID, myOrderItem.getsId());
                        mContext.sendBroadcast(intent);
                    }
                });
                break;
            case 11:
                button.setVisibility(View.GONE);
                orderStatus.setText("已评价");
                orderStatus.setTextColor(grayColor);
                break;
            case 12:
                button.setVisibility(View.VISIBLE);
                orderStatus.setText("待评价");
                orderStatus.setTextColor(pinkColor);
                button.setText("评价订单");
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(BroadcastConstant.NOTIFY_ACT_ASSESSMENT_ORDER);
                        intent.putExtra(BroadcastConstant.ORDER_OID, myOrderItem.getoId());
                        intent.putExtra(BroadcastConstant.SHOP_SID, myOrderItem.getsId());
                        mContext.sendBroadcast(intent);
                    }
                });
                break;
            case 13:
                button.setVisibility(View.GONE);
                orderStatus.setText("申请取消中");
                orderStatus.setTextColor(grayColor);
                break;
            case 14:
                button.setVisibility(View.VISIBLE);
                orderStatus.setText("待支付");
                orderStatus.setTextColor(pinkColor);
                button.setText("我要支付");
                // Payment is not broadcast: the item goes straight to the listener, if one was
                // given.
                button.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        if (listener != null) {
                            listener.loadOrderDetail(myOrderItem);
                        }
                    }
                });
                break;
            // Shows the same label as state 8, and state 16 below likewise repeats state 2.
            case 15:
                button.setVisibility(View.GONE);
                orderStatus.setText("已取消");
                orderStatus.setTextColor(grayColor);
                break;
            case 16:
                button.setVisibility(View.GONE);
                orderStatus.setText("等待接单");
                orderStatus.setTextColor(grayColor);
                break;
        }

    }

}
