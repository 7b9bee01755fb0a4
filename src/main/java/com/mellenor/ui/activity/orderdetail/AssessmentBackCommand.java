/*
 * Handles the back key for order states that have a review panel. A visible review panel is hidden
 * first, and only when the panel is missing or hidden does the press reach the view control's
 * back().
 */
package com.mellenor.ui.activity.orderdetail;

import android.view.View;

import com.mironor.ideliver.R;
import com.mellenor.ui.fragment.AssessmentOrderLayout;

public class AssessmentBackCommand extends BackCommand {

    private AssessmentOrderLayout assessmentOrderPop;

    public AssessmentBackCommand(ViewControl activity) {
        super(activity);
        findView();
    }

    @Override
    public void execute() {
        if (assessmentOrderPop != null && assessmentOrderPop.getVisibility() == View.VISIBLE) {
            assessmentOrderPop.setVisibility(View.GONE);
        } else {
            mControllView.back();
        }
    }

    @Override
    protected void findView() {
        // The panel is looked up once, at construction. If the id is not found, the field stays
        // null and every press calls back().
        assessmentOrderPop = (AssessmentOrderLayout) mActivity
                .findViewById(R.id.assessment_order);
    }

}
