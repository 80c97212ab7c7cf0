/*
 * Negative-button handler for the display settings dialog: it cancels the dialog, so no preference
 * is written.
 */
package com.evletec.dialer.dialogs;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final DisplaySettingDialog dialog;

    CancelClickListener(DisplaySettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
