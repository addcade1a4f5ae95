/*
 * Robolectric tests for the AP-mode screen, ApModeListActivity. Scan results fill its hotspot
 * list. A tap joins the hotspot and sends the home Wi-Fi over UDP to a local DatagramSocket that
 * acts as the camera. The camera's replies, or their absence within the time-out, decide which
 * page opens next. Each test opens the screen through open, so the @After method can cancel that
 * screen's timer and close both UDP ends, freeing the port for the next test.
 */
package com.landalia.activity;

import static com.landalia.activity.WifiTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.p2p.core.utils.UdpHelper;
import com.smarthomebeveiliging.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.Arrays;

/** The test plays the camera on 127.0.0.2, the gateway that Robolectric's DHCP names. */
@RunWith(RobolectricTestRunner.class)
public class ApModeListActivityTest {
	/**
	 * The device id the screen derives from this name is "1234567", which the send test expects in
	 * the packet.
	 */
	static final String HOTSPOT = "AP_1234567";
	Context app = RuntimeEnvironment.getApplication();
	ApModeListActivity activity;
	DatagramSocket camera;
	SocketAddress phone;

	@Before
	public void startCamera() throws Exception {
		// The socket is created unbound because reuse-address must be set before bind. This lets a
		// port left by an earlier test be taken again.
		camera = new DatagramSocket(null);
		camera.setReuseAddress(true);
		camera.bind(new InetSocketAddress("127.0.0.2", 8899));
		// Five seconds, so a receive that gets nothing fails with SocketTimeoutException instead
		// of hanging the test.
		camera.setSoTimeout(5000);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0200007F;
		wifi().setDhcpInfo(dhcp);
	}

	@After
	public void stop() {
		// Only the last opened screen is reached here, so a test that opens twice cancels the
		// first timer itself.
		activity.timer.cancel();
		UdpHelper.getInstance(app).close();
		camera.close();
	}

	void open(String... ssids) {
		// The scan is set before the screen starts, because its search reads the results as soon
		// as it is created.
		setScan(ssids);
		// These extras are the home network the camera should receive, checked field by field in
		// the send test.
		Intent it = new Intent(app, ApModeListActivity.class).putExtra("ssidName", "Home")
				.putExtra("ssidPwd", "home-pass").putExtra("ssidType", 2).putExtra("devicePwd", "123");
		activity = Robolectric.buildActivity(ApModeListActivity.class, it).setup().get();
		// Runs the posted search step so AP_SEARCH_END is delivered and the list is filled before
		// the test looks at it.
		idle();
	}

	RecyclerView list() {
		return (RecyclerView) activity.findViewById(R.id.list_ap);
	}

	/**
	 * Expects VISIBLE when noCamera is true and GONE when it is false.
	 */
	void assertShown(int visibleWithNoCamera, boolean noCamera) {
		assertEquals(noCamera ? View.VISIBLE : View.GONE, activity.findViewById(visibleWithNoCamera).getVisibility());
	}

	void tapHotspot(String joined) {
		join(joined);
		open(HOTSPOT);
		activity.timer.cancel();
		// With one hotspot in the scan, row 0 is HOTSPOT.
		list().getChildAt(0).performClick();
		idle();
	}

	DataInputStream receive() throws Exception {
		// 1024 bytes is enough for the short fields the screen sends, and a longer packet would be
		// cut.
		DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
		camera.receive(packet);
		// The sender's address is kept so answer can reply to the port the phone used.
		phone = packet.getSocketAddress();
		// Only the received length is wrapped, so reads stop at the packet's end.
		return new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
	}

	/** Answers the phone and waits until the answer reaches the screen. */
	void answer(int result, String deviceId) throws Exception {
		// The reply layout is an int result followed by a writeUTF device id.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(result);
		out.writeUTF(deviceId);
		camera.send(new DatagramPacket(bytes.toByteArray(), bytes.size(), phone));
		// Waits up to 500 checks, 10 ms apart, for work to appear on the main looper, which is how
		// the reply reaches the screen. If nothing comes, it still idles, and the assertions that
		// follow fail.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		idle();
	}

	void timeOut() {
		// Moves the main looper's clock 20 s ahead and runs each delayed task due in that span,
		// such as a pending time-out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
	}

	Intent nextPage(Class<?> page) {
		// Fails with a NullPointerException rather than an assertion if no page was started.
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(page.getName(), it.getComponent().getClassName());
		return it;
	}

	@Test
	public void listsTheCamerasHotspotsOnOpening() {
		open("AP_1234567", "HomeNet", "AP_7654321");
		// HomeNet lacks the prefix and is dropped, and the two hotspots keep their scan order.
		assertEquals(Arrays.asList("AP_1234567", "AP_7654321"), rows(list()));
	}

	@Test
	public void listsOnlyHotspotsNamedApAndAnIdEachOnce() {
		// "AP_" has no id after the prefix, "MyAP_2" does not start with it, and the second "AP_1"
		// is a duplicate, so one row is left.
		open("AP_", "AP_1", "MyAP_2", "AP_1");
		assertEquals(Arrays.asList("AP_1"), rows(list()));
	}

