/*
 * Tests the recommend-a-shop screen. With a shop name and address typed and the soft keyboard
 * shown for the name field, tapping submit must hide the keyboard and finish the screen.
 */
package com.mellenor.ui.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendShopActivityTest extends AppTestSupport {

	@Test
	public void submitHidesTheKeyboardAndClosesTheScreen() {
		SendShopActivity_ activity = Robolectric.buildActivity(SendShopActivity_.class).setup().get();
		assertEquals("推荐店铺", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		EditText name = (EditText) activity.findViewById(R.id.shopname);
		// The field takes focus first, so the keyboard is shown for a focused view, as it would be
		// for a user.
		name.requestFocus();
		name.setText("老街牛肉面");
		((EditText) activity.findViewById(R.id.shopaddr)).setText("福田区华强北路1号");
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(name, 0);
		// This precondition is asserted so that the later false result proves submit hid the
		// keyboard.
		assertTrue(shadowOf(imm).isSoftInputVisible());

		activity.findViewById(R.id.submitproblem).performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(activity.isFinishing());
	}
}
