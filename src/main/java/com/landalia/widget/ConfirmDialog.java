/*
 * A dialog with a line of text above a row of two buttons. The caller sets the texts and click
 * listeners, and the constructor sets the button colours. The view tree is fixed: the content is a
 * vertical layout whose child 0 is the text and child 1 is the button row, with the left button
 * first. Tests reach the right button through that order.
 */
package com.landalia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
	private TextView contentText;
	private Button leftButton;
	private Button rightButton;

	public ConfirmDialog(Context context, int leftColor, int rightColor) {
		super(context);
		contentText = new TextView(context);
		contentText.setPadding(32, 32, 32, 32);
		leftButton = new Button(context);
		// leftColor and rightColor are colour state list resource ids, not colour values.
		leftButton.setTextColor(context.getResources().getColorStateList(leftColor));
		rightButton = new Button(context);
		rightButton.setTextColor(context.getResources().getColorStateList(rightColor));
		// This LinearLayout keeps the default horizontal orientation, so the two buttons sit side
		// by side.
		LinearLayout buttons = new LinearLayout(context);
		buttons.addView(leftButton);
		buttons.addView(rightButton);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(contentText);
		layout.addView(buttons);
		setContentView(layout);
	}

	public void setContentText(String text) {
		contentText.setText(text);
	}

	public void setLeftButtonText(String text) {
		leftButton.setText(text);
	}

	public void setRightButtonText(String text) {
		rightButton.setText(text);
	}

	public void setOnLeftClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setOnRightClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}
}
