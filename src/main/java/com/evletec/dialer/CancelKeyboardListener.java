/*
 * Cancel handler for the dialog whose builder is held in passwordDialogBuilder. It hides the soft
 * keyboard tied to editText's window and clears that builder, the same reset DialogKeyListener
 * makes on the back key.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

// canceled
class CancelKeyboardListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	final EditText editText;
	
	CancelKeyboardListener(RecSettingActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		activity.passwordDialogBuilder = null;
	}
}
