/*
 * Plays an audio file from the app's assets while showing a fixed list of text lines one at a time
 * in a TextView. Each line slides in from below; unless it is the last, it then slides up, and the
 * end of that slide moves to the next line. The player is prepared asynchronously, so start either
 * plays at once or sets a pending flag that onPrepared uses. START and STOP messages go through a
 * Handler, which updates the view and player on its thread. The context must be an Activity.
 */
package com.mironor.ideliver.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.ideliver.R;

import java.util.ArrayList;
import java.util.List;

public class LyricsView extends LinearLayout {
	
	private Activity mActivity;
	private TextView lyrics;
	private List<String> lyricsList;
	private MediaPlayer mPlayer;
	private static final int START = 0;
	private static final int STOP = 1;
	/**
	 * Index of the line being shown. STOP sets it to the last index, which stops the animation
	 * chain.
	 */
	private int lyricePos = 0;
	private boolean mPrepared = false;
	/**
	 * Set when start runs before the player is prepared; onPrepared clears it and starts playback.
	 */
	private boolean mStartPending = false;
	private Animation ani1;
	private Animation ani2;
	
	protected static final String TAG = "LyricsView";
	
	/**
	 * Created without a Looper argument, so it uses the looper of the thread that builds the view.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case START:
				lyrics.setText(lyricsList.get(lyricePos));
				lyrics.setAnimation(ani1);
				ani1.startNow();
				break;
			case STOP:
				// With the last index set, both animation-end checks fail, so no further line is
				// queued even if an animation ends after this.
				lyricePos = lyricsList.size() - 1;
				lyrics.clearAnimation();
				mHandler.removeMessages(START);
				mStartPending = false;
				mPlayer.stop();
				// A stopped MediaPlayer has to be prepared again before it can play, so a fresh
				// player is built and prepared for the next start.
				resetPlay();
				break;
			default:
				break;
			}
		};
	};

	public LyricsView(Context context) {
		super(context);
		mActivity = (Activity) context;
		init();
	}
	
	public LyricsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mActivity = (Activity) context;
		init();
	}

	/**
	 * Releases any current player and prepares a new one from the asset. mPrepared stays false
	 * until onPrepared runs.
	 */
	private void resetPlay() {
		try {
			if(mPlayer != null){
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
			mPlayer = new MediaPlayer();
			mPrepared = false;
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mPrepared = true;
					if(mStartPending){
						mStartPending = false;
						mp.start();
					}
				}
			});
			AssetFileDescriptor openFd = mActivity.getAssets().openFd(mActivity.getString(R.string.lyrics7));
			// The offset and length limit playback to the asset's own bytes. The descriptor can be
			// closed once setDataSource has returned.
			mPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
			openFd.close();
			mPlayer.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				resetPlay();
			}
		});
		resetPlay();
		inflate(mActivity, R.layout.lyrics, this);
		lyrics = (TextView) findViewById(R.id.lyrics);
		lyricsList = new ArrayList<String>();
		// Seven lines; lyrics4 appears at index 3 and again at index 6, the last one.
		lyricsList.add(mActivity.getString(R.string.lyrics1));
		lyricsList.add(mActivity.getString(R.string.lyrics2));
		lyricsList.add(mActivity.getString(R.string.lyrics3));
		lyricsList.add(mActivity.getString(R.string.lyrics4));
		lyricsList.add(mActivity.getString(R.string.lyrics5));
		lyricsList.add(mActivity.getString(R.string.lyrics6));
		lyricsList.add(mActivity.getString(R.string.lyrics4));
		initAnim();
	}

	private void initAnim() {
		// ani1 slides a line up from 100 px below over 900 ms. ani2 waits 600 ms, then moves it
		// 120 px up over 1000 ms. A line that is not last therefore lasts about 2500 ms.
		ani1 = new TranslateAnimation(0, 0, 100, 0);
		ani2 = new TranslateAnimation(0, 0, 0, -120);
		ani1.setDuration(900);
		ani2.setStartOffset(600);
		ani2.setDuration(1000);
		ani1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// The last line stays in place after sliding in.
				if(lyricePos < lyricsList.size() -1){
					lyrics.setAnimation(ani2);
					ani2.startNow();
				}
			}
		});
		ani2.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(lyricePos < lyricsList.size() -1){
					lyricePos++;
					// The next line is posted through the handler rather than set from inside this
					// callback.
					mHandler.sendEmptyMessage(START);
					Log.i(TAG, "start again!");
				}
			}
		});
	}
	
	/**
	 * Always restarts from the first line; playback starts now if prepared, otherwise when
	 * onPrepared runs.
	 */
	public void start(){
		lyricePos = 0;
		if(mPrepared){
			mPlayer.start();
		}else{
			mStartPending = true;
		}
		mHandler.sendEmptyMessage(START);
	}
	
	public void stop(){
		mHandler.sendEmptyMessage(STOP);
	}
	
	/**
	 * Leaves mPlayer null, so call this only after the view is no longer used; start and stop both
	 * use the player.
	 */
	public void releasePlayer(){
		mPlayer.release();
		mPlayer = null;
	}
}
