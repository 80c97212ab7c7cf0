/*
 * On dialog confirm, deletes the file named by the holder entry's note, refreshes the row, then
 * removes the matching RecordDao record.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.DialogInterface;

import com.evletec.dialer.model.AppInfo;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    final CallLogViewHolder holder;

    DeleteConfirmListener(CallLogViewHolder callLogViewHolder) {
        holder = callLogViewHolder;
    }

     @Override
    public void onClick(DialogInterface dialog, int which) {
         // delete recording file on disk
         new File(holder.entry.getNote()).delete();

         // refresh item
         holder.refreshItem();

         // get context
         Context context = holder.view.getContext();

         // delete call from database
         RecordDao dao = new RecordDao(context);
         // The note is read again after the delete; it is both the removed file's path and the
         // record lookup key.
         AppInfo info = dao.findByFile(holder.entry.getNote());
         dao.deleteRecord(info);
    }
}
