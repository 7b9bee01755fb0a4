/*
 * Runs the full-screen splash screen. It loads server settings, rebuilds Constant's URLs, and
 * after one second forwards to the next screen. loadConfig either applies the hard-coded host
 * defaults or reads a properties file through getConfile, which writes host and port values into
 * Constant and a few flags into BiandangAPP. Constant.init() is then called so the endpoint
 * templates reflect those values. A Timer then chooses Introduction or WXEntryActivity from the
 * stored first-run flag, and onDestroy cancels it.
 */
package com.mironor.ideliver;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.mellenor.utils.FileUtils;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

public class FlashActivity extends BaseActivity {
	private boolean isTestApp = false;
	private BiandangAPP app;
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This call must come before setContentView, because Android rejects window feature
		// requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.flash);
		isNormalStart = true;
		app = (BiandangAPP)getApplication();
		// Configuration loads synchronously before the timer is scheduled, so the URL templates
		// are ready before the next activity starts.
		loadConfig();
		
		Log.i("LOADCONFIG", "Server:"+Constant.SERVER_ADDRESS+",port:"+Constant.SJ_PORT);

		// redirect..
		timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so starting the activity is posted back to
		// the UI thread after a 1000 ms delay.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						boolean firstFlag = SharedpreferncesUtil.getFirstFlag(FlashActivity.this);
						// A true first-run flag sends the user to Introduction; otherwise the user
						// goes to WXEntryActivity. finish() in both branches removes the splash
						// from the back stack.
						if (firstFlag) {
							Intent i = new Intent(FlashActivity.this, Introduction.class);
							startActivity(i);
							finish();
						} else {
							Intent i = new Intent(FlashActivity.this, WXEntryActivity.class);
							startActivity(i);
							finish();
						}
					}
				});

			}
		}	, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		JPushInterface.onResume(this);
		// BiandangAPP.now points at this activity only while it is resumed; onPause clears it
		// again.
		BiandangAPP.now = this;
	}

	@Override
	public void retry() {
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		JPushInterface.onPause(this);
		BiandangAPP.now = null; 
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a still-pending task from launching the next activity after the splash
		// has been destroyed.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Has three outcomes. With no config path, the defaults are applied. If the file exists,
	 * getConfile overrides values from it. If the file is missing, the defaults are applied. In
	 * every case Constant.init() runs last.
	 */
	private void loadConfig() {
		String filePath = FileUtils.getConfigFilePath();
		if(filePath==null){
			initHost();
			Constant.init();
		}else{
			InputStream in = null;
			try {
				File sdDirPath = new File(filePath );
				if (sdDirPath.exists()) {
					in = getConfile();
				}else{
					initHost();
				}
			} catch (Exception e) {
				// A failure partway through getConfile leaves any values it had already assigned
				// in place, and init() still runs on them.
				Log.e("LOADCONFIG",e.getMessage(),e);
			}finally{
				if(in!=null){
					try {
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			Constant.init();
		}
	}

	/**
	 * Reads the properties file and applies each key, using a fallback when the key is missing or
	 * empty. It returns the opened stream only so that the caller can close it, or null when there
	 * is no path.
	 */
	private InputStream getConfile() throws FileNotFoundException, IOException{
		String filePath = FileUtils.getConfigFilePath();
		FileInputStream fis = null;
		if(filePath==null){
		}else{
			Properties properties = new Properties();
			fis = new FileInputStream(filePath );
			try {
				properties.load(fis);
			} catch (Exception e) {
				// The stream is closed here because, on a load failure, the caller never receives
				// it.
				fis.close();
				throw e;
			}
			String address = properties.getProperty("SERVER_ADDRESS");
			// An empty address keeps the current Constant value, whereas an empty port falls back
			// to the literal "100".
			if(TextUtils.isEmpty(address)){
				address  = Constant.SERVER_ADDRESS;
			}
			Constant.SERVER_ADDRESS = address;

			String sjPort = properties.getProperty("SJ_PORT");
			if(TextUtils.isEmpty(sjPort)){
				sjPort = "100";
			}
			Constant.SJ_PORT= sjPort;

			String showLatLng = properties.getProperty("LatLng");
			if(!TextUtils.isEmpty(showLatLng)){
				// Boolean.parseBoolean yields true only for "true" in any letter case, so "TRUE"
				// turns the flag on while "1" or "yes" leaves it off.
				app.isShowLatLng = Boolean.parseBoolean(showLatLng);
			}else{
				app.isShowLatLng = false;
			}

			//Web
			String webAddress = properties.getProperty("WEB_ADDRESS");
			if(TextUtils.isEmpty(webAddress)){
				webAddress  = Constant.WEB_ADDRESS;
			}
			Constant.WEB_ADDRESS = webAddress;

			String webPort = properties.getProperty("WEB_PORT");
			if(TextUtils.isEmpty(webPort)){
				// The web port falls back to "100", not to the "80" that Constant starts with.
				webPort = "100";
			}
			Constant.WEB_PORT= webPort;

			//是否开启log调试
			String showLog = properties.getProperty("ShowLog");
			if(!TextUtils.isEmpty(showLog)){
				BiandangAPP.isShowLog = Boolean.parseBoolean(showLog);
			}else{
				BiandangAPP.isShowLog = false;
			}

			//允许预定所有区域
			String anyAreaOrder = properties.getProperty("AnyAreaOrder");
			if(!TextUtils.isEmpty(anyAreaOrder)){
				app.anyAreaOrder = Boolean.parseBoolean(anyAreaOrder);
			}else{
				// Unlike the other flags, AnyAreaOrder defaults to true when the key is absent.
				app.anyAreaOrder = true;
			}
		}
		return fis;
	}

	/**
	 * 默认Url
	 */
	private void initHost(){
		// Resets only the phone server's address and port; WEB_ADDRESS and WEB_PORT keep their
		// current values.
		Constant.SERVER_ADDRESS ="phone.service.example";
		Constant.SJ_PORT = "100";
	}
}
