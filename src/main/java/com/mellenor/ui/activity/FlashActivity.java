/*
 * Splash screen that loads the server config, fetches a splash ad and shows it, then moves on
 * after about two seconds. The next screen is the home screen once the guide has been seen,
 * otherwise the welcome guide. init starts both paths together: loadAd runs on a background thread
 * and hands the ad to showAd on the UI thread, while goOn is posted with a 2000 ms delay. A click
 * on the ad opens its details and finishes this screen first.
 */
package com.mellenor.ui.activity;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.AdDetails;
import com.mellenor.bean.Info;
import com.mellenor.bean.Result;
import com.mellenor.model.AdModel;
import com.mellenor.model.FileModel;
import com.mellenor.utils.SharedpreferncesUtil;

import android.widget.ImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * 启动页：读取服务器配置，显示开屏广告，首次启动进入引导页，之后进入主界面
 */
@EActivity(R.layout.activity_flash)
public class FlashActivity extends BaseActivity {

	@ViewById(R.id.flash_ad)
	ImageView flashAd;

	@Bean
	FileModel mFileModel;

	@Bean
	AdModel mAdModel;

	private AdDetails mAdDetails;

	@AfterViews
	void init() {
		mFileModel.loadConfig();
		loadAd();
		goOn();
	}

	@Background
	void loadAd() {
		try {
			Result<AdDetails> result = mAdModel.v2_4getADDetails();
			// Only code 1 shows the ad; any other code, or a network error, leaves the ad view
			// empty and the delayed goOn still runs.
			if (result.code == 1) {
				showAd(result.getData());
			}
		} catch (RetrofitError e) {
			e.printStackTrace();
		}
	}

	@UiThread
	void showAd(AdDetails adDetails) {
		mAdDetails = adDetails;
		Picasso.with(mContext).load(adDetails.getAdImageUrl()).into(flashAd);
	}

	/** 点击广告打开广告详情 */
	@Click(R.id.flash_ad)
	void adClick() {
		// mAdDetails is set only once showAd has run, so a click before the ad arrives does
		// nothing.
		if (mAdDetails != null) {
			openActivity(ActivitiesActivity_.class, new Info<AdDetails>(mAdDetails, FlashActivity_.class));
			finish();
		}
	}

	@UiThread(delay = 2000)
	void goOn() {
		// If the ad was clicked within the 2000 ms, adClick already opened the ad and called
		// finish(), so this posted call must not open a second screen.
		if (isFinishing()) {
			return;
		}
		if (SharedpreferncesUtil.getGuided(mContext)) {
			openActivity(HomeActivity_.class, null);
		} else {
			openActivity(WelcomeActivity.class, null);
		}
		finish();
	}
}
