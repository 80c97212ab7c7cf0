/*
 * Handles the copy action of a call-log row: types 21, 22, 11 and 12 copy the entry note to the
 * clipboard with a toast, types 1 and 2 hand the holder's position to its action listener, and the
 * menu is then hidden. With no entry or a start time of zero or less it returns at once and the
 * menu stays open.
 */
package com.evletec.dialer;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.evletec.dialer_lite.R;

class CopyEntryClickListener implements View.OnClickListener {

    /**
     * Holder fields are read at click time, not here.
     */
    final CallLogViewHolder holder;

    CopyEntryClickListener(CallLogViewHolder callLogViewHolder) {
        holder = callLogViewHolder;
    }

    @Override
    public void onClick(View source) {
        // check entry properties
        if(holder.entry == null || holder.entry.getStartTime() <= 0) {
            return;
        }

        // get context
        Context context = holder.view.getContext();

        // check call type
        if(holder.entry.getType() == 21 || holder.entry.getType() == 22
                || holder.entry.getType() == 11 || holder.entry.getType() == 12) {
            // get message text
            String text = holder.entry.getNote();
            // A null or empty note copies nothing and shows no toast, but the menu is still
            // hidden.
            if(text != null && text.length() > 0) {
                // get clipboard service
                ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

                // copy message to clipboard
                ClipData clip = ClipData.newPlainText("label", text);
                cm.setPrimaryClip(clip);

                // notify user
                Toast.makeText(context, context.getResources().getString(R.string.cn_clipboard_done), Toast.LENGTH_SHORT).show();
            }
        } else if(holder.entry.getType() == 1 || holder.entry.getType() == 2) {
            // report requests to caller
            if(holder.actionListener != null) {
                holder.actionListener.onAction(holder.position);
            }
        }

        // hide menu
        holder.hideMenu();
    }
}
