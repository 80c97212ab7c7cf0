package com.evletec.dialer;

import android.app.Fragment;
import android.view.View;

import com.evletec.dialer.adapter.LogListAdapter;
import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;

/**
 * The action panel of a log row or a contact. (skeleton: completed by the log work)
 */
public class CallLogViewHolder {
    interface ActionListener {
        void onAction(int position);
    }

    LogEntry entry = null;
    View view;
    int position = -1;
    ActionListener actionListener = null;

    public CallLogViewHolder(View rootView, Fragment parent, int mode) {
        view = rootView;
    }

    public boolean isShowing() {
        return false;
    }

    public void hide() {
    }

    public void show(LogEntry log, LogListAdapter adapter, int position) {
    }

    public void showItem(ItemGroup contact, LogEntry logEntry) {
    }

    void hideMenu() {
    }

    void refreshItem() {
    }
}
