/*
 * Fills Logs.db through LogHost, opens MainActivity on the calendar screen and drives the month
 * grid with simulated touches and arrow clicks. The helpers find a day's cell by asking
 * CalendarAdapter which visible positions belong to the shown month. They read the month header
 * and count the rows of the day list under the grid. touch sends a down, a move and an up and then
 * lets 200 ms pass, so one helper covers both taps and swipes.
 */
package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer.adapter.CalendarAdapter;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/** Calendar: badges, tap a day, arrows, swipe, month navigation across the year. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private MainActivity a;
    private GridView grid;

    @Before
    public void setUp() throws Exception {
        LogHost.install();
    }

    /**
     * Noon on the given day keeps each row away from the midnight boundary, so it falls on that
     * day in any time zone offset.
     */
    private static long noon(GregorianCalendar month, int day) {
        return new GregorianCalendar(month.get(Calendar.YEAR), month.get(Calendar.MONTH), day, 12, 0).getTimeInMillis();
    }

    /**
     * Builds the expected header text with US month names.
     */
    private static String title(GregorianCalendar month) {
        return new SimpleDateFormat("MMMM yyyy", Locale.US).format(month.getTime());
    }

    /**
     * Scans only the children on screen and returns null for a day that is not shown.
     * isInCurrentMonth skips leading and trailing days of the next and previous months, so a 10th
     * from those months is never matched.
     */
    private View dayCell(int day) {
        CalendarAdapter adapter = (CalendarAdapter) grid.getAdapter();
        for (int i = 0; i < grid.getChildCount(); i++) {
            int pos = grid.getFirstVisiblePosition() + i;
            if (adapter.isInCurrentMonth(pos) && adapter.getDayNumber(pos) == day) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * All three events share y1. With x2 equal to x1 the sequence is a tap; a large x difference
     * makes a horizontal swipe. The move point is the midpoint.
     */
    private void touch(float x1, float y1, float x2) {
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 30, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y1, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 60, MotionEvent.ACTION_UP, x2, y1, 0));
        LogHost.pass(a, 200);
    }

    private String shownMonth() {
        return ((TextView) a.findViewById(R.id.tvMonth)).getText().toString();
    }

    private int dayRows() {
        return ((ListView) a.findViewById(R.id.lvLog)).getAdapter().getCount();
    }

    @Test
    public void calendarShowsDaysAndChangesMonth() throws Exception {
        GregorianCalendar month = new GregorianCalendar();
        GregorianCalendar previous = (GregorianCalendar) month.clone();
        previous.add(Calendar.MONTH, -1);
        // The 10th of this month gets two rows a minute apart, the 11th one row, and the previous
        // month's 10th one row; the 12th has none.
        LogHost.dbRows(new LogEntry("01023456789", 1, noon(month, 10), 30, null, 1),
                new LogEntry("01055550101", 12, noon(month, 10) + 60000, 4, "See you", 1),
                new LogEntry("021234567", 2, noon(month, 11), 30, null, 1),
                new LogEntry("021234567", 2, noon(previous, 10), 30, null, 1));
        a = LogHost.launch(1);
        grid = (GridView) a.findViewById(R.id.gvCalendar);
        assertEquals(title(month), shownMonth());
        assertNotNull(((ImageView) dayCell(10).findViewById(R.id.ivBgImg)).getDrawable());
        assertNull(((ImageView) dayCell(12).findViewById(R.id.ivBgImg)).getDrawable());

        View cell = dayCell(10);
        touch(cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f,
                cell.getLeft() + cell.getWidth() / 2f);
        // The tapped 10th lists both of its rows.
        assertEquals(2, dayRows());
        ListView list = (ListView) a.findViewById(R.id.lvLog);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutAction).getVisibility());

        a.findViewById(R.id.ivPrev).performClick();
        LogHost.settle(a);
        assertEquals(title(previous), shownMonth());
        // The previous month has only the one row dated on its 10th.
        assertEquals(1, dayRows());

        // a swipe to the left shows the next month, one to the right the previous
        touch(grid.getWidth() - 20, 100, 20);
        assertEquals(title(month), shownMonth());
        // 2 matches the two rows of the 10th, not all three rows of the month, so the list still
        // shows the 10th after the swipe.
        assertEquals(2, dayRows());
        touch(20, 100, grid.getWidth() - 20);
        assertEquals(title(previous), shownMonth());

        // thirteen months on: across one December into January
        for (int i = 0; i < 13; i++) {
            a.findViewById(R.id.ivNext).performClick();
        }
        LogHost.settle(a);
        month.add(Calendar.MONTH, 12);
        assertEquals(title(month), shownMonth());
        // No rows were seeded a year ahead.
        assertEquals(0, dayRows());
    }
}
