package com.mirivio.one_card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.sources.RamConfigSource;
import com.adsmogo.controller.adsmogoconfigsource.sources.ServiceConfigSource;
import com.adsmogo.controller.audience.AudienceReporter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.a.c;
import com.baidu.platform.comapi.map.a.f;
import com.fenlaro.upmpandpush.tools.UpmpUtil;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.AdServer;

/**
 * Example of the SDK pieces (J14-J17) called as their callers would, against the stand-ins: the
 * running backend (onecard.server) for UnionPay's tn, and an ad server started here.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

	/**
	 * Lets the example run without a test tool; the exit status is 0 only when the test passed.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(SdkExample.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		final Activity activity = Robolectric.setupActivity(MainActivity.class);
		UpmpUtil upmp = new UpmpUtil(System.getProperty("onecard.server", "http://localhost:8090") + "/upmp/tn", activity);
		// The price is given in yuan; SdkTest shows the server receiving "12.5" as 1250 fen.
		String tn = upmp.getTn(1, "12.5", "东单汽车美容", "打蜡");
		upmp.doStartUnionPayPlugin(tn, "00");
		System.out.println("J14 tn " + tn + " -> " + shadowOf(activity).getNextStartedActivity().getComponent());

		AdServer adServer = new AdServer();
		// The SDK's HTTP requests are routed to this local ad server. SdkTest clears
		// http.proxyHost and http.proxyPort afterwards because they are JVM-wide.
		adServer.useAsProxy();
		adServer.putConfig("example", "20261210", 1);
		final AdsMogoConfigCenter center = new AdsMogoConfigCenter("example", 1);
		AdsMogoConfigInterface caller = new AdsMogoConfigInterface() {
			public AdsMogoConfigCenter getAdsMogoConfigCenter() {
				return center;
			}

			public WeakReference<Activity> getActivityReference() {
				return new WeakReference<Activity>(activity);
			}
		};
		RamConfigSource ram = new RamConfigSource(caller);
		// The in-memory source is asked first and the service only behind it, as SdkTest sets up.
		ram.fallback = new ServiceConfigSource(caller);
		ram.refreshConfig();
		System.out.println("J15 config timestamp " + center.adsMogoConfigDataList.getCurConfigData().getExtra().timestamp);
		// The report reads the config fetched just above, so it must come after refreshConfig.
		new AudienceReporter(caller).sendAudience();
		System.out.println("J16 ad server got " + adServer.requests);
		adServer.stop();

		c map = new c();
		f popup = new f(map);
		Bitmap left = Bitmap.createBitmap(20, 30, Bitmap.Config.ARGB_8888);
		popup.a(new Bitmap[] { left, left, left }, new GeoPoint(39915000, 116404000), 0);
		System.out.println("J17 popup " + popup.items.get(0).bitmap.getWidth() + "x"
				+ popup.items.get(0).bitmap.getHeight() + ", layers redrawn " + map.redrawn);
	}
}
