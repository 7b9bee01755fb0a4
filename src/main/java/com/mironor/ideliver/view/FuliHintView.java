/*
 * Shows one of two states, no coupon or failure, and passes taps on the try-again button to the
 * TryAgain listener, if one is set. fail() posts its change to the view's queue, so the swap
 * happens on the UI thread, while noCoupon() changes the views immediately.
 */
package com.mironor.ideliver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.mironor.ideliver.R;
import com.mironor.ideliver.api.TryAgain;

public class FuliHintView extends RelativeLayout implements View.OnClickListener {

	private View noCoupon;
	private View fail;
	private TryAgain listener;

	public void setTryAgainListener(TryAgain l){
		listener = l;
	}
	
	public FuliHintView(Context context,AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		init();
	}
	
	public FuliHintView(Context context,AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public FuliHintView(Context context){
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.fulijie_hint, this);
		findViewById(R.id.try_again).setOnClickListener(this);
		noCoupon = findViewById(R.id.no_coupon);
		fail = findViewById(R.id.fail);
	}

	/**
	 * Changes visibility directly, so it must be called on the UI thread.
	 */
	public void noCoupon() {
		noCoupon.setVisibility(VISIBLE);
		fail.setVisibility(GONE);
	}

	public void fail() {
		post(new Runnable() {
			
			@Override
			public void run() {
				noCoupon.setVisibility(GONE);
				fail.setVisibility(VISIBLE);
		        
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.try_again:
			if(listener != null){
				listener.tryAgain();
			}
			break;
		}
	}

}
