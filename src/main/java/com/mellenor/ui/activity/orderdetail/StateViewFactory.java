/*
 * Picks a footer builder by the order's state code, builds it and returns its views. The timeline
 * adds these views after the log rows. CONFIRMED and SENT_OUT share one builder.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.view.View;

import com.mellenor.bean.OrderDetail;

public class StateViewFactory {

    /**
     * Static, so it is shared by every caller; each case overwrites it before reading the views
     * back.
     */
    private static StateViewCreater mStateViewCreater;
    
    /**
     * detail must not be null. States without a case return an empty array, so only the log rows
     * appear. Each call sets mStateViewCreater and clears it before returning.
     */
    public static View[] createStateView(Context context , ViewControl control , OrderDetail detail){
        
        View[] result;
        
        // For example, an order whose getState() returns 9 (SENT_OUT) gets
        // SendOutOrderViewCreater's two rows. One returning 16 (PAID) falls through to default.
        switch(detail.getState()){
        case State.NEW_ORDER_ONLINEPAY:
        	// Each builder creates its views inside its constructor, so getViewArr can be read
        	// straight away.
        	mStateViewCreater = new NewOrderOnlineViewCreater(context, control, detail);
        	result = mStateViewCreater.getViewArr();
        	break;
        case State.CONFIRMED:
            mStateViewCreater = new SendOutOrderViewCreater(context, control, detail);
            result = mStateViewCreater.getViewArr();
            break;
        case State.SENT_OUT:
            mStateViewCreater = new SendOutOrderViewCreater(context, control, detail);
            result = mStateViewCreater.getViewArr();
            break;
        case State.DELICERED:
            mStateViewCreater = new ServedOrderViewCreater(context, control, detail);
            result = mStateViewCreater.getViewArr();
            break;
        case State.AUTO_COMPLETE:
            mStateViewCreater = new AutoCompleteOrderViewCreater(context, control, detail);
            result = mStateViewCreater.getViewArr();
            break;
        case State.COMMENTED:
            mStateViewCreater = new OrderCommentCreater(context, control, detail);
            result = mStateViewCreater.getViewArr();
            break;
        case State.CANCELLATION:
        	 mStateViewCreater = new CancelingOrderViewCreater(context, control, detail);
             result = mStateViewCreater.getViewArr();
             break;
        case State.CANCELLED_ONLINEPAY:
        	mStateViewCreater = new NoPayBeCancelViewCreater(context, control, detail);
            result = mStateViewCreater.getViewArr();
            break;
        default:
            // A zero-length array rather than null keeps footView.length and the loop bound in
            // TimeLineLayout valid.
            result = new View[0];
        }
        mStateViewCreater = null;
        return result;
    }
}
