/*
 * Shows a single product image whose URL is the info bean's data. init builds a drawable from a
 * raw resource that serves as both placeholder and error image, then loads the image. The image is
 * loaded again on each resume.
 */
package com.mellenor.ui.activity;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 商品详情界面
 * 
 */
@EActivity(R.layout.fm_goodsdetails)
public class GoodsDetailsActivity extends BaseActivity {
	@ViewById
	TextView head_title;
	@ViewById
	RelativeLayout back;
	@ViewById
	ImageView fm_goodsdetails_iv;
	private Drawable tu;

	/**
	 * 初始化界面
	 * 
	 */
	@AfterViews
	public void init() {
		head_title.setText("商品明细");
		Resources res = getResources();
		Bitmap bmp = BitmapFactory.decodeResource(res, R.raw.tu);
		// Built once so every later Picasso request reuses the same placeholder.
		tu = new BitmapDrawable(res, bmp);
		loadImageView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// On first start init has already run during creation, so the image is requested twice,
		// with tu already set.
		loadImageView();
	}

	public void loadImageView() {
		// The data must be non-null, since toString is called on it directly.
		String url = getInfoBean().getData().toString();
		// Shows the local image at once, before Picasso's request finishes or fails.
		fm_goodsdetails_iv.setImageResource(R.raw.tu);
		Picasso.with(mContext).load(url).placeholder(tu).error(tu).into(fm_goodsdetails_iv);
	}

	@Override
	@Click({ R.id.back })
	// 点击按钮控制
	public void onClick(View v) {
		// Only the back view is wired to this handler.
		finish();
	}

	@Override
	public boolean backOperate() {
		return false;
	}
}
