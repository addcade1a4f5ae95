/*
 * Sends a Wi-Fi name and password to the device given as the "contact" extra through P2PHandler,
 * and reports the outcome to the caller as an activity result. The network list comes from the
 * system's last Wi-Fi scan results, shown in a WifiListDialog. A selection fills the name field
 * and records the network's security value, which the password check uses. After sending, two
 * broadcasts filtered by contact id drive the flow: one carries the device's answer, which
 * finishes with RESULT_OK on option 0. The other carries an acknowledgement result that either
 * re-requests info or cancels. Back gives RESULT_CANCELED and skip gives RESULT_FIRST_USER, so the
 * caller can tell the three outcomes apart.
 */
package com.landalia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landalia.adapter.WifiListAdapter;
import com.landalia.data.Contact;
import com.landalia.global.MyApp;
import com.landalia.utils.KeyboardUtils;
import com.landalia.utils.ToastUtils;
import com.landalia.widget.ConfirmDialog;
import com.landalia.widget.PwdTextView;
import com.landalia.widget.WifiListDialog;
import com.p2p.core.P2PHandler;
import com.smarthomebeveiliging.R;

public class ApToSettingWifiActivity extends BaseActivity implements View.OnClickListener {

	private Context context;
	private ImageView backBtn;
	private LinearLayout wifiLayout;
	private EditText wifiEdit;
	private PwdTextView pwdEdit;
	private ImageView downArrow;
	private Button settingBtn;

