/*
 * Sets up process-wide services at startup. onCreate installs the crash handler first, then
 * registers a connectivity receiver taken from the injected NetWorkCenter, starts JPush and
 * resumes it if stopped, and finally copies the app's version into Constant. A static list tracks
 * activities so that exiteApp can finish them all before ending the process.
 */
package com.mellenor;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.umeng.analytics.MobclickAgent;
import com.mellenor.service.JPushService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.utils.CrashHandler;

import java.util.ArrayList;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;

@EApplication
public class MyApplication extends Application {

    protected final static String TAG = "MyApplication";
    public static boolean isShowLog = false;

    /**
     * Injected by AndroidAnnotations through the generated subclass, so it is set before init
     * reads it.
     */
    @Bean
    NetWorkCenter mNetWorkCenter;
    private NetWorkCenter.ConnectionChangeReceiver mReceiver;
    /**
     * Static and unsynchronized, so entries stay for the life of the process until addActivity
     * prunes them.
     */
    private static ArrayList<Activity> mActivityStack = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up before init so it is already in place while the later steps run.
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init();
        init();
        initVersionConstant();
    }
    
    /** 注册极光推送的服务 */
    private void initPush() {
        // Push is resumed if it had been stopped, before the message receiver is registered.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
        JPushService pushService = JPushService.getInstance(getApplicationContext());
        pushService.registerMessageReceiver();
    }
    
    /**
     * Copies the versionCode and versionName of the package "com.mironor.ideliver" into Constant.
     */
    private void initVersionConstant() {
    	PackageInfo packageInfo = null;
		try {
			packageInfo = getPackageManager().getPackageInfo("com.mironor.ideliver", PackageManager.GET_CONFIGURATIONS);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}    
		Constant.currentVersion = packageInfo.versionCode;
		Constant.versionName = packageInfo.versionName;
    }

    private void init() {
        MobclickAgent.openActivityDurationTrack(false);
        // Kept in a field so the same instance registered below is the one unregistered in
        // finalize.
        mReceiver = mNetWorkCenter.getConnectionChangeReceiver();

        JPushInterface.setDebugMode(true); 	//设置开启日志
        JPushInterface.init(this);     		//初始化极光推送

        // 初始化一些BroadcastReceiver, 如监听网络状态改变
        IntentFilter mFilter = new IntentFilter();
        // Only connectivity-change broadcasts reach the receiver.
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);

        // 注册极光推送机制
        initPush();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Removes the receiver registered in init; the push teardown that follows is wrapped so a
        // failure there is only logged.
        unregisterReceiver(mReceiver);
        JPushService pushService;
        try {
            pushService =
                    JPushService.getInstance(getApplicationContext());
            pushService.destory();
        } catch (Exception e) {
            Log.e(TAG, "JPushService destory error", e);
        }
    }

    public static void addActivity(Activity activity) {
        // Walks backwards so that removing index i does not shift entries still to be checked.
        // Example: with three entries and index 1 finishing, i=2 is kept, i=1 is removed and i=0
        // is kept. Finishing activities are pruned only when a new one is added.
        for (int i = mActivityStack.size() - 1; i >= 0; i--) {
            if (mActivityStack.get(i).isFinishing()) {
                mActivityStack.remove(i);
            }
        }
        mActivityStack.add(activity);
    }

    // 退出所有activity
    public static void exiteApp() {
        // Calls finish on every tracked activity, including ones already finishing, then
        // System.exit(0) ends the process.
        for (Activity activity : mActivityStack) {
            activity.finish();
        }
        System.exit(0);
    }
}
