package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.mirivio.one_card.bean.Advert;
import com.mirivio.one_card.tool.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J3 ad detail. */
@RunWith(RobolectricTestRunner.class)
public class AdDetailTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * Opens the detail screen for the backend's ad near the given point, at list position 1.
	 * Adtype 1 makes back go to MainActivity; adtype 2 only closes the screen.
	 */
	private AdDetailActivity open(int adtype) throws Exception {
		// The ad comes from the running backend, so the Backend rule must already have started it.
		Advert advert = ((AppContext) RuntimeEnvironment.getApplication()).getAdvert(116.405, 39.916, 3);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDetailActivity.class)
				.putExtra("advert", advert).putExtra("position", 1).putExtra("adtype", adtype);
		return Robolectric.buildActivity(AdDetailActivity.class, intent).setup().get();
	}

	@Test
	public void showsTheAdCountsTheViewAndGatesPayOnRegistering() throws Exception {
		final AdDetailActivity detail = open(2);
		assertEquals("东单汽车美容", ((TextView) detail.findViewById(R.id.ad_detail_about)).getText().toString());
		final ImageView pic1 = detail.findViewById(R.id.ad_detail_pic1);
		// The picture and the view count both arrive from background threads, so the test waits
		// for both before checking. Exactly one view is expected per opening.
		Backend.waitFor(() -> pic1.getDrawable() != null && backend.server.viewCount("东单汽车美容", "打蜡") == 1);
		assertEquals(300, ((BitmapDrawable) pic1.getDrawable()).getBitmap().getWidth());

		// Before registering, pay only toasts and sends the user to UserCenterActivity.
		detail.findViewById(R.id.ad_detail_lay_pay).performClick();
		assertEquals("请您先注册才可以使用", ShadowToast.getTextOfLatestToast());
		assertEquals(UserCenterActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// A successful registration finishes the user center. The same detail screen then hands
		// price, seller and content to the payment partner.
		assertTrue(Backend.register("李四", "13900000002", "30002").isFinishing());
		detail.findViewById(R.id.ad_detail_lay_pay).performClick();
		Intent pay = shadowOf(detail).getNextStartedActivity();
		assertEquals(ExternalPartner.class.getName(), pay.getComponent().getClassName());
		assertEquals("88", pay.getStringExtra("price"));
		assertEquals("东单汽车美容", pay.getStringExtra("seller"));
		assertEquals("打蜡", pay.getStringExtra("content"));
	}

	@Test
	public void backGoesToMainForHomeAdsAndClosesForParkAds() throws Exception {
		AdDetailActivity home = open(1);
		home.findViewById(R.id.ad_detail_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());

		AdDetailActivity park = open(2);
		park.findViewById(R.id.ad_detail_back).performClick();
		assertNull(shadowOf(park).getNextStartedActivity());
		assertTrue(park.isFinishing());
	}
}
