/*
 * Previous-month arrow handler: each click moves the calendar fragment back one month, wrapping
 * into the previous year.
 */
package com.evletec.dialer.log;

import android.view.View;

class PreviousMonthClickListener implements View.OnClickListener {
    final LogCalendarFragment fragment;

    PreviousMonthClickListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.previousMonth();
    }
}
