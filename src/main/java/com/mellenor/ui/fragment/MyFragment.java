/*
 * Shows the user's profile summary (name, portrait, coupon count, points, wallet) and routes taps
 * on its entries to other screens, sending the user to login when no user id is stored. Each time
 * the fragment resumes or is shown again, initData either falls back to cached user info when
 * offline or runs loadUserInfo and then loadOrderList on a worker task. Those two methods query
 * the server, show the result, and set the coupon and order reminder flags in mRemindDao by
 * comparing fresh values with the stored ones. Opening the coupon or order screen clears its flag
 * and stores the current value as seen. The fragment posts EventShowBar and EventHideUpdate to
 * other screens and receives EventInfoSetup to redraw the profile.
 */
package com.mellenor.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.Constant;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.MyOrderItem;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.MyOrderReq;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.PwdCheckReq;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.activity.CollectionActivity_;
import com.mellenor.ui.activity.FeedBackActivity_;
import com.mellenor.ui.activity.LoginActivity_;
import com.mellenor.ui.activity.MyAboutActivity_;
import com.mellenor.ui.activity.MyAddrActivity_;
import com.mellenor.ui.activity.MyCouPonActivity_;
import com.mellenor.ui.activity.MyInfoActivity_;
import com.mellenor.ui.activity.MySetUpActivity_;
import com.mellenor.ui.activity.orderlist.MyOrderActivity;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.InstallUtils;
import com.mellenor.utils.eventbus.EventHideUpdate;
import com.mellenor.utils.eventbus.EventInfoSetup;
import com.mellenor.utils.eventbus.EventShowBar;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 *  我的 fragment
 */

