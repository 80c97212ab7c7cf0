/*
 * Dialog button listener that ignores the dialog and button and only shows a short toast with the
 * rec_del_cancel text, using the context of the holder's view.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

class DeleteCancelListener implements DialogInterface.OnClickListener {

    final CallLogViewHolder holder;

    DeleteCancelListener(CallLogViewHolder callLogViewHolder) {
        holder = callLogViewHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // notify user
        Context context = holder.view.getContext();
        Toast.makeText(context, context.getResources().getString(R.string.rec_del_cancel), Toast.LENGTH_SHORT).show();
    }
}
