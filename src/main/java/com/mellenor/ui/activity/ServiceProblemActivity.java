/*
 * Collects a merchant problem report made of typed text plus pictures taken by the camera or
 * picked from the gallery. Each picture goes through the system cropper before it appears in a
 * horizontal strip. Submitting builds a FeedBackReq from the stored user info and the text, then
 * sends it through mUserModel on a background thread. The outcome is reported with toasts, and the
 * screen closes when the server answers with code 1. Pictures follow three request codes in order:
 * capture or pick, then crop, then saveImage, which appends to bitmapList and pathList and redraws
 * the strip. Leaving with unsent text asks for confirmation through editDialog instead of closing
 * at once.
 */
package com.mellenor.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.mellenor.bean.Result;
import com.mellenor.bean.UserInfo;
import com.mellenor.bean.rpc.FeedBackReq;
import com.mellenor.bean.rpc.FeedBackRes;
import com.mellenor.service.NetWorkCenter;
import com.mellenor.ui.api.IBackEventStrategy;
import com.mellenor.ui.component.EditDialog;
import com.mellenor.utils.Dialog;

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

import retrofit.RetrofitError;

@EActivity(R.layout.fm_serviceproblem)
public class ServiceProblemActivity extends BaseActivity implements IBackEventStrategy{

	@ViewById TextView head_title;
	@ViewById RelativeLayout myback;
	@ViewById Button submitproblem;//提交按钮
	@ViewById(R.id.serviceproblemcontext) EditText serviceproblemcontext;//反馈内容
	@ViewById ImageView feed_picbtn;//图片反馈
	@ViewById RelativeLayout everyonesaybtn;
	
	UserInfo userInfo;
	
	@ViewById(R.id.rl) LinearLayout rl;
	@ViewById LinearLayout id_gallery;//图片显示的集合
	private PopupWindow mPopupWindow;
	private View imageContent;
	
	LayoutInflater mInflater;//填充打气筒 获取图片适配器中使用
	
	
	Dialog dialog = new Dialog();
	
	EditDialog editDialog = new EditDialog();
	
	Intent intent;
	
	List<Bitmap> bitmapList = new ArrayList<Bitmap>();//存放图片的数组
	List<String> pathList = new ArrayList<String>();//存放路径的数组

	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	String path = null; // 相片所在的路径
	
	
	/**
	 * Runs after view injection. mInflater must be set before picInitView, because picInitView
	 * inflates gallery items with it; initView also builds the popup content first.
	 */
	@AfterViews
	public void init() {
		initView();
		userInfo = mUserModel.getUserInfo();
		
		mInflater = LayoutInflater.from(this);
		 
		picInitView();//初始化附件图片显示数据
		
		// The confirm button closes the screen only when the dialog's tag is
		// "serviceproblem_back"; any other tag or button does nothing here.
		editDialog.setBtnListener(new EditDialog.BtnListener() {
			@Override
			public void pressBtn(int id, String tag) {
				switch (id) {
					case R.id.ok_button:
						if (tag.equals("serviceproblem_back")){
				    		finish();
				    	}
						break;
				}
			}
		});
	}

	/**
	 * One handler serves four views, and the id of the tapped view picks the branch.
	 */
	@Click({R.id.submitproblem,R.id.myback,R.id.rl,R.id.feed_picbtn})
	void OnClick(View view) {
		switch (view.getId()) {
		case R.id.rl:
			hideSoftInput(this,serviceproblemcontext);
		break;
		case R.id.submitproblem:
			hideSoftInput(this,serviceproblemcontext);
			// Submits only when the field holds at least one character; otherwise a toast asks for
			// content first.
			if(!serviceproblemcontext.getText().toString().equals("") && serviceproblemcontext.getText().toString().length()>0){
				feedBack();//提交
			}else{
				showToast("请先输入反馈内容");
			}
		break;
		case R.id.feed_picbtn:
			showImageSelect();
		break;
		case R.id.myback:
			hideSoftInput(this,serviceproblemcontext);
			// Uses the same non-empty test as submit: typed text opens a discard-confirmation
			// dialog, while an empty field finishes directly.
			if(!serviceproblemcontext.getText().toString().equals("") && serviceproblemcontext.getText().toString().length()>0){
			   editDialog.Dialog(mContext, serviceproblemcontext,R.id.serviceproblemcontext,
					"是否放弃输入？", "isDialog");
			}else{
				finish();
			}
		break;
		}
	}
	
	public void initView() {
		
		head_title.setText("商户问题");
		
		// Builds the picture-source popup view once; showImageSelect wraps this same view in a new
		// PopupWindow each time it opens.
		initImageSelect();
	}

