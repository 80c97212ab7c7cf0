/*
 * Click handler with an empty body, so choosing it runs no work of its own.
 */
package com.evletec.dialer;

import android.content.DialogInterface;

class EmailCancelListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	
	EmailCancelListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
