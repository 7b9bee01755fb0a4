/*
 * Builds two footer rows for orders that are in progress. The first row has one button that opens
 * the dialer with the customer's phone number. The second has two buttons that ask the UI
 * controller for the completion and cancel dialogs. All three buttons share onClick, which routes
 * by view id. The cancel button is hidden, but keeps its space, when the order's cancel type is 1.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.OrderDetail;
import com.mellenor.utils.InstallUtils;

public class SendOutOrderViewCreater extends StateViewCreater implements View.OnClickListener {

    public SendOutOrderViewCreater(Context context, ViewControl control,
            OrderDetail detail) {
        super(context, control, detail);
    }
    
    @Override
    protected void createView() {
        
        mViewArr = new View[2];
        
        final View view1 = View.inflate(mContext, R.layout.orderdetial_item_onebutton, null);
        final View view2 = View.inflate(mContext, R.layout.orderdetial_item_towbutton, null);
        
        view1.findViewById(R.id.button1).setOnClickListener(this);
        view2.findViewById(R.id.button2).setOnClickListener(this);
        TextView tv=(TextView) view2.findViewById(R.id.button3);
        
        tv.setOnClickListener(this);       

        // INVISIBLE rather than GONE keeps the space of the hidden cancel button, so the complete
        // button does not move.
        if (mDetail.getCancelType() == 1) {
            tv.setVisibility(View.INVISIBLE);
        }else {
            tv.setVisibility(View.VISIBLE);
        }
        
        mViewArr[0] = view1;
        mViewArr[1] = view2;
    }

    
    
    @Override
    public void onClick(View v) {
        
        switch(v.getId()){
        //联系客户
        case R.id.button1:
            // With no order detail there is no phone number, and the tap does nothing.
            if (mDetail != null) {
            	callPhone(mDetail.getsPhone());
			}
            break;
        //完结订单
        case R.id.button2:
                mUiControl.popConfirmDialog();
            break;
        //取消订单
        case R.id.button3:
            mUiControl.popCancelDialog();
            break;
        }
    }
    /**
     * Opens the dialer with the number filled in rather than placing the call. The intent starts
     * only when InstallUtils.isIntentAvailable reports true; otherwise the tap does nothing.
     */
    private void callPhone(String str) {
    	Intent intent = new Intent(Intent.ACTION_DIAL,  
		            Uri.parse("tel:" + str));
		    if (InstallUtils.isIntentAvailable(mContext, intent)) {
				mContext.startActivity(intent);
			}
	}
}
