/*
 * List click handler for the speed dial dialog. It takes the tapped adapter item as the selection,
 * redraws the slot with the number that its score picks, and marks the slot changed so that OK
 * saves it.
 */
package com.evletec.dialer.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.evletec.dialer.model.ItemGroup;

class SpeedDialItemClickListener implements AdapterView.OnItemClickListener {

    final SpeedDialDialog dialog;

    SpeedDialItemClickListener(SpeedDialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dialog.selected = (ItemGroup) parent.getAdapter().getItem(position);
        dialog.showEntry(view.getContext(), dialog.selected, null);
        dialog.changed = true;
    }
}
