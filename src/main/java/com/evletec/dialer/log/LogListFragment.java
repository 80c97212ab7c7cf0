/*
 * Shows the call log as one scrolling list, with a floating label managed by a HideTimerHandler
 * and an action panel for the selected entry. Listener classes in this package read its
 * package-private fields. On pause the panel is closed and playback stops or pauses. On resume the
 * adapter reloads only when the log_update preference was set.
 */
package com.evletec.dialer.log;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evletec.dialer.CallLogViewHolder;
import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.HideTimerHandler;
import com.evletec.dialer.adapter.LogListAdapter;
import com.evletec.dialer.listener.IndexListener;
import com.evletec.dialer.listener.ItemFilter;
import com.evletec.dialer_lite.R;

public class LogListFragment extends Fragment implements IndexListener,ItemFilter {
    LogListAdapter logAdapter = null;
    private HideTimerHandler labelHelper;
    ListView logList = null;
    CallLogViewHolder actionHelper = null;
    View labelLayout = null;

    /**
     * Same flag handling as the calendar fragment, except that commit writes the cleared flag
     * synchronously.
     */
    private boolean consumeLogUpdateFlag() {
        SharedPreferences pref = getActivity().getSharedPreferences(getString(R.string.pref_setting), Context.MODE_PRIVATE);
        boolean result = pref.getBoolean("log_update", false);
        if (result) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("log_update", false);
            edit.commit();
        }
        return result;
    }

    /**
     * Passes the list, adapter, label and the timer handler created in onCreateView to
     * CallRecUtils, which places the label.
     */
    final void updateLabelPosition() {
        CallRecUtils.updateListLabel(logList, logAdapter, labelLayout, labelHelper);
    }

    /**
     * Every index, including the 0 that onResume passes, goes to the adapter's settings handler.
     */
    @Override
    public void onIndexChanged(int index) {
        logAdapter.onSettingChanged(index);
    }

    /**
     * Index 0 closes an open action panel and returns true, or returns false when no panel is
     * open. Other indices return true.
     */
    @Override
    public boolean accept(int index) {
        if (index == 0) {
            if (actionHelper.isShowing()) {
                actionHelper.hide();
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fm_log_list, container, false);
        logList = rootView.findViewById(R.id.lvLog);
        logAdapter = new LogListAdapter(logList.getContext(), 0, logList);
        logList.setAdapter(logAdapter);
        actionHelper = new CallLogViewHolder(rootView, this, 0);
        logList.setOnItemClickListener(new ListItemClickListener(this));
        logList.setOnScrollListener(new ListScrollListener(this));
        logList.setOnItemLongClickListener(new ListItemLongClickListener(this));
        labelLayout = rootView.findViewById(R.id.layoutLabel);
        // The label starts hidden, and ListScrollListener shows it on the first drag.
        labelLayout.setVisibility(View.GONE);
        labelHelper = new HideTimerHandler(labelLayout);
        return rootView;
    }

    @Override
    public void onDestroy() {
        logAdapter.stopPlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (actionHelper.isShowing()) {
            actionHelper.hide();
        }
        logAdapter.stopOrPausePlayback(true);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (consumeLogUpdateFlag()) {
            // Reloads through the same adapter call that onIndexChanged uses, with index 0.
            logAdapter.onSettingChanged(0);
        }
    }
}
