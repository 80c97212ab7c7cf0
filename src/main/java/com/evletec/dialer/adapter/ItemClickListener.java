/*
 * Handles a tap on a recording row whose tag holds its RecyclerView.ViewHolder. While
 * MainActivity's static password flag is set, the row's position goes with the adapter's callback
 * to a PIN dialog; otherwise the row expands at once.
 */
package com.evletec.dialer.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.MainActivity;

class ItemClickListener implements View.OnClickListener {

    final RecordingAdapter adapter;

    ItemClickListener(RecordingAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) view.getTag();
        if (holder != null) {
            // While the password flag is set, a row click asks for the PIN before expanding the
            // row.
            if (MainActivity.recPasswordChecked) {
                // For a holder that is not currently bound, getAdapterPosition returns NO_POSITION
                // (-1), and that value is passed on unchanged.
                CallRecUtils.showPasswordDialog(view.getContext(), adapter.callback, holder.getAdapterPosition());
            } else {
                adapter.toggleExpanded(holder.getAdapterPosition());
            }
        }
    }
}
