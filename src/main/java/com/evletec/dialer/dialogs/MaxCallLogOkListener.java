/*
 * Positive-button handler for the call-log size dialog. It saves the picked value as max_call_log
 * in the settings preferences, tags the view with the dialog's layout id and passes the view to
 * the caller's listener, then dismisses.
 */
package com.evletec.dialer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evletec.dialer_lite.R;

class MaxCallLogOkListener implements DialogInterface.OnClickListener {

    final MaxCallLogDialog dialog;

    MaxCallLogOkListener(MaxCallLogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        int index = dialog.maxPicker.getValue();

        if (index >= 0 && index < dialog.values.length) {
            Context context = dialog.view.getContext();

            SharedPreferences.Editor editor = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE)
                    .edit();
            editor.putInt("max_call_log", Integer.parseInt(dialog.values[index]));
            editor.apply();

            // The view is tagged with the layout id before the callback so the listener can
            // identify the source dialog from the view alone.
            dialog.view.setTag(R.layout.dialog_max_call_log);

            dialog.listener.onClick(dialog.view);
        }

        dialogInterface.dismiss();
    }
}
