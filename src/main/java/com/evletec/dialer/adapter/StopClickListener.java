/*
 * Back button on the player face: frees the player and flags the open row to flip back to its
 * summary, the same steps onPlaybackComplete takes.
 */
package com.evletec.dialer.adapter;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final DetailAdapter owner;
    StopClickListener(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        if (owner.mediaPlayer != null) {
            owner.releasePlayer();
            owner.playingHolder = null;
            owner.playingRecord = null;
            owner.selectPosition(owner.playingPos);
            owner.playingPos = -1;
            owner.selectedPos = -1;
        }
    }
}
