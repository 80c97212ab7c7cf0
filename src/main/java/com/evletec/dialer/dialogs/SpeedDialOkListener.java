/*
 * Positive-button handler for the speed dial dialog. If the slot changed, it stores the selected
 * entry's number under "dial" plus the slot key, or null when the slot was cleared. In every case
 * it then calls the caller's listener and dismisses.
 */
package com.evletec.dialer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evletec.dialer_lite.R;

class SpeedDialOkListener implements DialogInterface.OnClickListener {

    final SpeedDialDialog dialog;

    SpeedDialOkListener(SpeedDialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        if (dialog.changed) {
            Context context = dialog.view.getContext();

            String number = null;

            if (dialog.selected != null) {
                String[] names = dialog.selected.getNames();

                int index = dialog.selected.getScore();

                // An index outside names also leaves number null, which clears the slot.
                if (names != null && index >= 0 && index < names.length) {
                    number = names[index];
                }
            }

            SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();

            editor.putString("dial" + dialog.key, number);
            // commit writes synchronously, so the value is stored before the listener below runs.
            editor.commit();
        }

        dialog.listener.onClick(dialog.getView());

        dialogInterface.dismiss();
    }
}
