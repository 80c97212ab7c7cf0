/*
 * Handles taps on rows of the plain log list with the same selection and action-panel rules as the
 * calendar view. Instead of scrolling a container, it makes up for a collapsing row by shifting
 * the first visible child.
 */
package com.evletec.dialer.log;

import android.view.View;

import com.evletec.dialer.MainActivity;
import com.evletec.dialer.model.LogEntry;

class ListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final LogListFragment fragment;

    ListItemClickListener(LogListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        boolean needUpdateView = true;
        boolean needScroll = false;
        int oldPos = fragment.logAdapter.getSelectedPosition();
        int viewHeight = fragment.logAdapter.getExpandedHeight();
        // Only a previous selection beyond position 0 turns on the shift.
        if (oldPos > 0) {
            needScroll = true;
        }
        fragment.logAdapter.resetPlayback(true);
        LogEntry log = (LogEntry) parent.getAdapter().getItem(position);
        if (log.getState() == 41 || log.getState() == 43) {
            if (position == oldPos) {
                fragment.actionHelper.show(log, null, -1);
                // Tapping the selected row again leaves the row heights unchanged, so no shift is
                // needed.
                needScroll = false;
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
                needUpdateView = false;
            }
            fragment.actionHelper.show(log, fragment.logAdapter, position);
        }
        if (needScroll) {
            int firstPos = fragment.logList.getFirstVisiblePosition();
            int lastPos = fragment.logList.getLastVisiblePosition();
            // The shift only applies while the old row is on screen, because only then does its
            // collapse move the visible rows.
            if (oldPos >= firstPos && oldPos <= lastPos) {
                if (position > oldPos) {
                    // This is the extra height beyond a 72 dp row. For example, 360 px expanded at
                    // density 3 gives 360 - 216 = 144 px, which is added to the first child's top.
                    int adjHeight = viewHeight - (int) (72.0F * MainActivity.displayDensity);
                    if (adjHeight > 0) {
                        int orgTop = fragment.logList.getChildAt(0).getTop();
                        fragment.logList.getChildAt(0).setTop(orgTop + adjHeight);
                    }
                }
            }
        }
        if (needUpdateView) {
            fragment.logAdapter.notifyDataSetChanged();
        }
    }
}
