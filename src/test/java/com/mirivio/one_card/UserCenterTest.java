package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mirivio.one_card.bean.Users;
import com.mirivio.one_card.tool.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J4 register. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

	@Rule
	public Backend backend = new Backend();

	/**
	 * The test application, which holds the stored user object and the preferences.
	 */
	private final AppContext ac = (AppContext) RuntimeEnvironment.getApplication();

	@Test
	public void registeringStoresTheUserAndMarksItRegistered() throws Exception {
		// The register helper returns its activity, and finishing means success. The id 2 and the
		// refusal of 13800000001 below both rest on the user the backend starts with.
		assertTrue(Backend.register("李四", "13900000002", "30002").isFinishing());
		Users users = (Users) ac.readObject("userinfo");
		assertEquals(2, users.getUserID());
		assertEquals("李四", users.getUserName());
		assertEquals("13900000002", users.getTel());
		assertEquals("30002", users.getIdCard());
		assertTrue(ac.getSharedPreferences("myActivityName", 0).getBoolean("isRegistered", false));
	}

	@Test
	public void emptyFieldWrongCaptchaAndTakenTelAreRefused() throws Exception {
		UserCenterActivity user = Robolectric.setupActivity(UserCenterActivity.class);
		user.findViewById(R.id.user_submit).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());

		((TextView) user.findViewById(R.id.user_edit_username)).setText("李四");
		((TextView) user.findViewById(R.id.user_edit_tel)).setText("13900000002");
		((TextView) user.findViewById(R.id.user_edit_idcard)).setText("30002");
		TextView code = user.findViewById(R.id.user_code_text);
		// Picks whichever of "1000" and "1001" differs from the shown code, so the entry is always
		// wrong.
		String wrong = code.getText().toString().equals("1000") ? "1001" : "1000";
		((TextView) user.findViewById(R.id.user_identifying_code)).setText(wrong);
		user.findViewById(R.id.user_submit).performClick();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(user.isFinishing());

		assertFalse(Backend.register("王五", "13800000001", "30003").isFinishing());
		assertEquals("注册失败：手机号已注册", ShadowToast.getTextOfLatestToast());
		// A refused registration must store no user.
		assertNull(ac.readObject("userinfo"));
	}
}
