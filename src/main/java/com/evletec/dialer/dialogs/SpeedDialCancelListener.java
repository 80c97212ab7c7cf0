/*
 * Negative-button handler for the speed dial dialog. It only dismisses, so neither the preference
 * nor the caller's listener is touched.
 */
package com.evletec.dialer.dialogs;

import android.content.DialogInterface;

class SpeedDialCancelListener implements DialogInterface.OnClickListener {

    final SpeedDialDialog dialog;

    SpeedDialCancelListener(SpeedDialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
