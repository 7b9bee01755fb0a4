/*
 * Holds one process-wide list of Bitmaps that the game screens fill, read by index and recycle.
 * getInstance hands out the eagerly created instance, and getData returns the live list, not a
 * copy.
 */
package com.mironor.ideliver.game;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataCenter implements Serializable {

	private static final long serialVersionUID = 1856137295503748641L;

	private static DataCenter mDataCenter = new DataCenter();
	
	private List<Bitmap> photos = new ArrayList<Bitmap>();

	private DataCenter() {
	}

	public static synchronized DataCenter getInstance() {
		if (mDataCenter == null) {
			mDataCenter = new DataCenter();
		}
		return mDataCenter;
	}

	public List<Bitmap> getData() {
		return photos;
	}

	public void addData(Bitmap bmp) {
		photos.add(bmp);
	}

	/**
	 * Appends to whatever is already stored instead of replacing it.
	 */
	public void setData(List<Bitmap> mData) {
		photos.addAll(mData);
	}

	/**
	 * Recycles each non-null, not-yet-recycled bitmap, then empties the list, so size() becomes 0
	 * afterwards.
	 */
	public void recycleBitmap() {
		for (Bitmap bmp : photos) {
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
		}
		photos.clear();
	}

	public int size() {
		return photos.size();
	}

	public void set(int location, Bitmap bmp) {
		photos.set(location, bmp);

	}

}
