package com.evletec.dialer;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer.adapter.ContactActionAdapter;
import com.evletec.dialer.adapter.IndexedItem;
import com.evletec.dialer.adapter.LogListAdapter;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

/**
 * The action panel of a log row or a contact (layout view_log_action inside the fragment's root
 * view): the contact's rows of ContactActionAdapter, and copy, share and delete-recording buttons
 * for a log entry. Mode 0 is used by the log screens, 1 by the dial pad.
 */
public class CallLogViewHolder implements AdapterView.OnItemClickListener, View.OnClickListener {
    interface ActionListener {
        void onAction(int position);
    }

    LogEntry entry = null;
    View view;
    int position = -1;
    ActionListener actionListener = null;

    private final Fragment parent;
    private LogListAdapter adapter = null;
    private ItemGroup contact = null;
    private final ContactActionAdapter actionAdapter;
    private final TextView titleView;
    private final Button copyButton;
    private final Button shareButton;
    private final Button deleteButton;

    public CallLogViewHolder(View rootView, Fragment parent, int mode) {
        this.parent = parent;
        view = rootView.findViewById(R.id.layoutAction);
        titleView = view.findViewById(R.id.tvActionTitle);
        copyButton = view.findViewById(R.id.btActionCopy);
        copyButton.setOnClickListener(new CopyEntryClickListener(this));
        shareButton = view.findViewById(R.id.btActionShare);
        shareButton.setOnClickListener(new ShareEntryClickListener(this));
        deleteButton = view.findViewById(R.id.btActionDelete);
        deleteButton.setOnClickListener(this);
        actionAdapter = new ContactActionAdapter(rootView.getContext());
        ListView actionList = view.findViewById(R.id.lvAction);
        actionList.setAdapter(actionAdapter);
        actionList.setOnItemClickListener(this);
    }

    public boolean isShowing() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }

    /**
     * Opens the panel for a log row. adapter may be null and position -1 (an expanded message);
     * then the copy button of a recorded call has nothing to report to.
     */
    public void show(LogEntry log, LogListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
        actionListener = adapter != null ? new RowActionListener(adapter) : null;
        ItemGroup group = new ContactsCache(view.getContext(), false).getContactByPhone(log.getNumber());
        if (group == null) {
            // an unknown number gets the register row instead of the edit row
            group = new ItemGroup(-1, null, new String[] { log.getNumber() });
        }
        showItem(group, log);

        int type = log.getType();
        boolean message = type > 10 && type < 30;
        boolean recorded = (type == 1 || type == 2) && log.getNote() != null && log.getNote().length() > 0;
        copyButton.setText(recorded ? R.string.log_bt_play : R.string.log_bt_copy);
        copyButton.setVisibility(message || recorded ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(message || recorded ? View.VISIBLE : View.GONE);
        deleteButton.setVisibility(recorded ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the panel with the rows of a contact; logEntry may be null (dial pad).
     */
    public void showItem(ItemGroup contact, LogEntry logEntry) {
        this.contact = contact;
        entry = logEntry;
        if (logEntry == null) {
            adapter = null;
            position = -1;
            actionListener = null;
        }
        actionAdapter.setContactItems(contact, logEntry);
        actionAdapter.notifyDataSetChanged();
        String title = contact.getLabel();
        if (title == null) {
            title = FormatUtils.formatPhoneNumberLocalized(view.getContext(), contact.getName(0), false);
        }
        titleView.setText(title);
        copyButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        view.setVisibility(View.VISIBLE);
    }

    void hideMenu() {
        hide();
    }

    /**
     * Redraws the screen's rows; a call whose recording file is gone loses its link first.
     */
    void refreshItem() {
        if (entry != null && entry.getType() < 10 && entry.getNote() != null
                && !CallRecUtils.fileExists(entry.getNote())) {
            new CallLogManager(view.getContext()).clearMessage(entry.getNote());
        }
        if (parent instanceof IndexListener) {
            ((IndexListener) parent).onIndexChanged(0);
        }
    }

    /**
     * Delete button: asks before the recording of the entry's call is deleted. A locked recording
     * is kept; a missing file is only unlinked.
     */
    @Override
    public void onClick(View v) {
        Context context = view.getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.cn_bt_del);
        AppInfo info = new RecordDao(context).findByFile(entry.getNote());
        if (!CallRecUtils.fileExists(entry.getNote())) {
            builder.setMessage(R.string.rec_error);
            builder.setPositiveButton(R.string.op_ok, new DialogDismissListener(this));
        } else if (info != null && info.getLock() == 1) {
            builder.setMessage(R.string.log_del_locked);
            builder.setPositiveButton(R.string.op_ok, new DeleteCancelNotifyListener(this));
        } else {
            builder.setMessage(R.string.log_del_msg);
            builder.setPositiveButton(R.string.edit_del, new DeleteConfirmListener(this));
            builder.setNegativeButton(R.string.op_cancel, new DeleteCancelListener(this));
        }
        builder.show();
        hide();
    }

    /**
     * A row of the panel: 0 call, 1 SMS and 6 detail (both open the detail screen), 2 e-mail,
     * 3 register and 4 edit the contact.
     */
    @Override
    public void onItemClick(AdapterView<?> list, View row, int index, long id) {
        IndexedItem item = (IndexedItem) actionAdapter.getItem(index);
        Context context = view.getContext();
        switch (item.index) {
            case 0:
                CallRecUtils.callNumber(context, (String) item.value);
                break;
            case 1:
            case 6:
                String number = item.index == 1 ? (String) item.value
                        : (entry != null ? entry.getNumber() : contact.getName(0));
                CallRecUtils.sendSmsToNumber((MainActivity) parent.getActivity(), number,
                        new ContactsCache(context, false));
                break;
            case 2:
                context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item.value)));
                break;
            case 3:
                Intent insert = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
                insert.putExtra(ContactsContract.Intents.Insert.PHONE, (String) item.value);
                context.startActivity(insert);
                break;
            case 4:
                context.startActivity(new Intent(Intent.ACTION_EDIT,
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, (Integer) item.value)));
                break;
        }
        hide();
    }

    /**
     * The copy button of a recorded call: the row flips to its player (after the PIN when set).
     */
    private static class RowActionListener implements ActionListener {
        private final LogListAdapter adapter;

        RowActionListener(LogListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onAction(int position) {
            adapter.onItemClicked(position);
        }
    }
}
