/*
 * Writing false to use_alram_access makes NotificationWatcherService ignore posted notifications,
 * so LogService gets no more RECV_MSG re-scans from them.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evletec.dialer_lite.R;

/**
 * Cancel button of the notification-access dialog. Turns the notification-access preference off.
 */
class AlarmAccessOffListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    AlarmAccessOffListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {

        SharedPreferences.Editor editor =
                mainActivity.getSharedPreferences( mainActivity.getString( R.string.pref_setting ), Context.MODE_PRIVATE).edit();
        // False is stored rather than the key removed, because NotificationWatcherService treats
        // an unset key as on.
        editor.putBoolean( "use_alram_access", false );
        editor.apply();
    }
}
