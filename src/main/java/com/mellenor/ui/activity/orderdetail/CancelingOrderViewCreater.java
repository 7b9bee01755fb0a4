/*
 * Builds a one-row action area for an order in cancellation. Its single button asks the view
 * control to show the confirm dialog, and the creator itself acts as the click listener.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderDetail;

public class CancelingOrderViewCreater extends StateViewCreater implements View.OnClickListener {

    public CancelingOrderViewCreater(Context context, ViewControl uiControl,
            OrderDetail mDetail) {
        super(context, uiControl, mDetail);
    }

    @Override
    protected void createView() {
        this.mViewArr = new View[1];

        View view = View.inflate(mContext, R.layout.orderdetial_item_onebutton, null);
        TextView button1 = (TextView) view.findViewById(R.id.button1);
        button1.setText("确认收货");

        button1.setOnClickListener(this);

        mViewArr[0] = view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched on the view's id. Only button1 is given this listener, so any
        // other id falls to the empty default.
        switch (v.getId()) {
            case R.id.button1:
                this.mUiControl.popConfirmDialog();
                break;

            default:
                break;
        }

    }

}
