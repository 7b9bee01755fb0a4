/*
 * A slide-up share panel that sends either an order link or an app invitation link to WeChat, as a
 * chat message or as a timeline post. Construction registers the WeChat API and wires the two
 * share buttons and the panel itself to onClick. show, _show and show4SendApp slide it in, while
 * hide or a tap on the backdrop slides it out. The mode field picks which message the buttons
 * build, and the order given to show supplies the order code. Before sending, the jump class is
 * stored in the app cache under WX_JUMP_CLASS.
 */
package com.mironor.ideliver.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.bean.Order;
import com.mironor.ideliver.util.AddressUtil;
import com.mironor.ideliver.util.UserUtils;
import com.map.LocationUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class AppShareView extends RelativeLayout implements View.OnClickListener {

	private static final String TAG = "AppShareView";
	/**
	 * Cache key under which onClick stores the jump class before each share.
	 */
	public static final String WX_JUMP_CLASS = "wxReturnJumpClass";

	private TranslateAnimation upAnim, downAnim;
	private View black;

	private IWXAPI api;
	private Class jumpClazz;

	/**
	 * Starts as SEND_ORDER, and only setMode and show4SendApp change it, so show and _show keep
	 * whatever mode was set last.
	 */
	private int mode = SEND_ORDER;
	private static final int SEND_APP = 1;
	private static final int SEND_ORDER = 2;

	private String WEBPAGE_URL = "http://share.example/OrderShare/ShareOrderInfo/"; 
	/**
	 * sendMyApp fills the four %s slots in order with phone, longitude, latitude and city code.
	 */
	private String APP_SHARE_URL = "http://share.example/APPShare/ShareAbout/stPhone=%s/stLng=%s/stLat=%s/stCity=%s";

	private Order mOrder;

	public AppShareView(Context context) {
		super(context);
		init(context);
	}

	public AppShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public AppShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setMode(int _mode){
		mode = _mode;
	}

	private void init(Context context) {
		initWX();// 获取IWXAPI的实例
		// The layout is inflated after initWX, and click listeners are attached only after
		// inflation because findViewById needs the inflated children.
		inflate(getContext(), R.layout.app_share, this);
		initAnim();
		setOnClickListener(this);
		findViewById(R.id.friend).setOnClickListener(this);
		findViewById(R.id.friends).setOnClickListener(this);
	}

	private void initWX() {
		api = Util.getWXApi(getContext());
		api.registerApp(Constants.APP_ID);
	}

	private void initAnim() {
		upAnim = (TranslateAnimation) AnimationUtils.loadAnimation(
				getContext(), R.anim.bottom2top);
		downAnim = (TranslateAnimation) AnimationUtils.loadAnimation(
				getContext(), R.anim.top2bottom);
		// Visibility flips only when an animation ends, so during the slide-in the view still
		// reports INVISIBLE, and a repeated show restarts the animation.
		upAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AppShareView.this.setVisibility(View.VISIBLE);
			}
		});
		downAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AppShareView.this.setVisibility(View.INVISIBLE);
			}
		});
	}

	/**
	 * Does nothing if WeChat is missing, in which case a toast is shown. The order is stored
	 * whenever WeChat is present, but the panel animates only from INVISIBLE.
	 */
	public void show(Order order) {
		if (isWXAppInstalled()) {
			this.mOrder = order;
			if (getVisibility() == View.INVISIBLE) {
				if (black != null)
					black.setVisibility(View.VISIBLE);
				this.startAnimation(upAnim);
			}
		}
	}
	
	/**
	 * Same as show but skips the WeChat check, so the panel opens even when WeChat is absent.
	 */
	public void _show(Order order) {
			this.mOrder = order;
			if (getVisibility() == View.INVISIBLE) {
				if (black != null)
					black.setVisibility(View.VISIBLE);
				this.startAnimation(upAnim);
			}
	}

	/**
	 * Returns false and shows a toast when WeChat is missing.
	 */
	public boolean isWXAppInstalled() {
		boolean isInstalled = true;
		if (!api.isWXAppInstalled()) {
			Toast.makeText(getContext(), "居然没安装微信?快去装一个吧!",
					Toast.LENGTH_SHORT).show();
			isInstalled = false;
		}
		return isInstalled;
	}

	public void show4SendApp() {
		if (!api.isWXAppInstalled()) {
			Toast.makeText(getContext(), "居然没安装微信?快去装一个吧!",
					Toast.LENGTH_SHORT).show();
		} else {
			setMode(SEND_APP);
			if (getVisibility() == View.INVISIBLE) {
				if (black != null)
					black.setVisibility(View.VISIBLE);
				this.startAnimation(upAnim);
			}
		}
	}

	public void hide() {
		if (getVisibility() == View.VISIBLE) {
			if (black != null)
				black.setVisibility(View.INVISIBLE);
			this.startAnimation(downAnim);
		}
	}

	/**
	 * The view must be non-null. Its clicks reach onClick, which hides the panel only if the
	 * view's id is R.id.black.
	 */
	public void setBlack(View view) {
		black = view;
		black.setOnClickListener(this);
	}

	public void setJumpActivity(Class clazz) {
		this.jumpClazz = clazz;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.black:
			hide();
			break;
		case R.id.friend:
			if (isWXAppInstalled()) {
				// Stored on every share click, overwriting any earlier value.
				BiandangAPP.cache.put(WX_JUMP_CLASS, this.jumpClazz);
				if(mode ==SEND_APP){
					sendMyApp(SendMessageToWX.Req.WXSceneSession);
				}else if(mode==SEND_ORDER){
					sendMyOrder(SendMessageToWX.Req.WXSceneSession);
				}
			}
			break;
		case R.id.friends:
			if (isWXAppInstalled()) {
				BiandangAPP.cache.put(WX_JUMP_CLASS, this.jumpClazz);

				// Only the timeline path opens the WeChat app before sending the request.
				api.openWXApp();
				if(mode ==SEND_APP){
					sendMyApp(SendMessageToWX.Req.WXSceneTimeline);
				}else if(mode==SEND_ORDER){
					sendMyOrder(SendMessageToWX.Req.WXSceneTimeline);
				}
			}
			break;

		default:
			break;
		}
	}

	private void sendMyOrder(int type) {
		WXWebpageObject webpage = new WXWebpageObject();
		// Needs show or _show to have set mOrder first; the order code is appended directly to the
		// base URL.
		webpage.webpageUrl = WEBPAGE_URL+ mOrder.OrderCode;
		Log.i(TAG, webpage.webpageUrl);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "我的惊喜发现 [我有外卖]食在方便";
		msg.description = "美食、美味、美到胃，吃喝一路享到底";

		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	private void sendMyApp(int type) {
		String phone = "";
		// Without a logged-in user the phone slot stays empty, producing a URL that starts with
		// stPhone=/stLng=.
		if(UserUtils.user!=null){
			phone =UserUtils.user.Phone;
		}
		// These read only the saved address and give empty strings when none was saved.
		String stLng  = LocationUtils.getInstance().getLongitude(getContext());
		String stLat  = LocationUtils.getInstance().getLatitude(getContext());
		String stCity = AddressUtil.getCityCode();
		String url = String.format(APP_SHARE_URL, phone,stLng,stLat,stCity);
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		Log.i(TAG, webpage.webpageUrl);
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "有了它，让你懒得有道理!";
		msg.description = "我有外卖让你不用出门就拥有至尊享受!";

		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.ic_launcher);
		msg.thumbData = Util.bmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = type;
		api.sendReq(req);
	}

	// 返回一个全局的id
	private String buildTransaction(final String type) {
		// With type "webpage" the result is "webpage" followed by the current millisecond count,
		// and a null type gives the count alone; two calls in the same millisecond give equal ids.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public class Constants {
		/**
		 * Registered with the WeChat API in initWX before any request is sent.
		 */
		public static final String APP_ID = "YOUR_WX_APP_ID";
	}
}
