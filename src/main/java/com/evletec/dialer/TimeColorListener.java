/*
 * Colour-picker callback from MainActivity's time-colour menu item: stores the chosen colour under
 * "time_color" in the settings preferences, then asks the visible fragment to refresh with index
 * 0.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.SharedPreferences;

import com.color.picker.OnColorSelectedListener;
import com.evletec.dialer_lite.R;

class TimeColorListener
    implements OnColorSelectedListener {

    final MainActivity mainActivity;

    TimeColorListener( MainActivity mainActivity ) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onColorSelected( int color ) {

        // 색 변경시 SharedPreferences에 저장해줌.
        SharedPreferences sharedPref =
                mainActivity.getSharedPreferences( mainActivity.getString( R.string.pref_setting ), Context.MODE_PRIVATE );
        SharedPreferences.Editor editor =  sharedPref.edit();
        editor.putInt( "time_color", color );
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a read during the refresh below sees the new colour.
        editor.apply();

        // 현재 어떤 프래그먼트를 보던지에 상관없이 알림을 보냄.
        if ( mainActivity.currentFragment != null ) {
            mainActivity.currentFragment.onIndexChanged( 0 );
        }
    }
}
