/*
 * Shows one image full screen: the address in the Intent extra "big_pic" is loaded with Picasso,
 * and the bundled raw image is shown when the address is empty, while loading and if loading
 * fails.
 */
package com.mellenor.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mironor.ideliver.R;
import com.squareup.picasso.Picasso;

/**
 * 查看大图：显示 Intent 里 "big_pic" 给出的图片地址
 */
public class BigPicActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_pic);
		ImageView pic = (ImageView) findViewById(R.id.big_pic_iv);
		String url = getIntent().getStringExtra("big_pic");
		if (TextUtils.isEmpty(url)) {
			pic.setImageResource(R.raw.tu);
		} else {
			Picasso.with(mContext).load(url).placeholder(R.raw.tu).error(R.raw.tu).into(pic);
		}
	}
}
