package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigData;
import com.adsmogo.controller.adsmogoconfigsource.ConfigSource;
import com.adsmogo.controller.adsmogoconfigsource.sources.RamConfigSource;
import com.adsmogo.controller.adsmogoconfigsource.sources.ServiceConfigSource;
import com.adsmogo.controller.audience.AudienceReporter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.util.GetUserInfo;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.baidu.platform.comapi.map.a.c;
import com.baidu.platform.comapi.map.a.f;
import com.baidu.platform.comapi.map.a.r;
import com.fenlaro.upmpandpush.tools.UpmpUtil;
import com.unionpay.uppay.PayActivity;

import java.lang.ref.WeakReference;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import server.AdServer;

/** J14 UnionPay helper, J15 ad config sources, J16 audience report, J17 map popup. */
@RunWith(RobolectricTestRunner.class)
public class SdkTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * A fresh MainActivity for every test method.
	 */
	private final Activity activity = Robolectric.setupActivity(MainActivity.class);
	private AdServer adServer;

	/** What the SDK's caller hands in: a config center for an app id, on this activity. */
	private AdsMogoConfigInterface caller(String appid) throws Exception {
		if (adServer == null) {
			adServer = new AdServer();
			adServer.useAsProxy();
		}
		final AdsMogoConfigCenter center = new AdsMogoConfigCenter(appid, 1);
		return new AdsMogoConfigInterface() {
			public AdsMogoConfigCenter getAdsMogoConfigCenter() {
				return center;
			}

			public WeakReference<Activity> getActivityReference() {
				return new WeakReference<Activity>(activity);
			}
		};
	}

	/**
	 * The proxy properties are JVM-wide, so they are cleared even when no ad server was started;
	 * otherwise later tests' HTTP would still go to a stopped server.
	 */
	@After
	public void stopAdServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		if (adServer != null)
			adServer.stop();
	}

	@Test
	public void unionPayGetsATnForTheOrderInFenAndStartsThePlugin() {
		UpmpUtil upmp = new UpmpUtil("http://127.0.0.1:" + backend.server.getPort() + "/upmp/tn", activity);
		// The order must reach the server in fen: 12.5 yuan × 100 = "1250".
		String tn = upmp.getTn(7, "12.5", "东单汽车美容", "打蜡");
		assertEquals(tn, backend.server.orders.get(0).get("tn"));
		assertEquals("1250", backend.server.orders.get(0).get("orderPrice"));
		assertEquals("东单汽车美容", backend.server.orders.get(0).get("seller"));

		upmp.doStartUnionPayPlugin(tn, "00");
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(tn, pay.getStringExtra("tn"));

		// An empty tn must show the network-failure dialog and start no activity.
		upmp.doStartUnionPayPlugin("", "00");
		assertEquals("网络连接失败,请重试!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** A fallback that counts its calls. */
	static class Fallback extends ConfigSource {
		int calls;

		Fallback() {
			super(null);
		}

		public void refreshConfig() {
			calls++;
		}
	}

	@Test
	public void serviceFetchesCachesAndAddsAndRamUsesTheCache() throws Exception {
		AdsMogoConfigInterface first = caller("app1");
		// Comes after caller("app1") because caller is what starts adServer.
		adServer.putConfig("app1", "20261201", 0);
		RamConfigSource ram = new RamConfigSource(first);
		ServiceConfigSource service = new ServiceConfigSource(first);
		Fallback local = new Fallback();
		ram.fallback = service;
		service.fallback = local;
		ram.refreshConfig();
		AdsMogoConfigData fetched = first.getAdsMogoConfigCenter().adsMogoConfigDataList.getCurConfigData();
		assertEquals("20261201", fetched.getExtra().timestamp);
		// The cache key is appid + adType + countryCode: "app1" + 1 + "" gives "app11", with the
		// country code still empty.
		assertSame(fetched, AdsMogoConfigCenter.configCache.get("app11"));

		service.refreshConfig();
		// The second request sends the cached timestamp as t. The server has nothing newer, so the
		// list stays at one config and the fallback is not asked.
		assertTrue(adServer.requests.get(1).endsWith("t=20261201"));
		assertEquals(1, first.getAdsMogoConfigCenter().adsMogoConfigDataList.size());
		assertEquals(0, local.calls);

		// A new center for the same app id is served from the static cache. The in-memory source
		// then drops its fallback (it becomes null) and never calls it.
		AdsMogoConfigInterface second = caller("app1");
		RamConfigSource hit = new RamConfigSource(second);
		hit.fallback = local;
		hit.refreshConfig();
		assertSame(fetched, second.getAdsMogoConfigCenter().adsMogoConfigDataList.getCurConfigData());
		assertNull(hit.fallback);
		assertEquals(0, local.calls);
	}

	@Test
	public void noConfigAndAnEmptyListFallBack() throws Exception {
		// The ad server holds no config for this app id, so the service must hand over to its
		// fallback exactly once.
		ServiceConfigSource service = new ServiceConfigSource(caller("unknown"));
		Fallback local = new Fallback();
		service.fallback = local;
		service.refreshConfig();
		assertEquals(1, local.calls);
	}

	@Test
	public void audienceReportSendsTheGeocodedCityAndDeviceValues() throws Exception {
		AdsMogoConfigInterface app = caller("app2");
		adServer.putConfig("app2", "1", 1);
		// The config has to be fetched before the report can be sent.
		new ServiceConfigSource(app).refreshConfig();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(28.19);
		location.setLongitude(112.98);
		// This sets the last known GPS location that the report geocodes.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);

		new AudienceReporter(app).sendAudience();
		AdsMogoConfigCenter center = app.getAdsMogoConfigCenter();
		assertEquals("cn", center.getCountryCode());
		assertEquals("湖南省,长沙市", center.getCityName());
		// Request order: 0 is the config fetch, 1 the geocoding lookup, 2 the report.
		assertTrue(adServer.requests.get(1).startsWith("maps.google.com/maps/api/geocode/json?latlng=28.19,112.98"));
		String report = adServer.requests.get(2);
		// Any of the three domain endings is accepted.
		assertTrue(report, report.matches("cfg\\.adsmogo\\.(com|net|org)/Audiance\\.ashx\\?aid=app2&.*"));
		assertTrue(report, report.contains("&pn=com.mirivio.one_card&uv=1.0&uc=1&nt=mobile&"));
		// 320x470 is Robolectric's default display; the CPU value is read the same way the
		// reporter reads it.
		assertTrue(report, report.contains("&si=320x470&ra=" + GetUserInfo.GetCPUInfo() + "&cn=0&cc=cn&lc="));
		assertTrue(report, report.endsWith("&ll=28.19,112.98"));
	}

	@Test
	public void mapPopupJoinsBitmapsReplacesAndRemovesIt() {
		c map = new c();
		f popup = new f(map);
		Bitmap a = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888);
		Bitmap b = Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888);
		GeoPoint point = new GeoPoint(39915000, 116404000);
		// The bitmaps are joined side by side: 10 + 30 = 40 wide, and as tall as the taller one,
		// 40.
		popup.a(new Bitmap[] { a, b }, point, 2);
		r item = popup.items.get(0);
		assertEquals(40, item.bitmap.getWidth());
		assertEquals(40, item.bitmap.getHeight());
		assertEquals(Arrays.asList(point, 2, 2, 10, 30, 0), Arrays.asList(item.g, item.a, item.b, item.c, item.d, item.e));

		// A second call replaces the single item instead of adding one.
		popup.a(b, point, 0);
		assertEquals(1, popup.items.size());
		assertEquals(30, popup.items.get(0).bitmap.getWidth());
		assertEquals(Arrays.asList(1, 1, 1), map.redrawn);

		// Four bitmaps, a null bitmap, a null point and a negative last argument each leave the
		// item as it was, still 30 wide.
		popup.a(new Bitmap[] { a, b, a, b }, point, 0);
		popup.a(new Bitmap[] { a, null }, point, 0);
		popup.a(a, null, 0);
		popup.a(a, point, -1);
		assertEquals(30, popup.items.get(0).bitmap.getWidth());

		popup.b();
		assertTrue(popup.items.isEmpty());
		assertEquals(4, map.redrawn.size());
	}
}
