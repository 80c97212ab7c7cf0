/*
 * Makes the calendar grid's gesture detector report every completed single tap, which
 * CalendarTouchListener then treats as a day selection.
 */
package com.evletec.dialer.log;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
    final LogCalendarFragment fragment;

    CalendarGestureListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }
}
