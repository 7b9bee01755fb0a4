/*
 * Lists the user's saved addresses. The list is read from the user model and a new adapter is set
 * when views are bound, on every resume, and when an address refresh event arrives; the add button
 * opens the address entry screen and the back row finishes.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.MyAddress;
import com.mellenor.ui.adapter.AddrListAdapter;
import com.mellenor.utils.eventbus.EventRefreshAddrList;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.fm_addrs)
public class MyAddrActivity extends BaseActivity {
    @ViewById
    RelativeLayout myback;
    @ViewById
    TextView head_title;
    @ViewById
    Button addbtn;
    @ViewById
    ListView addr_list;
    AddrListAdapter addrListAdapter;
    List<MyAddress> list;

    @AfterViews
    public void init() {
        initView();
    }

    private void initView() {
        head_title.setText("我的地址");
        refreshListView();
    }

    @Override
    public boolean backOperate() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here means addresses added on the entry screen appear as soon as the user
        // returns to this list.
        refreshListView();

    }

    @Click({R.id.myback, R.id.addbtn})
    void loginOnClick(View v) {
        switch (v.getId()) {
            case R.id.myback:
                finish();
                break;
            case R.id.addbtn:
                openActivity(PutAddrActivity_.class, null);
                break;
        }
    }


    /**
     * Handles the address refresh event by reading the list again and replacing the adapter.
     */
    public void onEvent(EventRefreshAddrList eventRefreshAddrList) {
        refreshListView();
    }


    public void refreshListView() {
        list = mUserModel.queryAddrList();
        // A null or empty query result is replaced with a new empty list, so the adapter never
        // receives null and the list view shows no rows; each call builds a fresh adapter rather
        // than updating the old one.
        if (list != null && list.size() > 0) {
            addrListAdapter = new AddrListAdapter(list, mContext);
            addr_list.setAdapter(addrListAdapter);
        } else {
            list = new ArrayList<MyAddress>();
            addrListAdapter = new AddrListAdapter(list, mContext);
            addr_list.setAdapter(addrListAdapter);
        }
    }
}
