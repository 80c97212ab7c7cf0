/*
 * Runs deferred layout work for LogCalendarFragment: MSG_FITHEIGHT refits the log list's height
 * after its rows change, and MSG_RELAYOUT resizes the calendar grid and the layouts that depend on
 * it.
 */
package com.evletec.dialer.log;

import android.os.Handler;
import android.os.Message;

class CalendarHandler extends Handler {
    static final int MSG_FITHEIGHT = 0;
    static final int MSG_RELAYOUT = 1;
    final LogCalendarFragment fragment;

    CalendarHandler(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        // Unknown message codes fall through and are ignored.
        switch (msg.what) {
            case MSG_FITHEIGHT:
                fragment.logListHeight = fragment.fitListHeight(fragment.logList);
                break;
            case MSG_RELAYOUT:
                fragment.relayoutCalendar();
                break;
        }
    }
}
