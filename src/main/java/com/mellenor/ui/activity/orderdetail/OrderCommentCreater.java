/*
 * Builds one view showing an order's comment: its time, its text, a star image chosen from the
 * score, and a reply block that appears only when a reply exists. Both times are formatted by the
 * same rule, comparing the formatted date with yesterday and today. When the order has no comment,
 * the inflated row is returned unfilled.
 */
package com.mellenor.ui.activity.orderdetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Comment;
import com.mellenor.bean.OrderDetail;
import com.mellenor.utils.DateUtils;

public class OrderCommentCreater extends StateViewCreater implements View.OnClickListener {

    public OrderCommentCreater(Context context, ViewControl uiControl, OrderDetail mDetail) {
        super(context, uiControl, mDetail);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void createView() {
        mViewArr = new View[1];

        View view1 = View.inflate(mContext, R.layout.orderdetial_item_comment, null);
        TextView timeText = (TextView) view1.findViewById(R.id.t1);
        TextView commentText = (TextView) view1.findViewById(R.id.t2);
        ImageView startImage = (ImageView) view1.findViewById(R.id.evaluation_start);

        RelativeLayout recommentRl = (RelativeLayout) view1.findViewById(R.id.recomment_rl);
        TextView retimeText = (TextView) view1.findViewById(R.id.t4);
        TextView recommentText = (TextView) view1.findViewById(R.id.t5);

        // Yesterday's and today's dates are read once, so the comment time and the reply time are
        // compared against the same reference.
        String yestoryDate = DateUtils.getYestoryDate();
        String todayDate = DateUtils.getTodayDate();

        String str;

        Comment mcomment = mDetail.getComment();
        if (mcomment != null) {
            String cnowDate = DateUtils.formatDate(mcomment.getcTime());

            // A yesterday date gets the yesterday prefix before the time, today shows only the
            // time, and any other day shows characters 5 to 9 of the formatted date before the
            // time. That substring needs the formatted date to be at least 10 characters long.
            if (yestoryDate.equals(cnowDate)) {
                str = "昨天" + " " + DateUtils.getTime(mcomment.getcTime());
            } else if (todayDate.equals(cnowDate)) {
                str = DateUtils.getTime(mcomment.getcTime());
            } else {
                str = cnowDate.substring(5, 10) + " " + DateUtils.getTime(mcomment.getcTime());
            }
            timeText.setText(str);

            commentText.setText(mcomment.getComment());

            setStartLevel(startImage, mcomment.getScore());

            // An empty or null reply hides the reply block. The other branch sets VISIBLE
            // explicitly, whatever the layout's default is.
            if (TextUtils.isEmpty(mcomment.getReCommnet())) {
                recommentRl.setVisibility(View.GONE);
            } else {
                String rnowDate = DateUtils.formatDate(mcomment.getReTime());

                if (yestoryDate.equals(rnowDate)) {
                    str = "昨天" + " " + DateUtils.getTime(mcomment.getReTime());
                } else if (todayDate.equals(rnowDate)) {
                    str = DateUtils.getTime(mcomment.getReTime());
                } else {
                    str = rnowDate.substring(5, 10) + " " + DateUtils.getTime(mcomment.getReTime());
                }

                recommentRl.setVisibility(View.VISIBLE);
                retimeText.setText(str);
                recommentText.setText(mcomment.getReCommnet());
            }
        }

        mViewArr[0] = view1;
    }

    /**
     * Maps the score to one of six star images in bands of 2. Exactly 0 gives start0, up to 2
     * gives start1, up to 4 start2, up to 6 start3, up to 8 start4, and anything higher start5.
     * For example, 5 fails the 2 and 4 tests and gets start3. Negative scores pass the first band
     * test and get start1.
     */
    private void setStartLevel(ImageView start, float score) {
        if (0 == score) {
            start.setImageResource(R.raw.start0);
        } else if (2 >= score) {
            start.setImageResource(R.raw.start1);
        } else if (4 >= score) {
            start.setImageResource(R.raw.start2);
        } else if (6 >= score) {
            start.setImageResource(R.raw.start3);
        } else if (8 >= score) {
            start.setImageResource(R.raw.start4);
        } else if (10 >= score) {
            start.setImageResource(R.raw.start5);
        } else {
            start.setImageResource(R.raw.start5);
        }
    }
}
