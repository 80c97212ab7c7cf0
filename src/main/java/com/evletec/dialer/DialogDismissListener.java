/*
 * Dialog button listener that, for any button, only refreshes the holder's row.
 */
package com.evletec.dialer;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

    final CallLogViewHolder holder;

    DialogDismissListener(CallLogViewHolder callLogViewHolder) {
        holder = callLogViewHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        holder.refreshItem();
    }
}
