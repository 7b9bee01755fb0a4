/*
 * Runs the app's main screen, with a bottom tab bar and a presenter that handles tab switching,
 * back navigation, key handling and lifecycle work, while this class swaps the tab icons on
 * EventShowBar events. onCreate starts a one-shot location request. When that fix arrives, isShow
 * allows it and fewer than two update prompts have been shown, a background update check runs and
 * its result is shown in a dialog on the UI thread. A package-added receiver resets the prompt
 * counter when the broadcast names this app's own package. On resume, data held in mInfo either
 * opens a push message dialog or names a fragment class for the presenter to show.
 */
package com.mellenor.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.mironor.ideliver.R;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.mellenor.Constant;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.CheckUpdateReq;
import com.mellenor.bean.rpc.CheckUpdateRes;
import com.mellenor.model.UserModel;
import com.mellenor.model.dao.MyRemindDao;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.service.receiver.JPushReceiver_;
import com.mellenor.ui.component.CheckUpdateDialog;
import com.mellenor.ui.component.SuperUI;
import com.mellenor.ui.fragment.MyFragment_;
import com.mellenor.utils.DeviceUtils;
import com.mellenor.utils.ParseUtils;
import com.mellenor.utils.eventbus.EventHideUpdate;
import com.mellenor.utils.eventbus.EventShowBar;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import retrofit.RetrofitError;

@EActivity
public class HomeActivity extends SuperFragmentActivity {

    /**
     * Gets this activity in onCreate and is then driven by the lifecycle calls onActivityResume,
     * onActivityPause and onActivityDestory.
     */
    @Bean
    HomeActivityPresenter mController;

    /**
     * Holds exactly one listener, which is registered in onCreate and removed again by that
     * listener's first callback.
     */
    @Bean
    BaiduLocationService mBaiduLocationService;

    public ImageView homeImage;   // 首页按键
    public ImageView homeShops;    // 订外卖按键
    public ImageView homeMine;  // 我按键
    /**
     * Set by getData when mInfo is not a push message, then used and cleared in the same onResume.
     */
    private Class gotoClass; // 点击推送需要跳转到的模块

    @Bean
    UserModel mUserModel;


    private MyLocationListener mListener;
    /**
     * Keeps the last non-null location fix.
     */
    private BDLocation mlocation;

    /**
     * A single dialog instance that is reused; every tab event and every EventHideUpdate dismisses
     * it.
     */
    private CheckUpdateDialog checkDialog;

    private final UMSocialService uMSocialService = UMServiceFactory.getUMSocialService("com.umeng.share");
    /**
     * Time of the last back press that showed the exit toast; a second press within 2000 ms
     * finishes the activity.
     */
    private long exitTime = 0; // 退出时间

    private MyFragment_ myFragment; // 个人中心

    /**
     * When this is false, the next location fix skips the update check and sets it back to true,
     * so only one check is suppressed.
     */
    public static boolean isShow = true;

    /**
     * Its coupon and order flags decide whether the "mine" icon uses the variant with a reminder
     * mark.
     */
    private MyRemindDao mRemindDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        registerReceiver();
        mController.onCreate(this);
        // Needed for the onEvent methods to receive events; the matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        mListener = new MyLocationListener();
        // The listener is registered before startLocation so that the first fix reaches it.
        mBaiduLocationService.registerLocationListenner(mListener);
        mBaiduLocationService.startLocation();
        checkDialog = new CheckUpdateDialog();
        // 消息
        mRemindDao = MyRemindDao.getInstance(getApplicationContext());

