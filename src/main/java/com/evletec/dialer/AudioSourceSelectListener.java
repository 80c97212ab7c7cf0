/*
 * Stores the tapped list position as the pending audio source; nothing is saved until
 * ApplyAudioSourceListener runs.
 */
package com.evletec.dialer;

import android.content.DialogInterface;

class AudioSourceSelectListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	
	AudioSourceSelectListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.audioSource = which;
	}
}
