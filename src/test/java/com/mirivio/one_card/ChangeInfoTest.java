package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.AppContext;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J8 change phone and change card. */
@RunWith(RobolectricTestRunner.class)
public class ChangeInfoTest {

	@Rule
	public Backend backend = new Backend();

	private final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();

	/**
	 * Every test starts with 李四 registered, tel 13900000002 and card 30002, in both the backend
	 * and the stored user.
	 */
	@Before
	public void registerUser() throws Exception {
		Backend.register("李四", "13900000002", "30002");
	}

	/**
	 * telOrCard 1 changes the phone and 2 the card. The card extra is always 30002. settle lets
	 * the screen's start-up work finish before the fields are filled.
	 */
	private ChangeInfoActivity submit(int telOrCard, String tel, String oldValue, String newValue) throws Exception {
		Intent intent = new Intent(ac, ChangeInfoActivity.class).putExtra("telorcard", telOrCard)
				.putExtra("tel", tel).putExtra("card", "30002");
		final ChangeInfoActivity change = Robolectric.buildActivity(ChangeInfoActivity.class, intent).setup().get();
		Backend.settle();
		((TextView) change.findViewById(R.id.change_info_tel_edold)).setText(oldValue);
		((TextView) change.findViewById(R.id.change_info_tel_ednew)).setText(newValue);
		TextView code = change.findViewById(R.id.change_info_code_text);
		((TextView) change.findViewById(R.id.change_info_edcode)).setText(code.getText());
		ShadowToast.reset();
		change.findViewById(R.id.change_info_telsubmit).performClick();
		// Success and refusal both end in a toast, so waiting for the first toast covers both.
		Backend.waitFor(() -> ShadowToast.shownToastCount() > 0);
		return change;
	}

	@Test
	public void changingThePhoneUpdatesTheBackendAndTheStoredUser() throws Exception {
		assertTrue(submit(1, "13900000002", "13900000002", "13900000009").isFinishing());
		assertEquals("修改手机号成功", ShadowToast.getTextOfLatestToast());
		Users users = (Users) ac.readObject("userinfo");
		assertEquals("13900000009", users.getTel());
		assertEquals("李四", users.getUserName());
		// The old number still matches the tel extra and passes the screen's own check. The first
		// change already moved the user to 13900000009, so this request fails.
		assertFalse(submit(1, "13900000002", "13900000002", "13900000010").isFinishing());
		assertEquals("修改手机号失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changingTheCardUpdatesTheStoredUser() throws Exception {
		assertTrue(submit(2, "13900000002", "30002", "30009").isFinishing());
		assertEquals("30009", ((Users) ac.readObject("userinfo")).getIdCard());
	}

	@Test
	public void wrongOldValueIsRefusedLocally() throws Exception {
		// These old values differ from the tel and card extras. They are refused before any
		// request, and the zero count of /change requests confirms it.
		assertFalse(submit(1, "13900000002", "13900000003", "13900000009").isFinishing());
		assertEquals("旧手机号错误", ShadowToast.getTextOfLatestToast());
		assertFalse(submit(2, "13900000002", "30003", "30009").isFinishing());
		assertEquals("旧一卡通号错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.server.requests.stream().filter(p -> p.startsWith("/change")).count());
	}
}
