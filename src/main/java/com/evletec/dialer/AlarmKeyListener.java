/*
 * Dialog key listener for the notification-access prompt: any key event that reaches the dialog
 * stores "use_alram_access" as false in the settings preferences.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;

import com.evletec.dialer_lite.R;

class AlarmKeyListener
    implements DialogInterface.OnKeyListener {

    final MainActivity mainActivity;

    AlarmKeyListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {

        // 키가 눌리면 알람접근 사용을 해제해줌.
        SharedPreferences.Editor editor =
                mainActivity.getSharedPreferences( mainActivity.getString( R.string.pref_setting ), Context.MODE_PRIVATE).edit();
        editor.putBoolean( "use_alram_access", false );
        editor.apply();

        // Returning false leaves the key unconsumed, so the dialog's own handling, such as Back
        // dismissing it, still runs.
        return false;
    }
}
