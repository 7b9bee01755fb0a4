/*
 * Loads images from URLs with a process-wide cache of soft references keyed by URL. A cache hit
 * returns at once. A miss downloads on a pool thread, stores the result and reports back on the
 * main thread. Soft references can be cleared when memory runs low, so a URL loaded before may be
 * downloaded again.
 */
package com.mironor.ideliver.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片，加载过的图片缓存在内存中
 */
public class ImageUtils {

	/**
	 * Static, so every loader instance shares the cache. All access locks on the map, because pool
	 * threads write to it.
	 */
	private static final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

	/**
	 * Bound to the main looper, so callbacks can update views.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * 已缓存时直接返回图片；否则返回 null，在后台下载，完成后在主线程回调(失败时图片为 null)
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		// A null or empty URL returns null with no callback.
		if (TextUtils.isEmpty(imageUrl)) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// Failed loads are not cached, so a later request tries again.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				// The callback runs even on failure, with a null drawable.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		});
		return null;
	}

	private static Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			// The second argument is only a source name recorded for the drawable.
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
