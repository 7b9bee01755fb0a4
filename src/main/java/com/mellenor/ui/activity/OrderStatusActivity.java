/*
 * Tracks an order after it is placed, polling the server and swapping status layouts inside one
 * container until a state stops the polling. The launch data sets the order id and the payment
 * mode. Cash on delivery starts an order-status query that repeats every 2 s. Online payment first
 * polls the payment result once a second for up to 90 s, then moves to status polling. Each status
 * code goes through handleSate, which wraps a strategy in StatusHandler; the strategy stops timers
 * and polls, shows its layout (inflated once) and may play a sound. Background calls and the UI
 * thread share state, orderId, starTime and the timers, and one onClick serves every button on the
 * result layouts.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.mironor.ideliver.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.Goods;
import com.mellenor.bean.Info;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.OrderDefaultReq;
import com.mellenor.bean.rpc.PayResultReq;
import com.mellenor.bean.rpc.QueryActUrlReq;
import com.mellenor.bean.rpc.QueryActUrlRes;
import com.mellenor.bean.rpc.QueryOrderNoReq;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.orderdetail.OrderDetailActivity;
import com.mellenor.ui.adapter.ReturnOrderAdapter;
import com.mellenor.ui.api.BackBan;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IStrategy;
import com.mellenor.ui.api.StrategyHandler;
import com.mellenor.ui.component.CountdownTextView;
import com.mellenor.ui.fragment.ShopsFragment_;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.LogUtil;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.ShareUtils;
import com.mellenor.utils.eventbus.EventRestConfirm;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * 显示订购状态的Activity
 */

