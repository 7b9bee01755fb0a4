/*
 * Tests the open-shop screen. It checks the title and the visible submit view, and that the view
 * found by its fixed numeric id is the myback view and finishes the screen. It then checks that
 * submit finishes a second, fresh instance.
 */
package com.mellenor.ui.activity;

import android.view.View;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OpenShopActivityTest extends AppTestSupport {

	@Test
	public void backThroughItsNumericClickIdAndSubmitCloseTheScreen() {
		OpenShopActivity_ activity = Robolectric.buildActivity(OpenShopActivity_.class).setup().get();
		assertEquals("我要开店", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.submitproblem).getVisibility());
		// @Click(2131165980): public.xml pins that number to myback.
		View back = activity.findViewById(2131165980);
		// Comparing the ids ties the literal to the current resource table; if the numbering
		// changes, the test fails here, before the click.
		assertEquals(R.id.myback, back.getId());
		back.performClick();
		assertTrue(activity.isFinishing());
		// A new instance is needed because the first one is already finishing.
		OpenShopActivity_ submitted = Robolectric.buildActivity(OpenShopActivity_.class).setup().get();
		submitted.findViewById(R.id.submitproblem).performClick();
		assertTrue(submitted.isFinishing());
	}
}
