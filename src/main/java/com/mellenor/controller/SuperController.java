/*
 * Base class for screen controllers. It gathers the shared service and model singletons and one
 * progress dialog, plus toast, activity-launch, thread-pool and Picasso image-loading helpers. It
 * can be built two ways: the Context/SuperUI constructor fetches every dependency through the
 * generated getInstance_ methods and needs an Activity context, while the no-arg constructor is
 * for injection. Worker code submits through executeTask, and helpers such as showToastOnUI, the
 * dialog methods and openActivity post to the UI thread via runOnUI, so they can be called from
 * any thread.
 */
package com.mellenor.controller;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;
import com.mellenor.bean.Info;
import com.mellenor.model.ActivitiesModel;
import com.mellenor.model.ActivitiesModel_;
import com.mellenor.model.FileModel;
import com.mellenor.model.FileModel_;
import com.mellenor.model.GoodsModel;
import com.mellenor.model.GoodsModel_;
import com.mellenor.model.OrderModel;
import com.mellenor.model.OrderModel_;
import com.mellenor.model.PropPanelModel;
import com.mellenor.model.PropPanelModel_;
import com.mellenor.model.ShoppingCarModel;
import com.mellenor.model.ShoppingCarModel_;
import com.mellenor.model.ShopsModel;
import com.mellenor.model.ShopsModel_;
import com.mellenor.model.UserModel;
import com.mellenor.model.UserModel_;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.service.NetWorkCenter_;
import com.mellenor.service.RetrofitWrapper;
import com.mellenor.service.ThreadPoolManager;
import com.mellenor.service.ThreadPoolManager_;
import com.mellenor.service.location.BaiduLocationService;
import com.mellenor.service.location.BaiduLocationService_;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.view.SuperUI;
import com.mellenor.utils.Task;

import java.io.File;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * 控制逻辑层的基类
 * 
 */
