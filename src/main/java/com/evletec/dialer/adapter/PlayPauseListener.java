/*
 * Toggles playback of the owning LogListAdapter's MediaPlayer from a play/pause icon.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer_lite.R;

class PlayPauseListener implements View.OnClickListener
{
    final LogListAdapter owner;

    PlayPauseListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(final View view) {
        final ImageView imageView = (ImageView)view;
        if (this.owner.mediaPlayer != null) {
            // Pausing swaps the icon to play and calls stopOrPausePlayback(false). Resuming starts
            // the player and then schedules progress updates. Nothing happens when no player
            // exists.
            if (this.owner.mediaPlayer.isPlaying()) {
                imageView.setImageResource(R.drawable.ic_menu_play_clip);
                this.owner.stopOrPausePlayback(false);
            } else {
                this.owner.startPlayer();
                this.owner.scheduleProgressUpdate();
            }
        }
    }
}
