/*
 * Opens the email input dialog when clicked, whichever dialog button fired the event.
 */
package com.evletec.dialer;

import android.content.DialogInterface;

class RefreshListListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	
	RefreshListListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showEmailInputDialog();
	}
}
