/*
 * Robolectric tests for the screen that sends a home Wi-Fi to a camera through P2PHandler. Replies
 * arrive as broadcasts that idle delivers. The tests pick a network from the list dialog, check
 * the entry rules, check the result code set for each answer, ack, skip and back, and check when
 * the screen finishes.
 */
package com.landalia.activity;

import static com.landalia.activity.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.landalia.data.Contact;
import com.smarthomebeveiliging.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ApToSettingWifiActivityTest {
	ApToSettingWifiActivity activity;
	String contactId = "3001";

	/**
	 * The contact travels as a Serializable extra. Its contactPassword is what P2PHandler checks,
	 * and an empty one makes it refuse.
	 */
	void open(String password, int isSetting) {
		Contact contact = new Contact();
		contact.contactId = contactId;
		contact.contactPassword = password;
		contact.userPassword = "user-pass";
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ApToSettingWifiActivity.class);
		it.putExtra("contact", contact).putExtra("isSetting", isSetting);
		activity = Robolectric.buildActivity(ApToSettingWifiActivity.class, it).setup().get();
	}

	void pick(int row) {
		// Home is listed as WPA2 and OpenCafe as open, so row 0 needs a password and row 1 does
		// not.
		setScan("Home", "OpenCafe");
		activity.findViewById(R.id.ll_wifi).performClick();
		idle();
		// The dialog's content is the RecyclerView itself.
		RecyclerView list = (RecyclerView) latestDialogView();
		assertEquals(Arrays.asList("Home", "OpenCafe"), rows(list));
		list.getChildAt(row).performClick();
	}

	void send(String password) {
		((TextView) activity.findViewById(R.id.edt_wifi_pwd)).setText(password);
		activity.findViewById(R.id.bt_setting).performClick();
	}

	@Test
	public void sendsThePickedWifiAndClosesWithOkOnTheCamerasAnswer() {
		open("cam-pass", 0);
		pick(0);
		assertEquals("Home", ((TextView) activity.findViewById(R.id.edt_wifi)).getText().toString());
		send("home-pass");
		// The dialog is still open because P2PHandler's broadcast reply is not delivered until the
		// looper idles.
		assertTrue(activity.loadingDialog.isDialogShowing());
		idle();
		assertFalse(activity.loadingDialog.isDialogShowing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void checksTheWifiBeforeSending() {
		open("cam-pass", 0);
		// No network has been chosen yet, so an empty name is refused first.
		send("");
		assertEquals(activity.getString(R.string.not_empty), ShadowToast.getTextOfLatestToast());
		pick(0);
		// A five-character password for a WPA2 network is expected to be refused.
		send("short");
		assertEquals(activity.getString(R.string.wifi_pwd_error), ShadowToast.getTextOfLatestToast());
		pick(1);
		// An open network is accepted with an empty password, shown by the loading dialog
		// appearing.
		send("");
		assertTrue(activity.loadingDialog.isDialogShowing());
		activity.loadingDialog.dismissDialog();
		// loadingDialog is set to null so the next step can show that no new dialog was opened.
		activity.loadingDialog = null;
		// The name is 129 characters, expected to be too long.
		char[] name = new char[129];
		Arrays.fill(name, 'a');
		((TextView) activity.findViewById(R.id.edt_wifi)).setText(new String(name));
		send("home-pass");
		assertNull(activity.loadingDialog);
		assertEquals(activity.getString(R.string.wifi_too_long), ShadowToast.getTextOfLatestToast());
		((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		activity.findViewById(R.id.edt_wifi).performClick();
		assertEquals(activity.getString(R.string.please_choose_wireless), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void actsOnTheCamerasAcks() {
		// 3002 is an id no test sends a Wi-Fi for, so P2PHandler answers option 1.
		contactId = "3002";
		open("cam-pass", 0);
		Intent ack = new Intent("com.smarthomebeveiliging.ACK_RET_SET_AP_STA_WIFI_INFO").putExtra("contactId", contactId);
		// Asked again, the stand-in camera, which holds no Wi-Fi for 3002, answers a non-zero option.
		activity.sendBroadcast(ack.putExtra("result", 9998));
		idle();
		assertEquals(activity.getString(R.string.operator_error), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// An empty contact password makes P2PHandler send ack 9999 instead of storing the Wi-Fi,
		// and the screen is expected to cancel and finish.
		open("", 0);
		((TextView) activity.findViewById(R.id.edt_wifi)).setText("Home");
		send("home-pass");
		idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipReturnsOneAndBackCancels() {
		open("cam-pass", 0);
		activity.findViewById(R.id.tx_skip).performClick();
		// Child 1 of the dialog layout is ConfirmDialog's button row, and its child 1 is the right
		// button.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) latestDialogView()).getChildAt(1);
		buttons.getChildAt(1).performClick();
		// RESULT_FIRST_USER is 1.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		open("cam-pass", 1);
		// With isSetting 1, skip is expected to return at once without a confirm dialog.
		activity.findViewById(R.id.tx_skip).performClick();
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
		open("cam-pass", 1);
		activity.findViewById(R.id.back_btn).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}
}
