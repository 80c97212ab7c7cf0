/*
 * Long-pressing a log row in the calendar view places a call to its number through CallRecUtils
 * and consumes the press.
 */
package com.evletec.dialer.log;

import android.view.View;

import com.evletec.dialer.CallRecUtils;
import com.evletec.dialer.model.LogEntry;

class CalendarItemLongClickListener implements android.widget.AdapterView.OnItemLongClickListener {
    final LogCalendarFragment fragment;

    CalendarItemLongClickListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        LogEntry log = (LogEntry) parent.getAdapter().getItem(position);
        String number = log.getNumber();
        if (number != null && number.length() > 0) {
            CallRecUtils.callNumber(view.getContext(), number);
            return true;
        }
        // With a null or empty number no call is placed, and returning false leaves the long press
        // unconsumed.
        return false;
    }
}
