/*
 * Seeks the owning adapter's MediaPlayer when the user drags the seek bar, treating progress as a
 * percentage of the playing record's duration.
 */
package com.evletec.dialer.adapter;

import android.widget.SeekBar;

class ProgressListener implements SeekBar.OnSeekBarChangeListener
{
    final LogListAdapter owner;

    ProgressListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (this.owner.playingRecord != null && this.owner.mediaPlayer != null) {
            final int duration = this.owner.playingRecord.getDuration();
            // Only user drags trigger a seek, so progress set by code does not seek, and a zero
            // duration is skipped. For example, duration 60000 and progress 25 give position
            // 15000.
            if (fromUser && duration > 0) {
                final int newPosition = (int)((float)duration * progress / 100.0f);
                this.owner.mediaPlayer.seekTo(newPosition);
                this.owner.updatePlayProgress(newPosition);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
