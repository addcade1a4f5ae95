/*
 * Lists the hotspot-mode devices found by a shared device manager. When the user picks one, it
 * joins that device's hotspot and sends it the home Wi-Fi credentials over UDP. Searches come from
 * a timer, the pull-to-refresh handler and the refresh button. Each search result arrives as a
 * broadcast that refreshes the adapter and switches between the list and an empty-state view.
 * Tapping an item stores the hotspot name and device id, then either sends the configuration at
 * once or joins the hotspot and sends it when the network-change broadcast arrives. UDP replies
 * reach the handler, and together with the wait dialog's timeout they decide whether to open the
 * waiting screen, the unable-to-connect screen, or simply finish.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.landalia.adapter.ApListAdapter;
import com.landalia.global.ApDeviceManager;
import com.landalia.global.MyApp;
import com.landalia.global.NpcCommon;
import com.landalia.utils.ToastUtils;
import com.landalia.utils.WifiUtils;
import com.landalia.widget.CustomViewDialog;
import com.landalia.widget.WaitDialog;
import com.p2p.core.utils.ApConfigUtils;
import com.p2p.core.utils.UdpHelper;
import com.smarthomebeveiliging.R;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.Timer;
import java.util.TimerTask;

public class ApModeListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Guards unregisterReceiver in onDestroy so it runs only after registerReceivers and at most
	 * once.
	 */
	boolean receiverRegistered = false;
	private ImageView backBtn;
	private RecyclerView recyclerView;
	private ApListAdapter apAdapter;
	private Context context;
	/**
	 * Runs searchTask on its own background thread; cancelled in onDestroy.
	 */
	Timer timer = new Timer();


	private ImageView refreshBtn;
	PtrFrameLayout ptrFrame;
	TextView noDeviceText;
	Animation refreshAnimation;
	private PtrClassicDefaultHeader header;
	// ap列表项点击监听
	private ApListAdapter.OnApItemClickListener apItemListener;
	/**
	 * Target network credentials from the launching intent; they go into the configuration packet,
	 * are forwarded to the next screens, and are used to rejoin that network afterwards.
	 */
	String ssidName;
	String ssidPwd;
	int ssidType;
	String devicePwd;
	public String deviceId;
	public String apWifiName;
	/**
	 * Set only by a reply with result 0 and cleared at the start of every sendConnectRequest; the
	 * timeout listener reads it to choose between proceeding and giving up.
	 */
	boolean ackReceived = false;
	/**
	 * Replaced on every showWaitDialog; whether it is showing is what marks a configuration
	 * attempt as in progress for the broadcast receiver and the handler.
	 */
	WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ap_mode_list);
		context = this;

		ssidName = getIntent().getStringExtra("ssidName");
		ssidPwd = getIntent().getStringExtra("ssidPwd");
		// -1 when the extra is absent; passed on unchanged.
		ssidType = getIntent().getIntExtra("ssidType", -1);
		devicePwd = getIntent().getStringExtra("devicePwd");

		// Must exist before initView, which hands it to the adapter.
		apItemListener = new ApListAdapter.OnApItemClickListener() {

			@Override
			public void onApItemClick(String wifiName, String deviceId) {
				apWifiName = wifiName;
				ApModeListActivity.this.deviceId = deviceId;
				checkAndConnect();
			}
		};

		initView();
		registerReceivers();
		// First timed search after 2 s, then every 10 s, on top of the immediate search in
		// initView.
		timer.schedule(searchTask, 2000, 10 * 1000);
	}

	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthomebeveiliging.AP_SEARCH_END");
		filter.addAction("com.smarthomebeveiliging.ADD_CONTACT_SUCCESS");
		filter.addAction("com.smarthomebeveiliging.EXIT_ADD_DEVICE");
		filter.addAction("com.smarthomebeveiliging.RADAR_SET_WIFI_FAILED");
		filter.addAction("com.smarthomebeveiliging.NET_WORK_TYPE_CHANGE");
		filter.addAction("com.smarthomebeveiliging.RADAR_SET_WIFI_SUCCESS");
		registerReceiver(receiver, filter);
		receiverRegistered = true;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The spinner is stopped early only when devices were found; with zero it runs to its
			// own end. refreshComplete closes the pull-down header either way.
			if (intent.getAction().equals("com.smarthomebeveiliging.AP_SEARCH_END")) {
				int size = ApDeviceManager.getInstance().getApDeviceCount();
				if (size > 0) {
					if (refreshAnimation != null) {
						refreshAnimation.cancel();
						refreshBtn.clearAnimation();

					}
				}
				apAdapter.refreshData();
				updateVisibility(size);
				ptrFrame.refreshComplete();
			} else if (intent.getAction().equals("com.smarthomebeveiliging.ADD_CONTACT_SUCCESS")) {
				finish();
			} else if (intent.getAction().equals("com.smarthomebeveiliging.EXIT_ADD_DEVICE")) {
				finish();
			} else if (intent.getAction().equals("com.smarthomebeveiliging.RADAR_SET_WIFI_FAILED")) {
				finish();
			} else if (intent.getAction().equals("com.smarthomebeveiliging.NET_WORK_TYPE_CHANGE")) {
				// Sends only on Wi-Fi and while the wait dialog is up, i.e. after checkAndConnect
				// asked to join the hotspot; sendConnectRequest still checks that the joined
				// network is the chosen hotspot.
				if (NpcCommon.networkType == NpcCommon.NETWORK_TYPE.NETWORK_WIFI) {
					if (waitDialog != null && waitDialog.isDialogShowing()) {
						sendConnectRequest();
					}
				}
			}
			else if (intent.getAction().equals("com.smarthomebeveiliging.RADAR_SET_WIFI_SUCCESS")) {
				finish();
			}
		}
	};

	/**
	 * 设置刷新view控件
	 */
	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			// The search result comes back as the search-end broadcast, which calls
			// refreshComplete.
			ApDeviceManager.getInstance().searchApDevices();
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Pull-down is allowed only when the list is scrolled to its top.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}
	};
	/**
	 * ap搜索方法
	 */
	TimerTask searchTask = new TimerTask() {

		@Override
		public void run() {
			// Runs on the Timer thread, not the UI thread.
			ApDeviceManager.getInstance().searchApDevices();
		}
	};

	/**
	 * Created while the activity is constructed, so messages are handled on the main looper.
	 * Replies for another device id are dropped, as are result codes other than 0, 255 and 100.
	 * Code 0 only records the acknowledgement; 255 shows a not-supported toast, rejoins the home
	 * network and finishes; 100 stops UDP, rejoins the home network and opens the waiting screen.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int result = b.getInt("result");
			String apDeviceId = b.getString("deviceId");
			if (apDeviceId.equals(deviceId)) {
				if (result == 0) {
					ackReceived = true;
				} else if (result == 255) {
					// The showing check makes each branch act once: after dismissDialog, repeated
					// replies fall through.
					if (waitDialog != null && waitDialog.isDialogShowing()) {
						waitDialog.dismissDialog();
						ToastUtils.showToast(context, getResources().getString(R.string.device_not_support));
						try {
							WifiUtils.getInstance().connectWifi(ssidName, ssidPwd, ssidType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						finish();
					}
				} else if (result == 100) {
					if (waitDialog != null && waitDialog.isDialogShowing()) {
						waitDialog.dismissDialog();
						// UDP is shut down before switching the phone back off the hotspot.
						UdpHelper.getInstance(context).stopListen();
						UdpHelper.getInstance(context).close();
						try {
							WifiUtils.getInstance().connectWifi(ssidName, ssidPwd, ssidType);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Intent it = new Intent(context, WaitApConnectWifiActivity.class);
						it.putExtra("deviceId", apDeviceId);
						it.putExtra("apWifiName", apWifiName);
						it.putExtra("ssidName", ssidName);
						it.putExtra("ssidPwd", ssidPwd);
						it.putExtra("ssidType", ssidType);
						it.putExtra("devicePwd", devicePwd);
						it.putExtra("connectType", 1);
						startActivity(it);
						finish();
					}
				}
			}
		}
	};

	public void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		recyclerView = (RecyclerView) findViewById(R.id.list_ap);
		refreshBtn = (ImageView) findViewById(R.id.iv_refresh);
		noDeviceText = (TextView) findViewById(R.id.tv_no_device);
		// setFlags replaces every paint flag with the underline flag.
		noDeviceText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		backBtn.setOnClickListener(this);
		refreshBtn.setOnClickListener(this);
		noDeviceText.setOnClickListener(this);
		ptrFrame = (PtrFrameLayout) findViewById(R.id.mPtrFrame);
		header = new PtrClassicDefaultHeader(context);
		// Refresh lasts at least 1 s. The header must be pulled to 1.2 times its height. With
		// pull-to-refresh off, the refresh starts on release rather than while dragging.
		ptrFrame.setLoadingMinTime(1000);
		ptrFrame.setDurationToCloseHeader(1500);
		ptrFrame.setResistance(1.7f);
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.setKeepHeaderWhenRefresh(true);
		ptrFrame.setHeaderView(header);
		ptrFrame.addPtrUIHandler(header);
		ptrFrame.setPtrHandler(ptrHandler);
		apAdapter = new ApListAdapter(context);
		apAdapter.setOnApItemClickListener(apItemListener);
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(apAdapter);
		// A count cached from an earlier search picks the first view; the spinner starts only when
		// it is empty.
		int size = ApDeviceManager.getInstance().getApDeviceCount();
		updateVisibility(size);
		if(size <= 0){
			startRefreshAnimation();
		}
		ApDeviceManager.getInstance().searchApDevices();
	}

	@Override
	public int getPageId() {
		return 91;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		} else if (v.getId() == R.id.iv_refresh) {
			ApDeviceManager.getInstance().searchApDevices();
			// The animation also makes the button unclickable until it ends, so taps during it
			// start no extra search.
			startRefreshAnimation();
		} else if (v.getId() == R.id.tv_no_device) {
			final CustomViewDialog aDialog = new CustomViewDialog(context);
			View view  = LayoutInflater.from(context).inflate(R.layout.dialog_ap_device_not_in_list,null);
			aDialog.setTitleText(context.getResources().getString(R.string.no_ap_device));
			aDialog.setCustomView(view);
			aDialog.show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Listening stops whenever the activity leaves the foreground; a later reply is not
		// received until sendConnectRequest starts listening again.
		super.onPause();
		UdpHelper.getInstance(context).stopListen();
		UdpHelper.getInstance(context).close();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		if (timer != null) {
			// Cancelling the timer stops further searches; a run already in progress may still
			// finish.
			timer.cancel();
		}
		if (searchTask != null) {
			searchTask.cancel();
		}
		if (waitDialog != null) {
			waitDialog.release();
		}
	}

	/**
	 * 更新listView空或者已更新
	 */
	private void updateVisibility(int size) {
		// The pull handler is detached while the list is hidden and reattached once devices are
		// shown.
		if (size <= 0) {
			ptrFrame.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			refreshBtn.setVisibility(View.VISIBLE);
			noDeviceText.setVisibility(View.VISIBLE);
			ptrFrame.setPtrHandler(null);
		} else {
			ptrFrame.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			refreshBtn.setVisibility(View.GONE);
			noDeviceText.setVisibility(View.GONE);
			ptrFrame.setPtrHandler(ptrHandler);
		}
	}

	/**
	 * 开启刷新的动画
	 */
	public void startRefreshAnimation() {
		refreshAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_refresh);
		refreshAnimation.setInterpolator(new LinearInterpolator());
		// Overrides the resource's duration: 300 ms with one repeat plays twice, about 600 ms,
		// then onAnimationEnd makes the button clickable again.
		refreshAnimation.setDuration(300);
		refreshAnimation.setRepeatCount(1);
		refreshAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				refreshBtn.setClickable(true);
			}
		});
		refreshBtn.startAnimation(refreshAnimation);
		refreshBtn.setClickable(false);
	}

	private void checkAndConnect() {
		// Already on the hotspot: send now. Otherwise ask to join it with an empty password and
		// type 2, and let the network-change broadcast trigger the send. If joining throws, no
		// dialog is shown and the unable-to-connect screen opens instead.
		if (WifiUtils.getInstance().isConnectedWifi(apWifiName)) {
			showWaitDialog();
			sendConnectRequest();
		} else {
			try {
				WifiUtils.getInstance().connectWifi(apWifiName, "", 2);
				showWaitDialog();
			} catch (Exception e1) {
				e1.printStackTrace();
				gotoUnableConnect();
			}
		}
	}

	/**
	 * 获得连接热点wifi的命令
	 */
	public void sendConnectRequest() {
		// Cleared first so an acknowledgement from an earlier attempt cannot count for this one.
		ackReceived = false;
		if (WifiUtils.getInstance().isConnectedWifi(apWifiName)) {
			byte[] dataContent = ApConfigUtils.buildWifiConfigData(deviceId, ssidName, ssidPwd, ssidType, devicePwd);
			try {
				// Listening starts and the handler is attached before sending, so a quick reply is
				// not lost. The same port is used for both, and the packet goes to the gateway of
				// the joined hotspot.
				UdpHelper.getInstance(context).startListen(8899);
				UdpHelper.getInstance(context).setHandler(handler);
				UdpHelper.getInstance(context).sendData(dataContent, 8899, ApConfigUtils.getGatewayIp(context), deviceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 配置网络过程显示dialog
	 */
	public void showWaitDialog() {
		waitDialog = new WaitDialog(context);
		waitDialog.showDialog();
		// 20000 ms; the listener decides the outcome if no result-100 or result-255 reply closed
		// the dialog first.
		waitDialog.setTimeOut(20000L);
		waitDialog.setOnTimeOutListener(new WaitDialog.OnTimeOutListener() {
			@Override
			public void onTimeOut() {
				// The current SSID is read before UDP is closed. Outcomes: acknowledged means
				// proceed as for result 100; still on the hotspot without an acknowledgement means
				// only a toast; otherwise the unable-to-connect screen opens.
				String ssid = WifiUtils.getInstance().getConnectedWifiName();
				UdpHelper.getInstance(context).stopListen();
				UdpHelper.getInstance(context).close();
				if (ackReceived) {
					try {
						WifiUtils.getInstance().connectWifi(ssidName, ssidPwd, ssidType);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent it = new Intent(context, WaitApConnectWifiActivity.class);
					it.putExtra("deviceId", deviceId);
					it.putExtra("apWifiName", apWifiName);
					it.putExtra("ssidName", ssidName);
					it.putExtra("ssidPwd", ssidPwd);
					it.putExtra("ssidType", ssidType);
					it.putExtra("devicePwd", devicePwd);
					it.putExtra("connectType", 1);
					startActivity(it);
					finish();
				} else if (ssid != null && !ssid.equals("") && ssid.equals(apWifiName)) {
					ToastUtils.showToast(MyApp.app, R.string.other_was_checking);
				} else {
					gotoUnableConnect();
				}
			}
		});
	}

	/**
	 * 无法连接到ap热点
	 */
	private void gotoUnableConnect() {
		// Does not finish this activity, so returning from that screen lands back on the list.
		Intent it = new Intent(context, UnableConnectWifiActivity.class);
		it.putExtra("apWifiName", apWifiName);
		it.putExtra("apDeciceid", deviceId);
		it.putExtra("ssidName", ssidName);
		it.putExtra("ssidPwd", ssidPwd);
		it.putExtra("ssidType", ssidType);
		it.putExtra("devicePwd", devicePwd);
		it.putExtra("connectType", 1);
		startActivity(it);
	}

}
