/*
 * Content observer built around a LogService that records contact changes made while MainActivity
 * is not resumed. It sets the "conatct_update" flag in the settings preferences, and
 * MainActivity.consumeContactUpdate reads and clears that flag on the next onResume to reload
 * contacts and refresh the current fragment.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.evletec.dialer_lite.R;

class ContactObserver extends ContentObserver {

    final LogService service;

    ContactObserver( LogService aService, Handler aHandler ) {

        super( aHandler );
        service = aService;
    }

    @Override
    public void onChange( boolean selfChange ) {

        // The one-argument callback forwards here with a null Uri, so both callback forms share
        // one path.
        onChange( selfChange, null );
    }

    @Override
    public void onChange( boolean selfChange, Uri uri ) {

        Log.i( "LogService",
               "regContactObserver() -> onChange() 16Level : contact" );

        // While the activity is resumed no flag is written.
        if (!MainActivity.resumed){
            SharedPreferences pref = service.getSharedPreferences(service.getString(R.string.pref_setting), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("conatct_update", true);
            editor.apply();

            Log.i("LogService", "notifyUpdate() -> set sharedPref : contact_update" );
        }

        super.onChange( selfChange );
    }
}
