package com.evletec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evletec.dialer_lite.R;

// call number
class CallNumCheckListener implements CompoundButton.OnCheckedChangeListener {
	final RecSettingActivity activity;
	
	CallNumCheckListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// apply() updates the in-memory preferences at once, so updateFileExample already sees the
		// new number flag that buildFileName reads.
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("file_name_call_num", isChecked);
		editor.apply();
		// update example
		activity.updateFileExample();
	}
}