@EFragment(R.layout.fm_my)
public class MyFragment extends SuperFragment{
	/**
	 * Shows the re-login prompt when the server answers -1 to a password check or -3 to the
	 * user-info query.
	 */
	private Dialog dialog = new Dialog();
	/**
	 * Set in onResume so that the next onHiddenChanged(false) skips a second load, because
	 * onResume has just called initData; that first show clears it.
	 */
	boolean repeatLoad;
    @Override
    protected void obtainInfo() {

    }
    @Click(value = {R.id.fm_my_collectionbtn, R.id.fm_my_orderbtn, R.id.fm_about_feedbackbtn,R.id.fm_my_addrbtn
    		,R.id.fm_my_couponbtn,R.id.fm_my_userinfo,R.id.fm_my_userpic
    		,R.id.fm_my_integralbtn,R.id.fm_my_walletbtn,R.id.fm_my_messagebtn,R.id.fm_my_commentsbtn,R.id.fm_my_setbtn
    		,R.id.callphone,R.id.fm_my_timepromptbtn,R.id.fm_my_about})
    void ClickBtn(View view) {
        switch (view.getId()) {
            case R.id.fm_my_collectionbtn:
            	//收藏夹
            	collectionPwdCheck();
                break;
            case R.id.fm_about_feedbackbtn:
                //反馈
                openActivity(FeedBackActivity_.class, null);
                break;
            case R.id.fm_my_userinfo:
            case R.id.fm_my_userpic:
            	//个人信息
                if (userInfo.getuId() == null|| userInfo.getuId().equals("")){// 未登录， 跳转到登录
                    openActivity(LoginActivity_.class, null);
                } else{
                    //完善信息
                    openActivity(MyInfoActivity_.class, null);
                }
                break;
            case R.id.fm_my_setbtn:
            	//设置
            	openActivity(MySetUpActivity_.class, null);
            	break;
              case R.id.fm_my_orderbtn:
                //订单
                if (!TextUtils.isEmpty(userInfo.getuId())) {
                	openActivity(MyOrderActivity.class, null);
                	// Clears the order badge and stores the newest timestamp seen by
                	// loadOrderList, so only a later order sets the flag again; the icon is reset
                	// at once instead of waiting for the next reload.
                	mRemindDao.saveOrder(false);
                    mRemindDao.saveOrderTime(Constant.newestOrderTime);
                    ImageView_order.setImageResource(R.raw.order);
                } else {
                	openActivity(LoginActivity_.class, null);
                }
                break;
            case R.id.fm_my_couponbtn:
                //优惠券
                couponPwdCheck();
                break;
            case R.id.fm_my_addrbtn:
                //我的地址
            	if (!TextUtils.isEmpty(userInfo.getuId())) {
            	openActivity(MyAddrActivity_.class, null);
            	}else{
            	openActivity(LoginActivity_.class, null);	
            	}
                break;
             case R.id.fm_my_integralbtn:
                //我的积分
            	openActivity(LoginActivity_.class, null);
                break;
            case R.id.fm_my_walletbtn:
                //我的钱包
            	openActivity(LoginActivity_.class, null);
                break;
            case R.id.fm_my_messagebtn:  
                //我的消息
            	openActivity(LoginActivity_.class, null);
            	break;
            case R.id.fm_my_commentsbtn:
                //评论晒单
            	openActivity(LoginActivity_.class, null);
            	break;
            case  R.id.fm_my_timepromptbtn:
            	//定时提醒
            	openActivity(LoginActivity_.class, null);
            	break;
            case R.id.callphone:
            	//拨打电话
            	Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+callphonetext.getText().toString()));
				if(InstallUtils.isIntentAvailable(mContext,intent))
				mContext.startActivity(intent);
            	break;
            case R.id.fm_my_about://关于我们
              	 openActivity(MyAboutActivity_.class, null);
                break;
        }
    }
    /**
     * 校验登录密码后进入优惠券页
     */
    @Background
    void couponPwdCheck(){
        // When offline, only the cached profile is redrawn and a toast shown; no request is sent.
        if(!NetWorkCenter.isNetworkConnected(getActivity())){
        	readCacheInfo();
        	showToast("网络根本没连,赶紧检查");
        	return;
        }
        
        // Without a user id no check is sent; the user goes straight to login.
        if (TextUtils.isEmpty(userInfo.getuId())) {
            openActivity(LoginActivity_.class, null);
            return;
        }
        // pwdCheckReq is one shared field that both checks overwrite with the current id and
        // password before each call.
        pwdCheckReq.setuId(userInfo.getuId());
        pwdCheckReq.setPwd(userInfo.getPwd());
      try {
    	   // Blocking call on the background thread. Codes -1, 1 and -2 are handled below; any
    	   // other code or a null result leaves the screen unchanged.
    	   CodeResult result = mUserModel.pwdCheck(pwdCheckReq);
            // Code -1 (logged in elsewhere, as every pwdCheck caller reads it) shows the re-login
            // dialog on the UI thread and stops.
            if (result != null && result.getCode() == -1) {
            	runOnUi(new Runnable() {
					
					@Override
					public void run() {
						dialog.LoginToast(mContext, "您的手机号已在别处登录,请重新登录");
						
					}
				});
              return;
            }
            // Code 1 means the password was accepted: open the coupon screen, clear the coupon
            // flag and store Constant.couponNum (set in showView) as the seen count.
            if (result != null && result.getCode() == 1) {
                if (!TextUtils.isEmpty(userInfo.getuId())) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                        	openActivity(MyCouPonActivity_.class, null);
                            mRemindDao.saveCoupon(false);
                            mRemindDao.saveCouponNum(Constant.couponNum);
                            ImageView_coupon.setImageResource(R.raw.youhui);
                        }
                    });
                } else {
                    openActivity(LoginActivity_.class, null);
                }
            }
            // Code -2 shows the server's own message.
            if (result != null && result.getCode() == -2) {
            	 showToast(result.msg);
            }
        } catch (RetrofitError e) {
            // Retrofit error kinds are mapped to two messages: NETWORK and HTTP get the network
            // one, CONVERSION and UNEXPECTED the server one.
            switch (e.getKind()) {
                case NETWORK:
                	 showToast( "很遗憾，网络不给力！");
                    break;
                case CONVERSION:
                	 showToast( "很抱歉，服务器又任性了！");
                    break;
                case HTTP:
                	 showToast( "很遗憾，网络不给力！");
                    break;
                case UNEXPECTED:
                	 showToast( "很抱歉，服务器又任性了！");
                    break;

            }
        }
	
    }
    
    /**
     * Same flow as couponPwdCheck, but success opens the collection screen and no reminder flag is
     * touched.
     */
    @Background
    void collectionPwdCheck(){
        if(!NetWorkCenter.isNetworkConnected(getActivity())){
        	readCacheInfo();
        	showToast("网络根本没连,赶紧检查");
        	return;
        }
        
        if (TextUtils.isEmpty(userInfo.getuId())) {
            openActivity(LoginActivity_.class, null);
            return;
        }
        pwdCheckReq.setuId(userInfo.getuId());
        pwdCheckReq.setPwd(userInfo.getPwd());
        try {
            CodeResult result = mUserModel.pwdCheck(pwdCheckReq);
            if (result != null && result.getCode() == -1) {
            	runOnUi(new Runnable() {
					
					@Override
					public void run() {
						dialog.LoginToast(mContext, "您的手机号已在别处登录,请重新登录");
						
					}
				});
                return;
            }
            if (result != null && result.getCode() == 1) {
                if (!TextUtils.isEmpty(userInfo.getuId())) {
                    openActivity(CollectionActivity_.class, null);
                } else {
                    openActivity(LoginActivity_.class, null);
                }
            }
            if (result != null && result.getCode() == -2) {
            	 showToast(result.msg);
            }
        } catch (RetrofitError e) {
            switch (e.getKind()) {
                case NETWORK:
                	 showToast( "很遗憾，网络不给力！");
                    break;
                case CONVERSION:
                	 showToast( "很抱歉，服务器又任性了！");
                    break;
                case HTTP:
                	 showToast( "很遗憾，网络不给力！");
                    break;
                case UNEXPECTED:
                	 showToast( "很抱歉，服务器又任性了！");
                    break;

            }
        }
	
    }
    /**
     * Views are bound by AndroidAnnotations after the layout is inflated and are unusable before
     * initView runs.
     */
    @ViewById(R.id.rl)
    LinearLayout rl;
    
    @ViewById(R.id.fm_my_collectionbtn)
    LinearLayout fm_my_collectionbtn;
    @ViewById(R.id.fm_my_orderbtn)
    LinearLayout fm_my_orderbtn;
    @ViewById(R.id.fm_about_feedbackbtn)
    LinearLayout fm_about_feedbackbtn;
    @ViewById(R.id.fm_my_userpic)
    ImageView fm_my_userpic;
    @ViewById(R.id.fm_my_username)
    TextView fm_my_username;
    @ViewById(R.id.fm_my_addrbtn)
    LinearLayout fm_my_addrbtn;
    @ViewById(R.id.fm_my_couponbtn)
    LinearLayout fm_my_couponbtn;
    @ViewById(R.id.fm_my_coupontext)
    TextView fm_my_coupontext;
    @ViewById(R.id.fm_my_userinfo)
    RelativeLayout fm_my_userinfo;
    @ViewById(R.id.zhang)
    TextView zhang;
    @ViewById(R.id.fm_my_messagebtn)
    TextView fm_my_messagebtn;
    @ViewById(R.id.fm_my_commentsbtn)
    TextView fm_my_commentsbtn;
    @ViewById(R.id.fm_my_timepromptbtn)
    TextView fm_my_timepromptbtn;
    @ViewById(R.id.fm_my_integralbtn)
    LinearLayout fm_my_integralbtn;
    @ViewById(R.id.fm_my_walletbtn)
    LinearLayout fm_my_walletbtn;
    @ViewById(R.id.fm_my_setbtn)
    LinearLayout fm_my_setbtn;
    @ViewById(R.id.fm_my_integraltext)
    TextView fm_my_integraltext;
    @ViewById(R.id.fm_my_wallettext)
    TextView  fm_my_wallettext;
    @ViewById(R.id.callphonetext)
    TextView callphonetext;
    @ViewById(R.id.callphone)
    LinearLayout callphone;
    /**
     * Replaced from mUserModel on resume, on hide/show, in loadUserInfo and on EventInfoSetup; the
     * UI runnables read it when they run, not when they are posted.
     */
    private UserInfo userInfo;
    
    /**
     * Badge icons switched to the remind images by loadOrderList and back to the plain images when
     * their screens are opened.
     */
    @ViewById
	ImageView ImageView_order;
	@ViewById
	ImageView ImageView_coupon;
   
	@ViewById
	LinearLayout fm_my_about;// 关于我们
	
    @AfterViews
    public void initView() {
        // Registers so that onEvent(EventInfoSetup) is delivered to this fragment.
        EventBus.getDefault().register(this);
    }
    /**
     * Shared request reused by couponPwdCheck and collectionPwdCheck.
     */
    PwdCheckReq pwdCheckReq = new PwdCheckReq();

    @Override
    public void onResume() {
        super.onResume();
        repeatLoad = true;
        //刷新
        userInfo = mUserModel.getUserInfo();
        // show is false here, so a successful load ends by posting EventShowBar(0) rather than 3.
        initData(false);
    }
    /**
     * 再次显示时重新加载数据（onResume 之后的第一次显示除外），隐藏时通知更新
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	 userInfo = mUserModel.getUserInfo();
    	if (!hidden) {
    		if (repeatLoad) {
    			repeatLoad = false;
			}else {
				initData(true);
			}
    	}else {
    		  // Hiding tells other screens to update via EventHideUpdate(3); showing reloads with
    		  // show true.
    		  EventBus.getDefault().post(new EventHideUpdate(3));
		}
    }
    public void initData(final boolean show) {
    	
    	if(!NetWorkCenter.isNetworkConnected(getActivity())){
    		if (show) {
    			 // Offline with show true posts EventShowBar(3) here, because loadOrderList, which
    			 // normally posts it, will not run.
    			 EventBus.getDefault().post(new EventShowBar(3));
			}
    		readCacheInfo();
        	showToast("网络根本没连,赶紧检查");
        	return;
        }
    	// Both loads run in order on one task; loadUserInfo goes first so loadOrderList uses the
    	// userInfo it assigned.
    	executeTask(new Runnable() {
			
			@Override
			public void run() {
                //获取用户信息
                loadUserInfo();
                // 订单页数
        		loadOrderList(show);
			}
		});
       
    }
    
    /**
     * 同步用户信息
     */
    private void loadUserInfo() {
    	try {
    		// The query position is the chosen address if any, else the last Baidu fix, else empty
    		// strings.
    		LocationLoopService location = LocationLoopService.getInstance(mContext);
    	    MyAddress addr = location.getChosenAddr();
    	    
    	    PhonePwdReq req = new PhonePwdReq();
    	    if (addr != null) {//判断设置地址是否有值，防止当前地址未设置无法获取 用户信息
    	    	req.setLat(addr.getLat());
    	    	req.setLng(addr.getLng());
    	    }else {//设置地址 没有获取当前 定位信息，用获取上次的定位信息
    	    	BDLocation lastlocation = mBaiduLocationService.getLastLocation();
    	    	if (lastlocation != null) {//防止 当前定位信息 是空的
    	    		// Doubles become strings by concatenation, e.g. latitude 31.2 gives "31.2".
    	    		req.setLat(lastlocation.getLatitude() + "");
        	    	req.setLng(lastlocation.getLongitude() + "");
				}else {
					req.setLat("");
		    	    req.setLng("");
				}
				
			}
    	    // The compatible user info replaces userInfo, and local name and portrait are drawn
    	    // before the server answers.
    	    userInfo = mUserModel.getCompatibleUserInfo();
    	    if (!TextUtils.isEmpty(userInfo.getuId())) {
    	    	req.setuId(userInfo.getuId());
                req.setPwd(userInfo.getPwd());
                setUserNameAndPortrait();
                Result<UserInfo> result = mUserModel.v2_1queryUserInfo(req);
                // Code 1 with data redraws from the server copy; -3 opens the re-login dialog with
                // the server message; any other answer, including null, shows the server message
                // or a fallback toast.
                if (result != null && result.code == 1 && result.data != null) {
                	showView(result);
                } else if (result != null && result.code == -3) {
                	runOnUI(new Runnable() {
                		@Override
                		public void run() {
                			dialog.LoginToast(mContext, result.getMsg());
                		}
                	});
                }else{
                	showToast(result != null ? result.msg : "很抱歉，服务器又任性了！");
                }
			}else{
				setUserNameAndPortrait();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }

    private void setUserNameAndPortrait() {
    	// Nothing is drawn when userInfo is null; otherwise the drawing is posted to the UI
    	// thread.
    	if (userInfo != null) {
    		runOnUI(new Runnable() {
		        	@Override
		        	public void run() {
		        		// 给名字设置
		        		if (!TextUtils.isEmpty(userInfo.getName())) {//设置手机姓名
		        			fm_my_username.setText(userInfo.getName());
		        		} else if (!TextUtils.isEmpty(userInfo.getuId())) {
		        			fm_my_username.setText(userInfo.getuId());
		        		} else {
		        			fm_my_username.setText("快捷登录");
		        		}
		        		// 给头像设置
		        		if (!TextUtils.isEmpty(userInfo.getPicUrl())) {
		        			refreshIMG(userInfo.getPicUrl());
		        		} else {
		        			fm_my_userpic.setImageResource(R.raw.touxiang2);
		        		}
		        		// The coupon count and its unit are shown only for a logged-in user;
		        		// points and wallet are always written.
		        		if (!TextUtils.isEmpty(userInfo.getuId())) {
		        			fm_my_coupontext.setText(String.valueOf(userInfo.getCoupon()));
		        			zhang.setText("张");
				        } else {
				        	fm_my_coupontext.setText("");
				        	zhang.setText("");
				        }
		        		
		        		fm_my_integraltext.setText(String.valueOf(userInfo.getIntegral())+"积分");//积分
		        		fm_my_wallettext.setText(String.valueOf(userInfo.getWallet())+"元");//钱包
		        	}
        	});
		}
    }

    private void showView(final Result<UserInfo> result) {
    	runOnUI(new Runnable() {
		public void run() {
			UserInfo usrinfo = result.getData();
			// If the server count exceeds the stored count the flag is set and the stored count is
			// kept, e.g. 5 against 3 keeps 3 until the coupon screen saves 5. If it is not higher,
			// the flag is cleared and the stored count lowered, e.g. 2 against 3 stores 2, so a
			// later rise to 3 shows the badge.
			Constant.couponNum = usrinfo.getCoupon();//即使保存 生成 红点用的
			if (usrinfo.getCoupon() > mRemindDao.getCouponNum()) {
				mRemindDao.saveCoupon(true);
			} else {
				 mRemindDao.saveCoupon(false);
				 mRemindDao.saveCouponNum(usrinfo.getCoupon());
			}
			// 给名字设置
			if (!TextUtils.isEmpty(usrinfo.getName())) {
				fm_my_username.setText(usrinfo.getName());
			} else if (!TextUtils.isEmpty(usrinfo.getuId())) {//姓名优先级高 次之手机号
				fm_my_username.setText(usrinfo.getuId());
			} else {
				fm_my_username.setText("快捷登录");
			}
			// 给头像设置
			if (!TextUtils.isEmpty(usrinfo.getPicUrl())) {
				refreshIMG(usrinfo.getPicUrl());
			} else {
				fm_my_userpic.setImageResource(R.raw.touxiang2);
			}
			
			// 给优惠券设置
				if (!TextUtils.isEmpty(usrinfo.getuId())) {
					fm_my_coupontext.setText(String.valueOf(usrinfo.getCoupon()));
					zhang.setText("张");
				} else {
					fm_my_coupontext.setText("");
					zhang.setText("");
				}
				fm_my_integraltext.setText(String.valueOf(usrinfo.getIntegral())+"积分");//积分
				fm_my_wallettext.setText(String.valueOf(usrinfo.getWallet())+"元");//钱包
			}
		});
	}
    /**
     * EventBus callback; it reloads local user info and redraws name and portrait, with the
     * progress dialog shown around the call.
     */
    public void onEvent(EventInfoSetup event) {
    	showProgressDialog();
    	 userInfo = mUserModel.getUserInfo(); 			
    	setUserNameAndPortrait();
    	dismissProgressDialog();	
    }
      private void refreshIMG(String url){
    	  // Picasso loads the portrait asynchronously into the view.
    	  Picasso.with(mContext).load(url).into(fm_my_userpic);		 
  	} 
    /**
     * retry, netError and pwdError are required overrides with no behaviour here.
     */
    @Override
    public void retry() {
    }
    @Override
    public void netError() {
    }

    @Override
    public void pwdError() {

    }
    /**
     * Offline fallback run on the UI thread: redraws name and portrait from cached userInfo and
     * clears the coupon count; points and wallet stay as last shown.
     */
    @UiThread
    void  readCacheInfo() {
    		if (userInfo != null) {
    		// 给名字设置
    		if (!TextUtils.isEmpty(userInfo.getName())) {
    			fm_my_username.setText(userInfo.getName());
    		} else if (!TextUtils.isEmpty(userInfo.getuId())) {
    			fm_my_username.setText(userInfo.getuId());
    		} else {
    			fm_my_username.setText("快捷登录");
    		}
    		// 给头像设置
    		if (!TextUtils.isEmpty(userInfo.getPicUrl())) {
    			refreshIMG(userInfo.getPicUrl());
    		} else {
    			fm_my_userpic.setImageResource(R.raw.touxiang2);
    		}
    		fm_my_coupontext.setText("");
    		zhang.setText("");
    	}
    }
    /**
	 * 获取订单列表,看有没有最新订单
	 * 
	 */
	private void loadOrderList(final boolean show) {
		// With no user info only the bar event is posted when show is true; no request and no
		// badge change.
		if (userInfo == null) {
			if (show) {
				 EventBus.getDefault().post(new EventShowBar(3));
			}
			return;
		}
		Result<List<MyOrderItem>> result;
		try {
			MyOrderReq params = new MyOrderReq();
			params.setuId(userInfo.getuId());
			params.setPwd(userInfo.getPwd());
			// Only the first page is requested, and its first item is taken as the newest order.
			params.setPage(1);
			result = mUserModel.v2_3queryMyOrder(params); // 请求服务器
			if (result != null && result.code == 1) {
				List<MyOrderItem> orderList = result.data;
				if (orderList != null && orderList.size() > 0) {
					MyOrderItem item = orderList.get(0);//获取最新一个订单时间
					Constant.newestOrderTime = item.getoTimeStamp();//即使保存 生成 红点用的
					// For example a newest timestamp of 1000 against a stored 900 sets the flag;
					// opening the order screen then stores 1000, so the flag stays off until a
					// newer order arrives.
					if (item.getoTimeStamp() > mRemindDao.getOrderTime()) {
						mRemindDao.saveOrder(true);
					}else {
						mRemindDao.saveOrder(false);
					}
				}else {
					mRemindDao.saveOrder(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even after a failed request. Badges are only switched to the remind images here,
		// never back, and the bar event is 3 when show is true, otherwise 0.
		runOnUI(new Runnable() {
			@Override
			public void run() {
				if (mRemindDao.getCoupon()) {
					ImageView_coupon.setImageResource(R.raw.youhui_remind);
				}
				if (mRemindDao.getOrder()) {
					ImageView_order.setImageResource(R.raw.order_remind);
				}
				if (show) {
					EventBus.getDefault().post(new EventShowBar(3));
				}else {
					EventBus.getDefault().post(new EventShowBar(0));
				}
			}
		});
	}
}
