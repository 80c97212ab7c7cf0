/*
 * Carries out a confirmed deletion in the host call-recording fragment. It walks the fragment's
 * item list and, for each selected unlocked item, removes it from the adapter and both lists,
 * deletes its stored record, clears the call-log entry tied to its file path and deletes the file
 * itself. After the loop it refreshes the adapter, clears the select-all state and picks the
 * select mode. It ends with one of two toasts.
 */
package com.evletec.dialer.log;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.Toast;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer_lite.R;

import java.io.File;

/**
 * Deletes every selected item from the adapter, lists, RecInfo, the call log's link and disk,
 * except lock 1 items, which stay and trigger the long warning.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final CallRecFragment host;

	DeleteConfirmListener(CallRecFragment fragment) { host = fragment; }

	@Override
	public void onClick(DialogInterface dialog, int which) {
		boolean isProtected = false;
		boolean changed = false;
		// With no selection nothing is removed, yet the short success toast still appears at the
		// end.
		if(host.selectedItems != null && host.selectedItems.size() > 0) {
			for(int i=0; i<host.items.size(); i++) {
				AppInfo item = (AppInfo)host.items.get(i);
				if(item.isSelected()) {
					// Lock 1 items are never removed; they only switch the final toast to the
					// longer message.
					if(item.getLock() == 1) {
						isProtected = true;
					} else {
						host.adapter.removeItem(item);
						host.items.remove(item);
						host.selectedItems.remove(item);
						// Removing the item from items shifts later entries down one slot, so the
						// index steps back and the element now at slot i is still visited.
						i--;

						host.recordDao.deleteRecord(item);

						// The file path is the key that links a recording to its call-log entry,
						// so it is cleared before the file goes.
						host.callLogManager.clearMessage(item.getFile());

						File file = new File(item.getFile());
						if(file != null && file.exists()) {
							if(file.exists()) {
								file.delete();
							}
						}
						changed = true;
					}
				}
			}
			// Views are refreshed only when at least one item was really removed; the select-all
			// flag and its toolbar icon are cleared because the list changed.
			if(changed) {
				host.adapter.notifyDataSetChanged();
				host.allSelected = false;
				ImageView iv = host.toolbar.findViewById(R.id.ivCheck);
				iv.setImageResource(R.drawable.rec_uncheck);
				// Locked items keep their selection, so when any remain the fragment stays in
				// select mode 1; otherwise it returns to mode 0.
				if(host.selectedItems.size() > 0) host.setSelectMode(1);
				else host.setSelectMode(0);
			}
		}

		Context context = host.listView.getContext();
		// A single locked item in the selection is enough to pick the long protected-item message
		// instead of the success message.
		if(isProtected) {
			Resources res = context.getResources();
			String msg = res.getString(R.string.rec_rec_del_msg2);
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		} else {
			Resources res = context.getResources();
			String msg = res.getString(R.string.rec_rec_del_msg);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
