/*
 * Exercises the feedback fragment opened inside Home's fragment stack. open() starts Home, posts
 * an EventOpenFM naming the fragment class with IndexFragment_ as the origin, runs the main
 * looper, and then finds the fragment by its class name used as tag. The first test sends text
 * while logged in and expects the thanks toast, the fragment hidden and the index fragment visible
 * again. The second test submits nothing, expects a refusal, and then checks the FAQ tab's web
 * view.
 */
package com.mellenor.ui.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;

import com.mellenor.AppTestSupport;
import com.mellenor.bean.FmInfoBean;
import com.mellenor.ui.activity.HomeActivity_;
import com.mellenor.utils.eventbus.BusProvider;
import com.mellenor.utils.eventbus.EventOpenFM;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fragment version of "APP问题": feedback sent from Home's fragment stack. */
public class AppProblemFragmentTest extends AppTestSupport {

	/**
	 * Kept in a field so the tests can reach Home's fragment manager after open() returns.
	 */
	private HomeActivity_ home;

	private Fragment open() {
		home = Robolectric.buildActivity(HomeActivity_.class, new Intent(app, HomeActivity_.class)).setup().get();
		// The bean carries no data and names IndexFragment_ as the origin; the first test expects
		// that fragment to be visible again after the submit.
		BusProvider.getInstance().post(new EventOpenFM<Class, FmInfoBean>(AppProblemFragment_.class,
				new FmInfoBean<String>(null, IndexFragment_.class)));
		// Runs the queued main-thread work, including the handling of the bus post, before the
		// lookup by tag.
		ShadowLooper.idleMainLooper();
		return home.getSupportFragmentManager().findFragmentByTag(AppProblemFragment_.class.getName());
	}

	@Test
	public void feedbackIsSentAndTheScreenCloses() {
		login("13800138101");
		final Fragment problem = open();
		((EditText) problem.getView().findViewById(R.id.problemcontext)).setText("菜单图片加载太慢");
		problem.getView().findViewById(R.id.sumbitbtn).performClick();
		waitUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// Sending hides the fragment rather than removing it, so the same reference can still be
		// checked.
		waitUntil(() -> problem.isHidden());
		assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.indexFragment).isVisible());
	}

	@Test
	public void emptyFeedbackIsRefusedAndTheFaqTabSendsOtherSitesToTheBrowser() {
		Fragment problem = open();
		problem.getView().findViewById(R.id.sumbitbtn).performClick();
		ShadowLooper.idleMainLooper();
		// An empty text field gets a toast and no request.
		assertEquals("请先输入反馈内容", ShadowToast.getTextOfLatestToast());
		// A refused submit leaves the screen open.
		assertTrue(problem.isVisible());
		problem.getView().findViewById(R.id.everyonesaybtn).performClick();
		assertOtherSitesOpenInTheBrowser((WebView) problem.getView().findViewById(R.id.everyoneweb));
	}
}
