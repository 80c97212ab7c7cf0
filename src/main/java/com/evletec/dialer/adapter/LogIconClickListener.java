/*
 * Handles clicks on a log item's icon by reading the row's ItemViewHolder from the view tag and
 * acting on its position.
 */
package com.evletec.dialer.adapter;

import android.view.View;

import com.evletec.dialer.MainActivity;
import com.evletec.dialer.CallRecUtils;

class LogIconClickListener implements View.OnClickListener
{
    final LogListAdapter owner;

    LogIconClickListener(final LogListAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public void onClick(final View view) {
        final ItemViewHolder holder = (ItemViewHolder)view.getTag();
        if (holder != null) {
            // When MainActivity.recPasswordChecked is set, a password dialog reports to the
            // adapter's confirmListener; otherwise collapseOffscreen runs directly. A view with no
            // tag is ignored.
            if (MainActivity.recPasswordChecked) {
                CallRecUtils.showPasswordDialog(view.getContext(), this.owner.confirmListener, holder.position);
            } else {
                this.owner.collapseOffscreen(holder.position);
            }
        }
    }
}
