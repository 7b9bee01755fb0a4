/*
 * Shows the live status of one sent order and reacts to it. Once obtainInfo has read the
 * sent-order result from the info bean, connectingOrder swaps in the connecting view and starts a
 * main-thread handler loop that asks the server for the order's state every two seconds.
 * handleSate maps each answer to an inner strategy class, which swaps the container's child view,
 * starts or stops the countdown and dot timers, and usually removes the queued poll message to end
 * the loop. Confirmed or delivered states lead to the success view, which then fetches an activity
 * link in the background. Button clicks retry the order, navigate through Otto open and close
 * events, call the shop or open sharing.
 */
package com.mellenor.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.rpc.QueryActUrlReq;
import com.mellenor.bean.rpc.QueryActUrlRes;
import com.mellenor.bean.rpc.QueryOrderNoReq;
import com.mellenor.bean.rpc.QueryOrderNoRes;
import com.mellenor.bean.Result;
import com.mellenor.bean.rpc.SendOrderReq;
import com.mellenor.bean.rpc.SendOrderRes;
import com.mellenor.bean.ShopDetail;
import com.mellenor.controller.OrderController;
import com.mellenor.controller.ShoppingCarController;
import com.mellenor.controller.UserController;
import com.mellenor.bean.Goods;
import com.mellenor.bean.UserInfo;
import com.mellenor.service.ThreadPoolManager;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.activity.ServiceProblemActivity_;
import com.mellenor.ui.adapter.ReturnOrderAdapter;
import com.mellenor.ui.api.BackBan;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.api.IStrategy;
import com.mellenor.ui.api.StrategyHandler;
import com.mellenor.ui.component.CountdownTextView;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.ShareUtils;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;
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
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * A fragment holding one container whose single child view is replaced as the order state changes.
 * The sub-views are inflated on first need and kept in fields, so later states reuse them.
 */
