package com.mirivio.one_card;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/**
 * Starts the backend stand-in in-process for a test and points the app at it.
 */
public class Backend extends ExternalResource {

	public BackendServer server;

	@Override
	protected void before() throws Throwable {
		restart();
	}

	/** (Re)starts the server on the data file with pairs of texts replaced, e.g. the version line. */
	public void restart(String... replace) throws Exception {
		if (server != null)
			server.stop();
		String data = new String(Files.readAllBytes(Path.of(BackendServer.DATA_FILE)), "UTF-8");
		for (int i = 0; i < replace.length; i += 2)
			data = data.replace(replace[i], replace[i + 1]);
		Path file = Files.createTempFile("backend", ".txt");
		Files.write(file, data.getBytes("UTF-8"));
		// Port 0 picks a free port. The app reads the address from the onecard.server property.
		server = new BackendServer(0, file.toString());
		System.setProperty("onecard.server", "http://127.0.0.1:" + server.getPort());
	}

	@Override
	protected void after() {
		// Only the current server is stopped here; restart stopped the earlier ones.
		server.stop();
	}

	/** Gives the device a GPS position. */
	public static void locate(double lng, double lat) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(lng);
		location.setLatitude(lat);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	/** Delivers the main looper's messages until the condition holds (background threads included). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 8 s. The condition is checked before any idle, so one that already holds
		// returns without delivering messages.
		long end = System.currentTimeMillis() + 8000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lets the background threads just started finish, and delivers what they posted. */
	public static void settle() throws InterruptedException {
		// The wait is a fixed 300 ms. Threads taking longer are not waited for.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers through UserCenterActivity as a user would; returns the activity. */
	public static UserCenterActivity register(String name, String tel, String card) throws Exception {
		final UserCenterActivity user = Robolectric.setupActivity(UserCenterActivity.class);
		((TextView) user.findViewById(R.id.user_edit_username)).setText(name);
		((TextView) user.findViewById(R.id.user_edit_tel)).setText(tel);
		((TextView) user.findViewById(R.id.user_edit_idcard)).setText(card);
		// Copies the displayed verification code into its input, so the code check passes.
		String code = ((TextView) user.findViewById(R.id.user_code_text)).getText().toString();
		((TextView) user.findViewById(R.id.user_identifying_code)).setText(code);
		// Reset so an earlier toast can't end the wait. The wait ends on finishing (success) or on
		// any toast (refusal), so callers check isFinishing.
		ShadowToast.reset();
		user.findViewById(R.id.user_submit).performClick();
		waitFor(() -> user.isFinishing() || ShadowToast.shownToastCount() > 0);
		return user;
	}
}