@EBean
public abstract class SuperController implements IBackEventStrategy,
		View.OnClickListener {

	/** 获取当前控制逻辑的上下文 **/
	@RootContext
	protected Context mContext;

	/** 网络服务(@EBean 子类由注入赋值) **/
	@Bean
	protected RetrofitWrapper mNeWrapper;

	/** 获取当前控制逻辑的UI **/
	protected SuperUI mSuperUI;

	/** 获取当前控制逻辑的 线程池管理**/
	ThreadPoolManager mThreadPoolManager;

	/** 获取当前控制逻辑的 网络连接管理 **/
	protected NetWorkCenter mNetWorkCenter;

	/** 获取当前控制逻辑的 百度地图定位服务**/
	protected BaiduLocationService mBaiduLocationService;

	/** 商铺实体 **/
	protected ShopsModel mShopsModel;
	
	/** 我的购物车实体**/
	protected ShoppingCarModel mShoppingCarModel;
	
	/** 获取当前控制逻辑的 商品model层.**/
	protected GoodsModel mGoodsModel;
	
	/** 获取当前控制逻辑的 活动model层 **/
	protected ActivitiesModel mActivitiesModel;
	
	/**file处理事物模型层**/
	protected FileModel mFileModel;
	/**获得属性层**/
	protected PropPanelModel mPropPanelModel;
	
	/** 订单数据模型 **/
	protected OrderModel mOrderModel;
	
	protected UserModel mUserModel;
	

	/**获得当前控制逻辑的Activity */
	protected Activity mActivity;

	/** 控制逻辑的最后一次操作 **/
	protected Task lastTask;

	/**
	 * One dialog is shared by the show and dismiss methods. The constructor pre-creates it,
	 * showProgressDialog() reuses it, and the two-argument form replaces it.
	 */
	protected ProgressDialog progress;

	/**
	 * Extra key shared by openActivity, openActivity4Result and closeActivity4Result, so data
	 * travels under one name in both directions.
	 */
	protected final String INFO_NAME = "info";

	protected Info mInfo;

	/** @EBean 子类用：字段由注入赋值，赋值后调用 onInit() **/
	protected SuperController() {
	}

	protected void onInit() {
	}

	/**
	 * Returns false by default; subclasses such as ConfirmOrderActController override it.
	 */
	@Override
	public boolean backOperate() {
		return false;
	}

	/**
	 * The context is cast to Activity for runOnUI, result handling and finish, so passing any
	 * other Context throws a ClassCastException here.
	 */
	public SuperController(Context context, SuperUI superUI) {
		super();
		// A no-op Task with argument 0, so lastTask is non-null right after this constructor; the
		// no-arg constructor leaves it null.
		lastTask = new Task(0) {
			@Override
			public void run() {
			}
		};
		this.mContext = context;
		this.mActivity = (Activity) mContext;
		this.mSuperUI = superUI;
		// The network center and location service are fetched with the application context, while
		// the thread pool and all models use the context passed in.
		this.mThreadPoolManager = ThreadPoolManager_.getInstance_(mContext);
		this.mNetWorkCenter = NetWorkCenter_.getInstance_(mContext
				.getApplicationContext());
		this.mBaiduLocationService = BaiduLocationService_
				.getInstance_(mContext.getApplicationContext());
		this.mShopsModel = ShopsModel_.getInstance_(context);
		this.mShoppingCarModel = ShoppingCarModel_.getInstance_(context);
		this.mGoodsModel = GoodsModel_.getInstance_(context);
		this.mActivitiesModel = ActivitiesModel_.getInstance_(context);
		this.mFileModel=FileModel_.getInstance_(context);
		this.mPropPanelModel=PropPanelModel_.getInstance_(context);
		this.mOrderModel = OrderModel_.getInstance_(context);
		this.mUserModel  = UserModel_.getInstance_(context);

		// Pre-created so that dismissProgressDialog and showProgressDialog() have a dialog to act
		// on from the start.
		progress = getProgressDialog("正在加载,请稍后...");
		progress.setCancelable(true);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Builds a new cancelable dialog with the given message but does not show it or store it in
	 * progress.
	 */
	public ProgressDialog getProgressDialog(String msg) {
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(msg);// 加载时弹出的提示框文字
		progressDialog.setCancelable(true);// 对话框是否可以取消
		return progressDialog;
	}

	/**
	 * Meant for worker threads; showToast below calls Toast directly, so it must run on a thread
	 * with a Looper, normally the UI thread.
	 */
	public void showToastOnUI(final String msg) {
		this.runOnUI(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void showToast(String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
	}

	public void runOnUI(Runnable run) {
		mActivity.runOnUiThread(run);
	}

	/**
	 * Records the task as lastTask before handing it to the pool; the Runnable overload below
	 * submits without recording anything.
	 */
	public void executeTask(Task task) {
		lastTask = task;
		mThreadPoolManager.executeTask(task);
	}

	public void executeTask(Runnable run) {
		mThreadPoolManager.executeTask(run);
	}

	/**
	 * Hides the soft keyboard using achor's window token, so achor must be attached to a window
	 * for the call to take effect.
	 */
	public void hideSoftInput(Context context, View achor) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(achor.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Posted to the UI thread so workers may call it; it does nothing when no dialog exists.
	 */
	public void dismissProgressDialog() {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				if (progress != null)
					progress.dismiss();
			}
		});
	}

	/**
	 * Reuses the existing dialog and builds a default spinner only if none exists. Any exception
	 * from show is printed and swallowed.
	 */
	public void showProgressDialog() {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				if (progress == null) {
					progress = new ProgressDialog(mContext);
					progress.setMessage("正在加载,请稍后...");
					progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				}
				progress.setCancelable(true);
				try {
					progress.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Unlike the no-arg form, this closes any current dialog and replaces it with a new one
	 * showing msg with the given cancelability. Later dismiss calls therefore act on the new
	 * dialog.
	 */
	public void showProgressDialog(final String msg, final boolean isCancel) {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				if (progress != null)
					progress.dismiss();
				progress = new ProgressDialog(mContext);
				progress.setMessage(msg);
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCancelable(isCancel);
				try {
					progress.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Started from mContext on the UI thread; info is attached under INFO_NAME only when it is
	 * non-null.
	 */
	public void openActivity(final Class clazz, final Info info) {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(mContext, clazz);
				
				if ( info != null ) {
					intent.putExtra(INFO_NAME, info);
				}
				mContext.startActivity(intent);
			}
		});
	}

	/**
	 * Started from mActivity rather than mContext, so the result comes back to that activity along
	 * with requestCode.
	 */
	public void openActivity4Result(final Class clazz, final Info info,
			final int requestCode) {
		runOnUI(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(mContext, clazz);
				if ( info != null ) {
					intent.putExtra(INFO_NAME, info);
				}
				mActivity.startActivityForResult(intent, requestCode);
			}
		});
	}

	/**
	 * Reuses the intent that started this activity and puts data under INFO_NAME even when data is
	 * null. It then sets that intent as the result and finishes immediately, without posting to
	 * the UI thread.
	 */
	public void closeActivity4Result(int resultCode, Info data) {
		Intent intent = mActivity.getIntent();
		intent.putExtra(INFO_NAME, data);
		//设置界面结果码
		mActivity.setResult(resultCode, intent);
		mActivity.finish();
	}
	/**
	 * Falls back to the shared error drawable when url fails to load.
	 */
	public void loadIMG(ImageView img,String url){
		Picasso.with(mContext)
			.load(url)
			.error(R.drawable.error)
			.into(img);
	}
	/**
	 * errorId 0 means no error image; any other value is used as the error drawable.
	 */
	public void loadIMG(ImageView img,String url,int errorId){
		if(errorId == 0){
			Picasso.with(mContext)
			.load(url)
			.into(img);
		}
		else{
			Picasso.with(mContext)
			.load(url)
			.error(errorId)
			.into(img);
		}
	}
	/**
	 * placeholder is shown while the image loads and errorId on failure; neither value gets the
	 * zero check of the previous overload.
	 */
	public void loadIMG(ImageView img,String url,int placeholder,int errorId){
		Picasso.with(mContext)
			.load(url)
			.error(errorId)
			.placeholder(placeholder)
			.into(img);
	}
	public void loadIMG(ImageView img,File file){
		Picasso.with(mContext)
			.load(file)
			.error(R.drawable.error)
			.into(img);
	}
	
	/**
	 * Loads a resource id directly, with no error image.
	 */
	public void loadIMG(ImageView img,int id){
		Picasso.with(mContext)
			.load(id)
			.into(img);
	}
		
	/**
	 * Returns the dimension resource converted to pixels, as a float.
	 */
	public float getDimens(int id){
		return mContext.getResources().getDimension(id);
	}		
	
	/**
	 * 百度静态地图地址
	 * 
	 * @param w 图片的宽度
	 * @param h 图片的高度
	 * @param center 定位座标
	 * @param markers 显示定位图标
	 * @param zoom 缩放级别
	 * @return 小的静态地图
	 */
	public String getStaticMapUrl(String w, String h, String center,
			String markers, String zoom) {
		// The five arguments fill the placeholders in order with no URL encoding; for example, w
		// "300" and h "200" give width=300&height=200.
		String url = "http://api.map.baidu.com/staticimage?width=%s&height=%s&center=%s&markers=%s&zoom=%s";
		return String.format(url, w, h, center, markers, zoom);
	}

}
