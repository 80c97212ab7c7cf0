package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

/**
 * OK button of the set-PIN dialog. A PIN of at least 4 digits is stored encrypted and the
 * password box is checked; a shorter one is refused with the mismatch toast.
 */
class PasswordSetListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	final EditText editText;

	PasswordSetListener(RecSettingActivity activity, EditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String pin = editText.getText().toString();

		if (pin.length() >= 4) {
			SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("rec_password", CallRecUtils.encryptString(activity, pin));
			editor.apply();
			activity.passwordBox.setChecked(true);
			activity.passwordSaved = true;
		} else {
			Toast.makeText(activity, activity.getString(R.string.rec_password_diff), Toast.LENGTH_SHORT).show();
		}

		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		activity.passwordDialogBuilder = null;
	}
}
