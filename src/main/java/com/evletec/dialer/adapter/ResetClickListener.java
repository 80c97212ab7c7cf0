/*
 * When a player exists, releases it and clears the adapter's playing item, holder and positions.
 */
package com.evletec.dialer.adapter;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final RecordingAdapter adapter;

    ResetClickListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        if (adapter.player != null) {
            adapter.releasePlayer();
            adapter.playingHolder = null;
            adapter.playingItem = null;
            // The toggle reads playingPosition before it is reset to -1, so the row that was
            // playing is the one toggled.
            adapter.toggleExpanded(adapter.playingPosition);
            adapter.playingPosition = -1;
            adapter.expandedPosition = -1;
        }
    }
}
