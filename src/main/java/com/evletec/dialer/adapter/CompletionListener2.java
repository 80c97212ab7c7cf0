package com.evletec.dialer.adapter;

import android.media.MediaPlayer;

/**
 * Sends the end of playback to the adapter, which closes the row.
 */
class CompletionListener2 implements MediaPlayer.OnCompletionListener {
    final DetailAdapter owner;
    CompletionListener2(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        owner.onPlaybackComplete(mp);
    }
}
