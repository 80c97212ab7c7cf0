/*
 * Closes the calendar view's action panel as soon as the user starts dragging the log list. Scroll
 * position changes are ignored.
 */
package com.evletec.dialer.log;

import android.widget.AbsListView;

class CalendarScrollListener implements AbsListView.OnScrollListener {
    final LogCalendarFragment fragment;

    CalendarScrollListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Idle and fling states leave the panel as it is.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            fragment.actionHelper.hide();
        }
    }
}
