package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.android.msp.demo.ExternalPartner;
import com.mirivio.one_card.lib.Cache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J9 find me and J10 pay list. */
@RunWith(RobolectricTestRunner.class)
public class FindMePayTest {

	@Rule
	public Backend backend = new Backend();

	@Test
	public void tapAndBackBothFindMe() {
		FindMeActivity tapped = Robolectric.setupActivity(FindMeActivity.class);
		// The flags are set opposite to the expected result, so the assertion shows the screen
		// changed both. They are static and carry over between tests.
		Cache.FIND_ME = false;
		Cache.SHAKE = true;
		tapped.findViewById(R.id.find_me_img).performClick();
		assertTrue(Cache.FIND_ME && !Cache.SHAKE && tapped.isFinishing());

		FindMeActivity back = Robolectric.setupActivity(FindMeActivity.class);
		Cache.FIND_ME = false;
		Cache.SHAKE = true;
		// The back key must have the same effect as tapping the image.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Cache.FIND_ME && !Cache.SHAKE && back.isFinishing());
	}

	@Test
	public void eachPayChoiceStartsTheAlipayPartnerWhichAnswersUnpaid() throws Exception {
		// The pay list reads the registered user's name. settle lets its start-up work finish.
		Backend.register("李四", "13900000002", "30002");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayListActivity.class).putExtra("price", "88");
		PayListActivity pay = Robolectric.buildActivity(PayListActivity.class, intent).setup().get();
		Backend.settle();
		// mode is the choice's position plus one: alipay 1, weixinpay 2, unionpay 3.
		int[] choices = { R.id.pay_alipay, R.id.pay_weixinpay, R.id.pay_unionpay };
		for (int i = 0; i < choices.length; i++) {
			pay.findViewById(choices[i]).performClick();
			// getNextStartedActivity consumes the intent, so each click checks its own.
			Intent partner = shadowOf(pay).getNextStartedActivity();
			assertEquals(ExternalPartner.class.getName(), partner.getComponent().getClassName());
			assertEquals("李四", partner.getStringExtra("userName"));
			assertEquals("88", partner.getStringExtra("price"));
			assertEquals(String.valueOf(i + 1), partner.getStringExtra("mode"));
		}
		// The partner screen must stay open after setup instead of finishing.
		ExternalPartner partner = Robolectric.buildActivity(ExternalPartner.class, shadowOf(pay).peekNextStartedActivity()).setup().get();
		assertFalse(partner.isFinishing());
	}
}
