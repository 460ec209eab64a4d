package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mirivio.one_card.lib.Cache;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J18 main screen: my position, the parks near it, and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * Consumes the next started intent, so repeated calls see successive screens.
	 */
	private static String next(MainActivity main) {
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void listsTheParksNearMeAndOpensEachScreen() throws Exception {
		// The position is set before setup, so the first resume already asks for parks.
		Backend.locate(116.404, 39.915);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		// The backend data holds three parks near this point. The first is 0.05 km away, and a
		// park without a phone gets an empty tel, not a missing one.
		Backend.waitFor(() -> Cache.PARKS.size() == 3);
		assertEquals(39.915, MainActivity.moLat, 1e-9);
		assertEquals(116.404, MainActivity.moLon, 1e-9);
		assertEquals("我的位置", MainActivity.moAddress);
		assertEquals("王府井停车场", Cache.PARKS.get(0).get("name"));
		assertEquals("0.05", Cache.PARKS.get(0).get("dist"));
		assertEquals("灯市口停车场", Cache.PARKS.get(2).get("name"));
		assertEquals("", Cache.PARKS.get(2).get("tel"));

		main.findViewById(R.id.main_layout_list).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		ParkListActivity parks = Robolectric.buildActivity(ParkListActivity.class, list).setup().get();
		assertEquals(3, ((ListView) parks.findViewById(R.id.park_list_list)).getAdapter().getCount());

		main.findViewById(R.id.main_layout_findme).performClick();
		assertEquals(FindMeActivity.class.getName(), next(main));
		// Robolectric doesn't launch started intents, so the find me screen is set up separately.
		FindMeActivity findMe = Robolectric.setupActivity(FindMeActivity.class);
		findMe.findViewById(R.id.find_me_img).performClick();
		assertTrue(findMe.isFinishing());
		// After moving far away, pause and resume ask again. The resume clears FIND_ME, and no
		// parks are near the new point.
		Backend.locate(121.4737, 31.2304);
		controller.pause().resume();
		assertFalse(Cache.FIND_ME);
		Backend.waitFor(() -> Cache.PARKS.isEmpty());
		assertEquals(31.2304, MainActivity.moLat, 1e-9);

		main.findViewById(R.id.main_head_usercenter).performClick();
		Backend.settle();
		assertEquals(UserCenterActivity.class.getName(), next(main));
	}

	@Test
	public void withoutAPositionNothingIsAskedAndABackendDownToasts() throws Exception {
		// A previous list is put in Cache.PARKS to show that a failed request keeps it.
		Cache.PARKS.clear();
		Cache.PARKS.add(Collections.singletonMap("name", "上次的停车场"));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		Backend.settle();
		// Without a position no /parks request is made.
		assertFalse(backend.server.requests.contains("/parks"));

		Backend.locate(116.404, 39.915);
		backend.server.stop();
		// FIND_ME is set as tapping find me would set it, so the resume asks for parks again.
		Cache.FIND_ME = true;
		controller.pause().resume();
		// Exactly one toast is expected, and the earlier list stays.
		Backend.waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertEquals("上次的停车场", Cache.PARKS.get(0).get("name"));
	}
}
