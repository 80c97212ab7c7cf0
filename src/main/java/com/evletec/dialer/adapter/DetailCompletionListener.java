/*
 * Passes the MediaPlayer's end-of-playback event to the adapter, which frees the player and flips
 * the open row closed.
 */
package com.evletec.dialer.adapter;

import android.media.MediaPlayer;

class DetailCompletionListener implements MediaPlayer.OnCompletionListener {
    final DetailAdapter owner;
    DetailCompletionListener(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.onPlaybackComplete(mp);
    }
}
