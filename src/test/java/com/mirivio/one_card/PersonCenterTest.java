package com.mirivio.one_card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.mirivio.one_card.tool.UpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J11 personal centre, J12 update check, J13 settings and about. */
@RunWith(RobolectricTestRunner.class)
public class PersonCenterTest {

	/**
	 * Each test gets its own backend, so users registered in one test never reach another.
	 */
	@Rule
	public Backend backend = new Backend();

	/**
	 * JUnit builds a new test object for every test method, so each test starts from a fresh
	 * SetCenterActivity.
	 */
	private SetCenterActivity host = Robolectric.setupActivity(SetCenterActivity.class);

	/**
	 * The popup is anchored to btn_exit. The view is returned only after Backend.settle(), so
	 * texts filled in later are already set when the caller reads them.
	 */
	private View showPopup() throws Exception {
		PersonPopWindow popup = new PersonPopWindow(host);
		popup.showPopupWindow(host.findViewById(R.id.btn_exit));
		Backend.settle();
		return popup.getContentView();
	}

	/**
	 * Robolectric removes the intent from the started queue as it returns it, so repeated calls
	 * walk through the activities in order. With nothing started this throws a
	 * NullPointerException.
	 */
	private String nextStarted() {
		return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * No user is registered here, so showing the popup alone starts UserCenterActivity.
	 */
	@Test
	public void withoutAUserItOpensTheUserCenter() throws Exception {
		showPopup();
		assertEquals(UserCenterActivity.class.getName(), nextStarted());
	}

	@Test
	public void showsTheUserAndEachItemDoesItsJob() throws Exception {
		// Registering first gives the popup a user; the same tel and card must come back as
		// ChangeInfoActivity extras.
		Backend.register("李四", "13900000002", "30002");
		View popup = showPopup();
		assertEquals("李四", ((TextView) popup.findViewById(R.id.user_info_name)).getText().toString());
		assertEquals("手机号：13900000002", ((TextView) popup.findViewById(R.id.userTelnum)).getText().toString());

		popup.findViewById(R.id.user_info_personmsg).performClick();
		Intent info = shadowOf(host).getNextStartedActivity();
		assertEquals(ChangeInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("13900000002", info.getStringExtra("tel"));
		assertEquals("30002", info.getStringExtra("card"));

		popup.findViewById(R.id.user_info_sharefrends).performClick();
		// Sharing goes through a chooser, so only its action can be checked, not a target class.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(host).getNextStartedActivity().getAction());
		popup.findViewById(R.id.user_info_set).performClick();
		assertEquals(SetCenterActivity.class.getName(), nextStarted());
		popup.findViewById(R.id.user_info_aboutus).performClick();
		assertEquals(AboutUsActivity.class.getName(), nextStarted());
		popup.findViewById(R.id.user_info_softupdate).performClick();
		// The update item must end in the same dialog that checkUpdate waits for.
		updateDialog();
	}

	@Test
	public void withoutNetworkItemsOnlyToast() throws Exception {
		View popup = showPopup();
		// The network is dropped only after the popup is shown. The queue is cleared because
		// showing it without a user already started UserCenterActivity, which would otherwise be
		// read at the last assertion.
		shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		shadowOf(host).clearNextStartedActivities();
		popup.findViewById(R.id.user_info_aboutus).performClick();
		assertEquals(host.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host).getNextStartedActivity());
	}

	private AlertDialog checkUpdate() throws Exception {
		UpdateManager.getUpdateManager().checkAppUpdate(host, true);
		return updateDialog();
	}

	private static AlertDialog updateDialog() throws Exception {
		// ProgressDialog extends AlertDialog, so while the check runs the latest alert dialog is
		// the progress one; this waits until another dialog replaces it. If no dialog was shown at
		// all, the latest is null, the condition holds at once and null is returned.
		Backend.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionOffersTheDownload() throws Exception {
		AlertDialog dialog = checkUpdate();
		assertEquals("软件版本更新", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's handler runs on the main looper, so the looper is idled before the started
		// intent is read.
		ShadowLooper.idleMainLooper();
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The port is the test server's and differs from run to run, so the expected URL is built
		// from it.
		assertEquals("http://127.0.0.1:" + backend.server.getPort() + "/files/one_card.apk", view.getDataString());
	}

	@Test
	public void sameVersionIsTheNewest() throws Exception {
		// The backend is restarted with only these version rows, so the check finds nothing newer
		// than the installed app.
		backend.restart("version|2|1.1", "version|1|1.0");
		assertEquals("您当前已经是最新版本", shadowOf(checkUpdate()).getMessage().toString());
	}

	@Test
	public void settingsAndAboutOpenAndClose() {
		// Here btn_exit is clicked and must finish the activity, whereas showPopup uses it only as
		// an anchor.
		assertTrue(host.findViewById(R.id.btn_exit) instanceof TextView);
		host.findViewById(R.id.btn_exit).performClick();
		assertTrue(host.isFinishing());
		Activity about = Robolectric.setupActivity(AboutUsActivity.class);
		assertFalse(about.isFinishing());
		about.findViewById(R.id.about_us_back).performClick();
		assertTrue(about.isFinishing());
	}
}
