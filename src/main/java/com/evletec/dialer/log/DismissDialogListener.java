/*
 * Dialog click listener that keeps its host call-recording fragment; pressing the button runs no
 * code of its own.
 */
package com.evletec.dialer.log;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final CallRecFragment host;

	DismissDialogListener(CallRecFragment fragment) { host = fragment; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
