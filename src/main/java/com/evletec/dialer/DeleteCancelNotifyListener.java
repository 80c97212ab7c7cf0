/*
 * Dialog button listener whose body matches DeleteCancelListener: it ignores which button fired
 * and shows a short rec_del_cancel toast through the holder view's context.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

class DeleteCancelNotifyListener implements DialogInterface.OnClickListener {

    final CallLogViewHolder holder;

    DeleteCancelNotifyListener(CallLogViewHolder callLogViewHolder) {
        holder = callLogViewHolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // notify user
        Context context = holder.view.getContext();
        Toast.makeText(context, context.getResources().getString(R.string.rec_del_cancel), Toast.LENGTH_SHORT).show();
    }
}
