/*
 * Next-month arrow handler: each click moves the calendar fragment forward one month, wrapping
 * into the next year.
 */
package com.evletec.dialer.log;

import android.view.View;

class NextMonthClickListener implements View.OnClickListener {
    final LogCalendarFragment fragment;

    NextMonthClickListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.nextMonth();
    }
}
