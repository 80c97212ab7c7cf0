/*
 * Saves the tapped entry of activity.emailList as "rec_email", dismisses the dialog and shows the
 * chosen address.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

// select email
class EmailSelectListener implements DialogInterface.OnClickListener {
	final RecSettingActivity activity;
	
	EmailSelectListener(RecSettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		String value = (String)activity.emailList.get(which);
		SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("rec_email", value);
		editor.apply();
		// close dialog
		dialog.dismiss();
		// update email
		TextView msgText = activity.findViewById(R.id.tvEmailMsg);
		// The preference is written even for a null or empty entry, but the displayed text changes
		// only for a nonempty one.
		if(value != null && value.length()>0) {
			msgText.setText(value);
		}
	}
}
