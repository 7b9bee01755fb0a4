/*
 * Builds a one-button action area for an unpaid order that was cancelled. The button calls the
 * base creator's openActivity for HomeActivity_, passing an Info that wraps ShopsFragment_.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Info;
import com.mellenor.bean.OrderDetail;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.ui.fragment.ShopsFragment_;

public class NoPayBeCancelViewCreater extends StateViewCreater implements View.OnClickListener {

    public NoPayBeCancelViewCreater(Context context, ViewControl uiControl,
            OrderDetail mDetail) {
        super(context, uiControl, mDetail);
    }

    @Override
    protected void createView() {
        mViewArr = new View[1];

        View view1 = View.inflate(mContext, R.layout.orderdetial_item_onebutton, null);
        TextView button1 = (TextView) view1.findViewById(R.id.button1);
        button1.setText("逛逛别家");

        button1.setOnClickListener(this);

        mViewArr[0] = view1;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by id, and button1 is the only view this creator sets a listener
        // on.
        switch (v.getId()) {
            case R.id.button1:
                Info<Class> info = new Info<Class>(ShopsFragment_.class);
                openActivity(HomeActivity_.class, info);
                break;
            default:
                break;
        }

    }
}
