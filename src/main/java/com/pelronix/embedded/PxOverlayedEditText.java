/*
 * EditText that opens the soft keyboard for itself whenever its window gains focus and hides it
 * when that focus is lost, so the keyboard follows the hosting window without a tap.
 */
package com.pelronix.embedded;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class PxOverlayedEditText extends EditText {

	public PxOverlayedEditText(Context context) {
		super(context);
	}
	
	public PxOverlayedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PxOverlayedEditText(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(this, 0);
		}
		else {
			// Hiding goes by the window token rather than by this view, so it closes a keyboard
			// opened for any view in this window.
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
