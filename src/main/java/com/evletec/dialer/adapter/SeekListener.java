/*
 * Maps user drags on the 0 to 99 seek bar to a position in ms, e.g. progress 50 on a 120000 ms
 * recording seeks to 60000. Changes made by code rather than the user are ignored.
 */
package com.evletec.dialer.adapter;

import android.widget.SeekBar;

class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final DetailAdapter owner;
    SeekListener(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int ms = owner.playingRecord.getDuration();
        if (fromUser && ms > 0) {
            int pos = (int) ((float) ms * progress / 100f );
            owner.mediaPlayer.seekTo(pos);
            owner.updateProgress(pos);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
