package com.mellenor.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.otto.Produce;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.CodeResult;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.bean.MyAddress;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.PhonePwdReq;
import com.mellenor.bean.rpc.UpdateUserInfoReq;
import com.mellenor.bean.rpc.UploadPicReq;
import com.mellenor.controller.UserController;
import com.mellenor.service.LocationLoopService;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.ErrorHintView;
import com.mellenor.ui.component.RoundImageView;
import com.mellenor.ui.component.UserInfoDialog;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventCloseFM;
import com.mellenor.utils.eventbus.EventOpenFM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.RetrofitError;

/**
 * 个人信息(界面栈版本)：头像、姓名、性别、生日的修改，退出登录
 */
@EFragment(R.layout.fm_myinfo)
public class MyInfoFragment extends SuperFragment implements IBackEventStrategy {

	/** 从相册选择头像 */
	private static final int PHOTO_PICK = 1;
	/** 上传图片类型：用户头像 */
	private static final int PIC_TYPE_USER = 1;
	/** 性别：2 男，1 女，与收货地址的性别编码一致 */
	private static final String[] SEX_NAMES = { "男", "女" };
	private static final int[] SEX_CODES = { 2, 1 };

	@ViewById
	RelativeLayout rl;
	@ViewById
	TextView head_title;
	@ViewById
	RelativeLayout myback;
	@ViewById(R.id.load_loading)
	RelativeLayout loading;
	@ViewById
	ImageView loading_iv;
	@ViewById
	ScrollView isscroll;
	@ViewById(R.id.hintView)
	ErrorHintView mErrorHintView;
	@ViewById
	LinearLayout picshow; // 大头像
	@ViewById
	ImageView pic;
	@ViewById
	LinearLayout fm_myinfo_userpicbtn;
	@ViewById
	RoundImageView fm_myinfo_userpictext;
	@ViewById
	LinearLayout fm_myinfo_namebtn, fm_myinfo_sexbtn, fm_myinfo_birthdaybtn, fm_myinfo_phonebtn;
	@ViewById
	TextView fm_myinfo_nametext, fm_myinfo_sextext, fm_myinfo_birthdaytext, fm_myinfo_phonetext;
	@ViewById
	LinearLayout fm_myinfo_weixinbtn, fm_myinfo_weibobtn, fm_myinfo_mibtn, fm_myinfo_backaccountbtn;
	@ViewById
	TextView fm_myinfo_weixintext, fm_myinfo_weibotext, fm_myinfo_mitext;

	@Bean
	BaiduLocationService locationService;
	@Bean
	UserController userController;

	RotateAnimation rotateAnimation;
	Dialog dialog = new Dialog();
	UserInfoDialog userInfoDialog = new UserInfoDialog();
	/** 界面上显示的用户信息，修改后整体提交 */
	private UserInfo userInfo;
	private String picUrl, bigPicUrl;

	@AfterViews
	void _init() {
		BusProvider.getInstance().register(this);
		head_title.setText("个人信息");
	}

	@AfterViews
	void init() {
		userInfo = userController.getUserInfo();
		fillViews(userInfo);
		loadUserInfo();
	}

	@Click({ R.id.load_retry, R.id.wifi_retry })
	void failureRetry() {
		loadUserInfo();
	}

