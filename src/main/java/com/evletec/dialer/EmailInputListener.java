/*
 * Checks the address typed into the email dialog and, if it passes, saves it as "rec_email" in the
 * settings preferences. The soft keyboard is hidden afterwards whether or not the address was
 * accepted.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

// input email
class EmailInputListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	final EditText editText;
	
	EmailInputListener(RecSettingActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// get input email
		String value = editText.getText().toString();
		if(value == null || value.length()<=2 || value.indexOf('@')==-1 || value.indexOf('.')==-1) {
			String errMsg = activity.getResources().getString(R.string.rec_email_error);
			Toast.makeText(editText.getContext(), errMsg, Toast.LENGTH_LONG).show();
		}
		else {
			SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("rec_email", value);
			editor.apply();
			// update email
			TextView msgText = activity.findViewById(R.id.tvEmailMsg);
			msgText.setText(value);
		}
		// hide keyboard
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
