/*
 * Value callback that clears the shared recording-password flag and reloads the host fragment's
 * recording list; the value passed in is not used.
 */
package com.evletec.dialer.log;

import com.evletec.dialer.MainActivity;
import com.evletec.dialer.listener.ValueListener;

class RecordingDisabledRefresh implements ValueListener {

	final CallRecFragment host;

	RecordingDisabledRefresh(CallRecFragment fragment) { host = fragment; }

	@Override
	public void onValueChanged(int value) {
		MainActivity.recPasswordChecked = false;
		host.refreshList();
	}
}
