package com.evletec.dialer;

import android.view.MotionEvent;
import android.view.View;

/**
 * Takes over the password check box. Checking it asks for a new PIN first (PasswordSetListener
 * checks the box); unchecking it just clears it. The dialog is modal, so no open-dialog guard is
 * needed (one on passwordDialogBuilder would stick when the dialog is cancelled by an outside tap).
 */
class PasswordTouchListener implements View.OnTouchListener {
	final RecSettingActivity activity;

	PasswordTouchListener(RecSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (activity.passwordBox.isChecked()) {
				activity.passwordBox.setChecked(false);
			} else {
				activity.showPasswordDialog();
			}
		}
		return true;
	}
}
