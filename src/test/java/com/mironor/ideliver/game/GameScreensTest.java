package com.mironor.ideliver.game;

import android.content.Intent;
import android.view.ViewGroup;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The older release's photo draw: with no photos taken, Begin opens the camera preview for a new batch, which
 * lays out its nine empty thumbnail slots (no camera needed for them).
 */
@Config(application = BiandangAPP.class)
public class GameScreensTest extends AppTestSupport {

	@Test
	public void beginWithoutPhotosOpensThePreviewWithItsThumbnailSlots() {
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		game.findViewById(R.id.begin).performClick();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(PreViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(-1, intent.getIntExtra("itemId", 0));

		PreViewActivity preview = Robolectric.buildActivity(PreViewActivity.class, intent).setup().get();
		assertEquals(9, ((ViewGroup) preview.findViewById(R.id.gallery)).getChildCount());
	}
}