        // Runs after setContentView, because the views and myFragment are looked up in the
        // inflated layout.
        initView();
    }

    private void initView() {
        homeImage = (ImageView) findViewById(R.id.home_index_iv);
        homeShops = (ImageView) findViewById(R.id.home_shops_iv);
        homeMine = (ImageView) findViewById(R.id.home_mine_iv);
        myFragment = (MyFragment_) getSupportFragmentManager().findFragmentById(R.id.mineFragment);
    }

    /**
     * 控制图标显示
     */
    public void onEvent(EventShowBar event) {
        checkDialog.dismiss();
        // Ids 1 to 3 show the matching tab's pressed image and reset the others, while id 0 only
        // refreshes the "mine" icon from myFragment's visibility. For example, id 2 with a pending
        // coupon gives index normal, shops pressed and mine with its reminder mark.
        int id = event.id;
        // 第一个
        if (id == 1) {
            homeImage.setImageResource(R.raw.home_index_p);
            homeShops.setImageResource(R.raw.home_shops);
            if (mRemindDao.getCoupon() || mRemindDao.getOrder())
                homeMine.setImageResource(R.raw.home_mine_remind);
            else
                homeMine.setImageResource(R.raw.home_mine);

        } else if (id == 2) {  // 第二个
            homeImage.setImageResource(R.raw.home_index);
            homeShops.setImageResource(R.raw.home_shops_p);
            if (mRemindDao.getCoupon() || mRemindDao.getOrder())
                homeMine.setImageResource(R.raw.home_mine_remind);
            else
                homeMine.setImageResource(R.raw.home_mine);

        } else if (id == 3) { // 第三个
            homeImage.setImageResource(R.raw.home_index);
            homeShops.setImageResource(R.raw.home_shops);

            if (mRemindDao.getCoupon() || mRemindDao.getOrder())
                homeMine.setImageResource(R.raw.home_mine_p_remind);
            else
                homeMine.setImageResource(R.raw.home_mine_p);

        } else if (id == 0) { // 第四个 我的
            // Id 0 leaves homeImage and homeShops as they are.
            boolean is = myFragment.isHidden();
            if (is) { // 隐藏
                if (mRemindDao.getCoupon() || mRemindDao.getOrder())
                    homeMine.setImageResource(R.raw.home_mine_remind);
                else
                    homeMine.setImageResource(R.raw.home_mine);
            } else { // 显示
                if (mRemindDao.getCoupon() || mRemindDao.getOrder())
                    homeMine.setImageResource(R.raw.home_mine_p_remind);
                else
                    homeMine.setImageResource(R.raw.home_mine_p);
            }

        }
    }

    /**
     * 隐藏更新提示对话框
     */
    public void onEvent(EventHideUpdate event) {
        checkDialog.dismiss();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mController.onActivityPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // getData has to run before gotoClass is checked, because it is what fills gotoClass.
        getData();
        if (gotoClass != null) {
            mController.showFragment(gotoClass.getName());
        }

        setIntent(null);
        // Cleared so that a later resume does not show the same fragment again.
        gotoClass = null;
        mController.onActivityResume(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        mController.onActivityDestory();
        EventBus.getDefault().unregister(this);
    }

    private void getData() {
        if (hasInfo()) {
            // Class names are compared here. Push data is cast to a String message and any other
            // data is cast to a Class target.
            if (mInfo.getOriginClzz() != null && mInfo.getOriginClzz().getName().equals(JPushReceiver_.class.getName())) { // 如果是推送消息
                // 显示推送消息
                SuperUI.openPullMessageDialog(this, (String) mInfo.getData());
            } else {
                gotoClass = (Class) mInfo.getData();
            }
        }
    }

    /**
     *  底部标签点击
     */
    public void tabOnclick(View v) {
        mController.tabOnclick(v);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 ignores auto-repeat while back is held down.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // 返回上一个帧
            boolean is = mController.backFm();
            if (!is) {
                // Example: with exitTime 0, a press at 10000 ms shows the toast and sets exitTime
                // to 10000. A press at 11500 ms (1500 ms later) then finishes, while one at 12500
                // ms would show the toast again.
                if (System.currentTimeMillis() - exitTime > 2000) {
                    showToast("再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    // 清理前台位置点定位服务
                    LocationLoopService.getInstance(getApplicationContext()).clear();
                    finish();
                }
            }
        }

        // Back is reported as consumed, so the default back handling never runs here; other keys
        // get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key-up events skip the presenter; all other actions are offered to it first.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return super.dispatchKeyEvent(event);
        }

        // 交给控制器处理，未处理时走默认分发
        boolean is = mController.handleKeyEvent(event);
        if (is)
            return true;
        else
            return super.dispatchKeyEvent(event);
    }


    /**
     * 定位监听
     */
    class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Locating stops on the first callback even when the location is null, so only one fix
            // is ever taken.
            mBaiduLocationService.stop();
            mBaiduLocationService.unRegisterLocationListener(mListener);
            if (location != null) {
                mlocation = location;
                if (isShow) {
                    // The update num counts the prompts already shown: checks run at 0 or 1 and
                    // stop at 2 until the package receiver resets it to 0.
                    if (mUserModel.getUpdateNum() < 2) {
                        checkUpdate(mlocation);
                    }
                } else
                    isShow = true;


            }


        }
    }

    /**
     * 检查更新
     */
    @Background
    void checkUpdate(BDLocation location) {
        // Without a connection the method shows a toast and returns without sending any request.
        if (!NetWorkCenter.isNetworkConnected(HomeActivity.this)) {
            showToast("请检查你的网络");
            return;
        }

        try {

            // The user id, password and city are read from the stored user info.
            UserInfo userInfo = mUserModel.getUserInfo();

            CheckUpdateReq checkUpdateReq = new CheckUpdateReq();

            checkUpdateReq.setuId(userInfo.getuId());
            checkUpdateReq.setPwd(userInfo.getPwd());
            checkUpdateReq.setCityName(userInfo.getCity().getCity());
            checkUpdateReq.setDeviceInfo(DeviceUtils.getDeviceInfo(mContext));

            // The caller in this class always passes a non-null fix, but a null one is sent as
            // empty coordinates.
            if (location == null) {
                checkUpdateReq.setLat("");
                checkUpdateReq.setLng("");
            } else {
                // Coordinates are sent as decimal strings built by string concatenation.
                checkUpdateReq.setLat(location.getLatitude() + "");
                checkUpdateReq.setLng(location.getLongitude() + "");
            }

            checkUpdateReq.setDeviceType("AD_VERSION");
            checkUpdateReq.setVersionCode(Constant.currentVersion);

            // A blocking call made on the background thread; its result is handed to showView on
            // the UI thread.
            CodeResult<CheckUpdateRes> reuslt = mUserModel.checkUpdate(checkUpdateReq);
            showView(reuslt);
        } catch (RetrofitError e) {
            // Network and HTTP failures share one message, and conversion and unexpected failures
            // share the other.
            switch (e.getKind()) {
                case NETWORK:
                    showToast("很遗憾，网路不给力");
                    break;
                case CONVERSION:
                    showToast("很抱歉，服务器又任性了");
                    break;
                case HTTP:
                    showToast("很遗憾，网路不给力");
                    break;
                case UNEXPECTED:
                    showToast("很抱歉，服务器又任性了");
                    break;
                default:
                    break;

            }
        } catch (Exception e) {
        }

    }

    @UiThread
    void showView(CodeResult<CheckUpdateRes> reuslt) {

        if (reuslt != null) {
            CheckUpdateRes res = reuslt.getBean();
            if (res != null) {
                // A positive isUpdate increments the prompt counter before the dialog is shown.
                if (res.getIsUpdate() > 0) {
                    mUserModel.setUpdateNum(mUserModel.getUpdateNum() + 1);

                    // Size is divided by 1024 with integer division and given the M label, so 5120
                    // becomes "5M". Release time is multiplied by 1000 to turn seconds into
                    // milliseconds. Each "<LF>" marker in the update text becomes a newline.
                    checkDialog.Dialog(mContext, res.getVersionName(), (int) (res.getSize() / 1024L) + "M", ParseUtils.convertTime(res.getReleaseTime() * 1000L, "yyyy年MM月dd日") + "发布", res.getUpdateInfo().replace("<LF>", "\n"), res.getDownloadUrl());

                }
            }

        }

    }

    //注册广播
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        // Package broadcasts carry a package: URI, so the filter needs this scheme to match them.
        intentFilter.addDataScheme("package");
        registerReceiver(mReceiver, intentFilter);
    }

    //解除注册
    private void unregisterReceiver() {
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);

        }
    }


    /**
     * 通过监听广播知道有应用被安装之后
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A data string of the form "package:name" has its prefix stripped, leaving only the
            // package name.
            String packageName = intent.getDataString().substring("package:".length());
            //判断手机上的应用的包名和广播中的包名是否相等    getPackageName()获取当前包下的
            if (context.getPackageName().equals(packageName)) {
                // Resetting the counter lets later location fixes run the update check again.
                mUserModel.setUpdateNum(0);
                showToast("我有外卖安装完成");
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO授权回调
        UMSsoHandler ssoHandler = uMSocialService.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }
}
