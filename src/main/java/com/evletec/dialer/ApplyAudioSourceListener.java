/*
 * Saves the audio source picked in the settings dialog once the dialog is confirmed. It stores it
 * as "audio_source" in the settings preferences and relabels the source button. The value comes
 * from activity.audioSource, which AudioSourceSelectListener updates on each tap.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;

import com.evletec.dialer_lite.R;

class ApplyAudioSourceListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	
	ApplyAudioSourceListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// When audioSource still equals source, nothing is written and the button keeps its label.
		if(activity.audioSource == activity.source) {
			return;
		}
		
		// save source
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("audio_source", activity.audioSource);
		editor.apply();
		// update button text
		Button srcButton = activity.findViewById(R.id.btSource);
		srcButton.setText(activity.getSourceLabel(activity.audioSource));
	}
}
