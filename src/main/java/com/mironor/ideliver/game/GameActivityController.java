/*
 * Runs a timed draw over up to nine photo tiles. Pressing begin starts a 10-second countdown whose
 * 50 ms ticks post BEGIN to mHandler1. Each BEGIN shows the overlay of a random tile, plays a
 * sound and posts CLOSE_TEXT, which waits longer as time runs out, hides the overlay and records
 * that tile in payPos. When the remaining whole seconds reach 1 or 0, isFinish flips and
 * OPEN_PAY_POS shows the last tile's photo in a popup. Dismissing the popup recycles every bitmap
 * and resets the grid, and isFinish also gates new draws and opening the preview screen.
 */
package com.mironor.ideliver.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mironor.ideliver.AbstractController;
import com.mironor.ideliver.R;
import com.mironor.ideliver.util.SoundManager;
import com.mironor.ideliver.view.LyricsView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressLint("HandlerLeak")
public class GameActivityController extends AbstractController implements
		OnClickListener {

	private static final int BEGIN = 0;
	private static final int CLOSE_TEXT = 1;
	private static final int OPEN_PAY_POS = 2;
	/**
	 * The nine tile views in item1..item9 order, so index i lines up with DataCenter index i in
	 * reset and with toPreView(i).
	 */
	private List<View> containers;
	private TextView begin;
	private DataCenter mDataCenter;
	private View mPayView;
	private PopupWindow mPopupWindow;
	private ImageView result;
	private ImageView resultText;
	public static final String TAG = "GameActivityController";
	/**
	 * True whenever no round is running; initUtils starts it true and only a begin click with
	 * photos clears it.
	 */
	private boolean isFinish;
	private LyricsView mLyricsView;
	private long beginTime;
	private Count mCount;
	/**
	 * Remaining milliseconds from the latest tick, read by CLOSE_TEXT and soundPause.
	 */
	public long millisUntilFinished;
	/**
	 * Index of the tile whose overlay was hidden last; modeResult treats it as the drawn tile.
	 */
	private int payPos;

	public class Count extends CountDownTimer {

		public Count(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millis) {
			// Ticks arriving after the round ended are ignored. onFinish does nothing, so a round
			// ends only through the check in CLOSE_TEXT.
			if (!isFinish) {
				millisUntilFinished = millis;
				mHandler1.sendEmptyMessage(BEGIN);
			}
		}
	}

	@Override
	public void onCreate(Activity activity, Handler handler) {
		super.onCreate(activity, handler);
		// initUtils must run first: it creates containers and fetches DataCenter, which initView
		// fills and reset reads.
		initUtils();
		initView();
		initPop();
	}

	Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BEGIN:
				if (!isFinish) {
					// The index is drawn from [0, size) of DataCenter, so only tiles holding a
					// photo are picked; with 4 photos it is one of item1..item4.
					int size = mDataCenter.size();
					Random random = new Random();
					int nextInt = random.nextInt(size);
					final View text = containers.get(nextInt).findViewById(
							R.id.text);
					text.setVisibility(View.VISIBLE);
					SoundManager.playSound(1, 1);
					Message mg = new Message();
					mg.obj = text;
					mg.what = CLOSE_TEXT;
					mg.arg1 = nextInt;
					// CLOSE_TEXT is queued straight away. Its sleep in soundPause therefore delays
					// every message queued behind it on this handler's thread.
					mHandler1.sendMessage(mg);

				}
				break;
			case CLOSE_TEXT:
				try {
					// soundPause can throw InterruptedException. The catch swallows any exception,
					// so that message then skips hiding the overlay and the end check.
					soundPause();
					((View) msg.obj).setVisibility(View.INVISIBLE);
					payPos = msg.arg1;
					Log.i(TAG,
							"CLOSE_BG millisUntilFinished / 1000 = "
									+ millisUntilFinished / 1000);

					// Integer division makes anything under 2000 ms count: 1999 / 1000 = 1. The
					// flag is set before posting so later ticks and BEGINs stop.
					if (!isFinish
							&& (millisUntilFinished / 1000 == 1 || millisUntilFinished / 1000 == 0)) {
						isFinish = true;
						mHandler1.sendEmptyMessage(OPEN_PAY_POS);
					}
				} catch (Exception e) {
				}
				break;
			case OPEN_PAY_POS:
				modeResult();
				break;
			}
		}
	};

	private void modeResult() {
		// Re-shows the drawn tile's overlay and copies its drawable into the popup's text image.
		ImageView text = (ImageView) containers.get(payPos).findViewById(
				R.id.text);
		text.setVisibility(View.VISIBLE);
		resultText.setImageDrawable(text.getDrawable());
		// Guards payPos against the current photo count. If the bitmap was already recycled it
		// returns before re-enabling left and right.
		if (payPos <= mDataCenter.size() - 1) {
			Bitmap bmp = mDataCenter.getData().get(payPos);
			if (bmp.isRecycled())
				return;
			result.setBackgroundDrawable(new BitmapDrawable(mActivity
					.getResources(), bmp));
			mLyricsView.start();
			begin.setText("重新开始");
			showPopWindow();
			mActivity.findViewById(R.id.grid).setVisibility(View.GONE);
			Log.i(TAG, "modeResult");
		}
		// Restores the left and right buttons that begin disabled for the round.
		mActivity.findViewById(R.id.right).setClickable(true);
		mActivity.findViewById(R.id.left).setClickable(true);
	}

	// Slows the draw down more and more as the countdown nears its end
	private void soundPause() throws InterruptedException {
		// Sleeps add up cumulatively. With 3400 ms left, 3400 / 1000 = 3, so it sleeps 50 × 4 +
		// 100 + 200 + 300 + 400 = 1200 ms. At 1 or 0 seconds left it reaches the full 1700 ms.
		if (millisUntilFinished / 1000 <= 10)
			Thread.sleep(50);
		if (millisUntilFinished / 1000 <= 9)
			Thread.sleep(50);
		if (millisUntilFinished / 1000 <= 8)
			Thread.sleep(50);
		if (millisUntilFinished / 1000 <= 7)
			Thread.sleep(50);
		if (millisUntilFinished / 1000 <= 6)
			Thread.sleep(100);
		if (millisUntilFinished / 1000 <= 5)
			Thread.sleep(200);
		if (millisUntilFinished / 1000 <= 4)
			Thread.sleep(300);
		if (millisUntilFinished / 1000 <= 3)
			Thread.sleep(400);
		if (millisUntilFinished / 1000 <= 2)
			Thread.sleep(500);
	}

	/**
	 * Builds the result popup once. Its views are reused by modeResult on every round.
	 */
	private void initPop() {
		mPayView = View.inflate(mActivity, R.layout.game_pay, null);
		resultText = (ImageView) mPayView.findViewById(R.id.text);
		mLyricsView = (LyricsView) mPayView.findViewById(R.id.lyricsView);
		result = (ImageView) mPayView.findViewById(R.id.result);
		mPopupWindow = new PopupWindow(mPayView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background drawable, with the popup made focusable.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				// Dismissal ends the round's display: the grid reappears and begin is re-armed.
				// All bitmaps are recycled and reset clears every tile, so the next begin with no
				// photos opens the preview.
				mActivity.findViewById(R.id.grid).setVisibility(View.VISIBLE);
				mLyricsView.stop();
				begin.setOnClickListener(GameActivityController.this);
				begin.setClickable(true);
				mDataCenter.recycleBitmap();
				reset();
				begin.setText("开始游戏");
			}
		});
		mPayView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping anywhere on the popup content closes it and triggers the dismiss
				// listener above.
				mPopupWindow.dismiss();
			}
		});
	}

	private void showPopWindow() {
		View parent = mActivity.findViewById(R.id.scroll_grid);
		mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void initView() {
		begin = (TextView) mActivity.findViewById(R.id.begin);
		begin.setOnClickListener(this);

		mActivity.findViewById(R.id.left).setOnClickListener(this);
		View right = mActivity.findViewById(R.id.right);
		right.setBackgroundResource(R.raw.btn_camera);
		// Resizes the right button in place through its existing RelativeLayout params, using the
		// dp96 and dp95 dimensions.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) right.getLayoutParams();
		int width = (int) mActivity.getResources().getDimension(R.dimen.dp96);
		int height = (int) mActivity.getResources().getDimension(R.dimen.dp95);
		params.width = width;
		params.height = height;

		mActivity.findViewById(R.id.right).setOnClickListener(this);
		mActivity.findViewById(R.id.item1).setOnClickListener(this);
		mActivity.findViewById(R.id.item2).setOnClickListener(this);
		mActivity.findViewById(R.id.item3).setOnClickListener(this);
		mActivity.findViewById(R.id.item4).setOnClickListener(this);
		mActivity.findViewById(R.id.item5).setOnClickListener(this);
		mActivity.findViewById(R.id.item6).setOnClickListener(this);
		mActivity.findViewById(R.id.item7).setOnClickListener(this);
		mActivity.findViewById(R.id.item8).setOnClickListener(this);
		mActivity.findViewById(R.id.item9).setOnClickListener(this);

		containers.add(mActivity.findViewById(R.id.item1));
		containers.add(mActivity.findViewById(R.id.item2));
		containers.add(mActivity.findViewById(R.id.item3));
		containers.add(mActivity.findViewById(R.id.item4));
		containers.add(mActivity.findViewById(R.id.item5));
		containers.add(mActivity.findViewById(R.id.item6));
		containers.add(mActivity.findViewById(R.id.item7));
		containers.add(mActivity.findViewById(R.id.item8));
		containers.add(mActivity.findViewById(R.id.item9));
	}

	private void initUtils() {
		isFinish = true;
		mDataCenter = DataCenter.getInstance();
		containers = new ArrayList<View>();
		// A 10000 ms countdown ticking every 50 ms, so a round makes about 200 tick attempts.
		mCount = new Count(10000, 50);
		SoundManager.getInstance();
		SoundManager.initSounds(mActivity);
		SoundManager.loadSounds();

	}

	@Override
	public void onActivityDestory() {
		super.onActivityDestory();
		// Stops the timer and drops queued messages so no draw step runs after teardown, then
		// frees sound, the lyrics player and all bitmaps.
		isFinish = true;
		mCount.cancel();
		mHandler1.removeCallbacksAndMessages(null);
		SoundManager.cleanup();
		mLyricsView.releasePlayer();
		mDataCenter.recycleBitmap();
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
	}

	@Override
	public void onActivityResume(Activity activity) {
		if (mDataCenter == null)
			mDataCenter = DataCenter.getInstance();
		// Redraws the grid from DataCenter on every resume, so photos changed elsewhere show up
		// here.
		reset();
	}

	private void reset() {
		if (mDataCenter != null && mDataCenter.size() > 0) {
			List<Bitmap> list = mDataCenter.getData();
			int i = 0;
			// With 3 photos, tiles 0–2 get a photo with the overlay hidden, and the loop below
			// clears tiles 3–8 and shows their overlays.
			for (; i < list.size(); i++) {
				View outView = containers.get(i);
				ImageView photoView = (ImageView) outView
						.findViewById(R.id.photo);
				ImageView text = (ImageView) outView.findViewById(R.id.text);
				photoView.setBackgroundDrawable(new BitmapDrawable(list.get(i)));
				text.setVisibility(View.INVISIBLE);
			}
			for (int j = i; j < containers.size(); j++) {
				View outView = containers.get(j);
				ImageView photoView = (ImageView) outView
						.findViewById(R.id.photo);
				ImageView text = (ImageView) outView.findViewById(R.id.text);
				photoView.setBackgroundDrawable(null);
				text.setVisibility(View.VISIBLE);
			}
		} else {
			// No photos: every tile is cleared and shows its overlay.
			for (int i = 0; i < containers.size(); i++) {
				View outView = containers.get(i);
				ImageView photoView = (ImageView) outView
						.findViewById(R.id.photo);
				ImageView text = (ImageView) outView.findViewById(R.id.text);
				photoView.setBackgroundDrawable(null);
				text.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			mDataCenter.recycleBitmap();
			mActivity.finish();
			break;
		case R.id.right:
			// The right button passes -1, while tile n passes n - 1 as its index.
			toPreView(-1);
			break;
		case R.id.item1:
			toPreView(0);
			break;
		case R.id.item2:
			toPreView(1);
			break;
		case R.id.item3:
			toPreView(2);
			break;
		case R.id.item4:
			toPreView(3);
			break;
		case R.id.item5:
			toPreView(4);
			break;
		case R.id.item6:
			toPreView(5);
			break;
		case R.id.item7:
			toPreView(6);
			break;
		case R.id.item8:
			toPreView(7);
			break;
		case R.id.item9:
			toPreView(8);
			break;
		case R.id.begin:
			// With no photos, begin opens the preview instead of starting a round.
			if (mDataCenter.size() == 0) {
				toPreView(-1);
				return;
			}
			if (mDataCenter.size() > 0) {
				// Disables begin, left and right for the round. The popup's dismiss listener
				// re-arms begin, and modeResult restores left and right.
				begin.setOnClickListener(null);
				begin.setClickable(false);
				isFinish = false;
				beginTime = System.currentTimeMillis() / 1000;
				mCount.start();
				mActivity.findViewById(R.id.right).setClickable(false);
				mActivity.findViewById(R.id.left).setClickable(false);
			}
			break;
		}
	}

	private void toPreView(int itemId) {
		// Ignored while a round runs. Otherwise the tile index, or -1, travels to PreViewActivity
		// as the itemId extra.
		if (isFinish) {
			Intent i = new Intent();
			i.putExtra("itemId", itemId);
			i.setClass(mActivity, PreViewActivity.class);
			mActivity.startActivity(i);
		}
	}

	public boolean isFinish() {
		return isFinish;
	}

}
