/*
 * Shows the signed-in user's orders as a paged list with date separator rows, and lets the user
 * act on each order according to its status. refreshData starts a background MyThread that calls
 * getData for the page in pageNext. The worker then posts the rows to the UI thread, where
 * dateTransformation fills their display fields and they are appended to orders. It also sends
 * MSG_REFRESH_ORDERS, whose handler inserts separators, creates the adapter on first use and
 * dismisses the progress dialog. Scrolling to the end fetches the next page, retry restarts from
 * page 1, and row taps return to onClick, which routes by view id and the Order kept in the view's
 * tag.
 */
package com.mironor.ideliver.order;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.ListResult;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Order;
import com.mironor.ideliver.bean.ShopItem;
import com.mironor.ideliver.shanghu.ShanghusActivityQR;
import com.mironor.ideliver.util.DefScrollHolder;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.MyThread;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.wxapi.AppShareView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrdersActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "ShanghusActivity";

	private ListView ordersView;
	
	/**
	 * Backing list shared by the adapter and the scroll listener; it holds real orders (Type 1)
	 * and separator entries (Type 0) added by addOrderSeparator, and is only changed on the main
	 * thread.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private OrderAdapter adapter;
	
	private View home;
	
	private static final int MSG_REFRESH_ORDERS = 0;
	private static final int MSG_CHECKED = 2;
	private static final int MSG_HIDE_PROGRESS = 3;
	/**
	 * Non-null while a page fetch is running; refreshData checks it so a second fetch is not
	 * started, and the worker clears it as soon as getData returns.
	 */
	private MyThread shopRefreshThread;
	private BiandangAPP app;
	/**
	 * Page to request next, starting at 1; after each successful fetch it is replaced by the
	 * reply's page field, and a value of 0 or less makes refreshData stop fetching.
	 */
	private int pageNext = 1;
	/**
	 * Set by getData: true only when the request threw, which makes a null result show a failure
	 * toast instead of just hiding the footer.
	 */
	private boolean loadFailed;
	private ProgressDialog progress;
	private View loadMoreView;
	private TextView loadText;
	private AppShareView appShareView;
	private OrderScoreView mOrderScoreView;
	
	/**
	 * Parses OrderTime strings; shared by formatDate, toWeekDay and parseTime.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@SuppressLint("HandlerLeak")
	@SuppressWarnings("deprecation")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_REFRESH_ORDERS:
				// The worker posted the append of new rows to the same main-thread queue before
				// sending this message, so separators are inserted after the rows are in place.
				addOrderSeparator();
				if (adapter == null) {
					adapter = new OrderAdapter(OrdersActivity.this, orders);
					ordersView.setAdapter(adapter);
					setRefreshHint();
				}
				// msg.obj carries hasData; when the fetch returned nothing the list is not
				// redrawn.
				if ((Boolean) msg.obj){
					adapter.notifyDataSetChanged();
				} 
				if (progress.isShowing()) {
					progress.dismiss();
				}

				break;
			case MSG_HIDE_PROGRESS:
				if (progress.isShowing())
					progress.dismiss();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Page last requested, or -999 when none; getData sets it to the page it asks for. refreshData
	 * returns early when it equals pageNext: if page 2 is requested (firstPage 2) and the reply's
	 * page is also 2, pageNext becomes 2 and no further fetch happens.
	 */
	private int firstPage = -999;

	private ShopItem shop = new ShopItem();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		app = (BiandangAPP) getApplication();
		// Registered with the application here and removed again in onDestroy.
		app.addBackActivity(this);

		home = View.inflate(this, R.layout.my_orders, null);
		setContentView(home);

		StrokenTextView titleView = (StrokenTextView) findViewById(R.id.title);
		titleView.setText("我的订单");

		ordersView = (ListView) findViewById(R.id.orders);

		View right = findViewById(R.id.right);
		right.setBackgroundResource(R.raw.call_400);
		right.setOnClickListener(this);
		right.getLayoutParams().width = (int) getResources().getDimension(R.dimen.dp218);
		right.getLayoutParams().height = (int) getResources().getDimension(R.dimen.dp65);

		View left = findViewById(R.id.left);
		left.setOnClickListener(this);

		ordersView.setSelected(false);

		// Shown before the first fetch; the handler dismisses it when the page arrives.
		progress = getProgressDialog("加载中，请稍等!");
		progress.show();

		refreshData(true);

		loadMoreView = View.inflate(this, R.layout.load_more, null);
		loadText = (TextView) loadMoreView.findViewById(R.id.more);
		// The footer's text is switched between "更多..." and hidden by the worker depending on
		// pageNext.
		ordersView.addFooterView(loadMoreView);

		// load the next page when the list is scrolled to the end
		ordersView.setOnScrollListener(new DefScrollHolder<Order>(orders,
				this, new DefScrollHolder.DefScrollCallBack() {

					@Override
					public void callBack() {
						// Posted to the main thread so refreshData, and the list it leads to
						// changing, runs there rather than on the scroll callback's thread.
						runOnUiThread(new Runnable() {
							public void run() {
								refreshData(false);
							}
						});

					}
				}));
		
		appShareView = (AppShareView) findViewById(R.id.share_view);
		appShareView.setBlack(findViewById(R.id.black));
		// Tells the share view which activity class to return to.
		appShareView.setJumpActivity(getClass());
		
		mOrderScoreView = new OrderScoreView(findViewById(R.id.score_view));
		mOrderScoreView.setBlack(findViewById(R.id.black_score));
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Cleared here and set in onResume, so BiandangAPP.now refers to this activity only while
		// it is in the foreground.
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);

	}

	private void setRefreshHint(){
	}

	/**
	 * Empties the list and asks the handler to redraw; firstPage is reset so the same page may be
	 * fetched again.
	 */
	private void clearData() {
		firstPage = -999;
		orders.clear();
		handler.sendEmptyMessage(MSG_REFRESH_ORDERS);
	}
	
	/**
	 * Checks run in order: pageNext of 0 or less means all pages are loaded; a running fetch makes
	 * this call a no-op; firstPage equal to pageNext means that page was already requested.
	 * Synchronized on the activity so two callers cannot both start a thread.
	 */
	private synchronized void refreshData(final boolean clear) {
		if(clear){
			pageNext = 1;
			firstPage = -999;
		} 
		
		if (pageNext <= 0) {
			Log.d(TAG, "has get all data now");
			handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			return;
		} else if (shopRefreshThread != null) {
			Log.d(TAG, "data refresh thread is running");
		} else {
			if(firstPage == pageNext){
				handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				return;
			}
			// The dialog is shown through runOnUiThread so the call works whichever thread reaches
			// this point.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progress.show();					
				}
			});
			
			shopRefreshThread = new MyThread() {
				public void run() {
					boolean hasData = true;
					ListResult<Order> res = getData(pageNext);
					// Cleared right after the network call so a later refreshData can start a new
					// fetch even if this one ends early below.
					shopRefreshThread = null;

					// When the thread reports it should stop, the result is dropped and only the
					// dialog is hidden.
					if (isNeedStop()) {
						handler.sendEmptyMessage(MSG_HIDE_PROGRESS);
						return;
					}
					if(res == null){
						hasData = false;
						Log.d(TAG, "no data get, with params page:" + pageNext);
						// Moving firstPage one below pageNext keeps the firstPage == pageNext
						// guard from blocking a retry: with pageNext 2, firstPage becomes 1 and
						// the next call requests page 2 again.
						firstPage = pageNext - 1;
						if (loadFailed) {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(OrdersActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
								}
							});
						} else
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								loadText.setText("");
								loadText.setVisibility(View.GONE);								
							}
						});
						
					}else {
						// Computed before pageNext is overwritten: a page 1 reply replaces the
						// list, for example after retry, while later pages are appended.
						final boolean reset = pageNext == 1;
						pageNext = res.page;

						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// Reads pageNext after the reply's page was stored, so the footer
								// hides once the server reports no further page.
								if (pageNext < 1) {
									loadText.setText("");
									loadText.setVisibility(View.GONE);
								} else {
									loadText.setText("更多...");
									loadText.setVisibility(View.VISIBLE);
								}
								if (reset) {
									orders.clear();
								}
								// Fills ShortDate, WeekDay and Moment, which getView and
								// addOrderSeparator read, before the rows join the list.
								List<Order> result = dateTransformation(res.result);
								
								orders.addAll(result);
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
							}
						});
						
					}
					
					// Sent after the UI runnable was posted, so the handler sees the appended
					// rows.
					Message message = handler.obtainMessage();
					message.obj = hasData;
					message.what = MSG_REFRESH_ORDERS;
					handler.sendMessage(message);

				}
			};
			shopRefreshThread.start();
		}

	}

	/**
	 * Returns null when no user is signed in or the request throws; only the exception case sets
	 * loadFailed. firstPage is set to the page before the request is made.
	 */
	private ListResult<Order> getData(int page) {
		ListResult<Order> result = null;
		loadFailed = false;
		String url;
		if (UserUtils.user != null) {
			try {
			    String UserId = UserUtils.user.UserId;
			    int PageIndex = page;
			    String Phone = UserUtils.user.Phone;
			    String PWD = UserUtils.user.PWD;
			    
				// Constant.SearchMyOrder's placeholders are filled in order with user id, page
				// index, phone and password.
				url = String.format(Constant.SearchMyOrder, UserId,PageIndex,Phone,PWD);
				firstPage = page;
				// "MyOrderList" names the list in the response that is parsed into Order objects.
				result = HttpUtil.httpListResult(url, "MyOrderList", Order.class);

			} catch (Exception e) {
				e.printStackTrace();
				loadFailed = true;
			}

		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws on return, since detail screens may have changed the shared Order objects.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		// When isPwdError is set, the list is reloaded from page 1 through retry and the flag is
		// cleared.
		if(isPwdError){
			retry();
			isPwdError = false;
		}
		
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.left2right);
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.left:
			finish();
			overridePendingTransition(R.anim.no_change, R.anim.left2right);
			break;
		case R.id.right:
			call();
			break;
		// Both the title and the card background open the user's detail screen; the Order comes
		// from the tag set in getView and is handed over through BiandangAPP.cache under
		// "oda_order".
		case R.id.title:
		case R.id.orderbg:
			Intent i = new Intent(this, OrderDetailActivity.class);
			Order o = (Order) v.getTag();
			BiandangAPP.cache.put("oda_order", o);
			startActivity(i);
			overridePendingTransition(R.anim.right2left, R.anim.no_change);
			break;
		// Sharing opens only for orders whose status is "已送出".
		case R.id.share:
			Order sharOrder = (Order) v.getTag();
			if("已送出".equals(sharOrder.Status)) {
				appShareView.show(sharOrder);
			}
			break;
		// Routes by status: "已送出" opens scoring, "已取消" does nothing, "返单" opens the shop-side
		// detail with app.fandan set, the three refusal-type statuses open the shop list or call
		// the shop depending on Reason, and every other status goes to hint.
		case R.id.hint:
			BiandangAPP app = (BiandangAPP)getApplication();
			Order order = (Order) v.getTag();
			if ("已送出".equals(order.Status)) {
				mOrderScoreView.canComment(order);
				break;
			} 
			if(!"已取消".equals(order.Status)){
				if ("返单".equals(order.Status)) {
					// Reuses the Intent variable declared in the earlier case, since all cases of
					// a switch share one scope.
					i = new Intent(this, com.mironor.ideliver.shanghu.OrderDetailActivity.class);
					i.putExtra("order", order);
					i.putExtra("mShopCode", order.ShopCode);
					app.fandan = true;
					startActivity(i);
				} else if ("无法取消".equals(order.Status) || "未响应".equals(order.Status) || "已拒绝".equals(order.Status)) {
					if (TextUtils.equals(order.Reason, "不在范围内") || TextUtils.equals(order.Reason, "商铺繁忙")) {
						i = new Intent(this, ShanghusActivityQR.class);
						startActivity(i);
					} else {
						call(order);
					}
				} else {
					hint(order);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Asks for confirmation, then dials the service number from R.string.phone_400.
	 */
	private void call() {
		UIUtils.showPopDialog(
				OrdersActivity.this,
				home,
				"电话联系",
				"拨打400服务电话：" + getString(R.string.phone_400),"取消",null,"确定",
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						UIUtils.closePopDialog();
						// ACTION_CALL places the call directly and needs the CALL_PHONE
						// permission.
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + getString(R.string.phone_400)));
						startActivity(intent);
					}
				});
	}
	
	/**
	 * Same confirmation flow as call(), but dials the order's own Telephone.
	 */
	private void call(final Order order) {
		UIUtils.showPopDialog(
				OrdersActivity.this,
				home,
				"电话联系",
				"拨打电话：" + order.Telephone,
				"取消",
				null,
				"确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						UIUtils.closePopDialog();
						Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + order.Telephone));
						startActivity(intent);
					}
				});
	}

	@SuppressLint("SimpleDateFormat")
	private void hint(final Order order) {
		if (UserUtils.user != null  ){
			if("待确认".equals(order.Status)) {
				Intent i = new Intent(this, OrderDetailActivity.class);
				i.putExtra("order", order);
				startActivity(i);
				overridePendingTransition(R.anim.right2left, R.anim.no_change);
			}
			else if ("已确认".equals(order.Status)) {
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");  
				String date1=format1.format(new Date());
				// only orders placed today can be cancelled
				if (TextUtils.isEmpty(order.OrderTime) || order.OrderTime.length() <= 10 || !(TextUtils.equals(date1,  order.OrderTime.subSequence(0, 10)))) {
					UIUtils.showPopDialog(OrdersActivity.this,
							home,
							"取消订单",
							"只能申请取消当天的订单",
							"确定",
							null,
							null,
							null);
				} else {
					UIUtils.showPopDialog(OrdersActivity.this,
							home,
							"取消订单",
							"确定取消该订单("+order.OrderCode.substring(order.OrderCode.length() - 3)+")吗？",
							"不取消",
							null,
							"申请取消",
							new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									UIUtils.closePopDialog();
									runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											progress.show();					
										}
									});
									// The request runs on a pool thread; resultHandle brings the
									// reply back to the main thread.
									ThreadPoolManager.getInstance().executeTask(new Runnable() {
										
										@Override
										public void run() {
											try {
												String url = String.format(Constant.CancelOrder, order.OrderCode,UserUtils.user.UserId,UserUtils.user.Phone,UserUtils.user.PWD);
												String res = HttpUtil.httpString(url);
												resultHandle(res);
											} catch (Exception e) {
												e.printStackTrace();
												resultHandle(null);
											}
										}
									});
								}
							});
				
				}
			}
		}
	}

	/**
	 * Maps the server's reply code to a toast: "0" submitted, "-1" already handled, "-2" save
	 * failed, "-p" shows nothing, and null or any other value is a general failure. The progress
	 * dialog is dismissed in every case.
	 */
	private void resultHandle(final String res) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if("0".equals(res)){
						Toast.makeText(OrdersActivity.this, "申请已提交，请等待商家确认.在此期间订单仍然有效。", Toast.LENGTH_LONG).show();
					} else if("-1".equals(res)){
						Toast.makeText(OrdersActivity.this, "该订单已经被处理", Toast.LENGTH_LONG).show();
					} else if("-p".equalsIgnoreCase(res)){
						// no message for this result
					} else if("-2".equalsIgnoreCase(res)){
						Toast.makeText(OrdersActivity.this, "数据库保存失败", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(OrdersActivity.this, "操作失败", Toast.LENGTH_LONG).show();
					}
					progress.dismiss();
					
				}
		});
		
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before the window goes away so the dialog is not left attached to a destroyed
		// activity.
		if (progress.isShowing()) {
			progress.dismiss();
		}
		app.removeBackActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it instead of the one that first
		// started the activity.
		setIntent(intent);
	}

	/**
	 * Inflates a fresh row on every call instead of reusing convertView: Type 1 gives an order
	 * card, Type 0 a date separator showing ShortDate.
	 */
	private class OrderAdapter extends ArrayAdapter<Order> {

		public OrderAdapter(Context context, List<Order> objects) {
			// The -1 resource id is never inflated because getView builds every row itself.
			super(context, -1, objects);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Order order = getItem(position);
			int type = order.Type;
			// type 1: order item, type 0: date separator
			if(type == 1){
				convertView = View.inflate(getContext(), R.layout.order_item, null);
			} else if (type == 0){
				convertView = View.inflate(getContext(), R.layout.order_separator, null);
				TextView text = (TextView) convertView.findViewById(R.id.separator_date);
				text.setText(order.ShortDate);
				return convertView;
			} 
			
			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setTag(order);
			title.setOnClickListener(OrdersActivity.this);
			
			View orderbg = convertView.findViewById(R.id.orderbg);
			orderbg.setTag(order);
			orderbg.setOnClickListener(OrdersActivity.this);
			
			TextView date = (TextView) convertView.findViewById(R.id.date);
			TextView weekDay = (TextView) convertView.findViewById(R.id.week_day);
			TextView time = (TextView) convertView.findViewById(R.id.time);
			
			TextView shopName = (TextView) convertView.findViewById(R.id.shop_name);


			// Codes longer than three characters are shortened to their last three, for example
			// "...123" becomes "123订单".
			if (!TextUtils.isEmpty(order.OrderCode) && order.OrderCode.length() > 3) {
				title.setText(order.OrderCode.substring(order.OrderCode.length() - 3) + "订单");
			} else {
				title.setText(order.OrderCode + "订单");
			}
			// Font size steps down as the shop name grows: 20 by default, 18 above 8 characters,
			// 16 above 10, 14 above 12, 12 above 14; an 11-character name ends at 16.
			shopName.setTextSize(20);
			if(order.ShopName.length() > 8){
				shopName.setTextSize(18);
			}
			if(order.ShopName.length() > 10){
				shopName.setTextSize(16);
			}
			if(order.ShopName.length() > 12){
				shopName.setTextSize(14);
			}
			if(order.ShopName.length() > 14){
				shopName.setTextSize(12);
			}
			shopName.setText(order.ShopName);
			ImageView hint = (ImageView) convertView.findViewById(R.id.hint);
			hint.setTag(order);
			hint.setOnClickListener(OrdersActivity.this);
			
			View shareBtn = convertView.findViewById(R.id.share);
			shareBtn.setTag(order);
			shareBtn.setOnClickListener(OrdersActivity.this);
			
			ImageView content = (ImageView) convertView.findViewById(R.id.sent_content);
			if("待确认".equals(order.Status)){
				content.setBackgroundResource(R.raw.confirm_content);
				title.setBackgroundResource(R.raw.confirm_title);
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_CONFIRM));
			} else if("返单".equals(order.Status)){
				content.setBackgroundResource(R.raw.fandan_content);
				title.setBackgroundResource(R.raw.fandan_title);
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_FANDAN));
			} else if("已确认".equals(order.Status)){
				content.setBackgroundResource(R.raw.confirmed_content);
				title.setBackgroundResource(R.raw.confirmed_title);
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_CONFIRMED));
			} else if("已送出".equals(order.Status)){
				content.setBackgroundResource(R.raw.sent_content);
				title.setBackgroundResource(R.raw.sent_title);
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_SENT));
			} else if("未响应".equals(order.Status)){
				content.setBackgroundResource(R.raw.noresponse_content);
				title.setBackgroundResource(R.raw.norepsoed_1);
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_NORESPONSE));
			} else if("已拒绝".equals(order.Status)){
				// The content image depends on Reason; a reason outside the four listed leaves the
				// layout's own background.
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_REFUESED));
				if(TextUtils.equals(order.Reason, "无送货员")){
					content.setBackgroundResource(R.raw.wusonghuyuan);
				} else if(TextUtils.equals(order.Reason, "店铺打烊")){
					content.setBackgroundResource(R.raw.dayang);
				} else if(TextUtils.equals(order.Reason, "商铺繁忙")){
					content.setBackgroundResource(R.raw.famangzhong);
				} else if(TextUtils.equals(order.Reason, "不在范围内")){
					content.setBackgroundResource(R.raw.buzaifanwei);
				} 
				title.setBackgroundResource(R.raw.refuesd_1);
			} else if("已取消".equals(order.Status)){
				time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_CANCEL_OK));
				content.setBackgroundResource(R.raw.cancel_ok_content);
				title.setBackgroundResource(R.raw.cancel_ok_title);
			} 
			
			date.setText(order.ShortDate);
			weekDay.setText(order.WeekDay);
			time.setText(order.Moment);
			
			return convertView;
		}
	}

	/**
	 * Back is consumed: with both the share and score overlays invisible the activity finishes,
	 * otherwise both overlays are hidden. Repeated back events are also consumed without action.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(appShareView.getVisibility() == View.INVISIBLE && mOrderScoreView.getVisibility() == View.INVISIBLE){
				finish();
			} else {
				appShareView.hide();
				mOrderScoreView.hide();
			}
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	
	@Override
	public void retry() {
		progress.show();
		refreshData(true);
		
	}
	
	/**
	 * 在不同日期的订单之间插入日期分隔项
	 */
	private void addOrderSeparator(){
		// Ensures the list starts with a separator, then inserts one between neighbouring orders
		// whose ShortDate differs. For [A(d1), B(d1), C(d2)] it gives [S d1, A, B, S d2, C].
		// Existing separators are skipped, so rerunning after each page only adds new breaks,
		// including where page 2 starts on a new date.
		if(orders.size() == 0)
			return;
		Order order = orders.get(0);
		if (order.Type == 1) {
			Order o = new Order();
			o.Type = 0;
			o.ShortDate = order.ShortDate;
			orders.add(0, o);
		}
		for (int i = 1; i < orders.size(); i++) {
			Order o1 = orders.get(i);
			if (o1.Type == 0)
				continue;
			if (i + 1 >= orders.size())
				continue;
			Order o2 = orders.get(i + 1);
			if (o2.Type == 0)
				continue;
			
			if (!TextUtils.equals(o1.ShortDate, o2.ShortDate)) {
				Order o3 = new Order();
				o3.Type = 0;
				o3.ShortDate = o2.ShortDate;
				orders.add(i + 1, o3);
			}
		}
	}
	
	/**
	 * 格式化日期
	 */
	private String formatDate(String dateStr){
		// Reformats OrderTime as "yyyy.MM.dd"; an unparsable or null string yields "". The result
		// is both the label shown and the key used to group orders by day.
		Date operDate = null;
		try {
			operDate = format.parse(dateStr);
		} catch (Exception e) {
		}
		if (operDate == null){
			return "";
		} else {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy.MM.dd");  
			return format1.format(operDate);
		}
	}
	 
	/**
	 * Returns the Chinese weekday name for the parsed OrderTime, or "" when it cannot be parsed.
	 */
	private String toWeekDay (String dateStr) {
		Date operDate = null;
		String weekDay = "" ;
		try {
			operDate = format.parse(dateStr);
		} catch (Exception e) {
		}
		if (operDate == null){
			return weekDay ;
		} else {
			Calendar c=Calendar.getInstance(Locale.CHINA);
			c.setTime(operDate);
			switch (c.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.SUNDAY:
				weekDay = "星期日" ;
				break;
			case Calendar.MONDAY:
				weekDay = "星期一" ;
				break;
			case Calendar.TUESDAY:
				weekDay = "星期二" ;
				break;
			case Calendar.WEDNESDAY:
				weekDay = "星期三" ;
				break;
			case Calendar.THURSDAY:
				weekDay = "星期四" ;
				break;
			case Calendar.FRIDAY:
				weekDay = "星期五" ;
				break;
			case Calendar.SATURDAY:
				weekDay = "星期六" ;
				break;
			default:
				break;
			}
			return weekDay ;
		}
	}
	
	/**
	 * Renders the time on a 12-hour clock with an AM or PM suffix, so "13:05:00" becomes "01:05:00
	 * PM"; "" on a parse failure.
	 */
	private String parseTime(String dateStr){
		StringBuilder time = new StringBuilder();
		Date operDate = null;
		try {
			operDate = format.parse(dateStr);
		} catch (Exception e) {
		}
		if (operDate != null){
			Calendar c=Calendar.getInstance(Locale.CHINA);
			c.setTime(operDate);
			// This local format shadows the field of the same name within this block.
			SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
			time.append(format.format(operDate));
			if (c.get(Calendar.AM_PM) == Calendar.AM){
				time.append(" AM");
			} else {
				time.append(" PM");
			}
		}
		return time.toString();
	}
	
	/**
	 * Fills the display fields of each order in place and returns the same list.
	 */
	private List<Order> dateTransformation (List<Order> os){
		for (Order o : os) {
			o.ShortDate = formatDate(o.OrderTime);
			o.WeekDay = toWeekDay(o.OrderTime);
			o.Moment = parseTime(o.OrderTime);
		}
		return os;
	}
	
}
