/*
 * Abstract base for the rows of the order list. Each subclass inflates its own layout in
 * loadLayout and fills its widgets from one MyOrderItem in loadData, while this class holds the
 * list-refresh callback set through setRefreshOrderListImp and a typeface shared with subclasses.
 */
package com.mellenor.ui.activity.orderlist;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.mellenor.bean.MyOrderItem;
import com.mellenor.ui.adapter.MyOrderAdapter;
import com.mellenor.ui.view.SuperLayout;

public abstract class BaseItemView extends SuperLayout
{
    public void setRefreshOrderListImp(MyOrderAdapter.RefreshOrderListImp orderListImp) {
        this.orderListImp = orderListImp;
    }

    protected MyOrderAdapter.RefreshOrderListImp orderListImp;

    protected Typeface mTypeface;

    public BaseItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public BaseItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public BaseItemView(Context context)
    {
        super(context);
        // Only this constructor loads the typeface, so views built through the other two
        // constructors keep mTypeface null.
        mTypeface = Typeface.createFromAsset(getContext().getAssets(), "Typeface/Helvetica LT 25 Ultra Light.ttf");

    }

    abstract void loadLayout();

    public abstract void loadData(final MyOrderItem data);
}
