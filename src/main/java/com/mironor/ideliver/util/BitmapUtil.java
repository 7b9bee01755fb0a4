/*
 * Decodes bitmaps from raw resources or image URLs and scales them. getBitmap keeps the aspect
 * ratio, while getDiffScaleBitmap and zoomBitmap scale to exact sizes. GetBitmap and GetZoomBitmap
 * share a file cache under DIR, where the URL is URL-encoded into a file name. Exist checks for
 * that file. On a miss the image is downloaded, decoded and written as PNG by saveBmpToSd, and on
 * a hit the file is decoded. Download failures are printed and give a null result.
 */
package com.mironor.ideliver.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 图片辅助类
 */
public class BitmapUtil {

	/**
	 * 读取图片资源转换为Bitmap
	 */
	public static Bitmap ReadBitmapById(Context context, int resId) {

		// RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and has no alpha
		// channel.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		/* 下面两个字段需要组合使用 */
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		/* 获取资源图片 */
		InputStream is = context.getResources().openRawResource(resId);
		// The finally block closes the resource stream even if decoding throws. A failed close is
		// only printed.
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static Bitmap ReadBitmapById(Context context, int drawableId,
			int screenWidth, int screenHight) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		InputStream stream = context.getResources().openRawResource(drawableId);
		try {
			bitmap = BitmapFactory.decodeStream(stream, null, options);
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Decodes the same way as the single-argument version, then fits the result into the given
		// box with getBitmap.
		return getBitmap(bitmap, screenWidth, screenHight);
	}

	public static Bitmap getBitmap(Bitmap bitmap, int screenWidth,
			int screenHight) {
		// The bitmap must be non-null.
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		System.out.println("图片宽度" + w + ",screenWidth=" + screenWidth);
		System.out.println("图片高度" + h + ",screenHight=" + screenHight);

		Matrix matrix = new Matrix();
		float scaleWidth = ((float) screenWidth / w);
		float scaleHeight = ((float) screenHight / h);
		// Both axes take the smaller ratio, so the whole image fits inside the box with its aspect
		// ratio kept. For example, 400x200 into 800x800 gives ratios 2 and 4; both become 2, and
		// the result is 800x400.
		if (scaleWidth < scaleHeight) {
			scaleHeight = scaleWidth;
		} else {
			scaleWidth = scaleHeight;
		}
		matrix.postScale(scaleWidth, scaleHeight);

		// The final true argument turns on filtering while scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * 获取宽高的缩放图片
	 */
	public static Bitmap getDiffScaleBitmap(Bitmap bitmap, int screenWidth,
			int screenHight) {
		Bitmap bitmap1 = null;
		if (bitmap == null)
			return bitmap1;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		System.out.println("图片宽度" + w + ",screenWidth=" + screenWidth);
		System.out.println("图片高度" + h + ",screenHight=" + screenHight);

		Matrix matrix = new Matrix();
		// Each axis is scaled on its own, so the aspect ratio can change. For example, 400x200
		// into 800x800 uses ratios 2 and 4 and gives 800x800.
		float scaleWidth = ((float) screenWidth / w);
		float scaleHeight = ((float) screenHight / h);
		matrix.postScale(scaleWidth, scaleHeight);
		bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

		return bitmap1;
	}

	/**
	 * saveBmpToSd writes a file only when at least this many megabytes are free.
	 */
	private static int FREE_SD_SPACE_NEEDED_TO_CACHE = 1; // 缓冲大小限制M
	/**
	 * The cache directory. Each cached image is stored as DIR/<URL-encoded URL>.
	 */
	public final static String DIR = "/sdcard/hypers"; // 图片存储路径
	private static int MB = 1024 * 1024; // 每个1M

	/**
	 * 判断缓存目录下的文件是否存在
	 */
	public static boolean Exist(String url) {
		// The argument is appended to DIR as-is, so callers must pass a leading "/".
		File file = new File(DIR + url);// 创建一个新的文件
		if (file.exists())// 是否存在
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 计算sdcard剩余空间(MB)
	 */
	private static int freeSpaceOnSd() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());
		// Block count and block size are multiplied as doubles, so large cards do not overflow
		// int. For example, 1000 blocks of 4096 bytes is 4,096,000 bytes, or 3.9 MB, which is
		// truncated to 3.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / MB;
		return (int) sdFreeMB;
	}

	/**
	 * 把图片缩放成给定尺寸
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float w, float h) {
		if (bitmap == null)
			return null;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Each ratio is target size over current size for that axis. For example, 200x100 zoomed
		// to 100x100 gives 0.5 and 1.0.
		float scaleWidht = w / width;
		float scaleHeight = h / height;

		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, true);
		System.out.println("BitmapUtil:" + " image_height:"
				+ newBitmap.getHeight() + ", image_width:"
				+ newBitmap.getWidth());
		return newBitmap;
	}

	/**
	 * 读Bitmap
	 */
	public static Bitmap GetBitmap(String url, int quantity, int screenWidth,
			int screenHight) {
		Bitmap bitmap = null;
		InputStream in = null;
		if (url != null) {
			// URLEncoder escapes characters such as '/' and ':', so the whole URL becomes a single
			// file name.
			String LOCALURL = URLEncoder.encode(url);// 获取本地图片url值，如果本地存在这张图先取本地图片
			Bitmap bitmapTmp;
			if (!Exist("/" + LOCALURL)) {// 不存在
				try {
					URL url_Image = new URL(url);// 获取网络图片
					in = url_Image.openStream();// 获取流
					bitmapTmp = BitmapFactory.decodeStream(in);// bitmap在此时创建完成，如果图片过大可以考虑使用BitmapFactory.Options()中的绑定来获取原始图片的缩减图
					if (bitmapTmp != null) {
						saveBmpToSd(bitmapTmp, LOCALURL, quantity);// 图片存储
					}
				} catch (Exception e) {
					e.printStackTrace();
					// bitmap is still null at this point, so any download or decode error returns
					// null.
					return bitmap;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			} else {
				// On a cache hit, the saved file is decoded at full size.
				bitmapTmp = BitmapFactory.decodeFile(DIR + "/" + LOCALURL);
			}

			if (bitmapTmp != null) {
				// Whether cached or downloaded, the image is fitted into screenWidth x
				// screenHight. If decoding gave null, the result stays null.
				bitmap = getBitmap(bitmapTmp, screenWidth, screenHight);
			}
		}

		return bitmap;
	}

	/**
	 * width不大于0时按原图采样，否则取1080/width四舍五入的值作为采样率
	 */
	public static Bitmap GetZoomBitmap(String url, float width, float height) {
		Bitmap bitmap = null;
		Bitmap bitmapTmp;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inInputShareable = true;
		options.inPurgeable = true;
		if (width > 0) {
			// The sample size is 1080/width plus 0.51, cut to an int. For example, width 540 gives
			// 2.51 → 2, width 400 gives 3.21 → 3, and width 1080 gives 1.
			options.inSampleSize = (int) ((1080 / width) + 0.51);
		} else {
			options.inSampleSize = 1;
		}

		InputStream in = null;
		if (url != null) {
			String LOCALURL = URLEncoder.encode(url);// 获取本地图片url值，如果本地存在这张图先取本地图片
			if (!Exist("/" + LOCALURL)) {// 不存在
				try {
					URL url_Image = new URL(url);// 获取网络图片
					in = url_Image.openStream();// 获取流
					bitmapTmp = BitmapFactory
							.decodeStream(in, null, options);// bitmap在此时创建完成，如果图片过大可以考虑使用BitmapFactory.Options()中的绑定来获取原始图片的缩减图
					if (bitmapTmp != null) {
						// The file saved here is the already-sampled image, so it is read back
						// from the cache without sampling it again.
						saveBmpToSd(bitmapTmp, LOCALURL, 100);// 图片存储
					}
				} catch (Exception e) {
					e.printStackTrace();
					// On failure nothing is cached and null is returned.
					return bitmap;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			} else {
				options.inSampleSize = 1;
				// The cache hit still decodes with the RGB_565 options.
				bitmapTmp = BitmapFactory.decodeFile(DIR + "/" + LOCALURL, options);// 采样
			}
			// zoomBitmap stretches the sampled image to exactly width x height. It passes null
			// through if decoding gave null.
			bitmap = zoomBitmap(bitmapTmp, width, height);
		}

		return bitmap;
	}

	/**
	 * 存储Bitmap
	 */
	public static void saveBmpToSd(Bitmap bm, String url, int quantity) {

		// Saving is skipped without notice when less than FREE_SD_SPACE_NEEDED_TO_CACHE MB is free
		// or external storage is not mounted.
		if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				String filename = url;
				// 判断目录是否存在，有就直接用，没有就创建一个
				File dirPath = new File(DIR);
				// mkdirs also creates any missing parent directories.
				if (!dirPath.exists()) {
					dirPath.mkdirs();
				}
				File file = new File(DIR + "/" + filename);
				OutputStream outStream = null;
				try {
					// createNewFile does nothing if the file already exists, and the
					// FileOutputStream then truncates it. A repeated save therefore overwrites the
					// old image.
					file.createNewFile();
					// filename是编码后的图片url
					outStream = new FileOutputStream(file);

					// bm为bitmap, quantity图片质量为quantity%
					bm.compress(Bitmap.CompressFormat.PNG, quantity,
							outStream);
					outStream.flush();

				} catch (Exception e) {
					// Write errors are only printed, and the caller is not told.
					e.printStackTrace();
				} finally {
					if(outStream != null){
						try {
							outStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
