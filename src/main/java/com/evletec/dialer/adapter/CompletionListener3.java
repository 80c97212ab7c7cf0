package com.evletec.dialer.adapter;

import android.media.MediaPlayer;

class CompletionListener3 implements MediaPlayer.OnCompletionListener
{
    final LogListAdapter owner;

    CompletionListener3(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        // Hands end of playback, with the finished player, to the adapter.
        this.owner.onPlayerStopped(mediaPlayer);
    }
}
