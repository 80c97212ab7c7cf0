/*
 * Negative-button handler for the number edit dialog: it hides the soft keyboard, resets the entry
 * field, hands the dialog view to the caller's listener and then dismisses.
 */
package com.evletec.dialer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evletec.dialer_lite.R;

class ClearClickListener implements DialogInterface.OnClickListener {

    final EditNumberDialog dialog;

    ClearClickListener(EditNumberDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        InputMethodManager imm = (InputMethodManager) dialog.view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(dialog.view.getWindowToken(), 0);

        EditText edit = dialog.view.findViewById(R.id.etNumber);

        // Text mode empties the field. Numeric mode writes the marker "new", which onCreateDialog
        // declines to prefill on a later open.
        if (dialog.mode == 0) {
            edit.setText("");
        } else {
            edit.setText("new");
        }

        dialog.listener.onClick(dialog.getView());
        dialoginterface.dismiss();
    }
}
