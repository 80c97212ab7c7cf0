/*
 * Handles a tap on a playable call row, whose tag holds its holder. When the global
 * recPasswordChecked flag is set, a password dialog runs first and reports the position back
 * through selectListener; otherwise the row is selected at once.
 */
package com.evletec.dialer.adapter;

import android.view.View;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.MainActivity;

class DetailRowClickListener implements View.OnClickListener {
    final DetailAdapter owner;
    DetailRowClickListener(DetailAdapter owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(View view) {
        CallViewHolder holder = (CallViewHolder)view.getTag();
        if (holder != null) {
            if (MainActivity.recPasswordChecked)
                CallRecUtils.showPasswordDialog(view.getContext(), owner.selectListener, holder.getAdapterPosition());
            else
                owner.selectPosition(holder.getAdapterPosition());
        }
    }
}
