/*
 * Handles the back key by first hiding the cancel-order panel if it is showing, and otherwise
 * passing the press to the view control's back(). The panel is looked up once in the constructor,
 * and a missing panel means every press goes back.
 */
package com.mellenor.ui.activity.orderdetail;

import android.view.View;

import com.mironor.ideliver.R;

public class CanceledBackCommand extends BackCommand {

    private View cancelOrderPop;

    public CanceledBackCommand(ViewControl activity) {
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
        cancelOrderPop = mActivity.findViewById(R.id.cancel_order);
    }

}
