/*
 * Dialog button handler that only hides the soft keyboard, using editText's window token to find
 * it. Unlike CancelKeyboardListener, it leaves passwordDialogBuilder as it is.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// hide keyboard
class HideKeyboardListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	final EditText editText;
	
	HideKeyboardListener(RecSettingActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
