/*
 * Handles the back key for orders in cancellation. A visible confirm-receipt panel is hidden and
 * cleared; otherwise the press goes to the view control's back().
 */
package com.mellenor.ui.activity.orderdetail;

import android.view.View;

import com.mironor.ideliver.R;
import com.mellenor.ui.fragment.ConReceivTimeOrder;

public class CancelingBackCommand extends BackCommand {

    private ConReceivTimeOrder confirmOrderPop;

    public CancelingBackCommand(ViewControl activity) {
        super(activity);
        findView();
    }

    @Override
    public void execute() {
        if (confirmOrderPop != null && confirmOrderPop.getVisibility() == View.VISIBLE) {
            confirmOrderPop.setVisibility(View.GONE);
            // The panel is both hidden and cleared here, so this press uses up the back key
            // without leaving the screen.
            confirmOrderPop.clear();
        } else {
            mControllView.back();
        }
    }

    @Override
    protected void findView() {
        confirmOrderPop = (ConReceivTimeOrder) mActivity
                .findViewById(R.id.confirm_order);
    }

}
