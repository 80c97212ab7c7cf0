/*
 * Opens the audio source dialog of RecSettingActivity on each tap of the button.
 */
package com.evletec.dialer;

import android.view.View;

// audio source button
class SourceButtonListener implements View.OnClickListener {
	final RecSettingActivity activity;

	SourceButtonListener(RecSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showSourceDialog();
	}
}
