/*
 * Stores under "file_name_call_name" whether recorded file names include the contact name, a flag
 * buildFileName reads, then refreshes the file name example.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evletec.dialer_lite.R;

// call name
class SaveCallNameListener implements CompoundButton.OnCheckedChangeListener {
	final RecSettingActivity activity;
	
	SaveCallNameListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("file_name_call_name", isChecked);
		// apply updates the in-memory preferences at once, so the example rebuilt next already
		// sees the new value.
		editor.apply();
		// update example
		activity.updateFileExample();
	}
}
