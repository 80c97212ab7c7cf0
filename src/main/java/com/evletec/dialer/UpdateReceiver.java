/*
 * Broadcast receiver that MainActivity registers for LOG_UPDATE and REC_SETTING_UPDATE. It acts
 * only while the activity is resumed and has a current fragment: a log update refreshes the
 * fragment with index 0, and a recording-settings update refreshes it with index 2 and, when the
 * intent reports a password-option change, re-reads "rec_chk_password" into the static flag.
 */
package com.evletec.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.evletec.dialer_lite.R;

class UpdateReceiver
    extends BroadcastReceiver {

    final MainActivity mainActivity;

    UpdateReceiver( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {

        Log.d( "MainActivity", "onReceive() broadcast 받음" );

        // A broadcast arriving while paused or before any fragment is shown is dropped, not
        // queued.
        if ( mainActivity.resumed && mainActivity.currentFragment != null ) {

            if ( intent.getAction().equals( "com.evletec.dialer.LOG_UPDATE" ) ) {

                Log.d( "MainActivity", "onReceive() broadcast -> log update" );
                mainActivity.currentFragment.onIndexChanged( 0 );

            } else if ( intent.getAction().equals( "com.evletec.dialer.REC_SETTING_UPDATE" ) ) {

                mainActivity.currentFragment.onIndexChanged( 2 );

                // The extra defaults to false, so a sender that omits it leaves recPasswordChecked
                // unchanged.
                boolean changed = intent.getBooleanExtra( "changed_pw_chk", false );
                if ( changed ) {

                    final SharedPreferences sharedPref =
                            mainActivity.getSharedPreferences( mainActivity.getString( R.string.pref_setting ), Context.MODE_PRIVATE );
                    MainActivity.recPasswordChecked = sharedPref.getBoolean( "rec_chk_password", false );
                }
            }
        }
    }
}
