/*
 * Seeks the adapter's player when the user drags the seek bar, treating progress as a percentage
 * of the playing item's duration.
 */
package com.evletec.dialer.adapter;

import android.widget.SeekBar;

class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final RecordingAdapter adapter;

    SeekBarListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int d = adapter.playingItem.getDuration();
        // Only user drags seek; progress set by code is ignored. Example: a duration of 180000
        // with progress 25 seeks to 45000, and a duration of 0 or less does nothing.
        if (fromUser) {
            if (d > 0) {
                d = (int) (((float) d) * ((float) progress) / 100);
                adapter.player.seekTo(d);
                adapter.updateProgress(d);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
