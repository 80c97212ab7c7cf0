/*
 * Positive-button handler for the number edit dialog. It hides the soft keyboard, passes the
 * dialog view to the caller's listener, which can then read getNumber and getCode, and dismisses.
 */
package com.evletec.dialer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

class OkClickListener implements DialogInterface.OnClickListener {

    final EditNumberDialog dialog;

    OkClickListener(EditNumberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        InputMethodManager imm = (InputMethodManager) dialog.view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(dialog.view.getWindowToken(), 0);

        dialog.listener.onClick(dialog.getView());

        dialoginterface.dismiss();
    }
}
