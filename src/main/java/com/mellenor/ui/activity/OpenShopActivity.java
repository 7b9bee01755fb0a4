/*
 * Shows a fixed-title screen with a visible submit view; tapping that view or the back control
 * only closes the screen.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_openshops)
public class OpenShopActivity extends BaseActivity {
	@ViewById
	 TextView head_title;
	 @ViewById
	 RelativeLayout myback;
	 @ViewById
	 LinearLayout submitproblem;
	 Class clazz;
	    @AfterViews
	    public void init() {
	        initView();
	    }

	    @Click({R.id.myback, R.id.submitproblem})
	    void OnClick(View view) {
	        switch (view.getId()) {
	        case R.id.submitproblem:
	            finish();
	            break;
	        case R.id.myback:
	        	finish();
	            break;
	        }
	    }
	    public void initView() {
	    	head_title.setText("我要开店");
	    	// Made visible here; tapping it closes the screen just like the back control.
	    	submitproblem.setVisibility(View.VISIBLE);
	    }
	    @Override
		public boolean backOperate() {
			return false;
		}
		
}
