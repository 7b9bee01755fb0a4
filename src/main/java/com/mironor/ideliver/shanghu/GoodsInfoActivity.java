/*
 * Shows a goods picture with its send quantity, both taken from the "picUrl" and "sendQty" extras
 * of the launching Intent. onCreate sets up the title bar with the right button hidden, keeps the
 * image view invisible, and calls loadPicture. On success the loaded bitmap is passed through
 * BitmapUtil.getBitmap with the screen size and shown in the touch view. On failure a toast
 * describes the reason. The left button finishes the activity, and BiandangAPP.now points at it
 * only between onResume and onPause.
 */
package com.mironor.ideliver.shanghu;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.BitmapUtil;
import com.mellenor.utils.Configure;
import com.mironor.ideliver.view.StrokenTextView;
import com.mironor.ideliver.view.TouchImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

public class GoodsInfoActivity extends Activity implements View.OnClickListener
{
	private ProgressBar spinner ;
	private TextView goodSendPiece;
	private String picUrl = "";
	private String sendQty = "";
	
	private TouchImageView dragImageView;
	private int window_width, window_height;// 屏幕宽高
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_goodsinfo);
		
		StrokenTextView title = (StrokenTextView) findViewById(R.id.title);
		title.setText("商品详情");
		
		View left = findViewById(R.id.left);
		left.setOnClickListener(this);
		
		View right = findViewById(R.id.right);
		right.setVisibility(View.INVISIBLE);
		
		spinner = (ProgressBar) findViewById(R.id.loading);
		
		goodSendPiece = (TextView)findViewById(R.id.goods_sendpiece);
		
		dragImageView = (TouchImageView) findViewById(R.id.goods_image);
		// Stays invisible until onLoadingComplete has a bitmap for it.
		dragImageView.setVisibility(View.INVISIBLE);
		// Screen size is read once from Configure and passed as the bounds to
		// BitmapUtil.getBitmap.
		window_width = Configure.screenWidth;
		window_height = Configure.screenHeight;
		
		picUrl = getIntent().getStringExtra("picUrl");
		sendQty = getIntent().getStringExtra("sendQty");
		goodSendPiece.setText(sendQty);
		
		loadPicture();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		BiandangAPP.now = this;
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		BiandangAPP.now = null;
	}
	
	private void loadPicture()
	{
		// loadImage, not displayImage, is used, so the bitmap reaches the view only through
		// onLoadingComplete and can be resized first.
		imageLoader.loadImage(picUrl, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				spinner.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				String message = null;
				switch (failReason.getType()) {
					case IO_ERROR:
						message = "IO读写出错！";
						break;
					case DECODING_ERROR:
						message = "图像解码出错！";
						break;
					case NETWORK_DENIED:
						message = "下载出错！";
						break;
					case OUT_OF_MEMORY:
						message = "内存不足！";
						break;
					case UNKNOWN:
						message = "未知错误！";
						break;
				}
				Toast.makeText(GoodsInfoActivity.this, message, Toast.LENGTH_SHORT).show();

				// The spinner is hidden on both the failure and success paths.
				spinner.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) 
			{
				spinner.setVisibility(View.GONE);
				Bitmap bit = BitmapUtil.getBitmap(loadedImage, window_width, window_height);
				dragImageView.setImageBitmap(bit);
				dragImageView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.left:
			finish();
			break;
		}
	}
}
