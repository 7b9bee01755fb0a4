package com.mellenor.ui.activity.orderlist;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.utils.ParseUtils;

/**
 * The row at the top of the list for the newest order while it waits for the shop to accept it
 * (Type 2). It counts down the order's remainTime (seconds) and, when it runs out, asks the list
 * to refresh, so the order then shows its new state.
 */
public class WaitItemView extends BaseItemView
{
    private TextView shopName, summary, allNum, allPrice, time;

    private CountDownTimer timer;

    private MyOrderItem current;

    public WaitItemView(Context context) {
        super(context);
        loadLayout();
    }

    void loadLayout()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.item_myorder_waitacceptorder, this);
        shopName = (TextView) findViewById(R.id.waitaccept_name);
        summary = (TextView) findViewById(R.id.waitaccept_summary);
        allNum = (TextView) findViewById(R.id.waitaccept_allNum);
        allPrice = (TextView) findViewById(R.id.waitaccept_allMoney);
        time = (TextView) findViewById(R.id.waitaccept_time);
    }

    public void onClick(View v) {

    }

    public void loadData(final MyOrderItem myOrderItem)
    {
        shopName.setText(myOrderItem.getsName());
        summary.setText(myOrderItem.getSummary());
        allNum.setText(myOrderItem.getNum() + "份");
        allPrice.setText("￥" + ParseUtils.String2Money(myOrderItem.getoPrice()));
        // The same order bound again keeps its running countdown.
        if (myOrderItem == current) {
            return;
        }
        current = myOrderItem;
        if (timer != null) {
            timer.cancel();
        }
        time.setText("等待商家接单");
        if (myOrderItem.getRemainTime() <= 0) {
            timer = null;
            return;
        }
        timer = new CountDownTimer(myOrderItem.getRemainTime() * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                time.setText("等待商家接单 " + (millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                time.setText("等待商家接单");
                if (orderListImp != null) {
                    orderListImp.refreshOrder();
                }
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
        }
        current = null;
    }
}
