/*
 * Drives a camera screen that shows a live preview on a SurfaceView and either collects up to nine
 * photos into a thumbnail strip or, when started with a usable "itemId" extra, replaces one photo
 * held by DataCenter. onCreate reads camera info, sizes and views, picks the mode and registers a
 * surface callback. Surface changes and activity resume open the camera and start preview through
 * useCamera, while pause and destroy release it. A capture disables the shutter, the left and
 * right buttons and touch focus, calls takePicture, and the picture callback restores them on the
 * UI thread after onPictureTake decodes, rotates and stores the image. Photos stay in the photos
 * list until savePhoto copies them into DataCenter; mHandler1 puts them on gallery views whose ids
 * equal their list indexes.
 */
package com.mironor.ideliver.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.AbstractController;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mellenor.utils.BitmapUtils;
import com.mellenor.utils.Configure;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class PreViewContorller extends AbstractController implements
		View.OnClickListener {
	/**
	 * Message codes handled by mHandler1.
	 */
	private static final int ADD_IMAGE = 0x1;
	private static final int INIT_GALLERY = 0x2;
	/**
	 * Static, but replaced by a new instance each time initCameraInfo runs.
	 */
	private static Camera.AutoFocusCallback mAutoFocusCallback;
	private static final int MODE_DEF = 0x0;
	private static final int MODE_CHANGE_PHOTO = 0x1;// 修改照片模式
	/**
	 * Also the number of placeholder thumbnails INIT_GALLERY builds, so each photo index has a
	 * view with the same id.
	 */
	private static final int MAX_PHOTO = 9;// 一次最多添加的照片数
	private LinearLayout mImagesView;
	private View mButton;
	private SurfaceView mPreview = null;
	private SurfaceHolder previewHolder = null;
	private Camera mCamera = null;
	private List<Bitmap> photos;
	private Bitmap bmp;
	private boolean inPreview = false;
	private int numberOfCameras = 0;
	private int defaultCameraId = 0;
	private ImageView mFlash;
	private TextView mFlashText;
	private boolean isFlash = false;
	private View mImagesScroll;
	/** 记录当前使用的摄像头 ID */
	private int cameraCurrentlyLocked;
	private BitmapUtils mBitmapUtils;
	private DataCenter mDataCenter;
	private int screenwdh;// 屏幕宽度
	private int screenhgt;
	private LinearLayout.LayoutParams itemParams;
	private int itemId = -1;// 修改模式下 某一个元素唯一ID
	private int mode = MODE_DEF;// 模式 默认添加模式
	private View left, right;

	@Override
	public void onCreate(Activity activity, Handler handler) {
		super.onCreate(activity, handler);
		initCameraInfo();// 获取 相机 信息
		initUtils();
		initView();
	}

	/**
	 * The loop keeps the last back-facing index; with cameras 0 back and 1 front the default is 0,
	 * and with no back camera it stays 0.
	 */
	private void initCameraInfo() {
		numberOfCameras = Camera.getNumberOfCameras();
		mAutoFocusCallback = new MyAutoFocusCallback();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

				defaultCameraId = i;
			}

		}
	}

	private void initUtils() {
		mDataCenter = DataCenter.getInstance();
		photos = new ArrayList<Bitmap>();
		mBitmapUtils = new BitmapUtils(mActivity);
		Configure.init(mActivity);
		screenwdh = Configure.screenWidth;
		screenhgt = Configure.screenHeight;
		// One LayoutParams object, dp80 by dp102 with a dp10 right margin, is shared by every
		// thumbnail.
		int itemW = (int) mActivity.getResources().getDimension(R.dimen.dp80);
		int itemH = (int) mActivity.getResources().getDimension(R.dimen.dp102);
		int marginRight = (int) mActivity.getResources().getDimension(
				R.dimen.dp10);
		itemParams = new LinearLayout.LayoutParams(itemW, itemH);
		itemParams.setMargins(0, 0, marginRight, 0);
	}

	private void initView() {
		itemId = mActivity.getIntent().getIntExtra("itemId", -1);
		left = mActivity.findViewById(R.id.switch_camera);
		left.setOnClickListener(this);
		mActivity.findViewById(R.id.left).setOnClickListener(this);
		right = mActivity.findViewById(R.id.right);
		right.setOnClickListener(this);
		mFlash = (ImageView) mActivity.findViewById(R.id.flash);
		mFlash.setOnClickListener(this);
		mFlashText = (TextView) mActivity.findViewById(R.id.flash_text);
		mImagesView = (LinearLayout) mActivity.findViewById(R.id.gallery);
		mButton = mActivity.findViewById(R.id.take);
		mButton.setOnClickListener(this);
		mImagesScroll = mActivity.findViewById(R.id.hscrollview);
		// Change mode needs both the extra and a non-empty DataCenter; an itemId with empty data
		// falls back to add mode.
		if (itemId != -1 && mDataCenter.size() != 0) {// 修改单一照片模式
			setMode(MODE_CHANGE_PHOTO);
		} else {
			setMode(MODE_DEF);
		}
		initPreview();
		initGallery();
	}

	private void setMode(int mode) {
		this.mode = mode;
		switch (mode) {
		case MODE_CHANGE_PHOTO:// 单张的修改模式
			// Hiding the right button and the strip's parent leaves a single shot that
			// onPictureTake writes straight into DataCenter.
			right.setVisibility(View.GONE);
			((HorizontalScrollView) mImagesView.getParent())
					.setVisibility(View.GONE);
			break;
		case MODE_DEF:

			break;
		default:
			break;
		}
	}

	private void initGallery() {
		// Posting to the handler adds the thumbnails in a later message, after initView has
		// returned.
		mHandler1.sendEmptyMessage(INIT_GALLERY);
	}

	Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ADD_IMAGE:
				// The newest photo's view is found by id size - 1. If its right edge plus 150 px
				// reaches the screen width, the strip scrolls by 150 px; with a 720 px screen and
				// an edge at 600, 750 >= 720, so it scrolls.
				int size = photos.size();
				if (size > 0) {
					ImageView image = (ImageView) mImagesView
							.findViewById(size - 1);
					Bitmap bitmap = photos.get(size - 1);
					int margin = 150;
					if (image.getRight() + margin >= screenwdh) {
						mImagesScroll.scrollBy(margin, 0);
					}
					image.setImageBitmap(bitmap);
				}
				break;
			case INIT_GALLERY:
				// Builds nine placeholders with ids 0 to 8.
				for (int i = 0; i < MAX_PHOTO; i++) {
					ImageView image = new ImageView(mActivity);
					image.setId(i);
					if (i != MAX_PHOTO) {
						image.setLayoutParams(itemParams);
					}
					image.setImageResource(R.drawable.preview_item_def);
					mImagesView.addView(image);
				}
				break;
			default:
				break;
			}
		}
	};

	private void initPreview() {

		mPreview = (SurfaceView) mActivity.findViewById(R.id.surface);
		previewHolder = mPreview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// Height is passed as width, the same order useCamera gives setPreviewSize, to match the
		// 90-degree display orientation set in switchCamera.
		previewHolder.setFixedSize(screenhgt, screenwdh);
		mPreview.setOnTouchListener(mOnTouchLis);
	}

	/** 拍照回调 */
	Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, final Camera camera) {

			// Runs on the UI thread. Flash is turned off and the shutter made clickable only when
			// onPictureTake returns true, meaning shooting continues; the left and right listeners
			// come back in every case.
			runOnUI(new Runnable() {
				@Override
				public void run() {
					if (onPictureTake(data, camera)) {
						setFlash(false);
						mButton.setClickable(true);
					}

					right.setOnClickListener(PreViewContorller.this);
					left.setOnClickListener(PreViewContorller.this);
				}
			});
		}
	};
	private MyOnTouchListener mOnTouchLis = new MyOnTouchListener();

	class MyOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only ACTION_DOWN acts, starting autofocus when the camera supports it; returning
			// false leaves the event unconsumed.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mCamera == null) {
					break;
				}
				Camera.Parameters parameters = mCamera.getParameters();

				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					try {
						mCamera.autoFocus(mAutoFocusCallback);

					} catch (Exception e) {
						Log.e("AbstractController", e.getMessage());
					}
				}

				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			}
			return false;
		}
	}

	/** Surface 回调 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		/** 预览 */
		public void surfaceCreated(SurfaceHolder holder) {
			// Attaches the holder only when a camera is already open; otherwise restPreview or
			// handleSwitchCamera attach it later.
			try {
				// 设置预览的界面
				if (mCamera != null) {
					mCamera.setPreviewDisplay(previewHolder);
				}

			} catch (Exception e) {
				Log.e("PreviewDemo-surfaceCallback",
						"Exception in setPreviewDisplay()", e);
				Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
		}

		// Opens the default camera if none is held, then sets the preview size and starts the
		// preview.
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			// 开启相机
			useCamera();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};

	/**
	 * Decodes to the dp148 by dp186 target, then rotates +90 for a back camera and -90 for a front
	 * one, using cameraCurrentlyLocked. Returns false when the activity is finishing and true when
	 * more photos may be taken.
	 */
	public boolean onPictureTake(byte[] data, Camera camera) {
		float photoW = mActivity.getResources()
				.getDimension(R.dimen.dp148);
		float photoH = mActivity.getResources()
				.getDimension(R.dimen.dp186);
		bmp = mBitmapUtils.decodeBitmap(data, (int) photoW,
				(int) photoH);
		Camera.CameraInfo lockedInfo = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraCurrentlyLocked, lockedInfo);
		if (lockedInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
			bmp = BitmapUtils.rotateBitmap(bmp, 90);
		}
		if (lockedInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			bmp = BitmapUtils.rotateBitmap(bmp, -90);//翻转
		}

		if (mode == MODE_DEF) {// 默认模式
			photos.add(bmp);
			mHandler1.sendEmptyMessage(ADD_IMAGE);
			restPreview();
			// On the ninth photo DataCenter's bitmaps are recycled, replaced by copies of the
			// session and the screen closes.
			if (photos.size() == MAX_PHOTO) {
				mDataCenter.recycleBitmap();
				savePhoto();
				mActivity.finish();
				return false;
			} else {
				useCamera();
			}
		} else if (mode == MODE_CHANGE_PHOTO) {// 修改单张照片
			if (itemId == -1) {
				throw new RuntimeException("itemId invalid");
			}
			// With 3 stored items, itemId 2 is overwritten and itemId 3 is appended.
			if (mDataCenter.size() - 1 >= itemId) {
				mDataCenter.set(itemId, bmp);
			} else {
				mDataCenter.addData(bmp);
			}
			mActivity.finish();
			return false;
		}
		// Restores the shutter and touch focus that onTack removed.
		mButton.setOnClickListener(this);
		mButton.setClickable(true);
		mPreview.setOnTouchListener(mOnTouchLis);
		return true;
	}

	/**
	 * Stops the preview and reattaches the holder; any exception is ignored.
	 */
	private void restPreview() {
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(previewHolder);
		} catch (Exception e) {

		}
	}

	/** 拍照 */
	public synchronized void onTack() {
		// Callers have already detached left and right. If no camera is open, every listener is
		// restored at once.
		mButton.setOnClickListener(null);
		mButton.setClickable(false);
		mPreview.setOnTouchListener(null);
		Log.e("onBack :", "yes");
		if (isFlash) {
			// The torch is switched on for the shot and turned off again in the picture callback.
			setFlash(true);
		}
		if (mCamera != null) {
			mCamera.takePicture(null, null, photoCallback);
			// Preview stops once takePicture runs, so the flag lets releaseCamera skip
			// stopPreview.
			inPreview = false;
		} else {
			mButton.setOnClickListener(this);
			mButton.setClickable(true);
			mPreview.setOnTouchListener(mOnTouchLis);
			right.setOnClickListener(this);
			left.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// In add mode, leaving discards the session photos and DataCenter's bitmaps; change
			// mode leaves DataCenter untouched.
			if (mode != MODE_CHANGE_PHOTO) {
				recycleBitmap();
				mDataCenter.recycleBitmap();
			}
			mActivity.finish();
			break;
		case R.id.right:
			// Replaces DataCenter's bitmaps with copies of this session's photos.
			mDataCenter.recycleBitmap();
			savePhoto();
			mActivity.finish();
			break;
		case R.id.switch_camera:
			handleSwitchCamera();
			break;
		case R.id.flash:
			// Changes only the flag, label and icon; the flash is applied at the next capture.
			isFlash = isFlash ? false : true;
			if (isFlash) {
				mFlashText.setText(mActivity.getString(R.string.text_06));
				mFlash.setImageResource(R.drawable.onflash_selector);
			} else {
				mFlashText.setText(mActivity.getString(R.string.text_07));
				mFlash.setImageResource(R.drawable.noflash_selector);
			}
			break;
		case R.id.take:// 拍照按钮
			left.setOnClickListener(null);
			right.setOnClickListener(null);
			if (mode == MODE_DEF) {// 默认拍照模式
				// With a full list, taking saves and closes instead of shooting.
				if (photos.size() < MAX_PHOTO) {
					mButton.setClickable(false);
					onTack();
				} else {
					mDataCenter.recycleBitmap();
					savePhoto();
					mActivity.finish();
					mButton.setClickable(false);
				}
			} else if (mode == MODE_CHANGE_PHOTO) {
				onTack();
			}
			// Blocks the calling thread for 400 ms.
			sleep();// 等待线程回应
			break;
		default:
			break;
		}
	}

	/** 同步休眠时间 */
	private void sleep() {
		try {
			Thread.sleep(400);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	private void handleSwitchCamera() {
		if (numberOfCameras == 1) { // 只有一个摄像头
			showDialog(mActivity.getString(R.string.hint_19),
					mActivity.getString(R.string.hint_08), null, null, null);
		} else {
			// The open camera is released before the next one is opened.
			releaseCamera();
			// Cycles through ids; with 3 cameras, id 2 goes to 0.
			switchCamera((cameraCurrentlyLocked + 1) % numberOfCameras);
			try { // 切换摄像头
				mCamera.setPreviewDisplay(previewHolder);
			} catch (Throwable t) {
				Log.e("PreviewDemo-surfaceCallback",
						"Exception in setPreviewDisplay()", t);
				Toast.makeText(mActivity, t.getMessage(), Toast.LENGTH_LONG)
						.show();
			}
			useCamera();
		}

	}

	private void switchCamera(int id) {
		mCamera = getCameraInstance(id);
		// 设置预览的 界面 角度
		if (mCamera != null) {
			// cameraCurrentlyLocked changes only when opening succeeds, so onPictureTake rotates
			// for the camera actually open.
			mCamera.setDisplayOrientation(90);
			cameraCurrentlyLocked = id;
		}

	}

	public void startFaceDetection() {
		// Face detection calls exist from API level 14.
		if (Configure.version >= 14) {// version 4.0 以上
			Camera.Parameters params = mCamera.getParameters();
			if (params.getMaxNumDetectedFaces() > 0) {
				mCamera.startFaceDetection();
			}
		}

	}

	private void releaseCamera() {
		if (mCamera != null) {
			if (inPreview) { // 停止预览
				mCamera.stopPreview();
			}

			mCamera.release();
			mCamera = null;
			inPreview = false;
		}
	}

	private void savePhoto() {
		for (Bitmap b : photos) {
			// Copies let DataCenter keep its bitmaps after recycleBitmap recycles the session's
			// own.
			mDataCenter.addData(Bitmap.createBitmap(b));// 复制一次添加
		}
	}

	@Override
	public void onActivityDestory() {
		recycleBitmap();// 回收缓存
		releaseCamera();

	}

	/** 回收位图缓存 */
	private void recycleBitmap() {
		for (Bitmap bmp : photos) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		// Releasing on pause frees the camera for other apps; resume reopens the default camera,
		// not the one last switched to.
		releaseCamera();

	}

	@Override
	public void onActivityResume(Activity activity) {
		super.onActivityResume(activity);
		// When a camera is still held, it is handed to the application object instead of being
		// reopened.
		if (mCamera == null) {
			switchCamera(defaultCameraId);
			restPreview();
			useCamera();
		} else {
			((BiandangAPP) mActivity.getApplication()).setAppCamera(mCamera);
		}
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 * 
	 * @param cameraId
	 *            摄像头 ID，-1 时打开默认摄像头
	 * @return 相机实例，打开失败时为 null
	 */
	public static Camera getCameraInstance(int cameraId) {
		Camera c = null;

		try {
			if (cameraId != -1) {
				c = Camera.open(cameraId);
			} else {
				c = Camera.open();
			}
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)

			Log.e("AbstractController", e.getMessage());
		}
		return c;
	}

	/** 开始相机预览 */
	private void useCamera() {
		if (mCamera == null) {
			switchCamera(defaultCameraId);
		}
		// Checked again because switchCamera leaves mCamera null when opening fails.
		if (mCamera == null) {// 相机打开失败
			runOnUI(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mActivity, "相机调用出错", Toast.LENGTH_LONG)
							.show();
				}
			});

		} else {

			Camera.Parameters parameters = null;
			try {
				parameters = mCamera.getParameters();
				// If setting the size fails, preview is retried with the current parameters, and
				// inPreview stays false on that path; autofocus then runs whenever parameters were
				// read.
				parameters.setPreviewSize(screenhgt, screenwdh);
				mCamera.setParameters(parameters);// 主要方法
				mCamera.startPreview();
				inPreview = true;
			} catch (Exception e) {
				Log.e("AbstractController", e.getMessage());
				try {
					parameters = mCamera.getParameters();
					mCamera.startPreview();
				} catch (Exception e2) {
					Log.e("AbstractController", "" + e2.getMessage());
				}
			}
			if (parameters != null) {
				// 自动对焦
				if (parameters.getSupportedFocusModes().contains(
						Camera.Parameters.FOCUS_MODE_AUTO)) {
					try {
						mCamera.autoFocus(mAutoFocusCallback);

					} catch (Exception e) {
						Log.e("AbstractController", e.getMessage());
					}
				}

			}

		}

	}

	/** 调用自动对焦 */
	class MyAutoFocusCallback implements Camera.AutoFocusCallback {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// A successful focus clears any one-shot preview callback.
			if (success) {
				if (mCamera != null) {
					mCamera.setOneShotPreviewCallback(null);
				}
			}
		}
	}

	/** 面部监测 */
	class MyFaceDetectionListener implements Camera.FaceDetectionListener {
		@Override
		public void onFaceDetection(Camera.Face[] faces, Camera camera) {
			int length = faces.length;
		}
	}

	/** 修改 闪光灯 效果 ，需要在摄像头打开的情况下 */
	public void setFlash(boolean flash) {
		// TORCH keeps the light on until it is set OFF; a parameter error shows a toast on the UI
		// thread.
		if (mCamera != null) {
			try {
				Camera.Parameters parameters = mCamera.getParameters();
				if (parameters != null) {
					if (flash) {
						parameters
								.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(parameters);

					} else {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						mCamera.setParameters(parameters);
					}
				}
			} catch (Exception e) {
				runOnUI(new Runnable() {

					@Override
					public void run() {
						if (mActivity != null) {
							Toast.makeText(mActivity, "闪光灯不可用",
									Toast.LENGTH_LONG).show();
						}
					}
				});

			}

		}

	}
}
