/*
 * Flips the lock state of the currently playing recording between 1 and 0, updating the icon, the
 * in-memory item and the stored record keyed by its file. Without a playing item the tap does
 * nothing.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer_lite.R;

class LockToggleListener implements View.OnClickListener {

    final RecordingAdapter adapter;

    LockToggleListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ImageView v = (ImageView) view;
        if (adapter.playingItem != null) {
            int turn;
            // Any lock value other than 1 counts as unlocked and becomes 1.
            if (adapter.playingItem.getLock() == 1) {
                turn = 0;
                v.setImageResource(R.drawable.ic_menu_rec_unlock);
            } else {
                turn = 1;
                v.setImageResource(R.drawable.ic_menu_rec_lock);
            }
            adapter.playingItem.setLock(turn);
            adapter.recordDao.updateLock(adapter.playingItem.getFile(), turn);
        }
    }
}
