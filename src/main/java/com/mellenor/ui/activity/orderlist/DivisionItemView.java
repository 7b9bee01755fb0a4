/*
 * Separator row showing the date that heads a group of orders; the constructor inflates its layout
 * and loadData writes the label.
 */
package com.mellenor.ui.activity.orderlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.utils.DateUtils;

/**
 * The view at top of listview to show like the date of a bar.
 */
public class DivisionItemView extends BaseItemView


{
    private TextView orderDate;

    public DivisionItemView(Context context) {
        super(context);
        loadLayout();
    }

    void loadLayout()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.item_myoder_lv_line, this);
    }

    public void onClick(View v) {

    }

    public void loadData(final MyOrderItem myOrderItem)
    {

        // The TextView is looked up again on every call, which relies on the constructor having
        // already inflated the layout.
        orderDate = (TextView) findViewById(R.id.myorder_date);
        // The isEmpty check keeps a null oDate away from equals; today's date shows 今天,
        // yesterday's shows 昨天, and any other value, null included, is shown as it is.
        if (!TextUtils.isEmpty(myOrderItem.oDate) && myOrderItem.oDate.equals(DateUtils.getTodayDate()))
        {
            orderDate.setText("今天");
        }
        else if (!TextUtils.isEmpty(myOrderItem.oDate) && myOrderItem.oDate.equals(DateUtils.getYestoryDate()))
        {
            orderDate.setText("昨天");
        }
        else
        {
            orderDate.setText(myOrderItem.oDate);
        }
    }

}
