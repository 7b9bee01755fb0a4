/*
 * Shows one order: the Order cached under ODA_ORDER fills the header (date, weekday, time and
 * status badge) at once. The full OrderDetail is then fetched on a pool thread. MSG_GOODLIST hands
 * it to the main-thread handler, which builds the goods, coupon and delivery-fee rows and the
 * contact fields. Only after that load does hint() offer a cancel dialog, and the cancel request
 * reports back through resultHandle on the UI thread. Header buttons call the shop, share the
 * order, or reorder through the shanghu OrderDetailActivity with the loaded detail.
 */
package com.mironor.ideliver.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.CouponInfo;
import com.mironor.ideliver.bean.GoodsInfo;
import com.mironor.ideliver.bean.Order;
import com.mironor.ideliver.bean.OrderDetail;
import com.mironor.ideliver.bean.ShopItem;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.OrderCounter;
import com.mironor.ideliver.util.ThreadPoolManager;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.util.WebService;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.wxapi.AppShareView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 订单详情
 * */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Key in BiandangAPP.cache that holds the Order to show; the caller must store it there before
	 * starting this activity.
	 */
	public final static String	ODA_ORDER	= "oda_order";
	/**
	 * Message code posted once the background detail fetch returns, whether or not it got data.
	 */
	private static final int	MSG_GOODLIST	= 0;

	private LinearLayout	tt;
	private TextView	pieces, cost;
	private TextView	name, tele, address, deliverTime;
	private TextView	remark;
	private View		home;
	private TextView	time;
	private TextView	shopName;
	private ShopItem	shop;
	private Order		order;
	private ProgressDialog	progress;
	/** 代表从首页的提示dialog 来到详情*/
	private boolean		isFromHint	= false;

	/**
	 * Parses order.OrderTime in initTime, with 24-hour hours; a text in another shape fails to
	 * parse.
	 */
	private SimpleDateFormat  format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		app = (BiandangAPP) getApplication();
		app.addBackActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// If no order is cached, no layout is set and none of the setup below runs.
		order = (Order) BiandangAPP.cache.get(ODA_ORDER);//订单
		if (order != null)
		{
			shop = new ShopItem();
			shop.ShopName = order.ShopName;
			shop.ShopId = order.ShopCode;
			// 获取SharedPreferences对象
			SharedPreferences sp = getSharedPreferences("biandang", MODE_PRIVATE);
			// Writes an empty string under this order's code in the "biandang" preferences;
			// commit() writes synchronously.
			sp.edit().putString(order.OrderCode, "").commit();
			home = View.inflate(this, R.layout.my_order_detail, null);
			setContentView(home);
			// Only when this extra is true will hint() offer the cancel dialog after the detail
			// loads.
			isFromHint = getIntent().getBooleanExtra("hint", false);
			// Stays visible until initGoodsList dismisses it, on both the data and the no-data
			// path.
			progress = getProgressDialog("加载中，请稍等!");
			progress.show();
			TextView right = (TextView) findViewById(R.id.right);
			right.setBackgroundResource(R.raw.order_detail_phone);

			// The existing params object is edited in place; getDimension returns pixels for the
			// dp96/dp95 resources, truncated to int.
			RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) right.getLayoutParams();
			int w = (int) getResources().getDimension(R.dimen.dp96);
			int h = (int) getResources().getDimension(R.dimen.dp95);
			l.width = w;
			l.height = h;
			right.setOnClickListener(this);
			tt = (LinearLayout) findViewById(R.id.tt1);
			StrokenTextView title = (StrokenTextView) findViewById(R.id.title);
			title.setText("订单信息");

			// Must run before initOrderTitle, because it assigns the time field whose colour
			// initOrderTitle sets for known statuses.
			initTime();//时间日期

			initOrderTitle();

			pieces = (TextView) findViewById(R.id.pieces);
			cost = (TextView) findViewById(R.id.cost);
			name = (TextView) findViewById(R.id.name);
			tele = (TextView) findViewById(R.id.tele);
			address = (TextView) findViewById(R.id.address);
			deliverTime = (TextView) findViewById(R.id.time1);
			remark = (TextView) findViewById(R.id.remark);
			shopName = (TextView) findViewById(R.id.shop_name);
			// detail is assigned on the pool thread before the message is sent, so the handler
			// reads it after the fetch completes.
			ThreadPoolManager.getInstance().executeTask(new Runnable()
			{
				@Override
				public void run()
				{
					detail = WebService.getInstance(OrderDetailActivity.this).getDetail(order.OrderCode);
					handler.sendEmptyMessage(MSG_GOODLIST);
				}
			});
			findViewById(R.id.left).setOnClickListener(this);
			View v = findViewById(R.id.more);
			v.setOnClickListener(this);

			findViewById(R.id.share).setOnClickListener(this);
			appShareView = (AppShareView) findViewById(R.id.share_view);
			appShareView.setBlack(findViewById(R.id.black));
			appShareView.setJumpActivity(this.getClass());
		}
		
	}
	/**
	 * 初始化Order信息
	 * */
	private void initOrderTitle()
	{
		//初始化订单详细状态txt样式
		TextView orderTitle = (TextView) findViewById(R.id.order_title);
		// Shows the last three characters of the code, e.g. "A1B2C345" gives "345订单"; shorter or
		// empty codes are shown whole, and a null code gives "null订单".
		if(TextUtils.isEmpty(order.OrderCode)||order.OrderCode.length()<3){
			orderTitle.setText(order.OrderCode+"订单");
		}else{
			orderTitle.setText(order.OrderCode.substring(order.OrderCode.length()-3)+"订单");
		}		
		// Each known status picks a badge image and a time colour; any other status keeps the
		// layout defaults.
		if("待确认".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.confirm_title);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_CONFIRM));
		}else if("已确认".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.confirmed_title);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_CONFIRMED));
		}else if("已送出".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.sent_title);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_SENT));
		}else if("未响应".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.norepsoed_1);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_NORESPONSE));
		}else if("已拒绝".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.refuesd_1);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_REFUESED));
		}else if("已取消".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.cancel_ok_title);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_CANCEL_OK));
		}else if("返单".equals(order.Status)){
			orderTitle.setBackgroundResource(R.raw.fandan_title);
			time.setTextColor(getResources().getColor(R.color.COLOR_ORDER_STATUS_FANDAN));
		}
		// Tapping the title closes the activity the same way as the back button.
		orderTitle.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View view)
			{
				back();
			}
		});
	}
	/**
	 * 时间
	 * */
	private void initTime()
	{
		Date operDate = null;
		// A parse failure is ignored, leaving operDate null, so date, weekday and time keep their
		// layout text.
		try{
			operDate = format.parse(order.OrderTime);
		}catch(Exception e){}

		
		//订单日期
		TextView date = (TextView) findViewById(R.id.date);//日期
        //星期
		TextView weekDay = (TextView) findViewById(R.id.week_day);//星期
		// 时间	
		time = (TextView) findViewById(R.id.time);//时间

		if(operDate!=null){
			SimpleDateFormat  format1 = new SimpleDateFormat("yyyy.MM.dd");
			String date1 = format1.format(operDate);
			date.setText(date1);
			
			//星期
			Calendar c = Calendar.getInstance(Locale.CHINA);
		    c.setTime(operDate); 
			
			// Calendar numbers Sunday as 1 through Saturday as 7, so every possible value maps to
			// a Chinese weekday name.
			switch(c.get(Calendar.DAY_OF_WEEK)){
			case 1:weekDay.setText("星期日");break;
			case 2:weekDay.setText("星期一");break;		
			case 3:weekDay.setText("星期二");break;
			case 4:weekDay.setText("星期三");break;
			case 5:weekDay.setText("星期四");break;
			case 6:weekDay.setText("星期五");break;
			case 7:weekDay.setText("星期六");break;
			}
			
			// Uses 12-hour "hh", so 14:05:00 shows as "02:05:00", and the AM/PM suffix below comes
			// from the Calendar (0 is AM).
			SimpleDateFormat  format1_1 = new SimpleDateFormat("hh:mm:ss");
			time.setText(format1_1.format(operDate));
			
			  
		    if(c.get(Calendar.AM_PM)==0){
				//上午
				time.append(" AM");
			}else{
				//下午
				time.append(" PM");
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Points the app-wide now field at this activity only while it is in the foreground;
		// onPause clears it.
		BiandangAPP.now = OrderDetailActivity.this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	/**
	 * Shared exit path for the back key, the left button and the title; the slide-out animation is
	 * applied after finish().
	 */
	private void back()
	{
		finish();
		overridePendingTransition(R.anim.no_change, R.anim.left2right);
	}

	/**
	 * Maps the cancel response: "0" success, "-1" already handled, "-p" shows nothing, "-2"
	 * database save failed, anything else (null included) general failure. The dialog is dismissed
	 * in every case, and the work is posted to the UI thread because callers run on the pool.
	 */
	private void resultHandle(final String res)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (TextUtils.equals("0", res))
				{
					Toast.makeText(OrderDetailActivity.this, "操作成功", Toast.LENGTH_LONG).show();
				}
				else if (TextUtils.equals("-1", res))
				{
					Toast.makeText(OrderDetailActivity.this, "该订单已经被处理", Toast.LENGTH_LONG).show();
				}else if("-p".equalsIgnoreCase(res)){
					
				}
				else if ( "-2".equalsIgnoreCase(res))
				{
					Toast.makeText(OrderDetailActivity.this, "数据库保存失败", Toast.LENGTH_LONG).show();
				}
				else
				{
					Toast.makeText(OrderDetailActivity.this, "操作失败", Toast.LENGTH_LONG).show();
				}
				progress.dismiss();
			}
		});

	}

	/**
	 * 该dialog 应该在“待确认”订单转过来后出现
	 * 
	 * */
	private void hint()
	{
		// Needs a logged-in user and arrival from the home-screen hint; otherwise no dialog
		// appears.
		if (UserUtils.user != null)
		{
			if (isFromHint)
			{
				View.OnClickListener tmpClick = new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						UIUtils.closePopDialog();
						OrderDetailActivity.this.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								progress.show();
							}
						});
						ThreadPoolManager.getInstance().executeTask(new Runnable()
						{
							@Override
							public void run()
							{
								try
								{
									// Fills the CancelOrder URL template with the order code and
									// the user's id, phone and PWD.
									String url = String.format(Constant.CancelOrder, order.OrderCode, UserUtils.user.UserId, UserUtils.user.Phone, UserUtils.user.PWD);
									String res = HttpUtil.httpString(url);
									resultHandle(res);
								}
								catch (Exception e)
								{
									e.printStackTrace();
									// Any exception is reported as a null response, which shows
									// the general failure toast.
									resultHandle(null);
								}
							}
						});
					}
				};
				
				// Orders for which isFandan() is true never get the cancel dialog.
				if(order.isFandan()){
					return;
				}
				// Only unconfirmed orders, or confirmed ones where isConfirmedRefused() is false,
				// are offered cancellation; both paths use the same click handler.
				if ("待确认".equals(order.Status))//待确认
				{
					UIUtils.showPopDialog(this, home, "取消订单", "确定取消该订单吗？", "否", null, "是", tmpClick);
				}
				else if ("已确认".equals(order.Status) && !order.isConfirmedRefused())//已确认，且订单未被拒绝
				{
					UIUtils.showPopDialog(this, home, "取消订单", "确定取消该订单吗？", "否", null, "是", tmpClick);
				}
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		app.removeBackActivity(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.left:
			back();
			break;
		case R.id.right://电话
			call();
			break;
		case R.id.more://订单
			// Clears OrderCounter and passes the loaded detail to the other activity, then
			// finishes this one; detail stays null until the background load returns.
			MobclickAgent.onEvent(this, "event_orderAgain");
			OrderCounter.clearAll();
			Intent i = new Intent(this, com.mironor.ideliver.shanghu.OrderDetailActivity.class);
			i.putExtra("detail", detail);
			startActivity(i);
			finish();
			break;
		case R.id.share:
			if(order!=null){
				appShareView.show(order);
			}
			break;
		}
	}
	/**
	 * 电话联系商户
	 * */
	private void call()
	{
		UIUtils.showPopDialog(this, home, "电话联系", "拨打电话：" + order.Telephone, "取消", null, "确定", new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				UIUtils.closePopDialog();
				// ACTION_CALL dials straight away instead of opening the dialer, so it needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + order.Telephone));
				startActivity(intent);
			}
		});
	}

	/**
	 * Left empty; this screen has no retry behaviour.
	 */
	@Override
	public void retry()
	{

	}
	/**
	 * 初始化信息
	 * */
	private void initGoodsList()
	{

		if (detail != null)
		{
			ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);

			// Rows with SaleQty exactly "0" are skipped. A separator follows each row whose index
			// is not the last, so it depends on the index, not on how many rows are shown.
			for (int i = 0; detail != null && detail.GoodsInfo != null && i < detail.GoodsInfo.length; i++)
			{

				GoodsInfo info = detail.GoodsInfo[i];
				if ("0".equals(info.SaleQty))
				{
					continue;
				}
				View item = View.inflate(this, R.layout.my_order_detail_item, null);
				TextView dish_name = (TextView) item.findViewById(R.id.dish_name);
				dish_name.setText(info.GoodsName);

				TextView unit = (TextView) item.findViewById(R.id.unit);

				TextView proplist = (TextView) item.findViewById(R.id.proplist);
				// Unit price is sale price plus extended-property price, e.g. 12 + 2 gives 14 per
				// unit.
				float price = Utils.ParseFloat(info.SalePrice) + Utils.ParseFloat(info.ExtendedPropQtum);

				if (TextUtils.equals("1", info.Status))
				{
					//1: 正常，其他显示暂缺
					unit.setText("￥" + Utils.formatPrice(price) + "/" + info.Unit);
					if(TextUtils.isEmpty(info.ExtendedPropName)){
						proplist.setVisibility(View.GONE);
					}else{
						proplist.setVisibility(View.VISIBLE);
						proplist.setText(" (" + info.ExtendedPropName + ")");
					}
				}
				else
				{
					unit.setText("暂缺");
				}

				// Drops the fraction from the quantity, e.g. "2.00" becomes "2"; j > 0 leaves a
				// value like ".5" as it is.
				int j = info.SaleQty.indexOf(".");
				if(j>0)
				{
					info.SaleQty = info.SaleQty.substring(0,j);
				}
				TextView dish_pieces = (TextView) item.findViewById(R.id.pieces);
				dish_pieces.setText("X " + info.SaleQty);

				View v = new View(this);
				v.setBackgroundColor(0xff8D8D8D);

				tt.addView(item);

				//最后一项后面不加分隔线
				if (i != detail.GoodsInfo.length - 1)
				{
					tt.addView(v, p);
				}

			}

			// Coupon rows follow the goods, then the delivery fee; each of these rows is preceded
			// by its own separator.
			refCouponInfo(p);

			// The fee row appears only when DeliverQtum is non-empty and parses above zero.
			if (!TextUtils.isEmpty(detail.DeliverQtum) && Utils.ParseFloat(detail.DeliverQtum) > 0)
			{
				View item = View.inflate(this, R.layout.my_order_detail_item, null);
				TextView dish_name = (TextView) item.findViewById(R.id.dish_name);
				dish_name.setText("送餐费");
				TextView unit = (TextView) item.findViewById(R.id.unit);
				unit.setText("￥" + Utils.formatPrice(detail.DeliverQtum));

				item.findViewById(R.id.pieces).setVisibility(View.GONE);
				item.findViewById(R.id.proplist).setVisibility(View.GONE);
				View v = new View(this);
				v.setBackgroundColor(0xff8D8D8D);
				tt.addView(v, p);
				tt.addView(item);
			}
			int j = detail.OrderQty.indexOf(".");
			if(j>0)
			{
				detail.OrderQty = detail.OrderQty.substring(0,j);
			}
			pieces.setText(detail.OrderQty);
			cost.setText("￥" + Utils.formatPrice(detail.OrderQtum));
			// These calls append to the label text already in the layout; each runs once per
			// handled message.
			name.append(detail.Contact);
			tele.append(detail.Mobilephone);
			address.setText(detail.Address);
			deliverTime.append(detail.ReserveTime);
			remark.setText(detail.Remarks);
			
			// Later checks override earlier ones: name length 9–10 gives 18, 11–12 gives 16, 13–14
			// gives 14, and 15 or more gives 12. The length is taken from order.ShopName, while
			// the text comes from detail.
			if(order.ShopName.length()>8){
				shopName.setTextSize(18);
			}
			if(order.ShopName.length()>10){
				shopName.setTextSize(16);
			}
			if(order.ShopName.length()>12){
				shopName.setTextSize(14);
			}
			if(order.ShopName.length()>14){
				shopName.setTextSize(12);
			}
			shopName.setText(detail.ShopName);

			progress.dismiss();
			// Runs after the dialog is dismissed, so the cancel prompt only follows a successful
			// load.
			hint();
		}
		else
		{
			progress.dismiss();
		}
	}

	private void refCouponInfo(ViewGroup.LayoutParams p)
	{

		if (detail.CouponInfo == null || detail.CouponInfo.length <= 0)
		{
			return;
		}
		for (CouponInfo info : detail.CouponInfo)
		{

			View item = View.inflate(this, R.layout.my_order_detail_item, null);
			TextView dish_name = (TextView) item.findViewById(R.id.dish_name);
			dish_name.setText(info.CouponName);

			TextView unit = (TextView) item.findViewById(R.id.unit);

			// A positive coupon value shows as "￥-X" for a discount; zero or negative values are
			// negated and shown with a space instead.
			double d = Utils.ParseFloat(info.CouponValue);
			if (d > 0)
			{
				unit.setText("￥-" + Utils.formatPrice(d));
			}
			else
			{
				unit.setText("￥ " + Utils.formatPrice(-d));
			}

			item.findViewById(R.id.pieces).setVisibility(View.GONE);
			item.findViewById(R.id.proplist).setVisibility(View.GONE);

			View v = new View(this);
			v.setBackgroundColor(0xff8D8D8D);
			tt.addView(v, p);
			tt.addView(item);

		}
	}

	/**数据**/
	private OrderDetail	detail;
	/**
	 * Created on the main thread, so initGoodsList touches views on it; the isFinishing check
	 * skips building rows once the activity is closing.
	 */
	private Handler	handler	= new Handler()
							{
								public void handleMessage(Message msg)
								{
									switch (msg.what)
									{

									case MSG_GOODLIST:
										if (!isFinishing()) initGoodsList();
										break;
									}
								}
							};
							/**
							 * Assigned in onCreate and used by the share button to show the cached
							 * order.
							 */
							private AppShareView appShareView;
}
