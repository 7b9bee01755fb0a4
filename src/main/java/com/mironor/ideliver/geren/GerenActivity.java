/*
 * Personal-center menu whose rows open other screens or actions through onClick. onResume
 * refreshes the login label and calls hintRed, which shows a red dot when the ResponseUpdatedStamp
 * saved in preferences differs from the one in BiandangAPP.updateInfo. Opening feedback calls
 * hiddenGerenRed, which saves the new stamp so later hintRed calls keep the dot hidden. The city
 * row uses request code 120, and onActivityResult rereads BiandangAPP.selectCity for it. Settings,
 * coupons and feedback send users who are not logged in to LoginActivity instead.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.CityActivity;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.view.StrokenTextView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

public class GerenActivity extends BaseActivity implements OnClickListener{
	protected static final String TAG = "GerenActivity";
	protected BiandangAPP app;
	private PopupWindow mPopupWindow;
	/**
	 * Kept as the anchor view for the call dialog.
	 */
	private View geren_index;
	private TextView signStatus;
	private TextView city;
	private ProgressDialog progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BiandangAPP)this.getApplication();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		geren_index = View.inflate(this,R.layout.geren_index, null);
		setContentView(geren_index);
		findViewById(R.id.right).setVisibility(View.INVISIBLE);
		findViewById(R.id.left).setOnClickListener(this);
		StrokenTextView title = (StrokenTextView) findViewById(R.id.title);
		city = (TextView) findViewById(R.id.city);
		title.setText("个人中心");
	
		signStatus = (TextView) findViewById(R.id.sign_status);
		findViewById(R.id.shezhe).setOnClickListener(this);
		findViewById(R.id.coupon).setOnClickListener(this);
		findViewById(R.id.change_city).setOnClickListener(this);
		findViewById(R.id.clear).setOnClickListener(this);
		findViewById(R.id.fankui).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.service_tele).setOnClickListener(this);
		
		progress = getProgressDialog("加载中，请稍等!");
		if(BiandangAPP.selectCity != null){
			city.setText(BiandangAPP.selectCity.CityName);
		}
		app.addBackActivity(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rechecked on every resume so the label is correct after returning from login or
		// settings.
		if(UserUtils.getIsLogin(getApplication())){
			//已登录
			signStatus.setText("已登录");
			signStatus.setTextColor(getResources().getColor(R.color.COLOR_GEREN_LOGIN));
		}else{
			//未登录
			signStatus.setText("未登录");
			// ARGB value: red with alpha 0xaa, so partly transparent.
			signStatus.setTextColor(0xaaff0000);
		}
		hintRed();
		BiandangAPP.now = this;
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Shows the dot only when the saved stamp is not "-1", differs from the new stamp and the new
	 * stamp is non-empty; with no updateInfo the dot's visibility is left unchanged.
	 */
	private void hintRed(){
		if(BiandangAPP.updateInfo != null){
			//旧的ResponseUpdatedStamp
			String stampOld1 = SharedpreferncesUtil.getResponseUpdatedStamp(this);
			String stampNew1 = BiandangAPP.updateInfo.ResponseUpdatedStamp;
			if( !"-1".equals(stampOld1) && !stampOld1.equals(stampNew1) && !TextUtils.isEmpty(stampNew1) ){
				//有了新的反馈回复消息 ，显示红点
				findViewById(R.id.geren_red).setVisibility(View.VISIBLE);
			}else{
				//最近没有新消息，隐藏小红点
				findViewById(R.id.geren_red).setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BiandangAPP.now = null;
		MobclickAgent.onPause(this);
	}

	/**
	 * Asks for confirmation first; the confirm listener closes the dialog, then clears the
	 * preference cache and the image loader's disk and memory caches.
	 */
	private void clearCache(){
		OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closePopDialog();
				SharedpreferncesUtil.clearCache(GerenActivity.this);
				Toast.makeText(GerenActivity.this, "清除成功", Toast.LENGTH_LONG).show();
				//清除图片缓存
				ImageLoader.getInstance().clearDiscCache();
				ImageLoader.getInstance().clearMemoryCache();
			}
		};
		UIUtils.showPopDialogW(this, getWindow(), "清除缓存", getString(R.string.hint_13),  getString(R.string.hint_09), null, getString(R.string.hint_08), listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 120 matches the request code used by the change_city row.
		if(requestCode == 120 && BiandangAPP.selectCity != null){
			city.setText(BiandangAPP.selectCity.CityName);
		}
	}


	/**
	 * Finishes with the same slide-out animation as the left button.
	 */
	@Override
	public void onBackPressed() {
		GerenActivity.this.finish();
		overridePendingTransition(R.anim.no_change, R.anim.left2right);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.left:
			//返回首页
			this.finish();
			overridePendingTransition(R.anim.no_change, R.anim.left2right);
			break;
		case R.id.shezhe:
			// Settings opens only when logged in; otherwise the login screen opens, with the same
			// animation.
			if(!UserUtils.getIsLogin(getApplication())){
				startActivity(new Intent(this, LoginActivity.class));
			}else{
				startActivity(new Intent(this, SettingsActivity.class));
			}
			overridePendingTransition(R.anim.right2left, R.anim.no_change);
			break;
		case R.id.coupon:
			if(UserUtils.getIsLogin(getApplication())){
				Intent i = new Intent(GerenActivity.this,CouponActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.right2left, R.anim.no_change);
			}else{
				Toast.makeText(GerenActivity.this, getString(R.string.login_hint), Toast.LENGTH_LONG).show();
				Intent intent = new Intent(GerenActivity.this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.right2left, R.anim.no_change);
			}
			break;
		case R.id.change_city:
			Intent i = new Intent(GerenActivity.this,CityActivity.class);
			startActivityForResult(i, 120);
			overridePendingTransition(R.anim.right2left, R.anim.no_change);
			break;
		case R.id.clear:
			clearCache();
			break;
		case R.id.fankui:
			if(UserUtils.getIsLogin(getApplication())){
				// The stamp is saved before leaving, so hintRed finds equal stamps on return and
				// keeps the dot hidden.
				hiddenGerenRed();
				Intent it = new Intent(GerenActivity.this,FeedbackActivity.class);
				startActivity(it);
				overridePendingTransition(R.anim.right2left, R.anim.no_change);
			}else{
				Toast.makeText(GerenActivity.this, getString(R.string.login_hint), Toast.LENGTH_LONG).show();
				Intent it = new Intent(GerenActivity.this,LoginActivity.class);
				// Request code 999 has no branch in onActivityResult, so returning from login only
				// refreshes state through onResume.
				startActivityForResult(it, 999);
				overridePendingTransition(R.anim.right2left, R.anim.no_change);
			}
			break;
		case R.id.about:
			Intent i6 = new Intent(GerenActivity.this,AboutUsActivity.class);
			startActivity(i6);
			overridePendingTransition(R.anim.right2left, R.anim.no_change);
			break;
		case R.id.service_tele:
			call();
			/********************************** UMeng Event Metheod ********************************/
			/* 名字 : event_serviceCall												 			   */
			/* 示例 : 个人中心->客服热线 点击量												   */
			/***************************************************************************************/
			MobclickAgent.onEvent(GerenActivity.this, "event_serviceCall");
			break;
		case R.id.cancel:
			if(mPopupWindow != null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			break;
		}
	}

	@Override
	public void retry() {
		
	}
	
	/**
	 * Hides the dot and stores the current ResponseUpdatedStamp as seen; does nothing when
	 * updateInfo is null.
	 */
	private void hiddenGerenRed(){
		if(BiandangAPP.updateInfo != null){
			String stampNew1 = BiandangAPP.updateInfo.ResponseUpdatedStamp;
			findViewById(R.id.geren_red).setVisibility(View.GONE);
			SharedpreferncesUtil.saveResponseUpdatedStamp(this, stampNew1);
		}
	}

	
	/**
	 * The confirm button closes the dialog and dials at once with ACTION_CALL, which on Android
	 * needs the CALL_PHONE permission.
	 */
	private void call(){
		UIUtils.showPopDialog(this, geren_index, "电话联系", "拨打电话：4000-000-000", "取消" , null, "确定", new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtils.closePopDialog();
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
	}
}
