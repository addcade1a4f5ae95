/*
 * A progress-spinner dialog with an optional time-out. setTimeOut posts a task that closes the
 * dialog and then calls the listener. Any dismissDialog or release first cancels that pending
 * task.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.ProgressBar;

public class WaitDialog extends Dialog {
	/**
	 * Created with the constructing thread's looper, so the time-out runs on that thread.
	 */
	private Handler handler = new Handler();
	private OnTimeOutListener timeOutListener;
	private Runnable timeOutTask = new Runnable() {

		@Override
		public void run() {
			// The dialog is closed before the listener runs, so the listener sees it closed.
			dismissDialog();
			if (timeOutListener != null) {
				timeOutListener.onTimeOut();
			}
		}
	};

	public WaitDialog(Context context) {
		super(context);
		setContentView(new ProgressBar(context));
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		// removeCallbacks drops every pending post of the task. If setTimeOut was called twice,
		// the first to fire removes the other.
		handler.removeCallbacks(timeOutTask);
		dismiss();
	}

	public boolean isDialogShowing() {
		return isShowing();
	}

	public void setTimeOut(long timeOut) {
		handler.postDelayed(timeOutTask, timeOut);
	}

	public void setOnTimeOutListener(OnTimeOutListener listener) {
		timeOutListener = listener;
	}

	public void release() {
		// Clearing the listener first keeps it from being called after release.
		timeOutListener = null;
		dismissDialog();
	}

	public interface OnTimeOutListener {
		void onTimeOut();
	}
}