	@Test
	public void noCameraShowsRefreshAndLinkUntilRefreshOrPullFindsOne() {
		open("HomeNet");
		assertShown(R.id.iv_refresh, true);
		assertShown(R.id.tv_no_device, true);
		assertShown(R.id.mPtrFrame, false);
		// One second passes on the clock before the refresh tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		setScan("AP_1");
		activity.findViewById(R.id.iv_refresh).performClick();
		idle();
		assertEquals(Arrays.asList("AP_1"), rows(list()));
		assertShown(R.id.iv_refresh, false);
		assertShown(R.id.tv_no_device, false);
		setScan("AP_1", "AP_2");
		// What PtrFrameLayout calls on a pull; its own scroll animation never ends under Robolectric.
		activity.ptrHandler.onRefreshBegin((PtrFrameLayout) activity.findViewById(R.id.mPtrFrame));
		idle();
		assertEquals(Arrays.asList("AP_1", "AP_2"), rows(list()));
	}

	@Test
	public void noDeviceLinkOpensTheHelpDialog() {
		// No scan results, so the screen shows its no-device link.
		open();
		activity.findViewById(R.id.tv_no_device).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.no_ap_device), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// The help text is the dialog's only content view.
		assertEquals(activity.getString(R.string.ap_help), ((TextView) latestDialogView()).getText().toString());
	}

	@Test
	public void backAndTheAddDeviceBroadcastsCloseTheScreen() {
		open();
		activity.findViewById(R.id.back_btn).performClick();
		assertTrue(activity.isFinishing());
		// This screen's timer is cancelled here, because the next open replaces activity and stop
		// would only reach the new one.
		activity.timer.cancel();
		open();
		// The screen is expected to close on this broadcast as well as on the back button.
		app.sendBroadcast(new Intent("com.smarthomebeveiliging.EXIT_ADD_DEVICE"));
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendsTheHomeWifiAndOpensTheWaitPageOnAnswer100() throws Exception {
		tapHotspot(HOTSPOT);
		DataInputStream in = receive();
		// Fields are read in the order ApConfigUtils.buildWifiConfigData writes them: device id,
		// home SSID, home password, type and device password.
		assertEquals("1234567", in.readUTF());
		assertEquals("Home", in.readUTF());
		assertEquals("home-pass", in.readUTF());
		assertEquals(2, in.readInt());
		assertEquals("123", in.readUTF());
		// Result 100 with this screen's own device id is the success case.
		answer(100, "1234567");
		assertEquals("1234567", nextPage(WaitApConnectWifiActivity.class).getStringExtra("deviceId"));
		// The phone is expected to rejoin home. The SSID is quoted because WifiUtils.connectWifi
		// stores it that way.
		assertEquals("\"Home\"", lastJoined());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void sendsOnlyOnceAndroidReportsTheHotspotJoined() throws Exception {
		// The phone starts on HomeNet, so the tap must first join the hotspot.
		tapHotspot("HomeNet");
		assertEquals("\"" + HOTSPOT + "\"", lastJoined());
		// 300 ms is long enough to show that nothing is sent while Android still reports HomeNet.
		camera.setSoTimeout(300);
		try {
			receive();
			fail("sent before the hotspot was joined");
		} catch (SocketTimeoutException expected) {
		}
		// MyApp's receiver turns this broadcast into NETWORK_WIFI and NET_WORK_TYPE_CHANGE, which
		// is what lets the screen send.
		join(HOTSPOT);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		camera.setSoTimeout(5000);
		assertEquals("1234567", receive().readUTF());
	}

	@Test
	public void answerFromAnotherCameraIsIgnoredAnd255ShowsNotSupported() throws Exception {
		tapHotspot(HOTSPOT);
		receive();
		// An answer from a different device id must leave the wait dialog open.
		answer(100, "999");
		assertTrue(activity.waitDialog.isDialogShowing());
		// Result 255 is expected to show device_not_support, rejoin home, finish the screen and
		// open no page.
		answer(255, "1234567");
		assertEquals(activity.getString(R.string.device_not_support), ShadowToast.getTextOfLatestToast());
		assertEquals("\"Home\"", lastJoined());
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void ackThenTimeOutOpensTheWaitPage() throws Exception {
		tapHotspot(HOTSPOT);
		receive();
		// Result 0 alone opens nothing. The wait page is expected only once the time-out passes.
		answer(0, "1234567");
		timeOut();
		nextPage(WaitApConnectWifiActivity.class);
		assertEquals("\"Home\"", lastJoined());
	}

	@Test
	public void timeOutWithoutAnswerWarnsOnTheHotspotAndGivesUpElsewhere() throws Exception {
		tapHotspot(HOTSPOT);
		receive();
		// With no answer while still on the hotspot, the screen warns and stays.
		timeOut();
		assertEquals(activity.getString(R.string.other_was_checking), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Off the hotspot, a second tap that times out gives up and opens the unable page with the
		// hotspot's name.
		join("HomeNet");
		list().getChildAt(0).performClick();
		timeOut();
		assertEquals(HOTSPOT, nextPage(UnableConnectWifiActivity.class).getStringExtra("apWifiName"));
	}

	@Test
	public void hotspotThatCannotBeJoinedOpensTheUnablePage() {
		// addNetwork then fails, so WifiUtils.connectWifi throws and the unable page opens at
		// once.
		wifi().setAddNetworkFailure();
		tapHotspot("HomeNet");
		assertEquals(HOTSPOT, nextPage(UnableConnectWifiActivity.class).getStringExtra("apWifiName"));
	}
}
