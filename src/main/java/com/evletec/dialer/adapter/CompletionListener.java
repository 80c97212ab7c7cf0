/*
 * Forwards the media player's end-of-playback callback, with the finished player, to
 * RecordingAdapter.onPlaybackCompleted.
 */
package com.evletec.dialer.adapter;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final RecordingAdapter adapter;

    CompletionListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        adapter.onPlaybackCompleted(mediaPlayer);
    }
}
