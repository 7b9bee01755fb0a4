// Stand-in for the AMap search SDK (a server): keyword search in the places of amap/places.json.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;

/**
 * Finds the places of the query's city whose title or snippet contains the keyword, and reports
 * the asked page on the main looper with result code 0 (success).
 */
public class PoiSearch {
	private final Query query;
	private OnPoiSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** A search: keyword, type and city. The places have no type, so the type does not filter. */
	public static class Query {
		private final String keyword;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String type, String city) {
			this.keyword = keyword == null ? "" : keyword;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** Pages count from 0, as the app asks for its first page with 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		final OnPoiSearchListener l = listener;
		if (l == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onPoiSearched(new PoiResult(search(query)), 0);
			}
		});
	}

	private static ArrayList<PoiItem> search(Query q) {
		ArrayList<PoiItem> found = new ArrayList<PoiItem>();
		for (PoiItem p : Places.all()) {
			if (Places.inCity(p, q.city) && (p.getTitle().contains(q.keyword) || p.getSnippet().contains(q.keyword))) {
				found.add(p);
			}
		}
		int from = Math.min(q.pageNum * q.pageSize, found.size());
		int to = Math.min(from + q.pageSize, found.size());
		return new ArrayList<PoiItem>(found.subList(from, to));
	}
}
