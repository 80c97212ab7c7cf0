/*
 * Closes the settings activity by finishing it when the back view is clicked.
 */
package com.evletec.dialer;

import android.view.View;

class BackClickListener implements View.OnClickListener {
	final RecSettingActivity activity;
	
	BackClickListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
