/*
 * Builds the action area for an unpaid online-payment order: a price row and a two-button row,
 * with this creator handling both clicks. The pay button asks the view control to pay again, and
 * the cancel button asks it to show the cancel dialog.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderDetail;

public class NewOrderOnlineViewCreater extends StateViewCreater implements View.OnClickListener {

    public NewOrderOnlineViewCreater(Context context, ViewControl uiControl,
            OrderDetail mDetail) {
        super(context, uiControl, mDetail);
    }

    @Override
    protected void createView() {
        // Two rows are produced, with the price row at index 0 and the button row at index 1.
        this.mViewArr = new View[2];

        // 价格
        View view1 = View.inflate(mContext, R.layout.orderdetail_item_text_extend, null);
        TextView price = (TextView) view1.findViewById(R.id.price);
        // The total is joined to the yen sign by string concatenation, so it appears in its
        // default string form.
        price.setText("¥" + mDetail.getTotalPrice());

        // 支付,取消按钮
        View view2 = View.inflate(mContext, R.layout.orderdetial_item_towbutton, null);
        TextView button2 = (TextView) view2.findViewById(R.id.button2);
        button2.setText("我要支付");
        TextView button3 = (TextView) view2.findViewById(R.id.button3);
        button3.setText("取消订单");

        button2.setOnClickListener(this);
        button3.setOnClickListener(this);

        mViewArr[0] = view1;
        mViewArr[1] = view2;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button2:
                this.mUiControl.payAgain();
                break;
            case R.id.button3:
                this.mUiControl.popCancelDialog();
                break;

            default:
                break;
        }

    }
}
