package com.evletec.dialer;

import android.content.DialogInterface;

/**
 * Takes no action, so pressing this button saves nothing.
 */
class NoOpDialogListener2 implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	
	NoOpDialogListener2(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
