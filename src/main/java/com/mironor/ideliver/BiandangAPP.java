/*
 * Application class set up once per process. It reads the package version, starts JPush, registers
 * a connectivity receiver, and sets up the location and user helpers. It then installs a crash
 * handler and configures the image loader. Its public static fields are process-wide state that
 * screens read and write, such as the current and top activity, the selected city and the cache
 * map. A list of tracked activities lets the crash handler finish them before it ends the process.
 */
package com.mironor.ideliver;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.mironor.ideliver.bean.BackInfo;
import com.mironor.ideliver.bean.City;
import com.mironor.ideliver.bean.UpdateInfo;
import com.mironor.ideliver.util.FlowSupervisor;
import com.mellenor.utils.HttpUtil;
import com.mironor.ideliver.util.NetWorkCenter;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.util.Utils;
import com.mironor.ideliver.wxapi.WXEntryActivity;
import com.map.LocationUtils;
import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BiandangAPP extends Application {
	protected static final String TAG = "BiandangAPP";
	public static boolean isShowLog = false;
	public static int CurrentVersion;
	public static Activity now;
	public static Activity tmpActivity;
	public static String versionName = "";
	public static String feedbackShopCode = "TEST000";
	public static Class BackgroundActivity=WXEntryActivity.class;
	public static Activity topActivity=null;

	public static UpdateInfo updateInfo;
	public static HashMap<String, Object> cache = new HashMap<String, Object>();

	private LocationUtils locationUtils;
	public static City selectCity;
	public static boolean shanghuRefLocation=true;
	
	public static String extOrder="";
	
	// 网络请求优先使用 IPv4
	static {
		// A static block runs when the class loads, so these properties are in place before
		// onCreate makes any network call.
		System.setProperty("java.net.preferIPv4Stack", "true");
		System.setProperty("java.net.preferIPv6Addresses", "false");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// init runs before configUncaughtExceptionHandler, so an exception thrown inside init does
		// not reach the crash handler.
		strictMode();
		init();
		configUncaughtExceptionHandler();
		initImageLoader();
		Utils.LogImgCacheInfo(this);
		FlowSupervisor.getInstance(getApplicationContext()).printNetworkingApp();
	}

	private void initVersion() {
		try {
			PackageManager manager = getPackageManager();
			// Looks up this package by its literal name. Any failure is swallowed, which leaves
			// CurrentVersion at 0 and versionName empty.
			PackageInfo myVersionManager = manager
					.getPackageInfo("com.mironor.ideliver", PackageManager.GET_CONFIGURATIONS);

			CurrentVersion = myVersionManager.versionCode;
			versionName = myVersionManager.versionName;

			System.out.println("CurrentVersion: " + CurrentVersion);
		} catch (Exception e) {
		}
	}

	private void initImageLoader() {
		// One placeholder drawable is used while an image loads, when the URI is empty and when
		// loading fails. Each image is cached both in memory and on disk.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.tu)
				.showImageForEmptyUri(R.drawable.tu)
				.showImageOnFail(R.drawable.tu).cacheInMemory().cacheOnDisc()
				.build();

		ImageLoader imageLoader = ImageLoader.getInstance();

		File cacheDir = StorageUtils.getCacheDirectory(this);
		// Up to 10 loader threads run one step below normal priority. The memory cache evicts by
		// how often entries are used, and the disc cache lives in the app's cache directory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(10)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCache(
						new UsingFreqLimitedMemoryCache(10 * 1000 * 1000)) // 10MB内存
				.discCache(new FileCountLimitedDiscCache(cacheDir, 1000)) // 1000个文件
				.defaultDisplayImageOptions(displayOptions).build();

		imageLoader.init(config);

	}

	private void strictMode() {
	}

	/**
	 * Holds the camera given to setAppCamera so the crash handler can stop its preview and release
	 * it before exiting.
	 */
	private Camera mCamera;

	public void setAppCamera(Camera c) {
		mCamera = c;
	}

	/**
	 * 捕获崩溃日志
	 */
	private void configUncaughtExceptionHandler() {
		// Replaces the default handler for every thread. It logs the crash, releases the camera,
		// finishes the tracked activities and closes HTTP, then System.exit(0) ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

			@Override
			public void uncaughtException(Thread t, Throwable e) {
				Log.e(TAG, "uncaughtException crash", e);
				if (mCamera != null) {
					mCamera.stopPreview();
					mCamera.release();
					mCamera = null;
				}
				
				finishBackActivity();
				HttpUtil.closeHttp();

				System.exit(0);
			}
		});
	}

	public void startPush() {
	}

	/**
	 * 初始化 JPush、网络监听、定位等
	 */
	private void init() {
		// app版本号
		initVersion();

		// jpush 推送
		JPushInterface.setDebugMode(true); // 设置开启日志,发布时请关闭日志
		JPushInterface.init(this); // 初始化 JPush

		/* 注册网络监听 */
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);

		// 定位工具
		locationUtils = LocationUtils.getInstance();
		locationUtils.init(this);

		UserUtils.init(getApplicationContext());

	}

	/**
	 * Built when the app object is constructed, then registered in init for CONNECTIVITY_ACTION
	 * broadcasts.
	 */
	private NetWorkCenter.ConnectionChangeReceiver mReceiver = NetWorkCenter
			.getConnectionChangeReceiver();
	
	private List<Activity> backActivities=new ArrayList<Activity>();

	public void addBackActivity(Activity activity){
		// The contains check keeps each activity in the list at most once; an entry stays until
		// removeBackActivity is called.
		if(!backActivities.contains(activity)){
			backActivities.add(activity);
		}
	}
	public void removeBackActivity(Activity activity){
		backActivities.remove(activity);
	}
	
	public void finishBackActivity(){
		// An exception thrown while finishing skips the remaining activities and leaves now
		// uncleared, because it jumps straight to the empty catch.
		try {
			for(Activity activity:backActivities){
				activity.finish();
			}
			
			now=null;
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		unregisterReceiver(mReceiver);
	}

	/**
	 * Instance fields reached through getApplication(). For example, CityActivity sets isGPS to
	 * false when the user picks a city by hand.
	 */
	public BackInfo backInfo;
	public boolean fandan=false;
	
	public boolean isGPS = true;
	public boolean isFirstUseAddress=true;
	public boolean isUpdateAddrSuccess=false;
	public boolean isShowLatLng=false;
	public boolean anyAreaOrder=false;//任意区域接单
}
