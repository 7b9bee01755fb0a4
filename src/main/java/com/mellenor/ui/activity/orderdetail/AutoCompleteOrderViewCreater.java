/*
 * Builds the action area for an auto-completed order: a single one-button row whose click asks the
 * view control to open the comment dialog.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderDetail;

public class AutoCompleteOrderViewCreater extends StateViewCreater {

    public AutoCompleteOrderViewCreater(Context context, ViewControl uiControl,
            OrderDetail mDetail) {
        super(context, uiControl, mDetail);
    }

    @Override
    protected void createView() {
        // Exactly one view is produced, so the array is sized 1 and filled at index 0 at the end.
        mViewArr = new View[1];

        View view = View.inflate(mContext, R.layout.orderdetial_item_onebutton, null);
        TextView commendText = (TextView) view.findViewById(R.id.button1);

        commendText.setText("评价");

        commendText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mUiControl.popCommentDialog();
            }
        });
        mViewArr[0] = view;
    }

}
