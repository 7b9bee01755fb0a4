/*
 * Handles the back key for unpaid online-payment orders. It hides a visible cancel-order panel,
 * and otherwise passes the press to the view control's back().
 */
package com.mellenor.ui.activity.orderdetail;

import android.view.View;

import com.mironor.ideliver.R;
import com.mellenor.ui.fragment.CancelOrderLayout;

public class NoPayCanceledBackCommand extends BackCommand {

    private CancelOrderLayout cancelOrderPop;

    public NoPayCanceledBackCommand(ViewControl activity) {
        super(activity);
        findView();
    }

    @Override
    public void execute() {
        if (cancelOrderPop != null && cancelOrderPop.getVisibility() == View.VISIBLE) {
            cancelOrderPop.setVisibility(View.GONE);
        } else {
            mControllView.back();
        }
    }

    @Override
    protected void findView() {
        // The panel is looked up once, from the constructor. A null result sends every press
        // straight to back().
        cancelOrderPop = (CancelOrderLayout) mActivity.findViewById(R.id.cancel_order);
    }

}
