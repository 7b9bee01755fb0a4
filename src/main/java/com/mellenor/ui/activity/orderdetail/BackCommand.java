/*
 * Base class for back-key commands. It keeps the view control both as an Activity, for view
 * lookups, and as a ViewControl, for back().
 */
package com.mellenor.ui.activity.orderdetail;

import android.app.Activity;

import com.mellenor.ui.api.Command;

public abstract class BackCommand implements Command {

    protected Activity mActivity;
    protected ViewControl mControllView;

    public BackCommand(ViewControl activity) {
        // This cast requires every ViewControl passed in to be an Activity; otherwise construction
        // throws ClassCastException.
        mActivity = (Activity) activity;
        mControllView = activity;
    }

    protected abstract void findView();
}
