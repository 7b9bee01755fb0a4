/*
 * Tests the settings screen: its picture-quality entry and its clear-cache entry each open an
 * alert with their own message without closing the screen, and the back view finishes it.
 */
package com.mellenor.ui.activity;

import android.app.AlertDialog;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SetUpActivityTest extends AppTestSupport {

	@Test
	public void eachEntryPromptsAndBackCloses() {
		SetUpActivity_ activity = Robolectric.buildActivity(SetUpActivity_.class).setup().get();
		activity.findViewById(R.id.fm_set_picqualitybtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请设置非Wifi下的图片质量！", shadowOf(dialog).getMessage().toString());
		// Dismissed so that only the cache prompt is showing when the next latest alert is read.
		dialog.dismiss();
		activity.findViewById(R.id.fm_set_removepicbtn).performClick();
		assertEquals("是否清除缓存中的图片数据？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());

		activity.findViewById(R.id.myback).performClick();
		assertTrue(activity.isFinishing());
	}
}
