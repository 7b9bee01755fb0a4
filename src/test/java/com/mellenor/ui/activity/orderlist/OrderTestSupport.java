package com.mellenor.ui.activity.orderlist;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellenor.AppTestSupport;
import com.mellenor.bean.OrderGoodsItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.model.OrderModel_;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mironor.ideliver.R;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Orders on the replacement server through the app's own order call, and the order screens opened as the app opens them. */
public abstract class OrderTestSupport extends AppTestSupport {

	/** Places an order of qty x gId at shop sId (payType 1 online, 2 cash) and returns its number. */
	protected String placeOrder(UserInfo user, String sId, String gId, int qty, int payType) {
		SendOrderReq req = new SendOrderReq();
		req.setuId(user.getuId());
		req.setPwd(user.getPwd());
		req.setsId(sId);
		req.setPayType(payType);
		req.setContactor("张三");
		req.setPhone(user.getPhone());
		req.setSex(2);
		req.setAddrName("深圳市福田区深南大道1号");
		req.setTmId("0");
		OrderGoodsItem item = new OrderGoodsItem();
		item.setgId(gId);
		item.setQty(qty);
		List<OrderGoodsItem> goods = new ArrayList<OrderGoodsItem>();
		goods.add(item);
		req.setGoodsList(goods);
		Result<SendOrderRes> result = OrderModel_.getInstance_(app).v2_3sendOrder(req);
		assertEquals(result.getMsg(), 1, result.getCode());
		return result.getData().getOrderNo();
	}

	/** My orders as the Me tab opens it (no extras), once its first page has arrived. */
	protected MyOrderActivity openList() {
		MyOrderActivity list = Robolectric.buildActivity(MyOrderActivity.class,
				new Intent(app, MyOrderActivity.class)).setup().get();
		ListView lv = listView(list);
		waitUntil(() -> lv.getAdapter().getCount() > 1);
		return list;
	}

	protected static ListView listView(MyOrderActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.myorder_lv)).getRefreshableView();
	}

	/** Clicks the list row at position (0 is the pull header) and opens the detail it starts, loaded. */
	protected static OrderDetailActivity openDetail(MyOrderActivity list, int position) {
		ListView lv = listView(list);
		lv.performItemClick(lv.getChildAt(position), position, position);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), intent.getComponent().getClassName());
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		waitUntil(() -> detail.mOrderDetail != null);
		return detail;
	}

	/** The visible TextView under root that shows text. */
	protected static TextView withText(View root, String text) {
		TextView found = find(root, text);
		assertNotNull("no view shows " + text, found);
		return found;
	}

	private static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
