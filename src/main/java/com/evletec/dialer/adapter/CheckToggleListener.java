/*
 * Toggles the selection of the recording tagged on a tapped check icon and swaps its image between
 * the checked and the empty box. The toggled item becomes the adapter's selected item before any
 * outside listener hears the same click.
 */
package com.evletec.dialer.adapter;

import android.view.View;
import android.widget.ImageView;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer_lite.R;

class CheckToggleListener implements View.OnClickListener {

    final RecordingAdapter adapter;

    CheckToggleListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        ImageView v = (ImageView) view;
        // The view's tag must hold an AppInfo; any other tag fails the cast.
        AppInfo info = (AppInfo) view.getTag();
        if (info.isSelected()) {
            info.setSelected(false);
            v.setImageResource(R.drawable.rec_list_rect);
        } else {
            info.setSelected(true);
            v.setImageResource(R.drawable.rec_list_check);
        }
        adapter.selectedItem = info;
        if (adapter.externalClickListener != null) {
            adapter.externalClickListener.onClick(view);
        }
        view.invalidate();
    }
}
