/*
 * Clears passwordDialogBuilder when the back key reaches the dialog; returning false leaves the
 * key unconsumed so the dialog still handles it.
 */
package com.evletec.dialer;

import android.content.DialogInterface;
import android.view.KeyEvent;

// key event listener
class DialogKeyListener implements DialogInterface.OnKeyListener {
	final RecSettingActivity activity;
	
	DialogKeyListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			activity.passwordDialogBuilder = null;
		}
		return false;
	}
}
