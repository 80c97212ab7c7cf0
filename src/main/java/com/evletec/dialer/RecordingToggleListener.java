/*
 * Enables or disables the activity's recording controls to follow the switch's new checked state
 * on each change.
 */
package com.evletec.dialer;

import android.widget.CompoundButton;

class RecordingToggleListener implements CompoundButton.OnCheckedChangeListener {
	final RecSettingActivity activity;
	
	RecordingToggleListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setRecordingControlsEnabled(isChecked);
	}
}
