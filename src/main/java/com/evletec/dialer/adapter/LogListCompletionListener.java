/*
 * Forwards a MediaPlayer's playback completion to the owning LogListAdapter's onPlayerStopped,
 * passing along the finished player.
 */
package com.evletec.dialer.adapter;

import android.media.MediaPlayer;

class LogListCompletionListener implements MediaPlayer.OnCompletionListener
{
    final LogListAdapter owner;

    LogListCompletionListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onCompletion(final MediaPlayer mediaPlayer) {
        this.owner.onPlayerStopped(mediaPlayer);
    }
}
