package com.evletec.dialer.log;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Keeps the date label of the detail list in step with its first visible row.
 */
class DetailScrollListener extends RecyclerView.OnScrollListener {
    final RecordDetailFragment fragment;

    DetailScrollListener(RecordDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Starting a drag shows the label and positions it at once.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            if (fragment.labelLayout.getVisibility() != View.VISIBLE) {
                fragment.labelLayout.setVisibility(View.VISIBLE);
            }
            fragment.updateLabelPosition();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (fragment.labelLayout.getVisibility() == View.VISIBLE) {
            fragment.updateLabelPosition();
        }
    }
}
