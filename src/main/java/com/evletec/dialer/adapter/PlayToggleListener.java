/*
 * Toggles playback from the play button: it pauses and shows the play icon while the player is
 * playing, and otherwise starts playback and progress updates.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer_lite.R;

class PlayToggleListener implements View.OnClickListener {

    final RecordingAdapter adapter;

    PlayToggleListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ImageView v = (ImageView) view;
        // adapter.player must exist at click time, because isPlaying is called on it directly.
        if (adapter.player.isPlaying()) {
            v.setImageResource(R.drawable.ic_menu_play_clip);
            adapter.pausePlayback(false);
        } else {
            adapter.startPlayback();
            adapter.scheduleProgress();
        }
    }
}
