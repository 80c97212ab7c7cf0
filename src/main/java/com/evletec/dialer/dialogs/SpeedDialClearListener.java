/*
 * Delete-icon handler for the speed dial dialog. It clears the selection, redraws the slot as
 * unassigned and marks it changed, so that OK stores null for the slot.
 */
package com.evletec.dialer.dialogs;

import android.view.View;

class SpeedDialClearListener implements View.OnClickListener {

    final SpeedDialDialog dialog;

    SpeedDialClearListener(SpeedDialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.selected = null;
        dialog.showEntry(view.getContext(), dialog.selected, null);
        dialog.changed = true;
    }
}
