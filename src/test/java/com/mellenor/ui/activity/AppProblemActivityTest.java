/*
 * Drives the feedback screens through Robolectric. A signed-in user goes from the feedback menu to
 * the app-problem screen, attaches a gallery picture that is then cropped, and submits. Empty text
 * is refused, and the second tab loads the FAQ page. The service-problem screen sends text with no
 * picture. Picture picking runs through returnFrom, which checks the started request, stops the
 * screen, delivers the result and restarts it, while Gallery answers the media lookup with a file
 * path. The effect on the server is read back with server.feedbackPictures, expected to give 1
 * with a photo and 0 without.
 */
package com.mellenor.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mellenor.AppTestSupport;
import com.mellenor.Constant;
import com.mironor.ideliver.R;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppProblemActivityTest extends AppTestSupport {

	@Test
	public void feedbackWithPhotoIsSentAndKept() {
		// Signs in before the feedback menu opens; the empty-feedback test below does not sign in
		// because it submits nothing.
		login("13800000141");
		FeedBackActivity_ feedBack = Robolectric.buildActivity(FeedBackActivity_.class,
				new Intent(app, FeedBackActivity_.class)).setup().get();
		// 我要开店 and 推荐店铺 are not open yet: each says so
		for (int id : new int[] { R.id.feed_openshopsbtn, R.id.feed_sendshopbtn }) {
			feedBack.findViewById(id).performClick();
			// The latest dialog is the one the click just showed; dismissing it before the next
			// round keeps each button's dialog separate.
			AlertDialog notYet = ShadowAlertDialog.getLatestAlertDialog();
			assertTrue(notYet.isShowing());
			assertEquals("谢谢您的支持，该功能暂未开放，请耐心等待！", shadowOf(notYet).getMessage().toString());
			notYet.dismiss();
		}
		feedBack.findViewById(R.id.feed_appproblembtn).performClick();
		// getNextStartedActivity takes the intent off the queue, and the app-problem screen is
		// built from it so whatever it carries reaches the new activity.
		Intent next = shadowOf(feedBack).getNextStartedActivity();
		assertEquals(AppProblemActivity_.class.getName(), next.getComponent().getClassName());

		// The controller is kept, not just the activity, because returnFrom needs it to pause,
		// stop, restart and resume the screen around each result.
		ActivityController<AppProblemActivity_> controller = Robolectric.buildActivity(AppProblemActivity_.class, next)
				.setup();
		AppProblemActivity_ activity = controller.get();
		EditText text = (EditText) activity.findViewById(R.id.problemcontext);
		text.setText("配送员很准时");

		activity.findViewById(R.id.feed_picbtn).performClick();
		// The picture button opens a popup, and its upload entry starts the pick request that
		// returnFrom later checks for ACTION_PICK.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.upload).performClick();
		Uri picked = Uri.parse("content://media/external/images/media/7");
		Robolectric.setupContentProvider(Gallery.class, "media");
		// The pick result makes the screen start the crop request, which the next returnFrom
		// expects.
		returnFrom(controller, Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(picked));
		Intent cropped = new Intent();
		// The cropper hands back its picture as a 30 by 30 bitmap in the "data" extra.
		cropped.putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));
		returnFrom(controller, "com.android.camera.action.CROP", Activity.RESULT_OK, cropped);
		// One accepted crop adds exactly one thumbnail to the gallery strip.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.id_gallery)).getChildCount());
		// the typed text outlives the trip to the gallery and the cropper
		assertEquals("配送员很准时", text.getText().toString());

		activity.findViewById(R.id.sumbitbtn).performClick();
		// Sending runs in the background, so this polls until the screen closes itself on success.
		waitUntil(() -> activity.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		assertEquals(Integer.valueOf(1), server.feedbackPictures("配送员很准时"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndTheOtherTabShowsTheFaq() throws Exception {
		AppProblemActivity_ activity = Robolectric.buildActivity(AppProblemActivity_.class,
				new Intent(app, AppProblemActivity_.class)).setup().get();
		// Nothing has been typed yet, so submitting must show the hint and leave the screen open.
		activity.findViewById(R.id.sumbitbtn).performClick();
		assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Switching tabs shows the gag panel and hides the problem form.
		activity.findViewById(R.id.everyonesaybtn).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gag).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.problem).getVisibility());
		String faq = shadowOf((WebView) activity.findViewById(R.id.everyoneweb)).getLastLoadedUrl();
		assertEquals("http://" + Constant.WEB_SERVER + "/FAQ/words.php", faq);
		assertOtherSitesOpenInTheBrowser((WebView) activity.findViewById(R.id.everyoneweb));
		// Fetches the live FAQ page; the "\\A" delimiter makes Scanner return the whole stream as
		// one token.
		try (Scanner in = new Scanner(new URL(faq).openStream(), "UTF-8")) {
			String page = in.useDelimiter("\\A").next();
			assertTrue(page.contains("<title>ideliver 常见问题</title>") && page.contains("下单后多久送达？"));
		}
	}

	@Test
	public void shopProblemIsSent() {
		login("13800000142");
		FeedBackActivity_ feedBack = Robolectric.buildActivity(FeedBackActivity_.class,
				new Intent(app, FeedBackActivity_.class)).setup().get();
		// The service button opens ServiceProblemActivity_, built below from the intent it
		// started.
		feedBack.findViewById(R.id.feed_servicebtn).performClick();
		ServiceProblemActivity_ activity = Robolectric.buildActivity(ServiceProblemActivity_.class,
				shadowOf(feedBack).getNextStartedActivity()).setup().get();
		((EditText) activity.findViewById(R.id.serviceproblemcontext)).setText("商家少送了一份米饭");
		activity.findViewById(R.id.submitproblem).performClick();
		waitUntil(() -> activity.isFinishing());
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		// No picture was attached on this screen, so the server holds 0 pictures for this text.
		assertEquals(Integer.valueOf(0), server.feedbackPictures("商家少送了一份米饭"));
	}

	/** The device's picture gallery: every picture is one file path. */
	public static class Gallery extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A single DATA column is the column that image pickers read to turn a content uri
			// into a file path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// The last path segment becomes the file name, for example ".../media/7" gives
			// "/sdcard/DCIM/7.jpg".
			cursor.addRow(new Object[] { "/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg" });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded so Robolectric can route queries to it.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The picker or cropper answers; the screen is paused while it shows and resumed after, as on a device. */
	private static void returnFrom(ActivityController<? extends Activity> controller, String action, int resultCode,
			Intent data) {
		ShadowActivity shadow = shadowOf(controller.get());
		// Takes the pending request off the queue; its intent is also used below to match the
		// result to the right request code.
		ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
		// Fails if the screen started something other than the expected picker or cropper.
		assertEquals(action, request.intent.getAction());
		// Pausing and stopping first makes the result arrive while the screen is in the
		// background, as it does on a device.
		controller.pause().stop();
		shadow.receiveResult(request.intent, resultCode, data);
		// Restarting and resuming after the result runs the screen's resume path with the new data
		// in place.
		controller.restart().resume();
	}
}
