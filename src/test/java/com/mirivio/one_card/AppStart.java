package com.mirivio.one_card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivio.one_card.lib.Cache;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: launches WelcomeActivity in Robolectric against the running backend (system
 * property onecard.server), doing only the host's part: it gives the device its position (system
 * property onecard.position, "lng,lat", by default near the backend data's parks), delivers the
 * looper's messages, follows each activity started and prints each screen and what it shows; at
 * MainActivity it waits for the parks near the position (or a toast) and prints them; 20 s at most.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/**
	 * Lets the check run outside a test runner. The exit code is 0 only when run passed.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(AppStart.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// The order is "lng,lat". A value without a comma fails at position[1].
		String[] position = System.getProperty("onecard.position", "116.404,39.915").split(",");
		// The position is set before the first activity, so screens started later already find it.
		Backend.locate(Double.parseDouble(position[0]), Double.parseDouble(position[1]));
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		Activity current = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		print(current);
		// toastsAtMain stays -1 until MainActivity is reached. It then holds the toast count at
		// that moment, so only later toasts end the wait.
		int toasts = 0, toastsAtMain = -1;
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			if (toastsAtMain >= 0 && (!Cache.PARKS.isEmpty() || toasts > toastsAtMain))
				break;
			// The real sleep gives background threads time to run. idleFor moves the looper clock
			// by the same 100 ms, so delayed messages fire too.
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Only the latest toast text is readable. Several toasts in one step therefore all
			// print the last text.
			for (; toasts < ShadowToast.shownToastCount(); toasts++)
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			// Only intents naming a component are followed. Each one replaces current, so the
			// earlier screen is no longer watched.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				current = Robolectric.buildActivity(type, next).setup().get();
				print(current);
				if (current instanceof MainActivity)
					toastsAtMain = toasts;
			}
		}
		System.out.println("parks near " + MainActivity.moLon + "," + MainActivity.moLat + ": " + Cache.PARKS.size());
		for (Map<String, String> park : Cache.PARKS)
			System.out.println("  " + park.get("name") + ", " + park.get("addess") + ", " + park.get("dist") + "公里");
	}

	private static void print(Activity activity) {
		System.out.println("screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	/**
	 * Hidden views and their children are skipped. Only non-empty texts and bitmap images are
	 * printed.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable)
			System.out.println("  image: " + ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth()
					+ "x" + ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getHeight());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
