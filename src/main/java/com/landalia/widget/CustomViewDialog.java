/*
 * A Dialog whose title and whole content view are given by the caller. setCustomView replaces any
 * earlier content.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class CustomViewDialog extends Dialog {

	public CustomViewDialog(Context context) {
		super(context);
	}

	public void setTitleText(String title) {
		setTitle(title);
	}

	public void setCustomView(View view) {
		setContentView(view);
	}
}
