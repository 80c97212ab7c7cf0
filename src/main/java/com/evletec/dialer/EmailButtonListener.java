/*
 * Forwards a tap on the e-mail button to the settings activity, which opens its e-mail dialog.
 */
package com.evletec.dialer;

import android.view.View;

// e-mail button
class EmailButtonListener implements View.OnClickListener {
	final RecSettingActivity activity;

	EmailButtonListener(RecSettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showEmailDialog();
	}
}
