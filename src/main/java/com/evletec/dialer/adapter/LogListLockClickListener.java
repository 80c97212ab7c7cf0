/*
 * Toggles the lock flag of the record the owning LogListAdapter is playing. The clicked icon
 * switches to match, the record object is updated, and the new state is written through
 * recordingLookup, keyed by the record's file.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer_lite.R;

class LogListLockClickListener implements View.OnClickListener
{
    final LogListAdapter owner;

    LogListLockClickListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(final View view) {
        // The clicked view must be an ImageView, and nothing happens while no record is playing.
        final ImageView imageView = (ImageView)view;
        if (this.owner.playingRecord != null) {
            int lockState;
            // A value of 1 means locked; any other value counts as unlocked and becomes 1.
            if (this.owner.playingRecord.getLock() == 1) {
                lockState = 0;
                imageView.setImageResource(R.drawable.ic_menu_rec_unlock);
            } else {
                lockState = 1;
                imageView.setImageResource(R.drawable.ic_menu_rec_lock);
            }
            this.owner.playingRecord.setLock(lockState);
            this.owner.recordingLookup.updateLock(this.owner.playingRecord.getFile(), lockState);
        }
    }
}