@EActivity(R.layout.layout_orderstatus)
public class OrderStatusActivity extends BaseActivity
  implements  IBackEventStrategy,BackBan
{
	/**
	 * The status layouts take turns as this holder's only child: each switch calls removeAllViews
	 * before addView, so no two layouts are shown at once.
	 */
	@ViewById(R.id.container)
	LinearLayout mContariner;
	RelativeLayout include_orderstatus_view;
	private AnimationDrawable animationDrawable;
	RelativeLayout fm_orderstatus_back;
	CountdownTextView fm_orderstatus_time_tv;// 显示倒计时
	TextView fm_orderstatus_point;// 显示点点点状态
	
	TextView fm_orderstatus_msg;// 显示接单状态
	ImageView fm_orderstatus_sound;// 声音图标
    ImageView fm_orderstatus_waimaiji;//代表外卖机的gif 
    float startTime;
    /**
     * Filled from the last cached location in getActUrl. When no location is cached, the previous
     * values are sent again, which is 0.0 on the first call.
     */
    double lat;//纬度
	double lng;//经度
	
	ImageView fm_orderstatus_sign2;
	Timer countdownTimer = null;// 倒计时Timer
	TimerTask countdownTask = null;// 倒计时Task
	Timer onlineCountdownTimer = null;//线上支付倒计时用的timer
	private TimerTask onlineCountdownTask=null;//线上支付倒计时用的task
	/**
	 * Raised by the countdown task and zeroed in onPause when the success layout exists; resetView
	 * does not reset it.
	 */
	int waittime = 0;//已等待的秒数
	/**
	 * big and small are rendered as big.small by setCountdownTime; resetView puts them back to 30
	 * and 0 before a new connection.
	 */
	int big = 30;//倒计时秒数部分
	int small = 0;//倒计时小点点
	int waitTime = 0;// 等待接通的时间
	
	/**
	 * Step of the dot animation, from 0 to 3, advanced once a second by the task that anim
	 * schedules.
	 */
	int point = 0;
	Timer pointTimer = null;
	TimerTask pointTimerTask = null;
    /**
     * Payment mode from the launch data: 0 for cash on delivery, also the default when the key is
     * absent, and any other value for online payment. It chooses between status and payment
     * polling, picks the retry path, and decides which buttons and totals the result layouts show.
     */
    private   int TYPE=0;
	Handler handler = new Handler();
	/**
	 * Set only when TYPE is 0. tryAgain fills in current credentials and the retry buttons give it
	 * a fresh stamp before it is sent again.
	 */
	private SendOrderReq  orderReq=null;
	private String orderId;// 传递的订单ID
	private float price;//总共价格
	
	private List<Goods> goodsList = new ArrayList<Goods>();
	public  static final String TAG="OrderStatusActivity";
	private Dialog dialog=new Dialog();

	/**
	 * Starts at 0, which matches no handled status code, so the first result always runs its
	 * state.
	 */
	private int currView = 0;// 当前视图
	/**
	 * Latest result from either poll. queryOrderStatus and the payment loop both write it from
	 * worker threads, and StateOutGoods reads its goods list.
	 */
	private CodeResult<QueryOrderNoRes>state;
	//不接单时显示的两个按钮，转人工客服及重新下单
	RelativeLayout include_notaccept_adjustorder;
	RelativeLayout include_notaccept_consult;
	View include_notaccept_view;
	RelativeLayout include_notaccept_tryagain;
	LinearLayout include_notaccept_tip;//提示信息
	TextView include_notaccept_totle;//提示金额
	
	//退单布局相关的
	RelativeLayout include_returnorder_view;
	ReturnOrderAdapter returnOrderAdapter;
	ListView lv;
	
	//拒绝布局相关
	View include_rejected_view;//拒绝布局
	LinearLayout include_rejected_layout_tip;
	TextView include_rejected_totle;
	RelativeLayout include_rejected_changeshop;
	RelativeLayout include_rejected_adjustorder;
	RelativeLayout include_rejected_consult;//客服
	RelativeLayout include_rejected_complaint;//投诉
	TextView include_rejected_info;
	//接单成功布局
	View include_success_view;//将布局进行封装
	RelativeLayout include_success_seeorder;
	RelativeLayout include_success_shareorder;
	TextView include_success_info;
	TextView include_success_waittime;
	TextView include_success_time;
	
	//网络异常重新下单
	View include_notconnected_view;
	RelativeLayout include_notconnected_back;
	RelativeLayout include_notconnected_refund;
	RelativeLayout include_notconnected_tryagain;
	
	StatusHandler mStatusHandler;//传递事件
	/**
	 * Copied from the status result by handleSate before StateRefuse is built, because StateRefuse
	 * reads this field rather than the result.
	 */
	private String msg;//拒绝后展示的信息
	/**
	 * Holds the player made by the latest playSuccess call; each call replaces it, and the
	 * completion listener releases the player when it finishes.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Each resume reloads the user and posts an immediate status query in either payment mode. On
	 * first start, this post and the one from connectingOrder collapse into one chain, because
	 * each QUERY_STATE run removes pending copies before scheduling the next.
	 */
	public void onResume() {
		super.onResume();
		userInfo=mUserModel.getUserInfo();
		queryStateHanlder.sendEmptyMessage(QUERY_STATE);
	}
	// 非常暴力的处理
	public void onPause() {
		super.onPause();
		if(include_success_waittime!=null){
			include_success_waittime.setVisibility(View.GONE);
		    waittime=0;
		}
	}

	/**
	 * obtainInfo must run first, because connectingOrder needs the orderId and TYPE it reads from
	 * the launch data.
	 */
	@AfterViews
	public void initView() {
		obtainInfo();
		connectingOrder(orderId);
	}
	
	/**
	 * A null id does nothing. Otherwise the connecting layout is rebuilt, the id is stored
	 * (tryAgain may pass a new order number), and the first poll is picked by TYPE.
	 */
	public void connectingOrder(String orderid) {// 开始接通并刷新
		if (orderid != null) {
			resetView();
			orderId = orderid;
			if(TYPE==0){//0代表货到付款
			  queryStateHanlder.sendEmptyMessage(QUERY_STATE);
			}else{
			  queryStateHanlder.sendEmptyMessage(QUERY_PAY_RESULT);
			}
		}
	}
	
	/**
	 * Start of the current timing window in milliseconds. It is set when payment polling starts,
	 * when the not-connected layout appears, and after a successful re-push. The 90 s payment
	 * timeout and the online redirect in StateNoResponse measure from it.
	 */
	private long starTime;
	@Background
 	public void getActUrl() {// 请求数据
		QueryActUrlReq queryActUrlReq = new QueryActUrlReq();
		queryActUrlReq.setoId(orderId);
		queryActUrlReq.setuPhone(mUserModel.getUserInfo().getPhone());
		BDLocation loc=mBaiduLocationService.getLastLocation();//获取缓存数据
		if(loc!=null){
			 lat=loc.getLatitude();
			 lng=loc.getLongitude();
		}
		// Coordinates are sent as decimal strings, for example "0.0" when no location was ever
		// cached. The city code goes out empty.
		queryActUrlReq.setLat(lat+"");
		queryActUrlReq.setLng(lng+"");
		queryActUrlReq.setCityCode("");
		CodeResult<QueryActUrlRes> c = mOrderModel.queryActByOrder(queryActUrlReq);
		if (c != null && c.getCode() == 1) { // 有抽奖链接
			url = c.getBean().getActiveUrl();
			if (url != null && url.length() > 0) {
				
				runOnUI(new Runnable() {
					
					@Override
					public void run() {
						include_success_info.setVisibility(View.VISIBLE);
						include_success_waittime.setVisibility(View.GONE);
						include_success_info.setText("点击获得抽奖机会");
						
					}
				});
				
			}else{
				
				runOnUI(new Runnable() {
					
					@Override
					public void run() {
						include_success_info.setVisibility(View.GONE);
						include_success_info.setText("");
					}
				});
			}
			
			
		}
	}
	
	
	/**
	 * Opens the activities screen with the link stored by getActUrl and closes this one. With no
	 * link it does nothing, so the success layout stays.
	 */
	@UiThread
	public void jump2ActivitiesFM() {// 是否跳转活动页面
		if (url != null && url.length() > 0) {
			Info<String>sendBean=new Info<String>(url);
			sendBean.setOrigin(OrderStatusActivity_.class);
		    openActivity(ActivitiesActivity_.class, sendBean);
			finish();
		}
	}

	/**
	 * Inflates the connecting layout on first use and reuses it afterwards, so the views found
	 * here stay valid across retries. Each call resets the countdown and dot counters and puts the
	 * layout back in the container. It also restores the connecting text and image, hiding the
	 * countdown and sound icon until a push succeeds.
	 */
	public void resetView() {// 重新初始化视图
		big = 30;
		small = 0;
		point = 0;
		
		if (include_orderstatus_view == null) {
			include_orderstatus_view = (RelativeLayout) View.inflate(mContext, R.layout.include_orderstatus, null);
			fm_orderstatus_time_tv = (CountdownTextView) include_orderstatus_view.findViewById(R.id.fm_orderstatus_time_tv);
			fm_orderstatus_sound = (ImageView) include_orderstatus_view.findViewById(R.id.fm_orderstatus_sound);
			fm_orderstatus_msg = (TextView) include_orderstatus_view.findViewById(R.id.fm_orderstatus_msg);
			fm_orderstatus_waimaiji = (ImageView) include_orderstatus_view.findViewById(R.id.fm_orderstatus_waimaiji);
			fm_orderstatus_sign2 = (ImageView) include_orderstatus_view.findViewById(R.id.fm_orderstatus_sign2);
			fm_orderstatus_point = (TextView) include_orderstatus_view.findViewById(R.id.fm_orderstatus_point);
			fm_orderstatus_back = (RelativeLayout) include_orderstatus_view.findViewById(R.id.fm_orderstatus_back);
			fm_orderstatus_back.setOnClickListener(this);
		}
		mContariner.removeAllViews();
		mContariner.addView(include_orderstatus_view);
		fm_orderstatus_time_tv.setVisibility(View.INVISIBLE);
		fm_orderstatus_sound.setVisibility(View.INVISIBLE);
		fm_orderstatus_time_tv.setText("");
		fm_orderstatus_msg.setText("接通中");
		fm_orderstatus_waimaiji.setImageResource(R.raw.orderstatus_waimaiji);
	}
	
	/**
	 * Runs on a worker thread. The result is stored in state and passed to handleSate, which runs
	 * on the UI thread. On any Retrofit failure the method returns quietly and state keeps its
	 * earlier value; the QUERY_STATE chain tries again 2 s later.
	 */
	@Background
	void queryOrderStatus() {// 查询订单状态
		try {
			QueryOrderNoReq orderNoReq=new QueryOrderNoReq();
			orderNoReq.setOrderNo(orderId);
			state= mOrderModel.queryOrderStatus(orderNoReq);
			handleSate(state);
		} catch (RetrofitError retrofitError) {
			switch (retrofitError.getKind()) {
			case NETWORK:
				return;
			case CONVERSION:
				return;
			case HTTP:
				return;
			case UNEXPECTED:
				return;
			default:
				break;
			}
		}
		LogUtil.e(TAG, "查询订单状态="+state.getCode());
	};
	/**
	 * Starts true, and the shown code only ever sets it to false, so once the payment loop has
	 * stopped it does not run again in this instance.
	 */
	private boolean flag =true;
	
	/**
	 * The payment poll gives up once more than 90000 ms (90 s) have passed since starTime.
	 */
	private long outTime=90000;
	
	/**
	 * With no network it only shows a toast and returns, so no payment poll starts, although the
	 * caller still starts the connecting animation. Otherwise the loop runs on the worker supplied
	 * by executeTask.
	 */
	private void querPayResult(final PayResultReq payResultReq) {
		if (!NetWorkCenter.isNetworkConnected(getBaseContext())) {
			showToastOnUI("网络异常,请检查您的网络");
			return;
		} else {
			
			executeTask(new Runnable() {
				public void run() {
					// Polls the payment result once a second. The loop ends when flag goes false:
					// on code 1, on any code other than 0 and 1, on timeout, or when the screen is
					// destroyed. Exceptions are caught inside the loop, so a failed call is retried
					// on the next pass.
					while(flag) {
						try {
							Thread.sleep(1000);
							long currTime = System.currentTimeMillis();
							if (currTime - starTime <= outTime) {// 时间没到
								// 调用接口
								state =mOrderModel.v2_3queryPayResult(payResultReq);
								LogUtil.e(TAG, "查询支付状态返回="+state.getCode());
								// 支付状态改变后，直接开始请求
								if(state.getCode()==1){//支付状态为1
									LogUtil.i(TAG,state.getCode()+"支付状态为1");
									flag=false;
									// Hands off to order-status polling: the payment loop ends on
									// this pass as the status chain starts.
									queryStateHanlder.sendEmptyMessage(QUERY_STATE);
								}else if(state.getCode()==0){//支付状态为0-提示等待
									LogUtil.i(TAG, "等待状态支付状态为0");
								}else{//比如为2的情况--直接跳转详情
									flag=false;
									Info<String>info=new Info<String>();
									info.setData(orderId);
									info.setOrigin(OrderStatusActivity_.class);
									// Any other payment code skips status polling and goes
									// straight to the order detail screen, passing the bare order
									// id.
									openActivity(OrderDetailActivity.class, info);
									finish();
							  }
							} else {// 超时
								flag=false;//停止while循环
								// A timeout becomes a locally built status result with code 3, so
								// the same not-connected layout with retry and refund appears as
								// when the server reports that code.
								CodeResult<QueryOrderNoRes>returnOrder=new CodeResult<QueryOrderNoRes>();
								returnOrder.setCode(3);//超时
								handleSate(returnOrder);
								showToastOnUI("订单超时了，请重试或者退款！");
							}
						} catch (Exception e) {
							// Failures are printed, including a null result, which fails at
							// getCode. The loop tries again after the next one-second sleep, until
							// the time check ends it.
							e.printStackTrace();
						}
						
					}   
				}
			});
		
		}
	}
	
	/**
	 * Built during construction of the activity, so its messages run on the main thread. The three
	 * message codes below drive polling and the success switch.
	 */
	@SuppressLint("HandlerLeak")
	private Handler queryStateHanlder = new Handler() { // 已经订单状态的查询的handler
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case QUERY_STATE:
				queryOrderStatus();
				// The poll reschedules itself every 2000 ms whatever the result. queryOrderStatus
				// is @Background, so it returns at once. Polling stops only when a state removes
				// QUERY_STATE or the activity is destroyed.
				queryStateHanlder.removeMessages(QUERY_STATE);
				queryStateHanlder.sendEmptyMessageDelayed(QUERY_STATE, 2000);
				break;
			// Stops the animation and timers, shows the success layout (inflated once and reused),
			// then asks in the background for an activity link that can turn the info text into a
			// tap target.
			case OrderStatusActivity.QUERY_SUCCESE:
				closeAnim();// 关闭动画
				closeTimer();
				if (include_success_view == null) {
					include_success_view = View.inflate(mContext, R.layout.include_success, null);
					include_success_info = (TextView) include_success_view.findViewById(R.id.include_success_info);
					include_success_info.setOnClickListener(OrderStatusActivity.this);
					include_success_time = (TextView) include_success_view.findViewById(R.id.include_success_time);
					include_success_waittime = (TextView) include_success_view.findViewById(R.id.include_success_waittime);
					include_success_seeorder = (RelativeLayout) include_success_view.findViewById(R.id.include_success_seeorder);
					include_success_seeorder.setOnClickListener(OrderStatusActivity.this);
					include_success_shareorder = (RelativeLayout) include_success_view.findViewById(R.id.include_success_shareorder);
					include_success_shareorder.setOnClickListener(OrderStatusActivity.this);
				}
				mContariner.removeAllViews();
				mContariner.addView(include_success_view);
				getActUrl();// 查询活动链接
				break;
			case OrderStatusActivity.QUERY_PAY_RESULT:{
				// Restarts the timing window that the 90 s payment timeout is measured from.
				starTime = System.currentTimeMillis();//获取开始时间
				PayResultReq payResultReq =new PayResultReq();
				payResultReq.setoId(orderId);
				payResultReq.setPwd(mUserModel.getUserInfo().getPwd());
				payResultReq.setuId(mUserModel.getUserInfo().getuId());
				querPayResult(payResultReq);//调用接口查询
			    // animOnUI(true) cancels any countdown before restarting the dots, so no timer is
			    // shown while payment is pending.
			    animOnUI(true);
			    LogUtil.e(TAG, payResultReq.toString());
			}
			  break;
			}
		}
	};

	/**
	 * Called from worker threads and runs on the UI thread. Codes 2 to 10 act only when the code
	 * differs from currView. Codes 9 and 10 both go to StateHasSend, and an unknown code changes
	 * nothing except currView.
	 */
	@UiThread
	void handleSate(CodeResult<QueryOrderNoRes> state) {
		switch (state.getCode()) {
		case 1: { // 新订单
			LogUtil.i(TAG, "1：新订单");
			mStatusHandler=new StatusHandler(new StateNewOrder());
			mStatusHandler.operate();
		}
			break;
		case 2: { // 推送成功
			if (currView != 2) {
				LogUtil.i(TAG, "2推送成功");
				mStatusHandler=new StatusHandler(new StatePushSuccess());
				mStatusHandler.operate();
			}
		}
			break;
		case 3: {// 未接通
			if (currView != 3) {
				LogUtil.i(TAG, "3：未接通");
				mStatusHandler=new StatusHandler(new StateNoResponse());
				mStatusHandler.operate();
				queryStateHanlder.removeMessages(QUERY_STATE);
			}
		}
			break;
		case 4: { // 接通后未应答
			if (currView != 4) {
				LogUtil.i(TAG, "4：接通后未应答");
				mStatusHandler=new StatusHandler(new StateNotAccept());
				mStatusHandler.operate();
			}
		}
			break;
		case 5: { // 拒绝
			if (currView != 5) {
				LogUtil.i(TAG, "5 ：拒绝");
				// Must be stored before StateRefuse runs, since that state reads the msg field to
				// fill its text.
				this.msg = state.getMsg();
				mStatusHandler=new StatusHandler(new  StateRefuse());
				mStatusHandler.operate();
				queryStateHanlder.removeMessages(QUERY_STATE);
			}
		}
			break;
		case 6: { // 返单
			if (currView != 6) {
				LogUtil.i(TAG, "6:返单");
				mStatusHandler=new StatusHandler(new StateOutGoods());
				mStatusHandler.operate();
			}
		}
			break;
		case 7: { // 已确认
			LogUtil.i(TAG, "7：已确认");
			if (currView != 7) {
				mStatusHandler=new StatusHandler(new StateConfirm());
				mStatusHandler.operate();
			}
		}
			break;
		case 8: // 取消
			LogUtil.i(TAG, "8： 取消");
			if (currView != 8) {
				mStatusHandler=new StatusHandler(new StateCancel());
				mStatusHandler.operate();
			}
			break;
		case 9: // 已送出
			LogUtil.i(TAG, "9 ：已送出");
			if (currView != 9) {
				mStatusHandler=new StatusHandler(new StateHasSend());
				mStatusHandler.operate();
			}
			break;
		case 10: // 已送达
			LogUtil.i(TAG, "10 ：已送达");
			if (currView != 10) {
				mStatusHandler=new StatusHandler(new StateHasSend());
				mStatusHandler.operate();
			}
			break;
   default:
	   break;

		}
		// currView is recorded after the switch, so a code that repeats on later polls does not
		// rerun its state. Code 1 has no such guard: it restarts the animation on every poll.
		currView = state.getCode();
	}

	/**
	 * One listener serves every button on every status layout, switching on the view id; several
	 * ids share a branch.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_success_info:
			jump2ActivitiesFM();
			// The cart is cleared even when there is no link and the screen stays open.
			mShoppingCarModel.clearShopppingCar();
			EventBus.getDefault().post(new EventRestConfirm());//清空shopCar里数据
			break;
		case R.id.include_success_seeorder://查看订单
			 // Unlike the other routes to order detail, which pass the bare id as a String, this
			 // one wraps the id in a MyOrderItem.
			 MyOrderItem  orderItem=new MyOrderItem();
			 orderItem.setoId(orderId);
		     Info<MyOrderItem>info=new Info<MyOrderItem>();
		     info.setData(orderItem);
		     info.setOrigin(OrderStatusActivity_.class);
		     openActivity(OrderDetailActivity.class,info);
		     mShoppingCarModel.clearShopppingCar();
		     EventBus.getDefault().post(new EventRestConfirm());//清空shopCar里数据
			finish();
			break;
		case R.id.include_success_shareorder: {//分享
			ShareUtils shareUtils=ShareUtils.getInstance(this);
			UMSocialService mController=shareUtils.getmController();
			shareUtils.setShareOrder(orderId);
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE);
			mController.openShare(this, false);
		}
			break;
	    case R.id.include_notaccept_tryagain://重新下单
	    	// A fresh stamp marks the order being sent again. StateNotAccept hides this button for
	    	// online payment, where orderReq is not set.
	    	orderReq.setStamp(System.currentTimeMillis() + "");
			showProgressDialog();
			tryAgain();
	       break;
	    case R.id.include_notconnected_tryagain://重新下单
	    	// Cash on delivery places the whole order again through tryAgain; online payment
	    	// re-pushes the already paid order through reSendOrder.
	    	if(TYPE==0){//货到付款
	    		 orderReq.setStamp(System.currentTimeMillis() + "");
				 showProgressDialog();
				 tryAgain();
	    	}else{//在线支付重新下单
	    		showProgressDialog("正在重试，请稍后", false);
	    		reSendOrder();
	    	}
	       break;
	    case R.id.include_notconnected_refund://退款
	    	// StateNoResponse shows this button only for online payment. refund dismisses the
	    	// dialog when its worker finishes.
	    	showProgressDialog("正在退款中，请稍后", false);
	    	refund();
	    	break;
	    case R.id.include_notconnected_back://返回
	    	closeTimer();
			// StateNoResponse shows this button only for cash on delivery.
			mShoppingCarModel.clearCouponList();
			backToActivity(ShopInfoActivity.class); // the shop page below, with its shop
			finish();
			break;
	    // The three adjust-order buttons share this branch: toShops stops the timers and finishes,
	    // then the shop page underneath is brought back.
	    case R.id.include_notaccept_adjustorder://调整订单
	    case R.id.include_rejected_adjustorder:
	    case R.id.include_returnorder_adjustorder:
	    	toShops();//去商家--关闭当前
			backToActivity(ShopInfoActivity.class); // the shop page below, with its shop
			finish();
	    	break;
	    case R.id.include_notaccept_consult:
	    case R.id.include_rejected_consult:
	    	// ACTION_CALL dials the number from the launch data at once instead of opening the
	    	// dialer, which needs the phone-call permission.
	    	Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mPhone));
	    	startActivity(intent);
	    	break;
		// The back button on the connecting screen and the change-shop button do the same thing:
		// clear the cart, stop the timers, and open the home screen with the shops fragment as its
		// data.
		case R.id.fm_orderstatus_back:
			mShoppingCarModel.clearShopppingCar();
			toShops();//去商家--关闭当前
			Info<Class>in=new Info<Class>();
			in.setData(ShopsFragment_.class);
			in.setOrigin(OrderStatusActivity_.class);
			openActivity(HomeActivity_.class, in);
			finish();
			break;
			
		case R.id.include_rejected_changeshop:
			mShoppingCarModel.clearShopppingCar();
			toShops();//去商家--关闭当前
			Info<Class>inf=new Info<Class>();
			inf.setData(ShopsFragment_.class);
			inf.setOrigin(OrderStatusActivity_.class);
			openActivity(HomeActivity_.class, inf);
			finish();
			break;
		// Opens the service screen but keeps this one open. It stops polling and any pending
		// online redirect so nothing fires later, then clears the cart.
		case R.id.include_rejected_complaint:
			openActivity(ServiceProblemActivity_.class, null);
			queryStateHanlder.removeMessages(QUERY_STATE);
			if(onlineCountdownTask!=null){
				onlineCountdownTask.cancel();
				onlineCountdownTask=null;
			}
			if(onlineCountdownTimer!=null){
				onlineCountdownTimer.cancel();
				onlineCountdownTimer=null;
			}
			mShoppingCarModel.clearShopppingCar();
			EventBus.getDefault().post(new EventRestConfirm());//清空shopCar里数据
			break;
		default:
			break;
		}
	}
    /**
     * 退款
     */
	private void refund() {
		// Builds the request from the stored order id and current credentials. Code 1 opens order
		// detail and finishes. Any other code, or an exception, shows a failure toast and stays.
		// The finally block dismisses the dialog on each outcome of the worker.
		if(!NetWorkCenter.isNetworkConnected(getBaseContext())){
			showToastOnUI("网络异常,请检查您的网络");
			return;
		}else{
			executeTask(new Runnable(){
				@Override
				public void run() {
					try {
						PayResultReq payResultReq =new PayResultReq();
						payResultReq.setoId(orderId);
						payResultReq.setuId(mUserModel.getUserInfo().getuId());
						payResultReq.setPwd(mUserModel.getUserInfo().getPwd());
						CodeResult result=mOrderModel.refund(payResultReq);
						if(result.getCode()==1){
					    showToastOnUI("退款成功!");
						Info<String>info=new Info<String>();
						info.setData(orderId);
						info.setOrigin(OrderStatusActivity_.class);
						openActivity(OrderDetailActivity.class, info);
						finish();
						}else{
						showToastOnUI("退款失败，请重新尝试！");
						}
					} catch (Exception e) {
						showToastOnUI("退款失败，请重新尝试！");
						e.printStackTrace();
					}finally{
						dismissProgressDialog();
					}
				}});
		}
	
	}
    /**
     * 网络异常但是支付成功
     */
	private void reSendOrder() {
		// Re-pushes the paid order without a network check. On code 1 it resets starTime, which
		// pushes back the redirect deadline in StateNoResponse if that timer is still running, and
		// restarts status polling from the connecting layout. Other codes and exceptions show a
		// toast.
		executeTask(new Runnable(){
			@Override
			public void run() {
				try {
					OrderDefaultReq orderDefaultReq=new OrderDefaultReq();
					orderDefaultReq.setoId(orderId);
					orderDefaultReq.setuId(mUserModel.getUserInfo().getuId());
					orderDefaultReq.setPwd(mUserModel.getUserInfo().getPwd());
					CodeResult result=mOrderModel.onlinePayRetryPushOrder(orderDefaultReq);
					LogUtil.e(TAG,"重新推单参数:oederid  "+orderId+"  uid "+mUserModel.getUserInfo().getuId());
					LogUtil.e(TAG,"推单返回结果以及信息："+result.getCode()+"-----"+result.getMsg());
					if (result.getCode()==1) {//重发成功,可以正常跳转
						   runOnUI(new Runnable() {
							@Override
							public void run() {
								starTime = System.currentTimeMillis();
								resetView();
							  queryStateHanlder.sendEmptyMessage(QUERY_STATE);
							}
						});
					} else {
						showToastOnUI("重推订单失败，请重新尝试或退款!");
					}
				} catch (Exception e) {
					e.printStackTrace();
					showToastOnUI("重推订单失败，请重新尝试或退款!");
				}finally{
					dismissProgressDialog();
				}
			}
		});
	}

	/**
	 * Runs on a worker thread. A null send result returns at once, but the finally block still
	 * dismisses the dialog. Code 1 restarts the connection with the possibly new id; -2 and -3 get
	 * fixed messages, and other codes show the server's message. Retrofit errors are swallowed and
	 * the current layout stays.
	 */
	@Background
	void tryAgain() {
		try {
			userInfo=mUserModel.getUserInfo();
			if(orderReq!=null&&userInfo!=null){
				orderReq.setPwd(userInfo.getPwd());
				orderReq.setuId(userInfo.getuId());
			}
			int code ;
			String msg;
			// Cash-on-delivery places the whole order again and takes the new order number from
			// the response's data, when it has any. Online payment re-pushes the existing paid
			// order under the same id.
			if(TYPE==0){//货到付款重新下单
			  Result<SendOrderRes> result = mOrderModel.v2_3sendOrder(orderReq);
			  if (result == null) return;
			  if (result.getData() != null) orderId = result.getData().getOrderNo();
			  code=result.getCode();
			  msg=result.getMsg();
			}else{//在线支付重新下单---直接推单
				OrderDefaultReq orderDefaultReq=new OrderDefaultReq();
				orderDefaultReq.setoId(orderId);
				orderDefaultReq.setPwd(mUserModel.getUserInfo().getPwd());
				orderDefaultReq.setuId(mUserModel.getUserInfo().getuId());
				CodeResult result = mOrderModel.onlinePayRetryPushOrder(orderDefaultReq);
				code=result.getCode();
				msg=result.getMsg();
			}
			final int resultCode=code;
			final String resultMsg=msg;
			runOnUI(new Runnable() {
				@Override
				public void run() {
					if(1==resultCode){
						connectingOrder(orderId);// 开始接通
					} else if (-2 == resultCode) {
						showToast("商品暂缺");
					} else if (-3 == resultCode) {
						dialog.LoginToast(mContext, "您的手机号已在别处登录,请重新登录");
					} else {
						showToast(resultMsg);
					}
				}
			});	
		} catch (RetrofitError retrofitError) {
			switch (retrofitError.getKind()) {
			case NETWORK:
				break;
			default:
				break;
			}
		} finally {
			dismissProgressDialog();
		}
	}
	
	/**
	 * finish only schedules the close, so callers go on to open another screen after this returns.
	 */
	private void toShops() {// 回到商家
		closeTimer();
		finish();
	}

	/**
	 * 设置倒计时文本
	 * 
	 * @param timeView
	 */
	public void setCountdownTime(TextView timeView, int big, int small) {
		// Writes big in larger text and small in smaller text after a point; for example, big 29
		// and small 5 show as 29.5 on the connecting layout's countdown view.
		fm_orderstatus_time_tv.setText(Html.fromHtml("<big>" + big + "</big><small>." + small + "</small>"));
	}

	/**
	 * Needs the connecting layout from resetView. Any previous dot timer is cancelled first so
	 * only one ticks. The new task fires at once and then every 1000 ms, cycling the text through
	 * empty, one, two and three dots.
	 */
	private void anim() {// 开始动画
		fm_orderstatus_sign2.setImageResource(R.anim.connecting);
		animationDrawable = (AnimationDrawable) fm_orderstatus_sign2.getDrawable();
		if (!animationDrawable.isRunning()) {
			animationDrawable.start();
		}
 
		fm_orderstatus_point.setText("");
		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		if (pointTimerTask != null) {
			pointTimerTask.cancel();
			pointTimerTask = null;
		}
		pointTimer = new Timer();
		pointTimerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUI(new Runnable() {

					@Override
					public void run() {
						if (point == 0) {
							fm_orderstatus_point.setText("");
							point = 1;
						} else if (point == 1) {
							fm_orderstatus_point.setText(".");
							point = 2;
						} else if (point == 2) {
							fm_orderstatus_point.setText("..");
							point = 3;
						} else {
							fm_orderstatus_point.setText("...");
							point = 0;
						}
					}
				});

			}
		};
		pointTimer.schedule(pointTimerTask, 0, 1000);
	}

	/**
	 * Clearing the reference makes the null checks in the states skip the stop on later calls.
	 */
	private void closeAnim() {// 关闭图片动画
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable=null;
		}
	}

	/**
	 * Cancels the countdown and dot timers with their tasks. The online redirect timer from
	 * StateNoResponse is not touched here.
	 */
	private void closeTimer() {
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}

		if (pointTimer != null) {
			pointTimer.cancel();
			pointTimer = null;
		}
		if (pointTimerTask != null) {
			pointTimerTask.cancel();
			pointTimerTask = null;
		}
	}

	/**
	 * Expects the launch data to be a Map; anything else leaves every field at its default. It
	 * reads these keys: type (an Integer, defaulting to 0), req (a SendOrderReq, read only for
	 * type 0), orderid, phone, and price, which must be a Float for the cast and unboxing to
	 * succeed.
	 */
	protected void obtainInfo() {
		if (hasInfo()) {
			Object obj = mInfo.getData();
			if (obj instanceof Map) {
			Map<String, Object>	info=(Map<String, Object>)obj;
			  TYPE =info.containsKey("type")? (Integer)info.get("type"):0;//默认是0表示货到付款
				if(TYPE==0){//货到付款才有requestBean
					orderReq = (SendOrderReq) info.get("req");
				}
				orderId = (String) info.get("orderid");
				mPhone=(String) info.get("phone");
				price=(Float) info.get("price");
			}
		}
	}


	/**
	 * Returns true and does nothing else.
	 */
	@Override
	public boolean backOperate() {
		
		return true;
	}

	
	/**
	 * Inflates and wires the refusal layout once. The tip row and its total are set from TYPE and
	 * price on that first call and are not updated later.
	 */
	private void initRefuseView(){
		if(include_rejected_view==null){
			include_rejected_view = View.inflate(mContext, R.layout.include_rejected, null);
			include_rejected_info = (TextView) include_rejected_view.findViewById(R.id.include_rejected_info); 
			include_rejected_changeshop=(RelativeLayout) include_rejected_view.findViewById(R.id.include_rejected_changeshop);
			include_rejected_changeshop.setOnClickListener(OrderStatusActivity.this);
			include_rejected_adjustorder =(RelativeLayout) include_rejected_view.findViewById(R.id.include_rejected_adjustorder);
			include_rejected_adjustorder.setOnClickListener(OrderStatusActivity.this);
			include_rejected_consult =(RelativeLayout)include_rejected_view.findViewById(R.id.include_rejected_consult);
			include_rejected_consult.setOnClickListener(OrderStatusActivity.this);
			include_rejected_complaint=(RelativeLayout) include_rejected_view.findViewById(R.id.include_rejected_complaint);
			include_rejected_complaint.setOnClickListener(OrderStatusActivity.this);
			include_rejected_layout_tip=(LinearLayout) include_rejected_view.findViewById(R.id.include_rejected_tip_root);
			include_rejected_totle=(TextView) include_rejected_view.findViewById(R.id.include_rejected_totle);
			if(TYPE==0){//货到付款隐藏
				 include_rejected_layout_tip.setVisibility(View.GONE);
			}else{//显示
				include_rejected_layout_tip.setVisibility(View.VISIBLE);
				include_rejected_totle.setText(ParseUtils.formatPrice(price));
			}
		}
	}

	/**
	 * createLocalMp3 returns a stopped player, and a stopped MediaPlayer must be prepared again
	 * before it can start, which is why prepare comes before start here.
	 */
	private void playSuccess(int file) {
		mediaPlayer =createLocalMp3(file);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			//当即将播放结束,释放资源
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		try {
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * MediaPlayer.create returns a prepared player for the raw resource; stop moves it to the
	 * stopped state, so callers must prepare it again before start.
	 */
	public MediaPlayer createLocalMp3(int file){
		MediaPlayer mp=MediaPlayer.create(mActivity, file);
		mp.stop();
		return mp;
	}
	
	/**
	 * Runs on the UI thread. With isNoTime true, the countdown and dot timers are cancelled before
	 * anim. With false the countdown keeps ticking and only the dot timer is restarted inside
	 * anim.
	 */
	private void animOnUI(final boolean isNoTime){
		runOnUI(new Runnable() {
			@Override
			public void run() {
				if (isNoTime) {
					closeTimer();
				}
				anim();
			}
		});
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// This removes pending QUERY_STATE messages, the only self-repeating one, and ends the
		// payment-result loop.
		queryStateHanlder.removeMessages(QUERY_STATE);
		flag = false;
		// The online redirect runs on its own Timer thread, so it is cancelled here to keep it
		// from opening order detail after the screen is gone.
		if(onlineCountdownTask!=null){
			onlineCountdownTask.cancel();
			onlineCountdownTask=null;
		}
		if(onlineCountdownTimer!=null){
			onlineCountdownTimer.cancel();
			onlineCountdownTimer=null;
		}
	}
	
	/**
	 * removeMessages(QUERY_STATE) is used throughout to stop status polling.
	 */
	private static final int QUERY_STATE =1;//查询订单状态 
	/**
	 * Posted after a 2 s delay by StateConfirm and at once by StateHasSend; shows the success
	 * layout.
	 */
	private static final int QUERY_SUCCESE=2;
	private static final int QUERY_PAY_RESULT=3;//查询线上支付结果
	/**
	 * Activity link written by getActUrl on a worker thread and read by jump2ActivitiesFM.
	 */
	private String url;
	/**
	 * Number that the consult buttons dial, taken from the launch data.
	 */
	private String mPhone;
	private UserInfo userInfo;
	
	/**
	 * Keeps its own reference to the strategy and passes operate straight to it. handleSate builds
	 * a new instance for each state it runs.
	 */
	class StatusHandler extends StrategyHandler{
        IStrategy strategy;
		public StatusHandler(IStrategy strategy) {
			super(strategy);
			this.strategy=strategy;
		}
		@Override
		public void operate() {
			strategy.operate();
		}
		
		
	}
	/**
	 * Runs on every poll that returns code 1: it cancels any countdown and restarts the connecting
	 * animation.
	 */
	class StateNewOrder implements IStrategy{

		@Override
		public void operate() {
			animOnUI(true);	
		}	
	}
	
	/**
	 * The countdownTimer null check makes a second call do nothing while a countdown is running.
	 * The cancel calls inside it only clear a leftover task. Afterward, animOnUI(false) keeps the
	 * new countdown and restarts the dots.
	 */
	class StatePushSuccess implements IStrategy{

		@Override
		public void operate() {
			if (countdownTimer == null) {
				fm_orderstatus_msg.setText("订单确认中");
				fm_orderstatus_time_tv.setVisibility(View.VISIBLE);
				fm_orderstatus_sound.setVisibility(View.VISIBLE);
				fm_orderstatus_waimaiji.setImageResource(R.raw.orderstatus_waimaiji2);
				if (countdownTask != null) {
					countdownTask.cancel();
					countdownTask = null;
				}
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				countdownTimer = new Timer();
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						runOnUI(new Runnable() {
							public void run() {
								// The task ticks every 100 ms. Starting from big 30 and small 0,
								// the first tick shows 29.9, then the digit after the point counts
								// 8 down to 1, and the next tick shows 28.9. So each whole number
								// lasts nine ticks (900 ms), and waittime rises once per whole
								// number. After 1.1, big reaches 0, is reset to 29, and the
								// display wraps to 29.9.
								if (small == 0) {
									waittime++;
									big--;
									small = 9;
								}
								if (big == 0) {
									big = 29;
								}
								setCountdownTime(fm_orderstatus_time_tv, big, small);
								small--;
							}
						});
					}
				};
				countdownTimer.schedule(countdownTask, 0, 100);
				animOnUI(false);
			}	
		}}
	/**
	 * Stops the animation, timers and polling, then shows the not-connected layout, inflated once.
	 * TYPE decides whether refund or back is offered. For online payment, a check every 2000 ms
	 * opens order detail once 180000 ms have passed since starTime.
	 */
	class StateNoResponse implements IStrategy{
		@Override
		public void operate() {
			if (animationDrawable != null)
				animationDrawable.stop();
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			if (include_notconnected_view == null) {
				include_notconnected_view = View.inflate(mContext, R.layout.include_notconnected, null);
				include_notconnected_tryagain = (RelativeLayout) include_notconnected_view
						.findViewById(R.id.include_notconnected_tryagain); 
				include_notconnected_tryagain.setOnClickListener(OrderStatusActivity.this);
				include_notconnected_back=(RelativeLayout) include_notconnected_view
						.findViewById(R.id.include_notconnected_back);
				include_notconnected_refund=(RelativeLayout) include_notconnected_view
						.findViewById(R.id.include_notconnected_refund);
				include_notconnected_back.setOnClickListener(OrderStatusActivity.this);
				include_notconnected_refund.setOnClickListener(OrderStatusActivity.this);
				if(TYPE==0){
					include_notconnected_refund.setVisibility(View.GONE);
					include_notconnected_back.setVisibility(View.VISIBLE);
				}else{
					   include_notconnected_refund.setVisibility(View.VISIBLE);
					   include_notconnected_back.setVisibility(View.GONE);
				}
			}
			mContariner.removeAllViews();
			mContariner.addView(include_notconnected_view);
			//加个定时3分钟跳转到订单详情
			starTime = System.currentTimeMillis();
			if(TYPE!=0){//只做在线支付的次数计算
				// The task is cancelled together with its timer, because the code below always
				// sets the two together.
				if (onlineCountdownTimer != null) {
					onlineCountdownTimer.cancel();
					onlineCountdownTimer = null;
					onlineCountdownTask.cancel();
					onlineCountdownTask=null;
				}
			onlineCountdownTask=	new TimerTask() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						long currTime = System.currentTimeMillis();
						if (currTime - starTime > 180000) {
							Info<String>info=new Info<String>();
							info.setData(orderId);
							info.setOrigin(OrderStatusActivity_.class);
							openActivity(OrderDetailActivity.class, info);
							// The timer cancels itself so no further checks run before the screen
							// closes.
							onlineCountdownTimer.cancel();
							finish();
					  }
					}
				};
				onlineCountdownTimer = new Timer();
				onlineCountdownTimer.schedule(onlineCountdownTask, 0, 2000);
			}
		}}
	
	/**
	 * Shows the refusal layout with the server message when there is one, and plays the error
	 * sound. Polling stops, so this layout stays.
	 */
	class  StateRefuse implements IStrategy{
		@Override
		public void operate() {
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			initRefuseView();
			mContariner.removeAllViews();
			mContariner.addView(include_rejected_view);
			if (msg != null)
				include_rejected_info.setText("" + msg);
			playSuccess(R.raw.error);
		}
		
	}
	/**
	 * Lists the returned goods from the latest result held in state. The adapter is created once
	 * over goodsList, so later calls refill the same list and notify the adapter.
	 */
	class StateOutGoods  implements IStrategy{
		@Override
		public void operate() {
			closeAnim();// 关闭动画
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			if (include_returnorder_view == null) {
				include_returnorder_view = ((RelativeLayout) View.inflate(mContext, R.layout.include_returnorder, null));
				((RelativeLayout) include_returnorder_view.findViewById(R.id.include_returnorder_adjustorder))
						.setOnClickListener(OrderStatusActivity.this);
			}
			mContariner.removeAllViews();
			mContariner.addView(include_returnorder_view);
			goodsList.clear();
			if (state.getBean() != null && state.getBean().getGoodsList() != null) {
				goodsList.addAll(state.getBean().getGoodsList());
			}
			if (returnOrderAdapter == null) {
				lv = (ListView) include_returnorder_view.findViewById(R.id.include_returnorder_lv);
				returnOrderAdapter = new ReturnOrderAdapter(mContext, goodsList);
				lv.setAdapter(returnOrderAdapter);
			} else {
				returnOrderAdapter.notifyDataSetChanged();
			}
		}}
	
	/**
	 * Reuses the connecting layout that resetView created, so resetView must have run first. The
	 * countdown text stays visible but frozen, because its timer is closed above.
	 */
	class StateConfirm  implements IStrategy{
		@Override
		public void operate() {
			closeTimer();
			closeAnim();
			mContariner.removeAllViews();
			mContariner.addView(include_orderstatus_view);
			fm_orderstatus_msg.setText("订单已确认!");
			fm_orderstatus_time_tv.setVisibility(View.VISIBLE);
			fm_orderstatus_sound.setVisibility(View.GONE);
			fm_orderstatus_waimaiji.setImageResource(R.raw.orderstatus_waimaiji3);
			queryStateHanlder.removeMessages(QUERY_STATE);
			mShoppingCarModel.clearShopppingCar();//清空购物车
			// The confirmed screen stays up for about 2 s before the success view replaces it.
			// removeMessages(QUERY_STATE) above does not touch this message, because QUERY_SUCCESE is 2.
			queryStateHanlder.sendEmptyMessageDelayed(QUERY_SUCCESE, 2000);
			playSuccess(R.raw.success);}
	}
	
	/**
	 * Cancellation shows a toast and stops polling.
	 */
	class StateCancel   implements IStrategy{

		/**
		 * The current layout stays on screen and the activity is not finished.
		 */
		@Override
		public void operate() {
			queryStateHanlder.removeMessages(QUERY_STATE);
			Toast.makeText(mContext, "订单已取消", Toast.LENGTH_SHORT).show();
		}}

	class StateFail   implements IStrategy{
		@Override
		public void operate() {
			fm_orderstatus_msg.setText("接单失败！");
			waitTime = 0;
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			initRefuseView();
			mContariner.removeAllViews();
			mContariner.addView(include_rejected_view);
		}}

	/**
	 * Codes 9 and 10 skip the confirmed screen and its 2 s pause and go straight to the success
	 * layout.
	 */
	class StateHasSend   implements IStrategy{
		@Override
		public void operate() {
			queryStateHanlder.removeMessages(QUERY_STATE);
			queryStateHanlder.sendEmptyMessage(QUERY_SUCCESE);
		}}
	
	class StateSuccess   implements IStrategy{
		@Override
		public void operate() {
			animationDrawable.stop();
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			fm_orderstatus_msg.setText("接单成功！");
			mContariner.removeAllViews();
			mContariner.addView(include_success_view);
		}}
	
	/**
	 * Shows the not-accepted layout, inflated once, and plays the error sound. For online payment
	 * the total is shown and retry is hidden, which leaves adjust and consult. For cash on
	 * delivery the total and tip are hidden.
	 */
	class StateNotAccept implements IStrategy{
		@Override
		public void operate() {
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			if (include_notaccept_view == null) {
				include_notaccept_view = View.inflate(mContext, R.layout.include_notaccept, null);
				include_notaccept_tryagain = (RelativeLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_tryagain);
				include_notaccept_adjustorder = (RelativeLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_adjustorder);
				include_notaccept_consult = (RelativeLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_consult);
				include_notaccept_tip = (LinearLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_tip_root);
				include_notaccept_totle = (TextView) include_notaccept_view
						.findViewById(R.id.include_notaccept_totle);
				include_notaccept_tryagain.setOnClickListener(OrderStatusActivity.this);
				include_notaccept_adjustorder.setOnClickListener(OrderStatusActivity.this);
				include_notaccept_consult.setOnClickListener(OrderStatusActivity.this);
				if(TYPE==0){
					include_notaccept_totle.setVisibility(View.GONE);
					include_notaccept_tip.setVisibility(View.GONE);
				}else{
					include_notaccept_totle.setVisibility(View.VISIBLE);
					include_notaccept_tip.setVisibility(View.VISIBLE);
					include_notaccept_totle.setText(ParseUtils.formatPrice(price));
					include_notaccept_tryagain.setVisibility(View.GONE);
				}
			}
			mContariner.removeAllViews();
			mContariner.addView(include_notaccept_view);
			playSuccess(R.raw.error);
		}}
	
}
