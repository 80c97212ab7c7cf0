/*
 * Dialog click listener for declining a deletion of recordings: it only shows a short toast with
 * the cancel message and leaves the host fragment's lists and selection untouched.
 */
package com.evletec.dialer.log;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

class DeleteCancelListener implements DialogInterface.OnClickListener {

	final CallRecFragment host;

	DeleteCancelListener(CallRecFragment fragment) { host = fragment; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The host's list view supplies the context, so the fragment's view must still exist when
		// the button is pressed.
		Context context = host.listView.getContext();
		Resources res = context.getResources();
		String msg = res.getString(R.string.rec_del_cancel);
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
