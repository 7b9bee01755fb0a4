/*
 * Plays two short sounds through a SoundPool kept in static fields. initSounds creates the pool
 * and the audio manager, loadSounds loads both clips, playSound plays one at the current music
 * volume, and cleanup releases the pool. loadSounds needs initSounds first, and after cleanup,
 * initSounds must run again before anything can play.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.mironor.ideliver.R;

/**
 * 提示音：0 为正常进度的提示音，1 为出错的提示音。
 * 用法：getInstance()、initSounds(context)、loadSounds() 后 playSound(序号, 速度)，退出时 cleanup()。
 */
public class SoundManager {

	private static SoundManager instance;
	private static SoundPool mSoundPool;
	private static int[] mSoundIds;
	private static Context mContext;
	private static AudioManager mAudioManager;

	private SoundManager() {
	}

	public static synchronized SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	public static void initSounds(Context context) {
		// The application context is kept, so the static field holds no activity.
		mContext = context.getApplicationContext();
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (mSoundPool == null) {
			// At most 2 sounds play at once, on the music stream.
			mSoundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		}
	}

	public static void loadSounds() {
		// The array positions fix the indexes: 0 is the success clip and 1 is the error clip.
		// Loading is asynchronous, so a sound played right away may not be heard.
		mSoundIds = new int[] { mSoundPool.load(mContext, R.raw.success, 1),
				mSoundPool.load(mContext, R.raw.error, 1) };
	}

	/** 播放第 index 个提示音，speed 为播放速度(1 为原速) */
	public static void playSound(int index, float speed) {
		if (mSoundPool == null || mSoundIds == null || index < 0 || index >= mSoundIds.length) {
			return;
		}
		// Volume as a fraction of the stream maximum. For example, level 6 of 15 gives 0.4.
		float volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
				/ (float) mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Priority 1, no loop (0), and speed as the playback rate.
		mSoundPool.play(mSoundIds[index], volume, volume, 1, 0, speed);
	}

	/** 静音或振动模式 */
	public static boolean isInSilentMode() {
		// Both vibrate and silent modes count. Returns false before initSounds has run.
		return mAudioManager != null && mAudioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
	}

	public static void cleanup() {
		if (mSoundPool != null) {
			mSoundPool.release();
			mSoundPool = null;
		}
		mSoundIds = null;
	}
}
