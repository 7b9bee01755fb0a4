// Stand-in for the legacy AMap map SDK (a renderer): the base of a screen holding a map, a plain Activity.
package com.amap.mapapi.map;

import android.app.Activity;

public class MapActivity extends Activity {
}