	private Contact contact;
	private TextView skipText;
	/**
	 * -1 when the extra is absent; values below 1 make the skip link ask for confirmation.
	 */
	private int isSetting;
	/**
	 * Stays 0 until a network is picked from the list, so a typed-in name skips the minimum
	 * password length check.
	 */
	private int wifiSecurity;
	private WifiListDialog wifiListDialog;
	private boolean receiverRegistered;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		contact = (Contact) getIntent().getSerializableExtra("contact");
		isSetting = getIntent().getIntExtra("isSetting", -1);
		setContentView(R.layout.activity_ap_to_setting_wifi);
		initView();
		registerReceivers();
	}

	private void initView() {
		backBtn = (ImageView) findViewById(R.id.back_btn);
		wifiLayout = (LinearLayout) findViewById(R.id.ll_wifi);
		wifiEdit = (EditText) findViewById(R.id.edt_wifi);
		pwdEdit = (PwdTextView) findViewById(R.id.edt_wifi_pwd);
		downArrow = (ImageView) findViewById(R.id.iv_down);
		skipText = (TextView) findViewById(R.id.tx_skip);
		skipText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		settingBtn = (Button) findViewById(R.id.bt_setting);
		backBtn.setOnClickListener(this);
		skipText.setOnClickListener(this);
		settingBtn.setOnClickListener(this);
		wifiLayout.setOnClickListener(this);
		wifiEdit.setOnClickListener(this);
	}

	public void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smarthomebeveiliging.RET_SET_AP_STA_WIFI_INFO");
		filter.addAction("com.smarthomebeveiliging.ACK_RET_SET_AP_STA_WIFI_INFO");
		context.registerReceiver(receiver, filter);
		receiverRegistered = true;
	}

	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.smarthomebeveiliging.RET_SET_AP_STA_WIFI_INFO")) {
				String contactId = intent.getStringExtra("contactId");
				int option = intent.getIntExtra("option", -1);
				if (contactId.equals(contact.getContactId())) {
					// Default and case 0 share one body: any other option also dismisses the
					// loading dialog, but it shows an error toast and keeps the screen open for
					// another try.
					switch (option) {
					default:
					case 0:
						if (loadingDialog != null) {
							loadingDialog.dismissDialog();
						}
						if (option == 0) {
							ApToSettingWifiActivity.this.setResult(RESULT_OK);
							finish();
						} else {
							ToastUtils.showToast(ApToSettingWifiActivity.this.context,
									ApToSettingWifiActivity.this.context.getResources().getString(R.string.operator_error));
						}
						break;
					}
				}
			} else if (intent.getAction().equals("com.smarthomebeveiliging.ACK_RET_SET_AP_STA_WIFI_INFO")) {
				String contactId = intent.getStringExtra("contactId");
				int result = intent.getIntExtra("result", -1);
				if(contact.getContactId().equals(contactId)){
					// 9998 re-requests the device's Wi-Fi info using the contact's userPassword;
					// 9999 finishes with RESULT_CANCELED; other results are ignored.
					if (result == 9998) {
						P2PHandler.getInstance().requestApStaWifiInfo(contact.getContactId(), contact.userPassword);
					} else if (result == 9999) {
						ApToSettingWifiActivity.this.setResult(RESULT_CANCELED);
						finish();
					}
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiverRegistered) {
			// The flag is cleared before unregistering so a second onDestroy path cannot
			// unregister twice.
			receiverRegistered = false;
			unregisterReceiver(receiver);
		}
	}

	@Override
	public int getPageId() {
		return 99;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			KeyboardUtils.hideSoftKeyboard(pwdEdit);
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.tx_skip:
			// A missing isSetting extra defaults to -1 and also gets the confirmation. Both paths
			// return RESULT_FIRST_USER (1), which is distinct from RESULT_OK and RESULT_CANCELED.
			if (isSetting < 1) {
				final ConfirmDialog tipDialog = new ConfirmDialog(context, R.color.selector_gray_text_button, R.color.selector_blue_text_button);
				tipDialog.setContentText(context.getResources().getString(R.string.text_error));
				tipDialog.setLeftButtonText(context.getResources().getString(R.string.cancel));
				tipDialog.setRightButtonText(context.getResources().getString(R.string.confirm));
				tipDialog.setOnLeftClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
					}
				});

				tipDialog.setOnRightClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tipDialog.dismiss();
						setResult(RESULT_FIRST_USER);
						finish();
					}
				});
				tipDialog.show();
			} else {
				setResult(RESULT_FIRST_USER);
				finish();
			}
			break;
		case R.id.bt_setting:
			// 设置ap连接的wifi
			String wifi_name = wifiEdit.getText().toString();
			String wifi_pwd = pwdEdit.getText().toString();
			// toString never returns null here, so this is effectively a non-empty check.
			if (wifi_name != null && !wifi_name.equals("")) {
				// Example: a secured network picked from the list with the password "abc123" (6
				// characters) gives a toast and no send; break leaves the switch.
				if (wifiSecurity > 0 && wifi_pwd.length() < 8) {
					ToastUtils.showToast(context, context.getResources().getString(R.string.wifi_pwd_error));
					break;
				}
				// Counts bytes in the platform charset (UTF-8 on Android): 50 Chinese characters
				// encode to 150 bytes and are rejected even though they are only 50 characters.
				if (wifi_name.getBytes().length > 128 || wifi_pwd.getBytes().length > 128) {
					ToastUtils.showToast(context, context.getResources().getString(R.string.wifi_too_long));
				} else {
					// 发送连接wifi指令
					showLoadingDialog(null, 0);
					// The loading dialog shown above is dismissed when the device's answer
					// broadcast arrives.
					P2PHandler.getInstance().setApStaWifiInfo(contact.getContactId(), contact.getPassword(), wifi_name, wifi_pwd,
							0);
				}
			} else {
				ToastUtils.showToast(context, context.getResources().getString(R.string.not_empty));
			}
			break;

		case R.id.ll_wifi:
		case R.id.edt_wifi:
			if (v.getId() == R.id.edt_wifi) {
				KeyboardUtils.hideSoftKeyboard(wifiEdit);
			}
			// Both the row and the text field open the list; no new scan is started, so the
			// results are from the system's most recent scan.
			WifiManager wm = (WifiManager) MyApp.app.getSystemService(Context.WIFI_SERVICE);
			if (wm.isWifiEnabled()) {
				// One dialog is created on first use and then refilled with fresh results each
				// time.
				if (wifiListDialog == null) {
					wifiListDialog = new WifiListDialog(context, wm.getScanResults(), "", false, false, false,
							wifiSelectListener);
				} else {
					wifiListDialog.updateWifiList(wm.getScanResults(), "");
				}
				wifiListDialog.show();
			} else {
				ToastUtils.showToast(context, context.getResources().getString(R.string.please_choose_wireless));
			}
			break;
		}

	}

	private WifiListAdapter.OnWifiSelectListener wifiSelectListener = new WifiListAdapter.OnWifiSelectListener() {
		@Override
		public void onWifiSelect(String wifiName, int security, boolean isCurrentWiFi, boolean isClickConnect) {
			// Records the picked network's security value for the password check in the setting
			// button branch.
			wifiListDialog.dismiss();
			wifiEdit.setText(wifiName);
			wifiSecurity = security;
		}
	};

}