@EFragment(R.layout.layout_orderstatus)
public class OrderStatusFragment extends SuperFragment implements IBackEventStrategy,
		View.OnClickListener, BackBan {

	@ViewById(R.id.container)
	LinearLayout mContariner;
	@Bean
	ThreadPoolManager mThreadPoolManager;
	@Bean
	BaiduLocationService locationService;

	/**
	 * Non-null only while the 100 ms countdown runs. StatePushSuccess tests it for null so it does
	 * not start a second countdown, and closeTimer sets it back to null.
	 */
	Timer countdownTimer = null;
	TimerTask countdownTask = null;

	private static final int QUERY_STATE = 1;
	private static final int QUERY_SUCCESE = 2;
	/**
	 * Incremented once per whole-unit step of the countdown, which is every nine ticks. It is
	 * reset to 0 when the fragment is hidden.
	 */
	int waittime = 0;
	/**
	 * Whole and tenth digits shown by the countdown. resetView restores them to 30 and 0, so the
	 * first tick shows 29.9.
	 */
	int big = 30;
	int small = 0;
	int waitTime = 0;
	/**
	 * Dot phase for the connecting text, cycling 0 to 3 once per second in anim.
	 */
	int point = 0;
	Timer pointTimer = null;
	TimerTask pointTimerTask = null;
	Handler handler = new Handler();
	/**
	 * The request the order was sent with, taken from the info bean. tryAgain refreshes its
	 * credentials and resends it.
	 */
	SendOrderReq orderReq = null;
	SendOrderRes orderRes;
	/**
	 * Latest send-order response. obtainInfo sets it and tryAgain replaces it, and connectingOrder
	 * replays it when the fragment is shown again.
	 */
	Result<SendOrderRes> result = null;
	private UserInfo userInfo;
	/**
	 * The same list instance is shared with returnOrderAdapter, so StateOutGoods clears and
	 * refills it in place instead of replacing it.
	 */
	List<Goods> goodsList = new ArrayList<Goods>();
	private Dialog dialog = new Dialog();
	StatusHandler mStatusHandler;
	/** 正在运行的订单状态控件 **/
	RelativeLayout include_orderstatus_view;
	/** 时间控件 **/
	CountdownTextView fm_orderstatus_time_tv;
	/** 小电喇叭 **/
	ImageView fm_orderstatus_sound;
	/** 提示语控件 **/
	TextView fm_orderstatus_msg;
	/** 外卖机图片 **/
	ImageView fm_orderstatus_waimaiji;
	/** 接通中 图片 **/
	ImageView fm_orderstatus_sign2;
	/** 连接中三个点控件 **/
	TextView fm_orderstatus_point;
	/** 接单失败、未联系商家、返单的返回控件 **/
	RelativeLayout fm_orderstatus_back;

	/** 返回 **/
	RelativeLayout include_notconnected_back;

	/** 拒绝接单控件 **/
	View include_rejected_view;
	/** 商铺提示消息 **/
	TextView include_rejected_info;
	/** 换商铺点击事件 **/
	RelativeLayout include_rejected_changeshop;
	/** 重新修改订单 **/
	RelativeLayout include_rejected_adjustorder;
	/** 联系商家点击事件 **/
	RelativeLayout include_rejected_consult;
	/** 投诉商家点击事件 **/
	RelativeLayout include_rejected_complaint;

	/** 返单控件 **/
	RelativeLayout include_returnorder_view;
	/** 接通后无响应时修改订单 **/
	RelativeLayout include_notaccept_adjustorder;
	/** 返单商品列表 **/
	ListView lv;

	/** 接单成功提示 **/
	View include_success_view;
	/** 抽奖活动提示 **/
	TextView include_success_info;
	/** 成功接单后预计送达时间 **/
	TextView include_success_time;
	/** 成功后等待的时间 **/
	TextView include_success_waittime;
	/** 查看订单的 **/
	RelativeLayout include_success_seeorder;
	/** 分享**/
	RelativeLayout include_success_shareorder;
	/** 无响应控件 **/
	View include_notconnected_view;
	/** 重新尝试订单按钮 **/
	RelativeLayout include_notconnected_tryagain;
	/** 接通之后无响应控件 **/
	View include_notaccept_view;
	/** 重试按钮 **/
	RelativeLayout include_notaccept_tryagain;
	/** 咨询商家按钮 **/
	RelativeLayout include_notaccept_consult;
	
	/**
	 * Connecting animation started by anim. It is null after closeAnim, which is why several
	 * states check it before stopping.
	 */
	private AnimationDrawable animationDrawable;
	
	ShopDetail shopDetail;
	@Bean
	OrderController orderController;
	@Bean
	UserController userController;
	@Bean
	ShoppingCarController shoppingCarController;
	/**
	 * Last polled state. queryOrderStatus writes it on the background thread, and StateOutGoods
	 * reads it later for the returned goods list.
	 */
	CodeResult<QueryOrderNoRes> state;
	String orderId;
	/**
	 * Otto producer that hands the current closeFM to subscribers. It returns null until one of
	 * the click paths builds the event.
	 */
	@Produce
	public EventCloseFM closeFm() {
		return closeFM;
	}
	/**
	 * Server message from a refusal (code 5), shown by StateRefuse.
	 */
	String msg;
	EventCloseFM closeFM;
	private MediaPlayer mediaPlayer;
	double lat,lng;
	/**
	 * Payload passed with the next open event built by openFM.
	 */
	private FmInfoBean sendBean;
	/**
	 * Once the see-order click sets this to true, it stays true for every later openFM event.
	 */
	private boolean isDestoryAll;
	private boolean isTransparent;
	ReturnOrderAdapter returnOrderAdapter;
	/**
	 * When the fragment is shown again, any queued poll is dropped before connectingOrder posts a
	 * new one, so the loop is not doubled. The latest result, possibly from tryAgain, decides
	 * which order is tracked. When hidden, the success wait-time text is hidden and its counter
	 * cleared, but only once the success view exists.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			userInfo = userController.getUserInfo();
			queryStateHanlder.removeMessages(QUERY_STATE);
			connectingOrder(result);
		}else{
			if(include_success_waittime != null){
				include_success_waittime.setVisibility(View.GONE);
				waittime = 0;
			}
		}
	}

	/**
	 * Drives polling on the main thread. Each QUERY_STATE starts one background query and queues
	 * the next one 2 s later, whatever the query's outcome. The loop goes on until a strategy
	 * calls removeMessages(QUERY_STATE). QUERY_SUCCESE switches to the success view.
	 */
	private Handler queryStateHanlder = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case QUERY_STATE:
				// 每2秒查询一次
				queryOrderStatus();
				queryStateHanlder.sendEmptyMessageDelayed(QUERY_STATE, 2000);
				break;

			case QUERY_SUCCESE:
				// Reached from StateConfirm after its 2 s delay, or at once from StateHasSend. The
				// animation and timers are stopped first so they stop updating views that are no
				// longer shown.
				closeAnim();
				closeTimer();
				/**
				 * 接单状态成功*****
				 */
				if (include_success_view == null) {
					include_success_view = View.inflate(mContext,
							R.layout.include_success, null);
					include_success_info = (TextView) include_success_view
							.findViewById(R.id.include_success_info);
					include_success_info.setOnClickListener(OrderStatusFragment.this);
					include_success_time = (TextView) include_success_view
							.findViewById(R.id.include_success_time);
					include_success_waittime = (TextView) include_success_view
							.findViewById(R.id.include_success_waittime);
					include_success_seeorder = (RelativeLayout) include_success_view
							.findViewById(R.id.include_success_seeorder);
					include_success_seeorder.setOnClickListener(OrderStatusFragment.this);
					include_success_shareorder = (RelativeLayout) include_success_view
							.findViewById(R.id.include_success_shareorder);
					include_success_shareorder.setOnClickListener(OrderStatusFragment.this);
				}
				// Replaces whatever state view is showing. The success view is inflated once and
				// reused on later arrivals.
				mContariner.removeAllViews();
				mContariner.addView(include_success_view);
				// Runs in the background. The info text shown depends on whether the server
				// returns an activity link.
				getActUrl();
				break;
			}
		};
	};

	/**
	 * Starts tracking as soon as the views are bound. It does nothing if obtainInfo found no
	 * result.
	 */
	@AfterViews
	public void initView() {
		connectingOrder(result);
	}

	/**
	 * Needs a result with data, and otherwise returns without touching the views. It resets the
	 * connecting view and counters, then remembers the order number used for queries, sharing and
	 * the activity link. Last, it posts the first poll at once.
	 */
	public void connectingOrder(Result<SendOrderRes> result) {
		if (result == null||result.getData()==null) {
			return;
		}
		resetView();
		this.orderRes = result.getData();
		orderId = result.getData().getOrderNo();
		queryStateHanlder.sendEmptyMessage(QUERY_STATE);

	}

	/**
	 * Asks for this order's activity link, sending the user's phone, the last known location as
	 * decimal strings and an empty city code. Only a code of 1 changes anything. A non-empty link
	 * shows the tappable lottery prompt and hides the wait time, while an empty one hides the
	 * prompt. Other codes leave url from any earlier call in place.
	 */
	@Background
	public void getActUrl() {
		QueryActUrlReq queryActUrlReq = new QueryActUrlReq();
		queryActUrlReq.setoId(orderId);
		queryActUrlReq.setuPhone(userController.getUserInfo().getPhone());
		lat = locationService.getLastLocation().getLatitude();
		lng = locationService.getLastLocation().getLongitude();
		queryActUrlReq.setLat(lat + "");
		queryActUrlReq.setLng(lng + "");
		queryActUrlReq.setCityCode("");
		CodeResult<QueryActUrlRes> result = orderController.queryActByOrder(queryActUrlReq);
		if (result!=null&&result.getCode() == 1) {
			url = result.getBean().getActiveUrl();
			if(url!=null&&url.length()>0){
			runOnUi(new Runnable() {
				@Override
				public void run() {
					include_success_info.setVisibility(View.VISIBLE);
					include_success_waittime.setVisibility(View.GONE);
					include_success_info.setText("点击获得抽奖机会");
				}
			});
			}else{
				runOnUi(new Runnable() {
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
	 * Activity link from getActUrl. jump2ActivitiesFM acts only when it is non-empty.
	 */
	String url;
	/**
	 * Opens ActivitiesFragment_ through an Otto open event, with the link and this fragment's
	 * class as payload. A null or empty link does nothing.
	 */
	@UiThread
	public void jump2ActivitiesFM() {
		if (url != null&&url.length()>0) {
			clazz = ActivitiesFragment_.class;
			sendBean = new FmInfoBean(url, OrderStatusFragment_.class);
			BusProvider.getInstance().post(openFM());
		}
	}

	/**
	 * Puts the connecting view in the container, inflating it on first use, and returns it to its
	 * starting look: countdown and horn hidden, text set to connecting, first machine image. The
	 * counters are reset here so a retried order starts its countdown from 29.9 again.
	 */
	public void resetView() {
		big = 30;
		small = 0;
		point = 0;
		/**
		 * 处于 接通 状态
		 */
		if (include_orderstatus_view == null) {
			include_orderstatus_view = (RelativeLayout) View.inflate(mContext,
					R.layout.include_orderstatus, null);
			fm_orderstatus_time_tv = (CountdownTextView) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_time_tv);
			fm_orderstatus_sound = (ImageView) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_sound);
			fm_orderstatus_msg = (TextView) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_msg);
			fm_orderstatus_waimaiji = (ImageView) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_waimaiji);
			fm_orderstatus_sign2 = (ImageView) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_sign2);
			fm_orderstatus_point = (TextView) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_point);
			fm_orderstatus_back = (RelativeLayout) include_orderstatus_view
					.findViewById(R.id.fm_orderstatus_back);
			fm_orderstatus_back.setOnClickListener(OrderStatusFragment.this);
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
	 * Runs off the main thread and needs orderRes, which connectingOrder sets. Retrofit errors of
	 * every kind are swallowed. That poll then changes no state, and the handler's next poll still
	 * runs.
	 */
	@Background
	void queryOrderStatus() {
		try {
			QueryOrderNoReq orderNoReq = new QueryOrderNoReq();
			orderNoReq.setOrderNo(orderRes.getOrderNo());
			state = orderController.queryOrderStatus(orderNoReq);
			handleSate(state);
		} catch (RetrofitError error) {
			switch (error.getKind()) {
			case CONVERSION:
				break;
			case HTTP:
				break;
			case NETWORK:
			case UNEXPECTED:
				break;
			}
		}
	}

	/**
	 * Maps the server state code to one strategy and runs it on the UI thread. A new handler is
	 * made on every poll. Unknown codes change nothing, and polling goes on unless the
	 * strategy stops it.
	 */
	@UiThread
	void handleSate(CodeResult<QueryOrderNoRes> state) {
		switch (state.getCode()) {
		case 1:// 新订单已发给后台，后台尚未接到
			Log.i("", "1：新订单");
			mStatusHandler = new StatusHandler(new StateNewOrder());
			mStatusHandler.operate();
			break;
		case 2:// 推送成功
			Log.i("", "2推送成功");
			mStatusHandler = new StatusHandler(new StatePushSuccess());
			mStatusHandler.operate();
			break;
		case 3:// 未响应
			Log.i("", "3：未响应");
			mStatusHandler = new StatusHandler(new StateNoResponse());
			mStatusHandler.operate();
			break;
		case 4:// 接通后未响应
			Log.i("", "4：接通后未响应");
			mStatusHandler = new StatusHandler(new StateNotAccept());
			mStatusHandler.operate();
			break;
		case 5:// 拒绝
			Log.i("", "5 拒绝");
			// The message is captured before the strategy runs, because StateRefuse reads the
			// field.
			msg = state.getMsg();
			mStatusHandler = new StatusHandler(new StateRefuse());
			mStatusHandler.operate();
			break;
		case 6:// 缺货
			Log.i("", "6:返单");
			mStatusHandler = new StatusHandler(new StateOutGoods());
			mStatusHandler.operate();
			break;
		case 7:// 已确认
			Log.i("", "7：已确认");
			mStatusHandler = new StatusHandler(new StateConfirm());
			mStatusHandler.operate();
			break;
		case 8:// 取消
			Log.i("", "8 取消");
			mStatusHandler = new StatusHandler(new StateCancel());
			mStatusHandler.operate();
			break;
		case 9:// 已送出
			Log.i("", "9 已送出");
			mStatusHandler = new StatusHandler(new StateHasSend());
			mStatusHandler.operate();
			break;
		// Delivered uses the same strategy as sent out, so both go straight to the success view.
		case 10:// 已送达
			
			Log.i("", "10 已送达");
			mStatusHandler = new StatusHandler(new StateHasSend());
			mStatusHandler.operate();
			break;
		}

	}

	/**
	 * One listener serves every button in all the state views, and the view id decides the action.
	 * Navigation sets clazz (and sometimes sendBean) and posts openFM on the Otto bus, usually
	 * after closeFm has been posted to destroy this fragment.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Both retry buttons give orderReq a new time stamp in milliseconds, show the progress
		// dialog and resend the order in the background. orderReq must have come from the info
		// bean.
		case R.id.include_notaccept_tryagain:
		case R.id.include_notconnected_tryagain:
			// 重新尝试
			orderReq.setStamp(String.valueOf(System.currentTimeMillis()));
			showProgressDialog();
			tryAgain();
			break;
		case R.id.include_notaccept_adjustorder:
		case R.id.include_rejected_adjustorder:
		case R.id.include_returnorder_adjustorder:
			// Timers are stopped before leaving. The close event asks for everything to be
			// destroyed, coupons are cleared, and then the shop info fragment is opened.
			closeTimer();
			// 重新修改订单
			closeFM = new EventCloseFM(OrderStatusFragment_.class);
			closeFM.setDestoryAll(true);
			shoppingCarController.clearCouponList();
			BusProvider.getInstance().post(closeFm());
			clazz = ShopInfoFragment_.class;
			BusProvider.getInstance().post(openFM());

			break;
		// ACTION_CALL dials the shop number directly rather than opening the dialer. shopDetail
		// must have been set from the info bean.
		case R.id.include_notaccept_consult:
		case R.id.include_rejected_consult:
			// 联系商家
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+shopDetail.getPhone()));
			startActivity(intent);
			break;
		case R.id.include_notconnected_back:
			closeTimer();
			closeFM = new EventCloseFM(OrderStatusFragment_.class);
			closeFM.setDestoryAll(true);
			shoppingCarController.clearCouponList();
			BusProvider.getInstance().post(closeFm());
			clazz = ShopInfoFragment_.class;
			BusProvider.getInstance().post(openFM());
			break;
		case R.id.fm_orderstatus_back:
			// toShops stops the timers and polling, clears the cart and closes this fragment
			// before the order list opens. EventRestConfirm goes on the separate greenrobot bus.
			toShops();
			clazz = MyOrderFragment_.class;
			BusProvider.getInstance().post(openFM());
			EventBus.getDefault().post(new EventRestConfirm());
			break;
		case R.id.include_rejected_changeshop:
			toShops();
			clazz = ShopsFragment_.class;
			BusProvider.getInstance().post(openFM());
			
			EventBus.getDefault().post(new EventRestConfirm());
			break;
		case R.id.include_rejected_complaint:
			// Closes this fragment, opens the service problem activity and then clears the cart.
			// The rejection view holding this button is shown only by states that have already
			// stopped polling.
			clazz =  OrderStatusFragment_.class;
			closeFM = new EventCloseFM(clazz);
			closeFM.setDestoryAll(true);
			BusProvider.getInstance().post(closeFm());
			Intent intent1 = new Intent();
			intent1.setClass(mActivity, ServiceProblemActivity_.class);
			startActivity(intent1);
			shoppingCarController.clearShopppingCar();
			
			EventBus.getDefault().post(new EventRestConfirm());
			break;
		case R.id.include_success_info:
			jump2ActivitiesFM();
			shoppingCarController.clearShopppingCar();
			EventBus.getDefault().post(new EventRestConfirm());
			break;	
		case R.id.include_success_seeorder:
			// Opens the order detail for this order number with isDestoryAll set, then clears the
			// cart.
			MyOrderItem orderItem = new MyOrderItem();
			orderItem.setoId(orderRes.getOrderNo());
			clazz = OrderDetailFragment_.class;
			sendBean = new FmInfoBean(orderItem, OrderStatusFragment_.class);
			isDestoryAll=true;
			BusProvider.getInstance().post(openFM());
			shoppingCarController.clearShopppingCar();
			EventBus.getDefault().post(new EventRestConfirm());
			break;
		// Shares this order through the Umeng share panel, limited to the listed platforms.
		case R.id.include_success_shareorder:
			//分享
			ShareUtils shareUtils = ShareUtils.getInstance(getActivity());
			UMSocialService mController = shareUtils.getmController();
			shareUtils.setShareOrder(orderId);
			mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN,
					SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
					SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
			mController.openShare(getActivity(), false);
			break;
		}

	}

	/**
	 * Resends orderReq off the main thread after copying the current user's password and id into
	 * it; this step is skipped if either is null. The response replaces result, and its code is
	 * handled on the UI thread: 1 restarts tracking with the new order, -2 and -3 show fixed
	 * messages, and other codes show the server message. The progress dialog is dismissed in
	 * finally, so it also closes after a swallowed Retrofit error.
	 */
	@Background
	void tryAgain() {
		try {
			userInfo = userController.getUserInfo();
			if(orderReq!=null&&userInfo!=null){
				orderReq.setPwd(userInfo.getPwd());
				orderReq.setuId(userInfo.getuId());
			}
			result = orderController.v2_1sendOrder(orderReq);
			runOnUi(new Runnable() {
				@Override
				public void run() {
					if (1==result.code) {
						connectingOrder(result);
					} else if (-2==result.code) {// 商品暂缺
						Toast.makeText(
								mContext,
								"商品暂缺", Toast.LENGTH_LONG)
								.show();
					}else if (-3==result.code) {// 已在别处登录
						dialog.LoginToast(mContext, "您的手机号已在别处登录,请重新登录");
					} else {
						Toast.makeText(mContext, result.getMsg(),
								Toast.LENGTH_LONG).show();
					}
				}
			});
		} catch (RetrofitError error) {
			switch (error.getKind()) {
			case CONVERSION:
				break;
			case HTTP:
				break;
			case NETWORK:
			case UNEXPECTED:
				break;
			}
		}finally{
			dismissProgressDialog();
		}
	}

	/**
	 * Shared exit path. It ends the timers and polling before it clears the cart and posts a
	 * destroy-all close event for this fragment. Callers then post their own open event.
	 */
	private void toShops() {
		closeTimer();
		queryStateHanlder.removeMessages(QUERY_STATE);
		shoppingCarController.clearShopppingCar();
		closeFM = new EventCloseFM(OrderStatusFragment_.class);
		closeFM.setDestoryAll(true);
		BusProvider.getInstance().post(closeFm());
		
	}

	/**
	 * Renders big in large type and small in small type after a dot; for example, 29 and 9 give
	 * 29.9.
	 */
	public void setCountdownTime(TextView time_view, int big, int small) {
		fm_orderstatus_time_tv.setText(Html.fromHtml("<big>" + big + "</big>"
				+ "<small>." + small + "</small>"));
	}

	/**
	 * Starts the frame animation on the connecting image and a one-second dot timer. Any earlier
	 * dot timer is cancelled first, so repeated calls (one per poll while the state is new order)
	 * keep only one timer running.
	 */
	private void anim() {
		// 动画
		fm_orderstatus_sign2.setImageResource(R.anim.connecting);
		animationDrawable = (AnimationDrawable) fm_orderstatus_sign2
				.getDrawable();
		animationDrawable.start();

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
				runOnUi(new Runnable() {
					@Override
					public void run() {
						// Phase 0 shows nothing, 1 shows one dot, 2 shows two and 3 shows three,
						// then it returns to 0.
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
		// The first run is immediate, then every 1000 ms. The Timer thread only posts the update
		// to the UI thread.
		pointTimer.schedule(pointTimerTask, 0, 1000L);

	}

	private void closeAnim() {
		if (animationDrawable != null) {
			animationDrawable.stop();
			animationDrawable = null;
		}

	}

	/**
	 * Cancels and clears both the countdown and the dot timers. Clearing countdownTimer lets
	 * StatePushSuccess start a new countdown later. The frame animation is stopped separately by
	 * closeAnim.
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
	 * Otto producer that builds the open event from the current clazz, sendBean and flags. Callers
	 * set these fields just before posting it.
	 */
	@Produce
	public EventOpenFM<Class, FmInfoBean> openFM() {
		EventOpenFM<Class, FmInfoBean> eventOpenFM = new EventOpenFM(clazz, sendBean);
		eventOpenFM.setDestoryAll(isDestoryAll);
		eventOpenFM.setTransparent(isTransparent);
		return eventOpenFM;
	}

	@Override
	public void retry() {

	}

	/**
	 * Reads the payload map keys res, req and shopDetail. Any other payload type leaves the fields
	 * as they were.
	 */
	@Override
	protected void obtainInfo() {
		FmInfoBean receiveInfo = getInfoBean();
		if (receiveInfo != null) {
			Object data = receiveInfo.getData();
			if (data instanceof Map) {
				Map<String, Object> dataMap = (Map<String, Object>) data;
				result = (Result<SendOrderRes>) dataMap.get("res");
				orderReq = (SendOrderReq) dataMap.get("req");
				shopDetail = (ShopDetail) dataMap.get("shopDetail");
			}

		}
	}

	@Override
	public boolean backOperate() {
		return true;
	}

	@Override
	public void pwdError() {

	}

	@Override
	public void netError() {

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Inflates the rejection view once and wires its four buttons. StateRefuse and StateFail share
	 * it.
	 */
	private void initRefuseView() {
		if (include_rejected_view == null) {
			include_rejected_view = View.inflate(mContext,
					R.layout.include_rejected, null);
			include_rejected_info = (TextView) include_rejected_view
					.findViewById(R.id.include_rejected_info);
			include_rejected_changeshop = (RelativeLayout) include_rejected_view
					.findViewById(R.id.include_rejected_changeshop);
			include_rejected_changeshop.setOnClickListener(OrderStatusFragment.this);
			include_rejected_adjustorder = (RelativeLayout) include_rejected_view
					.findViewById(R.id.include_rejected_adjustorder);
			include_rejected_adjustorder.setOnClickListener(OrderStatusFragment.this);
			include_rejected_consult = (RelativeLayout) include_rejected_view
					.findViewById(R.id.include_rejected_consult);
			include_rejected_consult.setOnClickListener(OrderStatusFragment.this);
			include_rejected_complaint = (RelativeLayout) include_rejected_view
					.findViewById(R.id.include_rejected_complaint);
			include_rejected_complaint.setOnClickListener(OrderStatusFragment.this);
		}
	}

	/**
	 * Keeps its own reference to the strategy and runs it from operate.
	 */
	class StatusHandler extends StrategyHandler {

		IStrategy strategy;

		public StatusHandler(IStrategy strategy) {
			super(strategy);
			this.strategy = strategy;
		}

		@Override
		public void operate() {
			strategy.operate();
		}
	}

	/** 成功接单 **/
	class StateSuccess implements IStrategy {
		@Override
		public void operate() {
			// 不再循环播放动画
			animationDrawable.stop();
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			// 设置页面显示信息
			include_success_time
					.setText("预计" + shopDetail.getAvgDeliver() + "分钟后送出");
			fm_orderstatus_msg.setText("接单成功！");
			mContariner.removeAllViews();
			mContariner.addView(include_success_view);
		}
	}
	
	
	
	/** 等待商家接单 **/
	class StatePushSuccess implements IStrategy {
		/**
		 * Code 2 comes back on every poll while the shop has not answered, so the countdown and
		 * animation start only on the first one. Later polls find countdownTimer set and do
		 * nothing.
		 */
		@Override
		public void operate() {
			// 开始倒计时，已在计时则不重复启动
			if (countdownTimer == null) {
				fm_orderstatus_msg.setText("订单确认中");
				fm_orderstatus_time_tv.setVisibility(View.VISIBLE);
				fm_orderstatus_sound.setVisibility(View.VISIBLE);
				fm_orderstatus_waimaiji.setImageResource(R.raw.orderstatus_waimaiji2);
				countdownTimer = new Timer();
				countdownTask = new TimerTask() {
					@Override
					public void run() {
						runOnUi(new Runnable() {
							@Override
							public void run() {

								// Traced from big 30 and small 0: the first tick steps to 29 with
								// small 9 and shows 29.9, later ticks show 29.8 down to 29.1, and
								// the next tick steps to 28.9. Each whole step takes nine 100 ms
								// ticks and adds one to waittime.
								if (small == 0) {
									waittime++;
									big--;
									small = 9;
								}
								// After 1.1 the next step makes big 0, which wraps to 29, so the
								// display loops instead of reaching zero.
								if (big == 0) {
									big = 29;
								}
								setCountdownTime(fm_orderstatus_time_tv, big,
										small);
								small--;
							}
						});
					}
				};
				// Ticks every 100 ms, starting at once.
				countdownTimer.schedule(countdownTask, 0, 100L);
				anim();
			}
		}

	}	
	
	
	/** 成功，订单确认 **/
	class StateConfirm implements IStrategy {
		/**
		 * Shows the confirmed look in the connecting view, ends polling, clears the cart and plays
		 * the success sound. The success view follows 2 s later through QUERY_SUCCESE.
		 */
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
			shoppingCarController.clearShopppingCar();

			queryStateHanlder.sendEmptyMessageDelayed(QUERY_SUCCESE, 2000);
			playSuccess(R.raw.success);
		}
	}

	/** 拒绝，返回换商家 **/
	class StateRefuse implements IStrategy {
		/**
		 * Stops the animation, timers and polling, then shows the rejection view with the server
		 * message if one came. It then plays the error sound.
		 */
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
			if (msg != null) {
				include_rejected_info.setText("" + msg);
			}
			playSuccess(R.raw.error);
		}
	}
	/** 接通，订单失败 **/
	class StateFail implements IStrategy {

		@Override
		public void operate() {
			fm_orderstatus_msg.setText("接单失败！");
			waitTime = 0;
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);
			initRefuseView();
			mContariner.removeAllViews();
			mContariner.addView(include_rejected_view);
		}
	}

	/** 新订单已发给后台 **/
	class StateNewOrder implements IStrategy {
		/**
		 * Polling continues here. Both timers are stopped, which also ends any countdown, and the
		 * animation and dots are restarted.
		 */
		@Override
		public void operate() {
			closeTimer();
			anim();
		}

	}

	/** 未响应 **/
	class StateNoResponse implements IStrategy {
		/**
		 * Ends polling and shows the not-connected view, inflated once, with its retry and back
		 * buttons.
		 */
		@Override
		public void operate() {
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);

			if (include_notconnected_view == null) {
				include_notconnected_view = View.inflate(mContext,
						R.layout.include_notconnected, null);
				include_notconnected_tryagain = (RelativeLayout) include_notconnected_view
						.findViewById(R.id.include_notconnected_tryagain);
				include_notconnected_tryagain.setOnClickListener(OrderStatusFragment.this);
				include_notconnected_back = (RelativeLayout) include_notconnected_view
						.findViewById(R.id.include_notconnected_back);
				include_notconnected_back.setOnClickListener(OrderStatusFragment.this);
			}

			mContariner.removeAllViews();
			mContariner.addView(include_notconnected_view);

		}

	}

	/** 接通后未确认 **/
	class StateNotAccept implements IStrategy {
		/**
		 * Ends polling, shows the not-accepted view with retry, edit and call buttons, and plays
		 * the error sound.
		 */
		@Override
		public void operate() {
			if (animationDrawable != null) {
				animationDrawable.stop();
			}
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);

			if (include_notaccept_view == null) {
				include_notaccept_view = View.inflate(mContext,
						R.layout.include_notaccept, null);
				include_notaccept_tryagain = (RelativeLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_tryagain);
				include_notaccept_adjustorder = (RelativeLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_adjustorder);
				include_notaccept_consult = (RelativeLayout) include_notaccept_view
						.findViewById(R.id.include_notaccept_consult);
				include_notaccept_tryagain.setOnClickListener(OrderStatusFragment.this);
				include_notaccept_adjustorder.setOnClickListener(OrderStatusFragment.this);
				include_notaccept_consult.setOnClickListener(OrderStatusFragment.this);
			}

			mContariner.removeAllViews();
			mContariner.addView(include_notaccept_view);
			playSuccess(R.raw.error);
		}

	}

	/** 返单 **/
	class StateOutGoods implements IStrategy {

		/**
		 * Ends polling and shows the returned-goods view with the goods list from the last polled
		 * state.
		 */
		@Override
		public void operate() {
			closeAnim();
			closeTimer();
			queryStateHanlder.removeMessages(QUERY_STATE);

			if (include_returnorder_view == null) {
				include_returnorder_view = (RelativeLayout) View.inflate(
						mContext, R.layout.include_returnorder, null);
				include_returnorder_view
						.findViewById(R.id.include_returnorder_adjustorder)
						.setOnClickListener(OrderStatusFragment.this);
			}

			mContariner.removeAllViews();
			mContariner.addView(include_returnorder_view);

			// The list is cleared even when the state has no goods, so it then shows empty.
			goodsList.clear();
			if(state.getBean()!=null&&state.getBean().getGoodsList()!=null){
			goodsList.addAll(state.getBean().getGoodsList());
			}
			// The adapter is built once over goodsList. Later calls only notify it, because the
			// list object itself never changes.
			if(returnOrderAdapter==null){
				lv = (ListView) include_returnorder_view.findViewById(R.id.include_returnorder_lv);
				returnOrderAdapter = new ReturnOrderAdapter(mContext, goodsList);
				lv.setAdapter(returnOrderAdapter);
			}else{
				returnOrderAdapter.notifyDataSetChanged();
			}
		}

	}

	/** 已取消 **/
	class StateCancel implements IStrategy {
		/**
		 * Only stops polling and shows a toast. The current view stays as it was.
		 */
		@Override
		public void operate() {
			queryStateHanlder.removeMessages(QUERY_STATE);
			Toast.makeText(mContext, "订单已取消", Toast.LENGTH_SHORT).show();
		}
	}

	/** 已送出 **/
	class StateHasSend implements IStrategy {
		/**
		 * Used for codes 9 and 10. It stops polling and switches to the success view without
		 * delay.
		 */
		@Override
		public void operate() {
			queryStateHanlder.removeMessages(QUERY_STATE);
			queryStateHanlder.sendEmptyMessage(QUERY_SUCCESE);
		}
	}
	/**
	 * MediaPlayer.create returns an already prepared player. Stopping it puts it in the stopped
	 * state, which is why playSuccess must call prepare again before start.
	 */
	public MediaPlayer createLocalMp3(int file) {
		MediaPlayer mp = MediaPlayer.create(mActivity, file);
		mp.stop();
		return mp;
	}
	/**
	 * Plays a raw sound once and releases the player when it finishes. Failures in prepare or
	 * start are only printed, and each call replaces the mediaPlayer field.
	 */
	private void playSuccess(int file) {
		mediaPlayer = createLocalMp3(file);
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();

			}
		});
		try {
			mediaPlayer.prepare();
			mediaPlayer.start();

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
