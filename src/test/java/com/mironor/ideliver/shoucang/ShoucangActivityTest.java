package com.mironor.ideliver.shoucang;

import android.content.Intent;

import com.mellenor.AppTestSupport;
import com.mironor.ideliver.BiandangAPP;
import com.mironor.ideliver.FlashActivity;
import com.mironor.ideliver.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The older release's favourites screen opens as the order screen starts it, showing its title.
 */
@Config(application = BiandangAPP.class)
public class ShoucangActivityTest extends AppTestSupport {

	@Test
	public void opensShowingItsTitle() {
		// The old release's start reads the server override file: its URLs point at the replacement server.
		Robolectric.buildActivity(FlashActivity.class).setup();

		ShoucangActivity shoucang = Robolectric.buildActivity(ShoucangActivity.class,
				new Intent(app, ShoucangActivity.class)).setup().get();
		assertEquals("[收藏喜爱, 收藏喜爱]", texts(shoucang.findViewById(R.id.title)).toString());
	}
}
