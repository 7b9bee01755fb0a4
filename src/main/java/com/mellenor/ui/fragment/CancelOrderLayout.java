/*
 * An overlay that asks the user to confirm cancelling one order. show() records the order ID and
 * makes it visible, and setMassage() sets the prompt text and whether the detail line appears. The
 * confirm button starts the cancel request in a task started by executeTask and hides the overlay
 * at once. Outcomes come back as toasts, a login prompt for code -3, and on success a
 * RefreshOrderDetailsListener callback with the order ID.
 */
package com.mellenor.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.api.RefreshOrderDetailsListener;
import com.mellenor.ui.view.SuperLayout;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;

import retrofit.RetrofitError;

public class CancelOrderLayout extends SuperLayout {
    private static final String TAG = "CancelOrderLayout";
    private String oId;//订单ID
    private Dialog dialog=new Dialog();
    private RefreshOrderDetailsListener mListener;
    private TextView messageText,detailText;
    public CancelOrderLayout(Context context) {
        super(context);
        initView();
    }

    public CancelOrderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CancelOrderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void show(String oId) {
        this.oId=oId;
        this.setVisibility(View.VISIBLE);
        LogUtil.d(TAG,"oId"+oId);
    }

    public void dismiss() {
        this.setVisibility(View.GONE);
    }

    public void setListener(RefreshOrderDetailsListener mListener){
        this.mListener = mListener;
    }
    private void initView() {
        View v = View.inflate(mContext, R.layout.layout_cancel_order, this);
         v.findViewById(R.id.cancelorder_cancel).setOnClickListener(this);
         v.findViewById(R.id.cancelorder_confirm).setOnClickListener(this);
         v.findViewById(R.id.cancel_rl).setOnClickListener(this);
         // Looked up on this layout rather than on v; both give the same result because
         // View.inflate with a root returns that root.
         messageText = (TextView) findViewById(R.id.tx1);
         detailText = (TextView) findViewById(R.id.tx2);
    }
    
    /**
     * Relies on initView() having run, which each constructor does.
     */
    public void setMassage(String message, boolean isShow){
    	messageText.setText(message);
    	if(isShow)
    		detailText.setVisibility(View.VISIBLE);
    	else
    		detailText.setVisibility(View.GONE);
    }
   
   
    private void confirmCancel() {
        if (!NetWorkCenter.isNetworkConnected(getContext())) {
            showToastOnUI("网络根本没连,赶紧检查");
        } else {
            // oId is read inside the task when it runs, not copied beforehand.
            executeTask(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog();
                    try {
                        final OrderDefaultReq orderDefaultReq=new OrderDefaultReq();
                        UserInfo userInfo = mUserModel.getUserInfo();
                        if (userInfo != null) {
                            orderDefaultReq.setuId(userInfo.getuId());
                            orderDefaultReq.setPwd(userInfo.getPwd());
                        }
                        orderDefaultReq.setoId(oId);
                        // Without a logged-in user, the request carries only the order ID.
                        final Result result = mOrderModel.v2_1cancelOrder(orderDefaultReq);
                        // Both 1 and 2 count as success: the server's own message is shown and the
                        // listener gets the order ID.
                        if(result!=null&&(result.getCode()==1||result.getCode()==2)){
                            showToastOnUI(result.getMsg());
                            if(mListener!=null){
                                //回调通知 界面刷新
                                mListener.callBack(oId);
                            }
                            LogUtil.d(TAG,"cancelOrder");
                        }else if(result != null && result.getCode() ==-2){
                        	showToastOnUI("很抱歉,服务器又任性了");
                        }else if(result != null && result.getCode() ==-3){
                        	runOnUI(new Runnable() {
								
								@Override
								public void run() {
									dialog.LoginToast(getContext(), result.getMsg(), OrderDetailActivity.class);
									LogUtil.d(TAG,"cancelOrder");
								}
							});
                        }else{
                        	// Reached for a null result or any code other than 1, 2, -2 and -3.
                        	showToastOnUI(result != null ? result.getMsg() : "很抱歉,服务器又任性了");
                        }
                    } catch (RetrofitError e) {
                        showToastOnUI("很抱歉,服务器又任性了");
                    }finally {
                        // Runs on every path, so the progress dialog shown above is always closed.
                        dismissProgressDialog();
                    }
                }
            });
        }
    }

 
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consuming every touch keeps taps on the overlay from reaching views beneath it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelorder_confirm:              
                confirmCancel();
                // The overlay hides right away without waiting for the request; feedback arrives
                // later as toasts.
                setVisibility(View.GONE);
                break;
          // A background tap and the cancel button share this case: both only hide the overlay and
          // leave oId as it was.
          case R.id.cancel_rl:     	  
          case R.id.cancelorder_cancel:
                setVisibility(View.GONE);
                break;
        }
    }
}
