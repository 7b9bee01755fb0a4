/*
 * Collects app-problem feedback text plus cropped photos and submits them; a second tab shows an
 * FAQ web page. Adding a photo goes camera or gallery, then the system crop screen, then
 * saveImage, which writes a PNG and appends to bitmapList and pathList in step; picInitView
 * redraws the thumbnails from those lists. Submitting sends the text from feedBackResult on a
 * background thread. On success, the returned id lets uploadImage send each saved path, and the
 * activity finishes only once every upload succeeds. Leaving with unsent text asks for
 * confirmation through editDialog.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.Constant;
import com.mellenor.bean.Info;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.FeedBackReq;
import com.mellenor.bean.rpc.FeedBackRes;
import com.mellenor.bean.rpc.UploadPicReq;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.EditDialog;
import com.mellenor.ui.fragment.IndexFragment_;
import com.mellenor.utils.Dialog;
import com.mellenor.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;

@EActivity(R.layout.fm_appproblem)
public class AppProblemActivity extends BaseActivity implements IBackEventStrategy {

	/**
	 * Used only for the login prompt when the server answers code -3.
	 */
	Dialog dialog = new Dialog();

	/**
	 * Confirmation dialog shown by backOperate; its OK handling is set up in init.
	 */
	EditDialog editDialog = new EditDialog();

	@ViewById
	LinearLayout rl;
	@ViewById
	RelativeLayout mysaybtn;
	@ViewById
	RelativeLayout everyonesaybtn;

	@ViewById
	TextView mysaytext;
	@ViewById
	TextView mysaypic;

	@ViewById
	TextView everyonesaytext;
	@ViewById
	TextView everyonesaypic;

	@ViewById
	LinearLayout problem;
	@ViewById
	LinearLayout gag;

	@ViewById
	Button sumbitbtn;

	@ViewById
	RelativeLayout myback;

	@ViewById
	TextView head_title;

	@ViewById
	WebView everyoneweb;

	@ViewById
	TextView picfeed;

	UserInfo userInfo;

	@ViewById
	EditText problemcontext;

	@ViewById
	LinearLayout id_gallery;// 图片

	@ViewById
	ImageView feed_picbtn;

	/**
	 * Request codes that tell onActivityResult which stage of the capture, crop and save chain
	 * returned.
	 */
	private final static int PHOTO_GRAPH = 1;// 拍照
	private final static int PHOTO_ZOOM = 2; // 缩放
	private final static int PHOTO_RESOULT = 3;// 结果
	private final static String IMAGE_UNSPECIFIED = "image/*";

	LayoutInflater mInflater;
	Intent intent;
	private View imageContent;

	/**
	 * bitmapList and pathList are kept parallel: index i in both refers to the same image, and a
	 * delete removes that index from both.
	 */
	List<Bitmap> bitmapList = new ArrayList<Bitmap>();// 选择完的图片集合
	List<String> pathList = new ArrayList<String>();
	String path = null;
	/**
	 * Suffix for saved file names, so saves give testPng0, testPng1 and so on; it is never
	 * decremented on delete, so names stay distinct within one activity instance.
	 */
	int picId = 0;

	private PopupWindow mPopupWindow;

	protected ProgressDialog progress;

	/**
	 * Runs after view injection and again from onResume. The progress dialog is non-cancelable, so
	 * the user cannot dismiss it while a request is running.
	 */
	@AfterViews
	public void init() {
		initView();
		userInfo = mUserModel.getUserInfo();

		progress = getProgressDialog("正在加载,请稍后...");
		progress.setCancelable(false);
		mInflater = LayoutInflater.from(mActivity);

		picInitView();

		// Only OK with the tag "appproblem_back" acts: it opens HomeActivity_ with an Info naming
		// IndexFragment_ as the target and this activity as the origin, then finishes.
		editDialog.setBtnListener(new EditDialog.BtnListener() {

			@Override
			public void pressBtn(int id, String tag) {
				switch (id) {
				case R.id.ok_button:
					if (tag.equals("appproblem_back")) {
						Info<Class> info = new Info();
						info.setData(IndexFragment_.class); // 要去的地方
						info.setOrigin(AppProblemActivity_.class);// 从哪去过来
						openActivity(HomeActivity_.class, info);// 跳到哪个原类Activity
						finish();
					}
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Each resume resets the screen to the "my say" tab, matching the mysaybtn branch below.
	 */
	@Override
	public void onResume() {
		super.onResume();
		init();

		problem.setVisibility(View.VISIBLE);
		mysaypic.setVisibility(View.VISIBLE);
		mysaytext.setTextColor(mysaytext.getResources().getColor(
				R.color.datetitleblack));

		gag.setVisibility(View.GONE);
		everyonesaypic.setVisibility(View.GONE);
		everyonesaytext.setTextColor(everyonesaytext.getResources().getColor(
				R.color.youaresay));
	}

	@Click({ R.id.myback, R.id.mysaybtn, R.id.everyonesaybtn, R.id.sumbitbtn,
			R.id.feed_picbtn, R.id.rl })
	void OnClick(View v) {
		// The two tab buttons swap between the problem form and the gag web layout, darkening the
		// selected label and showing its indicator.
		switch (v.getId()) {
		case R.id.rl://软键盘消失
			hideSoftInput(mActivity, problemcontext);//关闭键盘
			break;
		case R.id.mysaybtn:
			problem.setVisibility(View.VISIBLE);
			mysaypic.setVisibility(View.VISIBLE);
			mysaytext.setTextColor(mysaytext.getResources().getColor(
					R.color.datetitleblack));

			gag.setVisibility(View.GONE);
			everyonesaypic.setVisibility(View.GONE);
			everyonesaytext.setTextColor(everyonesaytext.getResources()
					.getColor(R.color.youaresay));
			break;

		case R.id.everyonesaybtn://app问题，消失键盘
			hideSoftInput(mActivity, problemcontext);//关闭键盘
			gag.setVisibility(View.VISIBLE);
			everyonesaypic.setVisibility(View.VISIBLE);
			everyonesaytext.setTextColor(everyonesaytext.getResources()
					.getColor(R.color.datetitleblack));

			problem.setVisibility(View.GONE);
			mysaypic.setVisibility(View.GONE);
			mysaytext
					.setTextColor(mysaytext.getResources().getColor(
							R.color.youaresay));
			break;

		case R.id.sumbitbtn:
			// Re-read here so a login made after init is used for this submission.
			userInfo = mUserModel.getUserInfo();
			// Only the empty string blocks submission; whitespace-only text is sent.
			if (problemcontext.getText().toString().equals("")
					|| problemcontext.getText().toString().length() <= 0) {
				showToast("请先输入反馈内容");
			} else {
				feedBack();
			}
			break;

		case R.id.feed_picbtn:// 选择图片
			showImageSelect();
			break;

		case R.id.myback:
			backOperate();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化
	 */
	public void initView() {
		head_title.setText("APP问题");
		initImageSelect();

		String url = "http://" + Constant.WEB_SERVER + "/FAQ/words.php";
		initWebView(url);
	}

	/**
	 * 反馈
	 * 
	 */
	public void feedBack() {
		// Uses the user's uId and password when uId is non-empty, otherwise the fixed uId literal
		// with an empty password; type is always 1. Any exception while building is printed and no
		// request is sent.
		try {
			FeedBackReq feedback = new FeedBackReq();
			if (userInfo.getuId() != null && userInfo.getuId().length() > 0) {
				feedback.setuId(userInfo.getuId());
				feedback.setPwd(userInfo.getPwd());
			} else {
				feedback.setuId("woyouxinxi");
				feedback.setPwd("");
			}
			feedback.setFeedback(problemcontext.getText().toString());// 要反馈的值
			feedback.setType(1);
			feedBackResult(feedback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a background thread, so all UI work goes through showToastOnUI or runOnUI. Code 1
	 * succeeds, null gives a server-error toast, -3 opens the login prompt, and any other code
	 * shows the server message. The progress dialog is dismissed after the result branches and in
	 * the RetrofitError handler.
	 */
	@Background
	void feedBackResult(FeedBackReq feedBackReq) {
		if (!NetWorkCenter.isNetworkConnected(mActivity)) {
			showToastOnUI("请检查你的网络!");
		} else {
			showProgressDialog();
			try {
				Result<FeedBackRes> result = mUserModel
						.v2_1feedback(feedBackReq);

				if (result != null && result.getCode() == 1) {

					runOnUI(new Runnable() {

						@Override
						public void run() {
							hideSoftInput(mActivity, problemcontext);//关闭键盘
						}
					});

					FeedBackRes feedBackRes = result.getData();// 拿到id号，再上传

					// With pending images, the server message is handed to uploadImage, so success
					// is shown and the screen closed only after the uploads finish.
					if (pathList != null && pathList.size() > 0)	{
						uploadImage(feedBackRes.getId(), result.getMsg());	
					} else {
					showToastOnUI(result.getMsg());
					finish();
					}
				} else if (result == null) {
					showToastOnUI("很抱歉，服务器又任性了！");
				} else if(result != null && result.getCode() ==-3 ){//遇到-3的情况
					dialog.LoginToast(mContext, result.getMsg());
				
			} else {
				showToastOnUI(result.getMsg());
			}
			
			
			dismissProgressDialog();
			} catch (RetrofitError e) {
				dismissProgressDialog();
				// NETWORK and HTTP failures show the network toast; CONVERSION and UNEXPECTED show
				// the server-error toast.
				switch (e.getKind()) {
				case NETWORK:
					showToastOnUI("很遗憾，网路不给力！");
					break;
				case CONVERSION:
					showToastOnUI("很抱歉，服务器又任性了！");
					break;
				case HTTP:
					showToastOnUI("很遗憾，网路不给力！");
					break;
				case UNEXPECTED:
					showToastOnUI("很抱歉，服务器又任性了！");
					break;
				default:
					break;
				}
			}
		}
	}

	/***************************
	 * app问题里的html
	 **************************/
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String url) {
		// JavaScript is enabled so the FAQ page can run scripts, and this activity is exposed to
		// them under the name "ideliver".
		everyoneweb.getSettings().setJavaScriptEnabled(true);
		everyoneweb.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		everyoneweb.requestFocus();
		everyoneweb.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		everyoneweb.loadUrl(url);
		everyoneweb.getSettings().setSupportZoom(false);
		everyoneweb.getSettings().setBuiltInZoomControls(false);
		everyoneweb.setWebViewClient(new MyWebViewClient());
		everyoneweb.setWebChromeClient(new WebChromeClient());
		everyoneweb.addJavascriptInterface(this, "ideliver");// 放在最后
	}

	/**
	 * Every non-empty link is passed to Utils.loadLink, and returning true stops the WebView from
	 * loading it by itself. A load error replaces the page with the bundled 404.html asset.
	 */
	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (!TextUtils.isEmpty(url)) {
				Utils.loadLink(everyoneweb, url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			everyoneweb.loadUrl("file:///android_asset/404.html");
		}
	}

	// 供网页JS调用
	public void messageFromJS(String paramString) {
		try {
			JSONObject jsonObject = new JSONObject(paramString);
			String messageType = jsonObject.getString("messageType");

			if ("".equals(messageType)) {
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/***************************
	 * 选择图片
	 **************************/
	@SuppressLint("NewApi")
	private void initImageSelect() {
		imageContent = View
				.inflate(mActivity, R.layout.get_image, null);
		// 拍照
		imageContent.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);

						intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"temp.jpg")));
						startActivityForResult(intent, PHOTO_GRAPH);

						if(mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}

					}
				});

		// 从相册选择
		imageContent.findViewById(R.id.upload).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTO_ZOOM);

						if(mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}


					}
				});

		// 取消
		imageContent.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});

		imageContent.findViewById(R.id.get_imagelayout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
	}

	/**
	 * A new full-screen, focusable PopupWindow is built on each call, anchored at the bottom of
	 * rl. Any one already showing is dismissed first.
	 */
	private void showImageSelect() {
		if(mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = new PopupWindow(imageContent,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
	}

	// 保存图片
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_GRAPH) {
			if (resultCode == RESULT_OK) {
				File picture = new File(Environment.getExternalStorageDirectory()
						+ "/temp.jpg");
				path = picture.getPath();
				startPhotoZoom(Uri.fromFile(picture));
			}

		}
		if (requestCode == PHOTO_ZOOM) {
			if (data != null) {
				Uri originalUri = data.getData();
				 
				String[] proj = { MediaStore.Images.Media.DATA };
				
				Cursor cursor = mActivity.managedQuery(originalUri, proj, null, null, null);

				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();

				path = cursor.getString(column_index);

				startPhotoZoom(data.getData());
			}
		}

		if (requestCode == PHOTO_RESOULT) {
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					try {
						saveImage(photo, path);
					} catch (Exception e) {
						e.printStackTrace();
						showToast("图片保存失败，请重新选择！");
					}
				}
			}
		}
	}

	/**
	 * Asks the crop activity for a 1:1 aspect at 300x300 with return-data true, so the bitmap
	 * comes back inline in the "data" extra.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/**
	 * Writes a lossless PNG, where the quality value 100 is ignored. For example, the third save
	 * writes testPng2. If creating or writing the file throws, both lists stay unchanged and the
	 * caller shows a toast.
	 */
	private void saveImage(Bitmap bmp, String path) throws IOException {
		File fImage;
		fImage = new File(Environment.getExternalStorageDirectory(), "testPng"
				+ picId);
		fImage.createNewFile();
		FileOutputStream iStream = new FileOutputStream(fImage);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, iStream);
		iStream.close();

		bitmapList.add(bmp);
		pathList.add(fImage.getPath());

		picId++;

		picInitView();
	}

	/*******************************
	 * 图标
	 **************************************/
	private void picInitView() {

		if (bitmapList != null && bitmapList.size() > 0) {
			if(bitmapList.size() > 3 ) {
				feed_picbtn.setVisibility(View.GONE);
			} else {
				feed_picbtn.setVisibility(View.VISIBLE);
			}
			
			id_gallery.removeAllViews();// 赶先清空
			for (int i = 0; i < bitmapList.size(); i++) {
				View view = mInflater.inflate(R.layout.item_gallery,
						id_gallery, false);
				ImageView img = (ImageView) view
						.findViewById(R.id.id_index_gallery_item_image);

				ImageButton imgbtn = (ImageButton) view
						.findViewById(R.id.deletepic);

				imgbtn.setTag(i);
				imgbtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The tag is unboxed to int, so List.remove(int) removes by index rather
						// than by value.
						int no = (Integer) arg0.getTag();
						bitmapList.remove(no);
						pathList.remove(no);

						picInitView();// 刷新
					}
				});

				img.setImageBitmap(bitmapList.get(i) );
				id_gallery.addView(view);
			}

		} else {
			id_gallery.removeAllViews();// 赶先清空
		}
	}

	/**
	 * Sends each saved path one after another with the same request (feedback id, typeId 2). It
	 * stops at the first lost connection or at a null or non-1 result, shows a toast and leaves
	 * the screen open. The finally block always dismisses the progress dialog.
	 */
	@Background
	void uploadImage(String id, String msg) {

		showProgressDialog();
		UploadPicReq uploadPicReq = new UploadPicReq();
		uploadPicReq.setId(id);
		uploadPicReq.setTypeId(2);
		Result<UserInfo> result = null;
		try {

			for (int i = 0; i < pathList.size(); i++) {
				if (!NetWorkCenter.isNetworkConnected(mActivity)) {
					showToastOnUI("请检查你的网络!");
					return;
				} else {

					result = mUserModel.v2_1uploadUserPic(uploadPicReq,
							pathList.get(i));
					if (result == null || result.getCode() != 1) {
						showToastOnUI(result != null ? result.getMsg() : "上传图片异常，请重新上传！");
						return;
					}
				}
			}

			if (result.getCode() == 1) {
				showToastOnUI(msg);

				dismissProgressDialog();
				finish();
			} else {
				showToastOnUI(result.getMsg());
			}

		} catch (Exception e) {
			e.printStackTrace();
			showToastOnUI("上传图片异常，请重新上传！");
		} finally {
			dismissProgressDialog();
		}
	}

	/**
	 * Returns true to mark the back event as handled. Empty text finishes at once; otherwise the
	 * user is asked to confirm discarding it.
	 */
	@Override
	public boolean backOperate() {
		if (problemcontext.getText().toString().equals("")	|| problemcontext.getText().toString().length() <= 0) {
			finish();
		} else {
			editDialog.Dialog(mContext, problemcontext, R.id.problemcontext,
					"是否放弃输入？", "isDialog");
		}
		return true;
	}

}
