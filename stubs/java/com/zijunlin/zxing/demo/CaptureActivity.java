// Stand-in for the ZXing demo QR scanner (a camera device, not rebuilt): closes at once with RESULT_CANCELED, no code scanned.
package com.zijunlin.zxing.demo;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
