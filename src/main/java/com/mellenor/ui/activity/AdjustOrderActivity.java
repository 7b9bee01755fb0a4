/*
 * Lists the goods handed in through the Info bean, and its adjust button empties the shopping
 * cart, posts EventRestConfirm on the EventBus, goes back to ShopInfoActivity and finishes. The
 * list is loaded in initView and again in onResume, so the data bean must hold a List<Goods> at
 * both times.
 */
package com.mellenor.ui.activity;

import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mironor.ideliver.R;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Info;
import com.mellenor.ui.adapter.ReturnOrderAdapter;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventRestConfirm;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.include_returnorder)
public class AdjustOrderActivity extends BaseActivity {
	@ViewById
	ListView include_returnorder_lv;

	@ViewById
	RelativeLayout include_returnorder_view, include_returnorder_adjustorder;

	ReturnOrderAdapter returnOrderAdapter;
	List<Goods> goodsList = new ArrayList<Goods>();
	protected Class clazz;
	EventCloseFM closeFM;

	@Override
	public void onResume() {
		super.onResume();
		Info receiveInfo = getInfoBean();
		Object data = receiveInfo.getData();
		goodsList = (List<Goods>) data;
		Log.i("goodsList", "" + goodsList.toString());
		// Each resume builds a fresh adapter from the bean's current list, replacing the one from
		// initView.
		returnOrderAdapter = new ReturnOrderAdapter(mActivity, goodsList);
		include_returnorder_lv.setAdapter(returnOrderAdapter);
		returnOrderAdapter.notifyDataSetChanged();
	}

	@AfterViews
	public void initView() {
		Info receiveInfo = getInfoBean();
		Object data = receiveInfo.getData();
		goodsList = (List<Goods>) data;
		Log.i("goodsList", "" + goodsList.toString());
		// Only creates an adapter when none exists; otherwise it just refreshes the existing one.
		if (returnOrderAdapter == null) {
			returnOrderAdapter = new ReturnOrderAdapter(mActivity, goodsList);
			include_returnorder_lv.setAdapter(returnOrderAdapter);
		}
		returnOrderAdapter.notifyDataSetChanged();
	}

	@Click(R.id.include_returnorder_adjustorder)
	public void adjustOrder() {
		// The cart is emptied before the event is posted, and both happen before navigation.
		mShoppingCarModel.clearShopppingCar();
		EventBus.getDefault().post(new EventRestConfirm());

		backToActivity(ShopInfoActivity.class); // the shop page below, with its shop
		finish();
	}

	@Override
	public boolean backOperate() {
		return false;
	}
}