	/**
	 * 提交用户问题
	 */
	public void feedBack() {
		// A user with a non-empty uId sends that uId and its pwd; a null or empty uId is replaced
		// by a fixed uId with an empty pwd. Type 1 is set on every request.
		try {
			FeedBackReq feedback = new FeedBackReq();
			if(userInfo.getuId() != null && userInfo.getuId().length()>0){
				feedback.setuId(userInfo.getuId());
				feedback.setPwd(userInfo.getPwd());
			}else{
				feedback.setuId("woyouxinxi");
				feedback.setPwd("");
			}
			feedback.setFeedback(serviceproblemcontext.getText().toString());
			feedback.setType(1);
			feedBackResult(feedback);
		} catch (Exception e) {
		}
	}

	/**
	 * Runs off the UI thread through AndroidAnnotations, so all user feedback goes through
	 * showToastOnUI. With no network it returns before the progress dialog is shown.
	 */
	@Background
	void feedBackResult(FeedBackReq feedBackReq) {
		if (!NetWorkCenter.isNetworkConnected(ServiceProblemActivity.this)) {
			showToastOnUI("请检查你的网络!");
			return;
		} else {
			showProgressDialog();
		}
		try {
			Result<FeedBackRes> result = mUserModel.v2_1feedback(feedBackReq);
			// Code 1 counts as success: the server message is shown and the screen finishes. Code
			// -3 passes the message to dialog.LoginToast, any other code only shows the message,
			// and a null result shows nothing.
			if (result != null && result.code == 1) {
				FeedBackRes data = result.getData();
				if(pathList != null && pathList.size() > 0){
					showToastOnUI(result.getMsg());
					finish();
				}else{
					showToastOnUI(result.getMsg());
					finish();
				}
			} else if(result != null &&  result.code == -3) {
				dialog.LoginToast(mContext, result.msg);
			}else if (result != null){
				showToastOnUI(result.msg);
			}
			 dismissProgressDialog();
		} catch (RetrofitError e) {
			dismissProgressDialog();
			// The progress dialog is also dismissed on a RetrofitError. NETWORK and HTTP errors
			// share one message, and CONVERSION and UNEXPECTED share another.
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
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void initImageSelect() {
		// Inflates the popup layout; four areas get listeners: camera, gallery, cancel and the
		// shaded background.
		imageContent = View.inflate(this, R.layout.get_image, null);
		// 拍照
		imageContent.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The camera writes the full-size shot to temp.jpg in the external storage
						// root, and onActivityResult reads that same file back for PHOTO_GRAPH.
						// The popup is closed after launching.
						intent = new Intent(
				                MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
		                        Uri.fromFile(new File(Environment
		                                .getExternalStorageDirectory(), "temp.jpg")));
						startActivityForResult(intent, PHOTO_GRAPH);
						if (null != mPopupWindow
								&& mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}

					}
				});

		imageContent.findViewById(R.id.upload).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//从SD卡获取图片
						intent = new Intent(
				                Intent.ACTION_PICK, null);
						// Picks from external image media; the answer arrives under PHOTO_ZOOM
						// with a content URI in data.
						intent.setDataAndType(
				                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				                IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTO_ZOOM);
						
