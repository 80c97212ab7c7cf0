/*
 * Value callback that clears the shared recording-password flag and opens the recording settings
 * activity from the list view's context. The value passed in is not used.
 */
package com.evletec.dialer.log;

import android.content.Intent;

import com.evletec.dialer.RecSettingActivity;
import com.evletec.dialer.MainActivity;
import com.evletec.dialer.listener.ValueListener;

class RecordingSettingsOpener implements ValueListener {

	final CallRecFragment host;

	RecordingSettingsOpener(CallRecFragment fragment) { host = fragment; }

	@Override
	public void onValueChanged(int value) {
		MainActivity.recPasswordChecked = false;
		Intent intent = new Intent(host.listView.getContext(), RecSettingActivity.class);
		host.listView.getContext().startActivity(intent);
	}
}
