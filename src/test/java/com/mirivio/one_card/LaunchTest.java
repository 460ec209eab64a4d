package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import com.mirivio.one_card.bean.Advert;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

/** J1 launch and J2 home ad. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * Runs the welcome screen until it starts its next screen, then consumes and returns that
	 * intent.
	 */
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
		// The downloaded picture is saved as home_ad.png in the files dir, and fetched exactly
		// once.
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "home_ad.png").exists());
		assertEquals(1, Collections.frequency(backend.server.requests, "/images/home_ad.png"));

		AdHomeActivity home = Robolectric.buildActivity(AdHomeActivity.class, next).setup().get();
		ImageView img = home.findViewById(R.id.home_ad_img);
		assertEquals(48, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());

		// The second launch reuses the saved file, so the request count stays at 1.
		assertEquals(AdHomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(1, Collections.frequency(backend.server.requests, "/images/home_ad.png"));
	}

	@Test
	public void unreadableCachedAdIsDownloadedAgain() throws Exception {
		File cached = new File(RuntimeEnvironment.getApplication().getFilesDir(), "home_ad.png");
		// Robolectric normally decodes any bytes into a bitmap. Turning that off makes the garbage
		// file undecodable, which forces a new download.
		Files.write(cached.toPath(), "not a png".getBytes("UTF-8"));
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertEquals(AdHomeActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(1, Collections.frequency(backend.server.requests, "/images/home_ad.png"));
		// After the new download the saved file decodes.
		assertNotNull(BitmapFactory.decodeFile(cached.getPath()));
	}

	@Test
	public void noHomeAdOrNoBigPictureGoesToMain() throws Exception {
		// Each restart edits the data: first so there is no home ad, then so it has no big
		// picture. Both cases go to main.
		backend.restart("ad|1|", "ad|5|");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		backend.restart("|||home_ad.png|", "||||");
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
	}

	@Test
	public void backendDownToastsAndGoesToMain() throws Exception {
		backend.server.stop();
		// A refused connection gives the no-network toast, and the app still continues to main.
		assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_not_connected),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noNetworkToastsAndGoesToMain() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the toast and the move to main happen during setup, with no
		// waiting.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		assertEquals(welcome.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeAdGoesToMainAfterFourSecondsOrToDetailOnTap() throws Exception {
		Intent next = launch();
		final AdHomeActivity home = Robolectric.buildActivity(AdHomeActivity.class, next).setup().get();
		// The real sleep lets background threads post. idleFor moves the clock 4 s so the delayed
		// move to main fires.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		// A second screen from the same intent is tapped before the 4 s pass.
		AdHomeActivity tapped = Robolectric.buildActivity(AdHomeActivity.class, next).setup().get();
		tapped.findViewById(R.id.home_ad_img).performClick();
		Intent detail = shadowOf(tapped).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
		// Adtype 1 marks a home ad, which makes back go to MainActivity. Position is 0.
		assertEquals(1, detail.getIntExtra("adtype", 0));
		assertEquals(0, detail.getIntExtra("position", -1));
		assertNotNull(detail.getSerializableExtra("advert"));
	}
}
