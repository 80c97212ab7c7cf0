/*
 * Interprets touches on the calendar grid. A tap reported by the gesture detector selects a day in
 * the shown month and reloads that day's log. A drag that moves at least horizontalSwipeThreshold
 * horizontally switches month. The drag state is kept in the fragment's touchDownX, touchDownY and
 * touchPressed fields.
 */
package com.evletec.dialer.log;

import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

class CalendarTouchListener implements View.OnTouchListener {
    final LogCalendarFragment fragment;

    CalendarTouchListener(LogCalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        GridView gridview = (GridView) v;
        float ex = event.getX(), ey = event.getY();
        int position = gridview.pointToPosition((int) ex, (int) ey);
        // Every event goes to the detector so it can follow the whole gesture. A recognised tap is
        // consumed here and skips swipe tracking.
        if (fragment.gestureDetector.onTouchEvent(event)) {
            if (fragment.calendarAdapter.isInCurrentMonth(position)) {
                LogCalendarFragment.day = fragment.calendarAdapter.selectDayAt(position);
                fragment.calendarAdapter.notifyDataSetChanged();
                fragment.logAdapter.loadDay(LogCalendarFragment.year, LogCalendarFragment.month, LogCalendarFragment.day);
                // Jumps to the top of the new day's list and refits the scroll container to its
                // height.
                fragment.logList.setSelection(0);
                fragment.resetScrollLayout();
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                fragment.touchDownX = ex;
                fragment.touchDownY = ey;
                fragment.touchPressed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (fragment.touchPressed) {
                    // Vertical movement beyond verticalSlop cancels the swipe, so vertical drags
                    // don't change the month.
                    if (Math.abs(fragment.touchDownY - ey) > fragment.verticalSlop) {
                        fragment.touchPressed = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (fragment.touchPressed) {
                    if (Math.abs(fragment.touchDownX - ex) >= fragment.horizontalSwipeThreshold) {
                        // A rightward swipe shows the previous month. For example, down at x 100
                        // and up at x 300 with a 40 px threshold gives 200 ≥ 40 and 100 < 300, so
                        // previousMonth runs.
                        if (fragment.touchDownX < ex) {
                            fragment.previousMonth();
                        } else {
                            fragment.nextMonth();
                        }
                    } else {
                        fragment.touchPressed = false;
                    }
                }
                break;
        }
        // Returning false lets the grid handle the event as well.
        return false;
    }
}
