/*
 * Runs a countdown by reposting one Runnable on a Handler. start fixes an end time on the
 * elapsed-realtime clock and posts the tick. Each tick reports the time left and the percent done,
 * then schedules the next tick, and the last one calls onFinish. A cancelled flag, guarded by the
 * object's lock, makes pending ticks do nothing; it starts out true.
 */
package com.mironor.ideliver.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * 倒计时：每隔 countDownInterval 毫秒回调 onTick(剩余毫秒, 已过百分比)，结束时回调 onFinish()。
 * 回调在创建它的线程(须有 Looper)上执行；可 cancel() 后再 start()。
 */
public abstract class AdvancedCountdownTimer {

	private final long mMillisInFuture;
	private final long mCountdownInterval;
	private long mStopTime;
	private boolean mCancelled = true;
	/**
	 * Uses the creating thread's looper when it has one, otherwise the main looper.
	 */
	private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper()
			: Looper.getMainLooper());

	public AdvancedCountdownTimer(long millisInFuture, long countDownInterval) {
		mMillisInFuture = millisInFuture;
		mCountdownInterval = countDownInterval;
	}

	public final synchronized void start() {
		mCancelled = false;
		// Drops any tick already queued, so a restart never runs two chains.
		mHandler.removeCallbacks(mTick);
		if (mMillisInFuture <= 0) {
			// A zero or negative length finishes at once, with no onTick call.
			onFinish();
			return;
		}
		// elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes.
		mStopTime = SystemClock.elapsedRealtime() + mMillisInFuture;
		mHandler.post(mTick);
	}

	public final synchronized void cancel() {
		mCancelled = true;
		mHandler.removeCallbacks(mTick);
	}

	public abstract void onTick(long millisUntilFinished, int percent);

	public abstract void onFinish();

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			synchronized (AdvancedCountdownTimer.this) {
				if (mCancelled) {
					return;
				}
				long left = mStopTime - SystemClock.elapsedRealtime();
				if (left <= 0) {
					// Marked cancelled so that any stray tick does nothing.
					mCancelled = true;
					onFinish();
					return;
				}
				// Percent of the time already gone: with 10000 ms in total and 2500 left, this
				// gives 75.
				int percent = (int) ((mMillisInFuture - left) * 100 / mMillisInFuture);
				onTick(left, percent);
				// onTick may call cancel, and this check keeps a cancelled timer from scheduling
				// another tick.
				if (!mCancelled) {
					// Never waits past the end. With an interval of 1000 and 300 left, it waits
					// 300 so onFinish comes on time.
					mHandler.postDelayed(this, Math.min(mCountdownInterval, left));
				}
			}
		}
	};
}
