/*
 * Password-dialog callback for recording settings: on any reported value it clears the static
 * recPasswordChecked flag, closes the drawer and opens RecSettingActivity, so later clicks skip
 * the password until the flag is set again.
 */
package com.evletec.dialer;

import android.content.Intent;

import com.evletec.dialer.listener.ValueListener;

class RecPasswordListener
    implements ValueListener {

    final MainActivity mainActivity;

    RecPasswordListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onValueChanged( int value ) {

        MainActivity.recPasswordChecked = false;
        mainActivity.drawerLayout.closeDrawer( mainActivity.navList );
        Intent intent = new Intent( mainActivity.getBaseContext(), RecSettingActivity.class );
        mainActivity.startActivity( intent );
    }
}
