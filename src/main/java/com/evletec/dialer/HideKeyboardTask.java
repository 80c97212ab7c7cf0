/*
 * Timer task that MainActivity.onResume schedules with a 100 ms delay; it hides the soft keyboard
 * using the drawer layout's window token and runs on the Timer's thread, not the UI thread.
 */
package com.evletec.dialer;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class HideKeyboardTask
    extends TimerTask {

    final MainActivity mainActivity;

    HideKeyboardTask( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void run() {

        InputMethodManager inputManager = (InputMethodManager) mainActivity.getBaseContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        inputManager.hideSoftInputFromWindow( mainActivity.drawerLayout.getWindowToken(), 0 );
    }
}
