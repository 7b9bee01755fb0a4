/*
 * Base for the per-state footer builders. The constructor stores the context, UI controller and
 * order detail, then calls the subclass's createView, which must fill mViewArr. Subclasses read
 * the protected fields in createView and in their click handlers. openActivity starts another
 * screen on the UI thread, with an optional info extra.
 */
package com.mellenor.ui.activity.orderdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.mellenor.bean.Info;
import com.mellenor.bean.OrderDetail;

public abstract class StateViewCreater {
    
    public static final String INFO_NAME = "info";
    
    protected OrderDetail mDetail;
    protected ViewControl mUiControl;
    protected Context mContext;
    protected Activity mActivity;
    
    /**
     * Null until createView assigns it; getViewArr returns it as it is.
     */
    protected View[] mViewArr;
    
    
    /**
     * 获取实例后直接按订单详情创建视图
     * @param context 上下文
     * @param control 视图UI控制器
     * @param detail 订单详情
     */
    public StateViewCreater(Context context , ViewControl control , OrderDetail detail){
        mContext = context;
        mUiControl = control;
        mDetail = detail;
        // The context must be an Activity, or this cast throws ClassCastException.
        mActivity = (Activity) context;
        // createView runs inside the base constructor, before subclass field initializers and
        // constructor bodies. Subclasses may therefore rely only on the base fields set above.
        createView();
    }
    
    /**
     * 创建按钮视图
     */
    protected abstract void createView();
    
    
    /**
     * 获取视图数组
     */
    public View[] getViewArr(){
        return mViewArr;
    }
    
    /**
     * 打开Activity
     * @param clazz 需要启动的Activity
     * @param info 需要传递的信息
     */
    public void openActivity(final Class clazz , final Info info){
    	
    	// runOnUiThread lets this be called from a background thread; on the UI thread the
    	// Runnable runs at once.
    	mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();
                intent.setClass(mContext, clazz);
                // A null info adds no extra, so the target screen must cope with a missing "info"
                // key.
                if(info != null)
                    intent.putExtra(INFO_NAME,info);
                mActivity.startActivity(intent);
                }
        });
       
    }

}
