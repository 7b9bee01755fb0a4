/*
 * Shows and edits the logged-in user's profile (nickname, name, gender, birthday, avatar) and
 * offers logout, reading and writing the shared UserUtils.user object. onResume fills the labels
 * from that object, and click handlers open popups, a wheel picker or child activities. Gender and
 * birthday changes go to the server on a background thread, which posts the result back to the UI
 * thread as a toast. An avatar comes from the camera or the gallery, is cropped, saved as a PNG,
 * uploaded as multipart form data, and the URL the server returns becomes the new PicUrl.
 */
package com.mironor.ideliver.geren;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BaseActivity;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.Constant;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.ImageUtils;
import com.mironor.ideliver.util.SharedpreferncesUtil;
import com.mironor.ideliver.util.UIUtils;
import com.mironor.ideliver.util.UserUtils;
import com.mironor.ideliver.view.GunLunView;
import com.mironor.ideliver.view.StrokenTextView;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人设置
 * */
public class SettingsActivity extends BaseActivity implements
		View.OnClickListener, GunLunView.OnSelectListener {

	/**
	 * Popup layouts are inflated once, by initImageSelect and initSexSelect, and reused each time
	 * a popup opens.
	 */
	private View imageContent;
	private View sexContent;
	private View address;
	/**
	 * One popup is shared by the avatar and gender choices, so each show method dismisses any open
	 * one before replacing it.
	 */
	private PopupWindow mPopupWindow;

	private View home;
	private View name;
	private View touxiang;
	private View sex;
	private View birthDay;
	private TextView sexValue;
	private TextView nameValue;
	private TextView birthValue;
	private TextView myPhone;
	private TextView nickName;

	/**
	 * Loads the avatar from PicUrl for refreshIMG.
	 */
	private ImageUtils imageUtils;
	private ImageView userImage;
	private ProgressDialog progress;

	/**
	 * Month/day wheel built once by initTime; its selections arrive in onSelect.
	 */
	private GunLunView gunLunView;


	/* 请求识别码 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	/**
	 * Request codes for the avatar flow; onActivityResult dispatches on them. Code 11 is used
	 * separately for the name and nickname screens.
	 */
	private static final int PHOTO_ZOOM = 2;// 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Equal to Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop screen ends
	 * onActivityResult early.
	 */
	private static final int NONE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		home = View.inflate(SettingsActivity.this,
				R.layout.geren_settings, null);
		setContentView(home);

		touxiang = findViewById(R.id.touxiang);
		name = findViewById(R.id.name);
		imageUtils = new ImageUtils();
		sex = findViewById(R.id.sex);
		birthDay = findViewById(R.id.birthday);
		address = findViewById(R.id.address);
		userImage = (ImageView) findViewById(R.id.user_image);

		touxiang.setOnClickListener(this);
		name.setOnClickListener(this);
		sex.setOnClickListener(this);
		birthDay.setOnClickListener(this);
		address.setOnClickListener(this);
		nameValue = (TextView) findViewById(R.id.name_value);
		String nickNameStr = UserUtils.user.NickName;
		nameValue.setText(nickNameStr);
		sexValue = (TextView) findViewById(R.id.sex_value);
		birthValue = (TextView) findViewById(R.id.birth_value);
		myPhone = (TextView) findViewById(R.id.my_phone);

		nickName = (TextView) findViewById(R.id.nickname);
		findViewById(R.id.re_nickname).setOnClickListener(this);

		findViewById(R.id.left).setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.right);
		right.setText(getString(R.string.login_out));
		right.setBackgroundResource(R.raw.loginout_btn_bg);
		right.setOnClickListener(this);

		StrokenTextView title = (StrokenTextView) findViewById(R.id.title);
		title.setText("账户设置");

		// All three run before any click can happen, because onClick and showTime use the views
		// and picker they create.
		initImageSelect();
		initSexSelect();
		initTime();

		// Shared by updateBirth and updateSex; each shows it before its request and dismisses it
		// on the UI thread afterwards.
		progress = getProgressDialog("加载中，请稍等!");

		if (UserUtils.user != null) {
			refreshIMG(UserUtils.user.PicUrl);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Records this screen as the current one while it is in front; onPause clears it.
		BiandangAPP.now = this;
		// Runs on every resume, so values changed in the name or nickname screens or elsewhere are
		// shown on return.
		init();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		BiandangAPP.now = null;
	}

	/**
	 * Can be called from the upload thread, so the work is posted to the UI thread. The avatar is
	 * set from whichever drawable is non-null: the one loadDrawable returns now or the one passed
	 * to the callback later.
	 */
	private void refreshIMG(final String url) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Drawable d = imageUtils.loadDrawable(url,
						new ImageUtils.ImageCallback() {

							@Override
							public void imageLoaded(
									Drawable imageDrawable, String imageUrl) {
								if (imageDrawable != null) {
									userImage.setImageDrawable(imageDrawable);
								}
							}
						});
				if (d != null) {
					userImage.setImageDrawable(d);
				}

			}
		});

	}

	/**
	 * Only reads the cached user, with no network call. A missing user leaves every label as it
	 * was.
	 */
	private void init() {
		if (UserUtils.user != null) {
			myPhone.setText(UserUtils.user.Phone);
			nickName.setText(UserUtils.user.UserName);

			if (!TextUtils.isEmpty(UserUtils.user.NickName)
					&& UserUtils.user.NickName != null) {
				nameValue.setText(UserUtils.user.NickName);
			} else {
				nameValue.setText("");
			}

			// Gender codes map to labels: "1" shows the women's title and "0" the men's. Null or
			// any other value shows an empty label.
			if (UserUtils.user.Gender != null) {
				if (UserUtils.user.Gender.equals("1")) {
					sexValue.setText("女士");
				} else if (UserUtils.user.Gender.equals("0")) {
					sexValue.setText("先生");
				} else {
					sexValue.setText("");
				}
			} else {
				sexValue.setText("");
			}

			String stBirth = UserUtils.user.Birthday;
			if (TextUtils.isEmpty(stBirth)) {
				birthValue.setText("");
			} else {
				// Dots become dashes, and strings longer than six characters drop their first
				// five, leaving month-day. For example, "1990.03.15" becomes "1990-03-15" and then
				// "03-15".
				stBirth = stBirth.trim().replace(".", "-");
				if (stBirth.length() > 6) {
					birthValue.setText(stBirth.substring(5,
							stBirth.length()));
				} else {
					birthValue.setText(stBirth);
				}

			}

		}
	}

	/**
	 * 设置选择时间
	 */
	public void initTime() {
		// Builds twelve month keys ("1月" to "12月"), each mapped to its list of days. The wheel's
		// order comes from the key list, not from the HashMap.
		List<String> key = new ArrayList<String>();
		Map<String, List<String>> data = new HashMap<String, List<String>>();
		Calendar calendar = Calendar.getInstance();
		// 1904 is a leap year, so February gets 29 days and any birthday can be picked. The day
		// stays at 1, so changing the month never rolls into the next month.
		calendar.set(1904, Calendar.FEBRUARY, 1);
		for (int i = 0; i < 12; i++) {
			String k = String.valueOf(i + 1) + "月";
			key.add(k);
			calendar.set(Calendar.MONTH, i);
			int d = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			List<String> days = new ArrayList<String>();
			data.put(k, days);
			for (int j = 1; j < d + 1; j++) {
				days.add(String.valueOf(j) + "日");
			}
		}
		gunLunView = new GunLunView(this);
		gunLunView.initSelect(data, key);
		gunLunView.setListener(this);
	}

	private void initImageSelect() {
		imageContent = View.inflate(SettingsActivity.this,
				R.layout.get_image, null);
		imageContent.findViewById(R.id.take_photo).setOnClickListener(this);
		imageContent.findViewById(R.id.upload).setOnClickListener(this);
		imageContent.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * The cached user's Birthday is set before the server answers and stays set even if the update
	 * fails.
	 */
	private void updateBirth(final String day) {
		progress.show();
		UserUtils.user.Birthday = day;
		new Thread() {
			public void run() {
				final String r = UserUtils.updateInfo(SettingsActivity.this,
						null, null, day, null, null);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Reply "1" means success and "-u" means the user does not exist. "-p"
						// shows no toast, and an empty or other reply shows failure. Every branch
						// dismisses the progress dialog.
						if (!TextUtils.isEmpty(r)) {
							if (r.equalsIgnoreCase("1")) {
								Toast.makeText(SettingsActivity.this, "更新成功",
										Toast.LENGTH_LONG).show();
							} else if (r.equalsIgnoreCase("-p")) {
							} else if (r.equalsIgnoreCase("-u")) {
								Toast.makeText(SettingsActivity.this,
										"用户不存在！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SettingsActivity.this, "更新失败",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(SettingsActivity.this, "更新失败",
									Toast.LENGTH_LONG).show();
						}
						progress.dismiss();
					}
				});
			};
		}.start();
	}

	/**
	 * Anchored at the bottom of the root layout R.id.rl, full width. It is focusable so that
	 * touches outside the popup go to it.
	 */
	private void showImageSelect() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = new PopupWindow(imageContent,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation((View) findViewById(R.id.rl), Gravity.BOTTOM,
				0, 0);
	}

	private void initSexSelect() {
		sexContent = View.inflate(SettingsActivity.this,
				R.layout.get_sex, null);
		sexContent.findViewById(R.id.nan).setOnClickListener(this);
		sexContent.findViewById(R.id.nc).setOnClickListener(this);
		sexContent.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * Height comes from the dp450 dimension resource, anchored bottom-right relative to the avatar
	 * row.
	 */
	private void showSexSelect() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		mPopupWindow = new PopupWindow(sexContent,
				ViewGroup.LayoutParams.MATCH_PARENT, (int) getDimen(R.dimen.dp450));
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(touxiang, Gravity.BOTTOM
				| Gravity.RIGHT, 0, 0);
	}

	/**
	 * Name and nickname screens both use request code 11 and are told apart by result code: 200
	 * returns "name" and 201 returns "nickName". All other results belong to the avatar flow.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 11 && resultCode == 200) {
			String name = data.getStringExtra("name");
			nameValue.setText(name);
		} else if (requestCode == 11 && resultCode == 201) {
			String name = data.getStringExtra("nickName");
			nickName.setText(name);
		} else {
			if (resultCode == NONE)
				return;
			// The camera was told to write temp.jpg, so that file, not the returned intent, is
			// passed to the cropper.
			if (requestCode == PHOTO_GRAPH) {
				// 设置文件保存路径这里放在跟目录下
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");
				startPhotoZoom(Uri.fromFile(picture));
			}
			if (requestCode == PHOTO_ZOOM) {
				if (data != null) {
					startPhotoZoom(data.getData());
				}
			}
			// The cropper was asked for return-data, so the 300x300 bitmap arrives in the "data"
			// extra.
			if (requestCode == PHOTO_RESOULT) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					try {
						saveImage(photo);
					} catch (Exception e) {
						e.printStackTrace();
						showDialog("上传失败");
					}
				}
			}
		}
	}

	/**
	 * Writes the bitmap as a full-quality PNG to "testPng" on external storage, then uploads it on
	 * a new thread, because uploadImage reads that file and does network I/O.
	 */
	private void saveImage(Bitmap bmp) throws IOException {
		File fImage = new File(Environment.getExternalStorageDirectory(),
				"testPng");
		fImage.createNewFile();
		FileOutputStream iStream = new FileOutputStream(fImage);
		try {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, iStream);
		} finally {
			iStream.close();
		}
		new Thread(){
			public void run() {
				uploadImage();
			};
		}.start();
	}

	/**
	 * Asks for a square 1:1 crop scaled to 300x300 px and returned inline. The result comes back
	 * to onActivityResult as PHOTO_RESOULT.
	 */
	public void startPhotoZoom(Uri uri) {
		// 截取图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 图片输出大小
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/**
	 * Runs off the UI thread, which is why every UI change here goes through showDialog or
	 * refreshIMG. Any exception, including a failed connection, shows the failure toast and leaves
	 * PicUrl unchanged.
	 */
	private void uploadImage() {
		File fImage = new File(Environment.getExternalStorageDirectory(),
				"testPng");
		HttpURLConnection con = null;
		DataOutputStream ds = null;
		FileInputStream fStream = null;
		InputStream is = null;
		try {
			String end = "\r\n";
			String twoHyphens = "--";
			// The body is "--*****", the part headers, a blank line, the file bytes, then
			// "--*****--", each line ending in CRLF.
			String boundary = "*****";
			String sUrl = String.format(Constant.UpdateUserPic,
					UserUtils.user.UserId);
			URL url = new URL(sUrl);
			con = (HttpURLConnection) url.openConnection();
			// Allow Inputs & Outputs
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			// Enable POST method
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type",
					"multipart/form-data;boundary=" + boundary);
			ds = new DataOutputStream(con.getOutputStream());
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"MyFile.png\""
					+ end);
			ds.writeBytes(end);
			fStream = new FileInputStream(fImage);
			int bufferSize = 1024;
			byte[] buffer = new byte[bufferSize];
			int length = -1;
			while ((length = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, length);
			}
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

			/* close streams */
			fStream.close();
			ds.flush();

			/* Get Response */
			is = con.getInputStream();
			// Each response byte is read as one char, so the body is treated as single-byte text.
			StringBuffer b = new StringBuffer();
			int ch;
			while ((ch = is.read()) != -1) {
				b.append((char) ch);
			}
			String urlStr = b.toString();
			// Throws if the response is not a valid URL
			URL pic = new URL(urlStr);
			showDialog("上传成功");
			// Runs only after the reply has been accepted as a URL. The user is then saved and the
			// avatar reloaded from that URL.
			UserUtils.user.PicUrl=b.toString();
			UserUtils.saveUser(SettingsActivity.this, UserUtils.user);
			refreshIMG(UserUtils.user.PicUrl);
			
			ds.close();
		} catch (Exception e) {
			showDialog("上传失败");
		} finally {
			closeQuietly(fStream);
			closeQuietly(ds);
			closeQuietly(is);
			if (con != null) {
				con.disconnect();
			}
		}
	}

	/**
	 * Swallows close errors so that cleanup in finally cannot replace the outcome already
	 * reported.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}

	/**
	 * Posts the toast to the UI thread, so background threads can call it.
	 */
	private void showDialog(final String mess) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SettingsActivity.this, mess, Toast.LENGTH_LONG).show();
			}
		});
	}

	@Override
	public void retry() {
	}

	/**
	 * Handles clicks from the main layout and from both popup layouts; the two popups share the
	 * R.id.cancel handler.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address:
			Intent i = new Intent(this, AddressActivity.class);
			startActivity(i);
			break;
		case R.id.left:
			finish();
			break;
		case R.id.right:
			/**
			 * 注销登录
			 */
			UIUtils.showPopDialog(this, home, "注销用户",
					getString(R.string.hint_07), getString(R.string.hint_08),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							UIUtils.closePopDialog();
							// On confirmation the user is logged out, the preference cache is
							// cleared, and the screen closes. The second dialog button has no
							// listener.
							UserUtils.logout(SettingsActivity.this);
							SharedpreferncesUtil
									.clearCache(SettingsActivity.this);
							finish();
						}
					}, getString(R.string.hint_09), null);

			break;
		case R.id.re_nickname:
			Intent c = new Intent(this, NickNameActivity.class);
			// Result code 201 returns the new nickname.
			startActivityForResult(c, 11);
			break;
		case R.id.touxiang:
			showImageSelect();
			break;
		case R.id.name:
			Intent intent = new Intent(SettingsActivity.this,
					NameActivity.class);
			startActivityForResult(intent, 11);
			break;
		case R.id.sex:
			showSexSelect();
			break;
		case R.id.birthday:
			showTime();
			break;
		case R.id.take_photo:
			// The camera saves to temp.jpg, the same path that the PHOTO_GRAPH branch crops.
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent1.putExtra("output",
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));
			startActivityForResult(intent1, PHOTO_GRAPH);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.upload:
			Intent intent2 = new Intent(Intent.ACTION_PICK, null);
			intent2.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent2, PHOTO_ZOOM);
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.cancel:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// The label is updated at once, without waiting for the server's reply.
		case R.id.nan:
			updateSex("0");
			sexValue.setText("先生");
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.nc:
			updateSex("1");
			sexValue.setText("女士");
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	private void showTime() {
		gunLunView.show(birthDay);
	}

	@Override
	public void onSelect(View anchor, List<Integer> positions) {
		// Wheel positions are zero-based, so [1, 28] gives "2-29" on screen and "1904-2-29" is
		// sent to the server.
		String day = new StringBuilder().append(positions.get(0) + 1)
				.append("-").append(positions.get(1) + 1).toString();
		birthValue.setText(day);
		updateBirth("1904-" + day);
	}

	@Override
	public void onSelectText(View anchor, List<String> positions) {

	}

	/**
	 * Unlike updateBirth, this leaves the cached user's Gender unchanged. The label is set by
	 * onClick, and the reply handling matches updateBirth.
	 */
	private void updateSex(final String sex) {
		progress.show();
		new Thread() {
			public void run() {
				final String r = UserUtils.updateInfo(SettingsActivity.this,
						null, null, null, null, sex);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!TextUtils.isEmpty(r)) {
							if (r.equalsIgnoreCase("1")) {
								Toast.makeText(SettingsActivity.this, "更新成功",
										Toast.LENGTH_LONG).show();
							} else if (r.equalsIgnoreCase("-p")) {
							} else if (r.equalsIgnoreCase("-u")) {
								Toast.makeText(SettingsActivity.this,
										"用户不存在！", Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(SettingsActivity.this, "更新失败",
										Toast.LENGTH_LONG).show();
							}

						} else {
							Toast.makeText(SettingsActivity.this, "更新失败",
									Toast.LENGTH_LONG).show();
						}
						progress.dismiss();
					}
				});
			};
		}.start();
	}

}