						if (null != mPopupWindow
								&& mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				});

		imageContent.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel and a tap on the shaded area both only dismiss the popup.
						mPopupWindow.dismiss();
					}
				});

		// 点击阴影部分
		imageContent.findViewById(R.id.get_imagelayout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mPopupWindow.dismiss();
					}
				});
	}

	private void showImageSelect() {
		// Dismisses any popup already showing, then builds a full-screen PopupWindow around the
		// same imageContent and anchors it at the bottom of rl; focusable so it receives touches
		// and the back key.
		if (null != mPopupWindow && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = new PopupWindow(imageContent, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mPopupWindow.setFocusable(true);// 设置是否响应touch事件
		mPopupWindow.showAtLocation(rl, Gravity.BOTTOM, 0, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照
		if (requestCode == PHOTO_GRAPH && resultCode == Activity.RESULT_OK) {// 调用相机返回
	        
	        // The camera result carries no image in its intent, so the photo is read from the
	        // temp.jpg set through EXTRA_OUTPUT; its path is remembered and it is handed to the
	        // cropper.
	        File temp = new File(Environment.getExternalStorageDirectory()
	                + "/temp.jpg");
	        path = temp.getPath();
	        startPhotoZoom(Uri.fromFile(temp));// 用于压缩
	    }
		// For a gallery result, the content URI is resolved to a file path through the media DATA
		// column and stored in path, and the same URI is sent to the cropper.
		if (requestCode == PHOTO_ZOOM && data != null) {
			Uri originalUri = data.getData(); // 获得图片的uri

			String[] proj = { MediaStore.Images.Media.DATA };

			// 好像是android多媒体数据库的封装接口，具体的看Android文档
			@SuppressWarnings("deprecation")
			Cursor cursor = managedQuery(originalUri, proj, null, null, null);
			// 按我个人理解 这个是获得用户选择的图片的索引值
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// 将光标移至开头 ，这个很重要，不小心很容易引起越界
			cursor.moveToFirst();
			// 最后根据索引值获取图片路径 结果类似：
			// /mnt/sdcard/DCIM/100ANDRO/DSC_0010_ode.jpg
			path = cursor.getString(column_index);

			startPhotoZoom(data.getData()); // 需要重新压缩
		}

		// Because the crop request sets return-data, the cropped bitmap comes back in extras under
		// "data". saveImage records it together with the path stored by the capture or pick step,
		// and errors are only printed.
		if (requestCode == PHOTO_RESOULT && data != null) {
			Bundle extras = data.getExtras();

			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");

				try {
					saveImage(photo, path);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * Launches the crop activity by its action string and asks for a square 1:1 crop scaled to
	 * 300x300, returned inline as a bitmap; the answer comes under PHOTO_RESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		// 可以指定隐式意图，调起系统自带的照片剪裁器
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 是否可裁剪
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
		
	}
	
	private void saveImage(Bitmap bmp, String path) throws IOException {  
		// Writes the bitmap as PNG to the file "testPng" in the external storage root, then
		// appends the bitmap and its path at matching indices and rebuilds the strip.
		File fImage = new File(Environment.getExternalStorageDirectory(),  
                "testPng");  
        fImage.createNewFile();  
        FileOutputStream iStream = new FileOutputStream(fImage);  
        bmp.compress(Bitmap.CompressFormat.PNG, 100, iStream);  
        iStream.close();  
        bitmapList.add(bmp);//将图片存到list数组中
        pathList.add(path);//将路径存到list数组中
        picInitView();
	}
	
	private void picInitView(){
		 // Rebuilds the strip from bitmapList. The add button hides once more than three bitmaps
		 // exist, for example at four, and shows for one to three; an empty list only clears the
		 // strip.
		 if(bitmapList != null && bitmapList.size() > 0){
			 if(bitmapList.size() > 3){
				 feed_picbtn.setVisibility(View.GONE);
			 }else{
				 feed_picbtn.setVisibility(View.VISIBLE);
			 }
				id_gallery.removeAllViews();
				for (int i = 0; i < bitmapList.size(); i++) {
					 View view = mInflater.inflate(R.layout.item_gallery, id_gallery, false);
			    	 ImageView img = (ImageView)view.findViewById(R.id.id_index_gallery_item_image);
			    	 ImageButton imgbtn = (ImageButton)view.findViewById(R.id.deletepic);
			    	 // Each delete button carries its index as a tag. The Integer is unboxed to
			    	 // int, so remove(int) drops that position, and the redraw reassigns the tags
			    	 // so they match bitmapList again.
			    	 imgbtn.setTag(i);
			    	 imgbtn.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							int no = (Integer)v.getTag();//图片的相对位置序号  从0开始
							bitmapList.remove(no);
							picInitView();
						}
					});
			    	 img.setImageBitmap(bitmapList.get(i));
			    	 id_gallery.addView(view);
				}
		 }else{
			id_gallery.removeAllViews();
		 }
	}

	@Override
	public void hideSoftInput(Context context,View achor) {
		 // HIDE_NOT_ALWAYS keeps the keyboard up if it was opened with SHOW_FORCED.
		 InputMethodManager imm = (InputMethodManager) context.getSystemService(
		            Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(
		            achor.getWindowToken(),
		            InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	@Override
	public boolean backOperate() {
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // The back key mirrors the myback button: a confirm dialog when there is text, finish
		 // when there is none. Returning true consumes the key so the default back handling does
		 // not also close the screen; other keys go to super.
		 if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			 if(!serviceproblemcontext.getText().toString().equals("") && serviceproblemcontext.getText().toString().length()>0){
			   editDialog.Dialog(mContext, serviceproblemcontext,R.id.serviceproblemcontext,
					"是否放弃输入？", "isDialog");
			}else{
				finish();
			}
			 return true;
		 }
		return super.onKeyDown(keyCode, event);
	}
	
}
