package com.evletec.dialer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.evletec.dialer_lite.R;

/**
 * Confirm button of the "what's new" page. Marks the page as seen, so MainActivity no longer
 * opens it, and closes it.
 */
class ConfirmClickListener implements View.OnClickListener {

    final NewActivity activity;

    ConfirmClickListener(NewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SharedPreferences.Editor editor =
                activity.getSharedPreferences(activity.getString(R.string.pref_setting), Context.MODE_PRIVATE).edit();
        editor.putBoolean("new_arrive", false);
        editor.apply();

        activity.finish();
    }
}
