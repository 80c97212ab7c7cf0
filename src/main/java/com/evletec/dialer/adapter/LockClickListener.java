/*
 * Toggles the lock flag of the recording open in the player: it swaps the icon, updates the
 * in-memory record and writes the new value through RecordDao, keyed by the record's file. Nothing
 * happens when no recording is open.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer_lite.R;

class LockClickListener implements View.OnClickListener {
    final DetailAdapter owner;
    LockClickListener(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        ImageView iv = (ImageView)view;
        if (owner.playingRecord != null) {
            // 1 = locked, 0 = unlocked
            int lock = 1;
            if (owner.playingRecord.getLock() == lock) {
                lock = 0;
                iv.setImageResource(R.drawable.ic_menu_rec_unlock);
            } else {
                iv.setImageResource(R.drawable.ic_menu_rec_lock);
            }
            owner.playingRecord.setLock(lock);
            owner.recordStore.updateLock(owner.playingRecord.getFile(), lock);
        }
    }
}
