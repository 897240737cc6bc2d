/*
 * Dialog built on a floating panel's context that closes when touched outside and uses the
 * system-alert window type.
 */
package com.rallaria.pandora.srp.ui.dialog;

import android.app.Dialog;
import android.view.WindowManager.LayoutParams;

import com.rallaria.pandora.srp.ui.component.FloatPanel;

public class SupportDialog extends Dialog {

	public SupportDialog(FloatPanel context) {
		super(context.getContext());
		setCanceledOnTouchOutside(true);
		getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
	}
}
