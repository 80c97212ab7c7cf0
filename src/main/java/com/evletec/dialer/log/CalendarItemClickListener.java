/*
 * Handles taps on log rows in the calendar view. Rows in state 41 or 43 move an in-list selection,
 * and other rows clear it and open the action panel. The scroll container is then adjusted for the
 * change in row height.
 */
package com.evletec.dialer.log;

import android.os.Message;
import android.view.View;

import com.evletec.dialer.model.LogEntry;

class CalendarItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LogCalendarFragment fragment;

    CalendarItemClickListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        boolean needUpdateView = true;
        // Read before resetPlayback and reselection, so the previously expanded row and its height
        // are still known.
        int oldPos = fragment.logAdapter.getSelectedPosition();
        int viewHeight = fragment.logAdapter.getExpandedHeight();
        fragment.logAdapter.resetPlayback(true);
        LogEntry log = (LogEntry) parent.getAdapter().getItem(position);
        // Tapping the selected row again opens the panel. Tapping another row moves the selection
        // and refreshes a panel that is already open.
        if (log.getState() == 41 || log.getState() == 43) {
            if (position == oldPos) {
                fragment.actionHelper.show(log, null, -1);
            } else {
                if (fragment.actionHelper.isShowing()) {
                    fragment.actionHelper.show(log, null, -1);
                }
                fragment.logAdapter.setSelectedPosition(position);
            }
        } else {
            if (oldPos >= 0) {
                fragment.logAdapter.setSelectedPosition(-1);
            } else {
                // Nothing was selected, so the list needs no redraw.
                needUpdateView = false;
            }
            fragment.actionHelper.show(log, fragment.logAdapter, position);
        }
        if (needUpdateView) {
            fragment.logAdapter.notifyDataSetChanged();
        }
        if (oldPos >= 0 && viewHeight > 0) {
            if (position > oldPos) {
                // The collapsing row sat above the tapped one. For example, 300 px expanded and
                // 100 px collapsed gives adjHeight 200, so the view scrolls up by 100 px.
                int adjHeight = viewHeight - fragment.logAdapter.getItemHeight();
                if (adjHeight > 0) {
                    int scrollPos = fragment.scrollLayout.getScrollY();
                    fragment.scrollLayout.setScrollY(scrollPos - (adjHeight / 2));
                }
            }
            // The height is refitted 100 ms later, after the adapter has redrawn the changed rows.
            Message msg = Message.obtain(fragment.handler, CalendarHandler.MSG_FITHEIGHT);
            fragment.handler.sendMessageDelayed(msg, 100);
        }
        fragment.scrollLayout.requestLayout();
    }
}
