package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirivio.one_card.lib.Cache;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.taptwo.android.widget.ViewFlow;

/** J5 park list, J6 park info, J7 navigate. */
@RunWith(RobolectricTestRunner.class)
public class ParkTest {

	@Rule
	public Backend backend = new Backend();

	private ParkListActivity list;

	/**
	 * Builds a park with the keys the screens read. dist is always 0.5, so distance texts are
	 * fixed.
	 */
	private static Map<String, String> park(String name, String tel, String lat, String lng) {
		Map<String, String> park = new HashMap<String, String>();
		park.put("name", name);
		park.put("num", "1路");
		park.put("tel", tel);
		park.put("addess", name + "路1号");
		park.put("dist", "0.5");
		park.put("lat", lat);
		park.put("lng", lng);
		return park;
	}

	@Before
	public void listParks() {
		Cache.PARKS.clear();
		Cache.PARKS.add(park("王府井停车场", "010-12345678", "39.915", "116.404"));
		Cache.PARKS.add(park("上海停车场", "", "31.2304", "121.4737"));
		list = Robolectric.setupActivity(ParkListActivity.class);
	}

	private ParkInfoActivity openPark(int index) {
		ListView listView = list.findViewById(R.id.park_list_list);
		shadowOf(listView).performItemClick(index);
		Intent intent = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(ParkInfoActivity.class, intent).setup().get();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsTheParksAndOpensTheTappedOne() {
		ListView listView = list.findViewById(R.id.park_list_list);
		// populateItems makes the adapter's rows children of the list, so getChildAt works.
		shadowOf(listView).populateItems();
		View row = listView.getChildAt(1);
		assertEquals("上海停车场", text(row, R.id.item_park_list_park_name));
		assertEquals("上海停车场路1号", text(row, R.id.item_park_list_address));
		assertEquals("0.5", text(row, R.id.item_park_list_distance));

		ParkInfoActivity info = openPark(1);
		// Tapping a row stores that row's map as SELECTED_PARK.
		assertEquals(Cache.PARKS.get(1), Cache.SELECTED_PARK);
		assertEquals("上海停车场", text(info.getWindow().getDecorView(), R.id.park_info_title));

		list.findViewById(R.id.pack_list_back).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void infoShowsFieldsDialsAndNavigates() {
		ParkInfoActivity info = openPark(0);
		assertEquals("名称:  王府井停车场", text(info.getWindow().getDecorView(), R.id.park_info_park_name));
		assertEquals("距离:  0.5公里", text(info.getWindow().getDecorView(), R.id.park_info_distance));
		// These maps carry no fee type, and a missing field hides its view.
		assertEquals(View.GONE, info.findViewById(R.id.park_info_fee_type).getVisibility());

		info.findViewById(R.id.park_info_phone).performClick();
		Intent dial = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-12345678", dial.getDataString());

		// Both flags are cleared, so the check proves navigating set them. Navigating also
		// finishes both the info and the list screens.
		Cache.NAVIGATE = Cache.NAVIGATEING = false;
		info.findViewById(R.id.park_info_text_naviget).performClick();
		assertTrue(Cache.NAVIGATE && Cache.NAVIGATEING);
		assertTrue(info.isFinishing() && list.isFinishing());
	}

	@Test
	public void missingFieldIsHiddenAndEmptyPhoneToasts() {
		Cache.PARKS.get(1).remove("num");
		ParkInfoActivity info = openPark(1);
		assertEquals(View.GONE, info.findViewById(R.id.park_info_park_num).getVisibility());
		info.findViewById(R.id.park_info_phone).performClick();
		// An empty tel gives a toast instead of a dial intent.
		assertEquals("电话号码为空", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void carouselShowsTheAdsNearTheParkAndOpensTheTappedOne() throws Exception {
		final ParkInfoActivity info = openPark(0);
		final ViewFlow flow = info.findViewById(R.id.info_viewflow);
		// Two ads are near the first park. The expected position is 3000 % 2 = 0.
		Backend.waitFor(() -> flow.getViewsCount() == 2);
		flow.getChildAt(0).findViewById(R.id.info_imgView).performClick();
		Intent detail = shadowOf(info).getNextStartedActivity();
		assertEquals(AdDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2, detail.getIntExtra("adtype", 0));
		assertEquals(3000 % 2, detail.getIntExtra("position", -1));

		final ParkInfoActivity far = openPark(1);
		// No ads are near the second park, so the carousel frame ends up hidden.
		Backend.waitFor(() -> far.findViewById(R.id.info_framelayout).getVisibility() == View.GONE);
	}

	@Test
	public void startNaviHandsNaviActivityTheGcj02Points() throws Exception {
		// MainActivity's static position is the route start.
		MainActivity.moLat = 31.2304;
		MainActivity.moLon = 121.4737;
		MainActivity.moAddress = "我的位置";
		ParkInfoActivity info = openPark(0);
		info.findViewById(R.id.park_info_img_startnavi).performClick();
		Intent intent = shadowOf(info).getNextStartedActivity();
		NaviActivity navi = Robolectric.buildActivity(NaviActivity.class, intent).setup().get();
		// NaviActivity gets changed points: start 31.2304,121.4737 becomes 31.22434,121.4672, and
		// the end 39.915,116.404 becomes 39.90866,116.39763.
		assertEquals(31.22434, field(navi, "startLat"), 1e-9);
		assertEquals(121.4672, field(navi, "startLon"), 1e-9);
		assertEquals("我的位置", field(navi, "startName"));
		assertEquals(39.90866, field(navi, "endLat"), 1e-9);
		assertEquals(116.39763, field(navi, "endLon"), 1e-9);
		assertEquals("王府井停车场", field(navi, "endName"));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(NaviActivity navi, String name) throws Exception {
		java.lang.reflect.Field f = NaviActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(navi);
	}
}