	@Click({ R.id.myback, R.id.fm_myinfo_userpicbtn, R.id.fm_myinfo_userpictext, R.id.picshow,
			R.id.fm_myinfo_namebtn, R.id.fm_myinfo_sexbtn, R.id.fm_myinfo_birthdaybtn, R.id.fm_myinfo_weixinbtn,
			R.id.fm_myinfo_weibobtn, R.id.fm_myinfo_mibtn, R.id.fm_myinfo_backaccountbtn })
	void loginOnClick(View view) {
		switch (view.getId()) {
		case R.id.myback:
			backOperate();
			break;
		case R.id.fm_myinfo_userpictext: // 查看大头像，没有头像时选择头像
			if (!TextUtils.isEmpty(picUrl)) {
				Picasso.with(mContext).load(TextUtils.isEmpty(bigPicUrl) ? picUrl : bigPicUrl).into(pic);
				picshow.setVisibility(View.VISIBLE);
				break;
			}
		case R.id.fm_myinfo_userpicbtn: // 选择头像
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, PHOTO_PICK);
			break;
		case R.id.picshow:
			picshow.setVisibility(View.GONE);
			break;
		case R.id.fm_myinfo_namebtn: // 姓名，确定后提交
			userInfoDialog.Dialog(mContext, fm_myinfo_nametext, R.id.fm_myinfo_nametext, "请输入姓名");
			UserInfoDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					String name = fm_myinfo_nametext.getText().toString();
					if (!name.equals(userInfo.getName())) {
						userInfo.setName(name);
						updateUserInfo();
					}
				}
			});
			break;
		case R.id.fm_myinfo_sexbtn: // 性别
			int checked = -1;
			for (int i = 0; i < SEX_CODES.length; i++) {
				if (SEX_CODES[i] == userInfo.getSex()) {
					checked = i;
				}
			}
			new AlertDialog.Builder(mContext).setTitle("选择性别")
					.setSingleChoiceItems(SEX_NAMES, checked, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							if (SEX_CODES[which] != userInfo.getSex()) {
								userInfo.setSex(SEX_CODES[which]);
								fm_myinfo_sextext.setText(SEX_NAMES[which]);
								updateUserInfo();
							}
						}
					}).show();
			break;
		case R.id.fm_myinfo_birthdaybtn: // 生日，格式 yyyy-MM-dd
			final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Calendar calendar = Calendar.getInstance();
			if (!TextUtils.isEmpty(userInfo.getBirth())) {
				try {
					calendar.setTime(format.parse(userInfo.getBirth()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker datePicker, int year, int month, int day) {
					Calendar date = Calendar.getInstance();
					date.set(year, month, day);
					String birth = format.format(date.getTime());
					if (!birth.equals(userInfo.getBirth())) {
						userInfo.setBirth(birth);
						fm_myinfo_birthdaytext.setText(birth);
						updateUserInfo();
					}
				}
			}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.fm_myinfo_weixinbtn:
		case R.id.fm_myinfo_weibobtn:
		case R.id.fm_myinfo_mibtn:
			showToast("该功能暂未开放");
			break;
		case R.id.fm_myinfo_backaccountbtn: // 退出登录
			userController.deleteUserDao();
			showToast("已退出登录");
			clazz = MyInfoFragment_.class;
			BusProvider.getInstance().post(DestoryFM());
			break;
		default:
			break;
		}
	}

	@Override
	public boolean backOperate() {
		if (picshow.getVisibility() == View.VISIBLE) {
			picshow.setVisibility(View.GONE);
			return true;
		}
		clazz = MyInfoFragment_.class;
		BusProvider.getInstance().post(closeFM());
		return true;
	}

	@Produce
	public EventOpenFM<Class, FmInfoBean> openFm() {
		return new EventOpenFM<Class, FmInfoBean>(clazz, null);
	}

	@Produce
	public EventCloseFM closeFM() {
		return new EventCloseFM<Class, FmInfoBean>(clazz, null);
	}

	@Produce
	public EventCloseFM DestoryFM() {
		EventCloseFM eventCloseFM = new EventCloseFM<Class, FmInfoBean>(clazz, null);
		eventCloseFM.setDestory(true);
		return eventCloseFM;
	}

	@Override
	protected void obtainInfo() {
	}

	@Override
	public void netError() {
	}

	@Override
	public void retry() {
	}

	@Override
	public void pwdError() {
	}

	/**
	 * 从服务器同步用户信息
	 */
	@Background
	public void loadUserInfo() {
		showViewById(4);
		if (!NetWorkCenter.isNetworkConnected(mContext)) {
			showViewById(2);
			return;
		}
		PhonePwdReq req = new PhonePwdReq();
		MyAddress addr = LocationLoopService.getInstance(mContext).getChosenAddr();
		if (addr != null) {
			req.setLat(addr.getLat());
			req.setLng(addr.getLng());
		} else if (locationService.getLastLocation() != null) {
			req.setLat(locationService.getLastLocation().getLatitude() + "");
			req.setLng(locationService.getLastLocation().getLongitude() + "");
		} else {
			req.setLat("");
			req.setLng("");
		}
		UserInfo info = userController.getUserInfo();
		req.setuId(info.getuId());
		req.setPwd(info.getPwd());
		try {
			refreshUI(userController.v2_1queryUserInfo(req));
		} catch (RetrofitError e) {
			showViewById(3);
		}
	}

	@UiThread
	public void refreshUI(Result<UserInfo> result) {
		if (result != null && result.code == 1 && result.getData() != null) {
			showView(result);
			showViewById(1);
		} else if (result != null && result.code == -3) { // 已在别处登录
			showViewById(1);
			dialog.LoginToast(mContext, result.msg);
		} else {
			showViewById(3);
		}
	}

	@UiThread
	public void showView(Result<UserInfo> result) {
		userInfo = userController.getUserInfo();
		fillViews(userInfo);
		UserInfo data = result.getData();
		if (!TextUtils.isEmpty(data.getPicUrl())) {
			refreshIMG(data.getPicUrl(), data.getBigPicUrl());
		}
	}

	/**
	 * 提交姓名、昵称、性别、生日
	 */
	@Background
	public void updateUserInfo() {
		UpdateUserInfoReq req = new UpdateUserInfoReq();
		req.setuId(userInfo.getuId());
		req.setPwd(userInfo.getPwd());
		req.setName(userInfo.getName());
		req.setNick(userInfo.getNick());
		req.setSex(userInfo.getSex());
		req.setBirth(userInfo.getBirth());
		req.setPhone(userInfo.getPhone());
		showProgressDialog();
		try {
			showView(userController.updateUserInfo(req));
		} catch (RetrofitError e) {
			showToast("很遗憾，网络不给力！");
			showView((CodeResult) null);
		} finally {
			dismissProgressDialog();
		}
	}

	@UiThread
	public void showView(CodeResult result) {
		if (result != null && result.code == 1) {
			showToast(TextUtils.isEmpty(result.msg) ? "修改成功" : result.msg);
		} else if (result != null && result.code == -3) {
			dialog.LoginToast(mContext, result.msg);
		} else if (result != null) {
			showToast(result.msg);
		}
		// 以保存下来的信息为准，修改失败时恢复原值
		userInfo = userController.getUserInfo();
		fillViews(userInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_PICK && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			String path = getImagePath(data.getData());
			if (TextUtils.isEmpty(path)) {
				showToast("读取图片失败");
			} else {
				uploadImage(path);
			}
		}
	}

	private String getImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	/**
	 * 上传头像
	 */
	@Background
	public void uploadImage(String path) {
		UploadPicReq req = new UploadPicReq();
		req.setId(userController.getUserInfo().getuId());
		req.setTypeId(PIC_TYPE_USER);
		showProgressDialog();
		try {
			Result<UserInfo> result = userController.v2_1uploadUserPic(req, path);
			if (result != null && result.code == 1 && result.getData() != null) {
				refreshIMG(result.getData().getPicUrl(), result.getData().getBigPicUrl());
				showToast("头像上传成功");
			} else {
				showToast(result != null && !TextUtils.isEmpty(result.msg) ? result.msg : "头像上传失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showToast("头像上传失败");
		} finally {
			dismissProgressDialog();
		}
	}

	@UiThread
	public void refreshIMG(String url, String bigUrl) {
		picUrl = url;
		bigPicUrl = bigUrl;
		Picasso.with(mContext).load(url).into(fm_myinfo_userpictext);
	}

	private void fillViews(UserInfo info) {
		fm_myinfo_nametext.setText(info.getName());
		fm_myinfo_sextext.setText("");
		for (int i = 0; i < SEX_CODES.length; i++) {
			if (SEX_CODES[i] == info.getSex()) {
				fm_myinfo_sextext.setText(SEX_NAMES[i]);
			}
		}
		fm_myinfo_birthdaytext.setText(info.getBirth());
		fm_myinfo_phonetext.setText(info.getPhone());
		if (TextUtils.isEmpty(picUrl) && !TextUtils.isEmpty(info.getPicUrl())) {
			refreshIMG(info.getPicUrl(), null);
		}
	}

	@UiThread
	public void showViewById(int type) {
		isscroll.setVisibility(View.GONE);
		loading.setVisibility(View.GONE);
		switch (type) {
		case 1:// 加载完成
			stopRotateAnim();
			isscroll.setVisibility(View.VISIBLE);
			mErrorHintView.close();
			break;
		case 2:// 网络不可用
			stopRotateAnim();
			mErrorHintView.netError(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					failureRetry();
				}
			});
			break;
		case 3:// 加载失败
			stopRotateAnim();
			mErrorHintView.loadFailure(new ErrorHintView.OperateListener() {
				@Override
				public void operate() {
					failureRetry();
				}
			});
			break;
		case 4:// 加载中
			mErrorHintView.close();
			loading.setVisibility(View.VISIBLE);
			startRotateAnim();
			break;
		default:
			break;
		}
	}

	@UiThread
	public void startRotateAnim() {
		if (null == rotateAnimation) {
			rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(1000);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setInterpolator(new LinearInterpolator());
		}
		loading_iv.startAnimation(rotateAnimation);
	}

	@UiThread
	public void stopRotateAnim() {
		if (null != rotateAnimation) {
			rotateAnimation.cancel();
		}
		loading_iv.clearAnimation();
	}
}
