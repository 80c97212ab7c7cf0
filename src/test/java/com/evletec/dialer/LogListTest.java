/*
 * Tests the call log list on MainActivity's first drawer screen. Each test installs the sample
 * provider data and then writes rows either into the app's stored log (database mode, through
 * LogHost.dbRows) or only into the phone's call log (memory mode). It then launches and reads the
 * rows, their backgrounds and the adapter's items. The helpers map a list position to its
 * on-screen child and read a row's text or the resource id of its background drawable.
 */
package com.evletec.dialer;

import static com.evletec.dialer.LogHost.MIN;
import static com.evletec.dialer.LogHost.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.provider.CallLog;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log list: rows, call-back pairs, unread marks, paging in memory and database mode. */
@RunWith(RobolectricTestRunner.class)
public class LogListTest {

    @Before
    public void setUp() throws Exception {
        LogHost.install();
    }

    private static View row(ListView lv, int pos) {
        // Children are indexed from the first visible position, so pos must be on screen or this
        // returns null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        View v = row.findViewById(R.id.layoutLog);
        // 0 means the row has no background; otherwise the value is the resource id the drawable
        // was created from, compared below with the pair line drawables.
        return v.getBackground() == null ? 0 : shadowOf(v.getBackground()).getCreatedFromResId();
    }

    @Test
    public void listShowsCallsAndMessagesNewestFirst() {
        long t = now();
        LogHost.dbRows(
                new LogEntry("01023456789", 3, t - 60 * MIN, 0, null, 0),
                new LogEntry("01023456789", 2, t - 10 * MIN, 60, null, 1),
                new LogEntry("01055550101", 11, t - 120 * MIN, 3, "Running 10 minutes late", 0),
                new LogEntry("01099998888", 1, t - 180 * MIN, 95, null, 1),
                // a call back more than a day after the missed call is no pair
                new LogEntry("021234567", 3, t - 50 * 60 * MIN, 0, null, 1),
                new LogEntry("021234567", 2, t - 20 * 60 * MIN, 30, null, 1));
        // This row has the same number and date as the stored missed call and is marked new and
        // unread, so the test can see both the stored flag and this provider row change once the
        // row is shown.
        LogHost.insert("content://call_log/calls", "number", "01023456789", "date", t - 60 * MIN, "duration", 0,
                "type", 3, "new", 1, "is_read", 0);
        MainActivity a = LogHost.launch(0);
        ListView lv = (ListView) a.findViewById(R.id.lvLog);
        // The count is six, not seven: the provider row with the stored row's date adds no row of
        // its own.
        assertEquals(6, lv.getAdapter().getCount());

        // Rows are newest first: row 0 is the call back at t - 10 min, row 1 the missed call at t
        // - 60, row 2 the message at t - 120 and row 3 the unknown number at t - 180.
        View r0 = row(lv, 0), r1 = row(lv, 1), r2 = row(lv, 2), r3 = row(lv, 3);
        assertEquals("김동수", text(r0, R.id.tvItemName));
        // A duration of 60 s is shown as (01:00).
        assertEquals("(01:00)", text(r0, R.id.tvItemDuration));
        // The missed call and the later call back by the same number within a day are drawn as a
        // linked pair, down on the newer row and up on the older.
        assertEquals(R.drawable.call_line_down, background(r0));
        assertEquals(R.drawable.call_line_up, background(r1));
        assertEquals("Alice Park", text(r2, R.id.tvItemName));
        assertEquals("Running 10 minutes late", text(r2, R.id.tvItemSms));
        assertEquals(View.VISIBLE, r2.findViewById(R.id.tvItemSms).getVisibility());
        // No contact has this number, so the formatted number takes the name's place.
        assertEquals("010-9999-8888", text(r3, R.id.tvItemName));
        assertEquals(0, background(row(lv, 4)));
        // Rows 4 and 5 are 50 and 20 hours old, 30 hours apart, so they get no pair lines.
        assertEquals(0, background(row(lv, 5)));

        // a touch scroll shows the first row's date on the label
        shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // Only a touch-scroll state change is sent, with no real scroll, and that alone shows the
        // label.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutLabel).getVisibility());
        // Style 2 is the date alone, and the label carries the top row's date.
        assertEquals(FormatUtils.formatTimestamp(a, t - 10 * MIN, 2, 0), text(a.findViewById(R.id.layoutLabel), R.id.tvLabel));

        // the unread missed call (also in the phone's call log) and message are marked read once shown
        CallLogManager store = new CallLogManager(a);
        // The stored missed call was saved with flags 0, and showing it set the flags to 1.
        assertEquals(1, store.getEntryByDate(t - 60 * MIN).getFlags());
        assertEquals(1, store.getLatestByExt(true, 3).getFlags());
        Cursor c = a.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { "is_read", "new" },
                "date = ?", new String[] { String.valueOf(t - 60 * MIN) }, null);
        assertTrue(c.moveToFirst());
        // After the list showed it, the provider row reads is_read 1 and new 0.
        assertEquals("1 0", c.getInt(0) + " " + c.getInt(1));
        c.close();
    }

    /**
     * Rows 350 then 40 of 650: a window below the first one, then scrolling back up; then 620 in
     * the short final block and 599 just above it.
     */
    private static void assertPaging(ListAdapter adapter, long t) {
        // Rows are one minute apart, so item i must start at t - i * MIN, whichever loaded window
        // holds it.
        assertEquals(650, adapter.getCount());
        assertEquals(t - 350 * MIN, ((LogEntry) adapter.getItem(350)).getStartTime());
        assertEquals(t - 40 * MIN, ((LogEntry) adapter.getItem(40)).getStartTime());
        assertEquals(t - 41 * MIN, ((LogEntry) adapter.getItem(41)).getStartTime());
        assertEquals(t, ((LogEntry) adapter.getItem(0)).getStartTime());
        assertEquals(t - 620 * MIN, ((LogEntry) adapter.getItem(620)).getStartTime());
        assertEquals(t - 599 * MIN, ((LogEntry) adapter.getItem(599)).getStartTime());
    }

    @Test
    public void pagingInMemoryMode() {
        // Starting one second back keeps every row date in the past.
        long t = now() - 1000;
        // Clearing the sample calls makes the count exactly 650.
        LogHost.ctx().getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
        for (int i = 0; i < 650; i++) {
            // The numbers run from 01012341000 to 01012341649 and are all distinct.
            LogHost.insert("content://call_log/calls", "number", "0101234" + (1000 + i), "date", t - i * MIN,
                    "duration", 10, "type", 1, "new", 0, "is_read", 1);
        }
        MainActivity a = LogHost.launch(0);
        assertPaging(((ListView) a.findViewById(R.id.lvLog)).getAdapter(), t);
        // a page holds as many entries as asked for
        assertEquals(300, new CallLogManager(a).getEntriesRange(a, 0, 300).size());
    }

    @Test
    public void pagingInDatabaseMode() {
        long t = now() - 1000;
        LogEntry[] rows = new LogEntry[650];
        for (int i = 0; i < 650; i++) {
            // Types alternate between 1 and 12 and each row has its own duration, so the paging
            // check runs over mixed rows.
            rows[i] = new LogEntry("0101234" + (1000 + i), i % 2 == 0 ? 1 : 12, t - i * MIN, i, "m", 1);
        }
        // dbRows sets db_date and stores the rows, so the same paging assertions now run against
        // the database.
        LogHost.dbRows(rows);
        MainActivity a = LogHost.launch(0);
        assertPaging(((ListView) a.findViewById(R.id.lvLog)).getAdapter(), t);
    }
}
