/*
 * Builds one footer row for a delivered order. Its single button is relabeled for reviewing and
 * asks the UI controller to show the comment dialog.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderDetail;

public class ServedOrderViewCreater extends StateViewCreater {

    public ServedOrderViewCreater(Context context,
            ViewControl control, OrderDetail detail) {
        super(context, control, detail);
    }

    @Override
    protected void createView() {
        mViewArr = new View[1];
        
        final View view = View.inflate(mContext, R.layout.orderdetial_item_onebutton, null);
        
        TextView btn = ((TextView)view.findViewById(R.id.button1));
        
        // Replaces the label of the shared one-button layout, which SendOutOrderViewCreater also
        // uses unchanged for its phone button.
        btn.setText("评价");
        
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUiControl.popCommentDialog();
            }
        });
        
        mViewArr[0] = view;
    }
}
