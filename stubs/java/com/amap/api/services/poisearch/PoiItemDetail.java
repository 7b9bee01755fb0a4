// Stand-in for the AMap search SDK (a server): the result of a place-detail search, which the app never starts.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
	private PoiItemDetail() {
	}
}
