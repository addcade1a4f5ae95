package com.landalia.activity;

import static com.landalia.activity.WifiTestSupport.openApList;
import static com.landalia.activity.WifiTestSupport.setScan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.smarthomebeveiliging.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApModeListActivityTest {
	ApModeListActivity activity;

	@After
	public void stopTimer() {
		activity.timer.cancel();
	}

	List<String> rows() {
		return WifiTestSupport.rows((RecyclerView) activity.findViewById(R.id.list_ap));
	}

	int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void listsTheCamerasHotspotsOnOpening() {
		activity = openApList("AP_1234567", "HomeNet", "AP_7654321");
		assertEquals(Arrays.asList("AP_1234567", "AP_7654321"), rows());
	}

	@Test
	public void listsOnlyHotspotsNamedApAndAnIdEachOnce() {
		activity = openApList("AP_", "AP_1", "MyAP_2", "AP_1");
		assertEquals(Arrays.asList("AP_1"), rows());
	}

	@Test
	public void noCameraShowsRefreshAndLinkUntilRefreshOrPullFindsOne() {
		activity = openApList("HomeNet");
		assertEquals(View.VISIBLE, visibility(R.id.iv_refresh));
		assertEquals(View.VISIBLE, visibility(R.id.tv_no_device));
		assertEquals(View.GONE, visibility(R.id.mPtrFrame));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		setScan("AP_1");
		activity.findViewById(R.id.iv_refresh).performClick();
		WifiTestSupport.idle();
		assertEquals(Arrays.asList("AP_1"), rows());
		assertEquals(View.GONE, visibility(R.id.iv_refresh));
		assertEquals(View.GONE, visibility(R.id.tv_no_device));
		setScan("AP_1", "AP_2");
		// What PtrFrameLayout calls on a pull; its own scroll animation never ends under Robolectric.
		activity.ptrHandler.onRefreshBegin((PtrFrameLayout) activity.findViewById(R.id.mPtrFrame));
		WifiTestSupport.idle();
		assertEquals(Arrays.asList("AP_1", "AP_2"), rows());
	}

	@Test
	public void noDeviceLinkOpensTheHelpDialog() {
		activity = openApList();
		activity.findViewById(R.id.tv_no_device).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.no_ap_device), shadowOf(dialog).getTitle());
		View help = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(activity.getString(R.string.ap_help), ((TextView) help).getText().toString());
	}

	@Test
	public void backAndTheAddDeviceBroadcastsCloseTheScreen() {
		activity = openApList();
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
		activity.timer.cancel();
		activity = openApList();
		activity.sendBroadcast(new Intent("com.smarthomebeveiliging.EXIT_ADD_DEVICE"));
		WifiTestSupport.idle();
		assertTrue(activity.isFinishing());
	}
}
