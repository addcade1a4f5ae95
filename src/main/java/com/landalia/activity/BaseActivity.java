/*
 * Base for the app's screens: each one reports a page id, and showLoadingDialog opens a WaitDialog
 * whose time-out, if positive, calls the listener.
 */
package com.landalia.activity;

import android.app.Activity;

import com.landalia.widget.WaitDialog;

public abstract class BaseActivity extends Activity {
	public WaitDialog loadingDialog;

	public abstract int getPageId();

	public void showLoadingDialog(WaitDialog.OnTimeOutListener listener, int timeOut) {
		loadingDialog = new WaitDialog(this);
		loadingDialog.showDialog();
		// With a time-out of zero or less, no timer is armed and the listener is never stored.
		if (timeOut > 0) {
			loadingDialog.setTimeOut(timeOut);
			loadingDialog.setOnTimeOutListener(listener);
		}
	}
}
