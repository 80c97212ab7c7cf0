/*
 * Handles the share action of a call-log row. Types 21 and 22 share the message subject and types
 * 11 and 12 the message body, both as plain text through a chooser and only when non-empty. Types
 * 1 and 2 look up the record whose file is the path in the entry note, take the path
 * CallRecUtils.decryptRecordingToCache returns for it and share that as an audio file URI. Any
 * entry that passes the first check ends with the menu hidden.
 */
package com.evletec.dialer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer_lite.R;

class ShareEntryClickListener implements View.OnClickListener {

    final CallLogViewHolder holder;

    ShareEntryClickListener(CallLogViewHolder callLogViewHolder) {
        holder = callLogViewHolder;
    }

    @Override
    public void onClick(View source) {
        // check entry properties
        if(holder.entry == null || holder.entry.getStartTime() <= 0) {
            // No entry or a start time of zero or less leaves the menu open.
            return;
        }

        // get context
        Context context = holder.view.getContext();

        // check call type
        if(holder.entry.getType() == 21 || holder.entry.getType() == 22
                || holder.entry.getType() == 11 || holder.entry.getType() == 12) {
            // get message body
            String text;
            // The outer test already limits the type to 21, 22, 11 or 12, so this branch means 21
            // or 22.
            if(holder.entry.getType() != 11 &&  holder.entry.getType() != 12) {
                text = MessageHelper.getMessageSubject(context, holder.entry);
            } else {
                text = MessageHelper.getMessageBody(context, holder.entry);
            }

            // have content for share ?
            if(!text.isEmpty()) {
                // prepare intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.setType("text/plain");

                // run intent
                context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.cn_share)));
            }
        } else if(holder.entry.getType() == 1 || holder.entry.getType() == 2) {
            // get recording file path
            String text = holder.entry.getNote();

            // get call record info
		    RecordDao dao = new RecordDao(context);
		    // A null or empty note path skips sharing; the menu is still hidden below.
		    if(dao != null && text != null && !text.isEmpty()) {
			    // No record for the path means nothing is shared.
			    AppInfo info = dao.findByFile(text);
                if(info != null) {
                    // get recording file
                    String filePath = CallRecUtils.decryptRecordingToCache(context, info.getFile(), info.getType(), true);
                    Uri outputFileUri = Uri.parse("file:///" + filePath);

                    // prepare intent
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                    shareIntent.setType("audio/*");

                    // run intent
                    context.startActivity(Intent.createChooser(shareIntent, context.getResources().getString(R.string.cn_share)));
                }
            }
        }

        // hide menu
        holder.hideMenu();
    }
}
