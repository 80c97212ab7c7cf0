package com.evletec.dialer_lite;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.evletec.dialer.NewActivity;
import com.evletec.dialer.dialogs.DisplaySettingDialog;
import com.evletec.dialer.dialogs.MaxCallLogDialog;

public class MainActivity extends com.evletec.dialer.MainActivity {
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            getMenuInflater().inflate(R.menu.main_v18, menu);
        } else {
            getMenuInflater().inflate(R.menu.main, menu);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        // The drawer toggle gets the first chance at every item, so drawer clicks go no further.
        if (drawerToggle.onOptionsItemSelected(item)) {
            ;
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2 && /* compatibility check */
            item.getItemId() == R.id.notification_setting) {
            // Notification listener settings after JellyBean MR2
            checkNotificationAccess(true);
        } else {
            // Handle action bar item clicks here. The action bar will
            // automatically handle clicks on the Home/Up button, so long
            // as you specify a parent activity in AndroidManifest.xml.
            int id = item.getItemId();

            // Each dialog is kept in a field so the listener can reach it after show returns.
            if (id == R.id.display_settings) {
                displayDialog = new DisplaySettingDialog(settingsDialogListener);
                displayDialog.show(getFragmentManager(), "Display");
            } else if (id == R.id.max_log_setting) {
                maxLogDialog = new MaxCallLogDialog(settingsDialogListener,
                    logHelper.getInboxCount());
                maxLogDialog.show(getFragmentManager(), "maxLog");
            } else if (id == R.id.new_feature_setting) {
                startActivity(new Intent(getBaseContext(), NewActivity.class));
            } else {
                // Items not handled here go to the base activity, and its result is returned.
                rc = super.onOptionsItemSelected(item);
            }
        }

        return rc;
    }
}
