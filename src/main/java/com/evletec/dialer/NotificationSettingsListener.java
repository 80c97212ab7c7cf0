/*
 * Writing true to use_alram_access lets NotificationWatcherService forward posted notifications to
 * LogService again; the system grant itself is given on the settings screen this opens.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.evletec.dialer_lite.R;

/**
 * OK button of the notification-access dialog. Opens the notification-listener settings and
 * turns the notification-access preference on.
 */
class NotificationSettingsListener implements DialogInterface.OnClickListener {

    final MainActivity mainActivity;

    NotificationSettingsListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onClick( DialogInterface dialog, int which ) {

        SharedPreferences.Editor editor =
                mainActivity.getSharedPreferences( mainActivity.getString( R.string.pref_setting ), Context.MODE_PRIVATE).edit();
        // Saved before the settings screen opens, so the preference is on even if the user leaves
        // that screen without granting access.
        editor.putBoolean( "use_alram_access", true );
        editor.apply();

        mainActivity.startActivity( new Intent( Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS ) );
    }
}
