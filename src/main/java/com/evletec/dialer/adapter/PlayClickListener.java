/*
 * Play and pause toggle for the open player: pausing sets the play icon here, while resuming goes
 * through startPlay, which sets the pause icon. The player must exist when the button is tapped.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer_lite.R;

class PlayClickListener implements View.OnClickListener {
    final DetailAdapter owner;
    PlayClickListener(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        ImageView iv = (ImageView)view;
        if (owner.mediaPlayer.isPlaying()) {
            iv.setImageResource(R.drawable.ic_menu_play_clip);
            owner.pausePlayback(false);
        } else {
            owner.startPlay();
            owner.scheduleProgress();
        }
    }
}
