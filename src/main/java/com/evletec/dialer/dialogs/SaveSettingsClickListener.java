/*
 * Positive-button handler for the display settings dialog. It compares each widget with the value
 * loaded when the dialog was built and writes only the ones that differ. Ring time, date format
 * and color go to the settings preferences, and speed-dial visibility goes to the dial
 * preferences. Ring time, date format and speed dial set changed, while color sets colorChanged.
 * Finally the view is tagged with the layout id, the dialog is dismissed and the caller's listener
 * is called.
 */
package com.evletec.dialer.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.evletec.dialer_lite.R;

class SaveSettingsClickListener implements DialogInterface.OnClickListener {

    final DisplaySettingDialog dialog;

    SaveSettingsClickListener(DisplaySettingDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Context context = dialog.view.getContext();

        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE)
                .edit();

        if (dialog.ringTimeBox.isChecked() != dialog.ringTimeShown) {
            editor.putBoolean("display_ring_time", dialog.ringTimeBox.isChecked());

            dialog.changed = true;
        }

        int id = dialog.dateGroup.getCheckedRadioButtonId();

        int value;

        // When no button is checked the value is -1, which differs from a loaded 0 or 1 and is
        // therefore written as a change.
        switch (id) {
            case R.id.rbDateClassic:
                value = 0;

                break;
            case R.id.rbDateCurrent:
                value = 1;

                break;
            default:
                value = -1;

                break;
        }

        if (dialog.dateFormat != value) {
            editor.putInt("display_date", value);

            dialog.changed = true;
        }

        value = dialog.colorPicker.getValue();

        if (value != dialog.color) {
            editor.putInt("color", value);

            dialog.colorChanged = true;
        }

        // Applied before the second preferences file is opened, because editor is reassigned
        // below.
        editor.apply();

        if (dialog.speedDialBox.isChecked() != dialog.speedDialShown) {
            editor = context.getSharedPreferences(context.getString(R.string.pref_dial), Context.MODE_PRIVATE)
                    .edit();
            editor.putBoolean("display_speed_dial", dialog.speedDialBox.isChecked());
            editor.apply();

            dialog.changed = true;
        }

        dialog.view.setTag(R.layout.dialog_display_setting);
        dialogInterface.dismiss();

        dialog.listener.onClick(dialog.view);
    }
}
