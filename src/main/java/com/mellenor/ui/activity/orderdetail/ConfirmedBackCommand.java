/*
 * Handles the back key for confirmed and sent-out orders, closing one open panel per press before
 * leaving. The confirm panel is checked first and, when visible, hidden and cleared. Otherwise a
 * visible cancel panel is hidden, and only when neither is showing does back() run.
 */
package com.mellenor.ui.activity.orderdetail;

import android.view.View;

import com.mironor.ideliver.R;
import com.mellenor.ui.fragment.CancelOrderLayout;
import com.mellenor.ui.fragment.ConReceivTimeOrder;

public class ConfirmedBackCommand extends BackCommand {

    private ConReceivTimeOrder confirmOrderPop;
    private CancelOrderLayout cancelOrderPop;

    public ConfirmedBackCommand(ViewControl activity) {
        super(activity);
        findView();
    }

    @Override
    public void execute() {
        if (confirmOrderPop != null && confirmOrderPop.getVisibility() == View.VISIBLE) {
            confirmOrderPop.setVisibility(View.GONE);
            confirmOrderPop.clear();
        } else if (cancelOrderPop != null && cancelOrderPop.getVisibility() == View.VISIBLE) {
            cancelOrderPop.setVisibility(View.GONE);
        } else {
            mControllView.back();
        }
    }

    @Override
    protected void findView() {
        confirmOrderPop = (ConReceivTimeOrder) mActivity
                .findViewById(R.id.confirm_order);
        // Both panels are looked up at construction. Either may be null, and a null panel is
        // simply skipped in execute().
        cancelOrderPop = (CancelOrderLayout) mActivity.findViewById(R.id.cancel_order);
    }

}
