package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.mirivio.one_card.bean.Advert;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J1 launch and J2 home ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public Backend backend = new Backend();

	private Intent launch() throws Exception {
		final WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		Backend.waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		return shadowOf(welcome).getNextStartedActivity();
	}

	@Test
	public void homeAdIsDownloadedSavedAndShownThenReusedOnTheNextLaunch() throws Exception {
		Intent next = launch();
		assertEquals(AdHomeActivity.class.getName(), next.getComponent().getClassName());
		Advert advert = (Advert) next.getSerializableExtra("advert");
		assertEquals("一卡通", advert.getAdPicList().get(0).get("seller"));
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "home_ad.png").exists());
		assertEquals(1, Collections.frequency(backend.server.requests, "/images/home_ad.png"));

		AdHomeActivity home = Robolectric.buildActivity(AdHomeActivity.class, next).setup().get();
		ImageView img = home.findViewById(R.id.home_ad_img);
		assertEquals(48, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		assertEquals(AdHomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(1, Collections.frequency(backend.server.requests, "/images/home_ad.png"));
	}

	@Test
	public void noHomeAdGoesToMain() throws Exception {
		backend.restart("ad|1|", "ad|5|");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}
}
