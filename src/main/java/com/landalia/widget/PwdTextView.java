/*
 * An EditText subclass with only the attribute constructor, so it can be inflated from layouts.
 */
package com.landalia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class PwdTextView extends EditText {

	public PwdTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
