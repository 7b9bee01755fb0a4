/*
 * Tests the settings screen under Robolectric: the picture-quality choice, the image-cache size
 * and its clearing, and the update check against the test server, both when a newer version exists
 * and when the app is already newest. Each test builds the screen through open(), clicks a button,
 * and then reads the latest dialog, toast or started Intent that Robolectric's shadows record.
 * Asynchronous answers are awaited with the inherited waitUntil, and text() reads a TextView
 * inside a dialog.
 */
package com.mellenor.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mironor.ideliver.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MySetUpActivityTest extends AppTestSupport {

	/**
	 * Runs the generated activity through Robolectric's full start-up, from create through resume,
	 * so its views exist and its click listeners are bound before a test touches them.
	 */
	private MySetUpActivity_ open() {
		return Robolectric.buildActivity(MySetUpActivity_.class, new Intent(app, MySetUpActivity_.class)).setup()
				.get();
	}

	@Test
	public void pictureQualityAndImageCache() throws Exception {
		// Seeds the image cache with one 4096-byte file, so the cache-size label has a known value
		// that is not zero.
		File cache = new File(app.getCacheDir(), "picasso-cache");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "shop.png"))) {
			out.write(new byte[4096]);
		}
		// The screen is opened only after the file is written, so any cache size it reads already
		// counts those 4096 bytes.
		MySetUpActivity_ activity = open();
		TextView quality = (TextView) activity.findViewById(R.id.fm_set_picqualitytext);
		activity.findViewById(R.id.fm_set_picqualitybtn).performClick();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("非WiFi下图片质量", shadowOf(choice).getTitle().toString());
		// The first item of the choice dialog is expected to set the label to "高质量".
		shadowOf(choice).clickOnItem(0);
		assertEquals("高质量", quality.getText().toString());

		TextView size = (TextView) activity.findViewById(R.id.fm_set_removepictext);
		assertEquals(Formatter.formatFileSize(app, 4096), size.getText().toString());

		activity.findViewById(R.id.fm_set_removepicbtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认清除图片缓存吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper by the confirm click, so the label and the
		// directory are checked only after the clearing has finished.
		ShadowLooper.idleMainLooper();
		assertEquals(Formatter.formatFileSize(app, 0), size.getText().toString());
		// The cache directory itself stays; only its files are gone, so listFiles returns an empty
		// array rather than null.
		assertEquals(0, cache.listFiles().length);
	}

	@Test
	public void checkUpdateShowsTheNewVersionAndDownloadsIt() throws Exception {
		MySetUpActivity_ activity = open();
		activity.findViewById(R.id.fm_set_checkupdatebtn).performClick();
		// The check answers off the main thread, so the test waits until the latest dialog is both
		// showing and holds the version view, instead of taking whatever dialog appears first.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.versionno) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("2.0", text(dialog, R.id.versionno));
		assertEquals("0M", text(dialog, R.id.versionsize));
		assertEquals("2024年06月01日发布", text(dialog, R.id.updatetime));
		assertEquals("【新增】在线支付\n【优化】订单结算界面\n【修复】若干问题", text(dialog, R.id.updatelog));

		// Confirming starts the download; the install Intent it leads to is awaited as the next
		// started activity.
		dialog.findViewById(R.id.ok_button).performClick();
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "ideliver.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The downloaded file must begin with the version text the test server sends, which shows
		// the bytes came from the server.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("ideliver 2.0 (2)"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void checkUpdateWithTheNewestVersionSaysSo() {
		// Sets the app's current version to 2, the version the server offers, so the check finds
		// nothing newer.
		Constant.currentVersion = 2;
		MySetUpActivity_ activity = open();
		activity.findViewById(R.id.fm_set_checkupdatebtn).performClick();
		waitUntil(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		// Passes if no dialog was created, or if the latest one is closed.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Throws if the id is missing from the dialog or is not a TextView.
	 */
	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
