/*
 * Tests the sync between the phone's providers and the app's log store by sending LogService
 * intents and running its threads by hand. The service's sync looper is paused when the service is
 * created, so work runs only when sync() idles that looper and the main looper in turn. The checks
 * read the open list's row count, the saved "db_date" preference, the types of the posted notices
 * and the store's contents. Fields a and service are shared across one test's steps, and start()
 * reuses the same service instance.
 */
package com.evletec.dialer;

import static com.evletec.dialer.LogHost.MIN;
import static com.evletec.dialer.LogHost.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Sync: LogService, SyncHandler and LogUpdater between the phone's providers and Logs.db. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Set only by a test that opens the screen; sync() settles the screen only when this is
     * non-null, so store-only tests skip that step.
     */
    private MainActivity a;
    /**
     * Created by the first start() and kept, so every later intent reaches the same instance and
     * the same paused sync looper.
     */
    private LogService service;

    @Before
    public void setUp() throws Exception {
        LogHost.install();
    }

    /**
     * The state extra is null for intents that do not carry a phone state; the action alone picks
     * the service's path.
     */
    private void start(String action, String state) {
        Intent intent = new Intent(LogHost.ctx(), LogService.class).setAction(action)
                .putExtra(TelephonyManager.EXTRA_STATE, state);
        if (service == null) {
            // create() does not deliver the intent; the onStartCommand call below does, so the
            // first intent is not lost.
            service = Robolectric.buildService(LogService.class, intent).create().get();
            // the sync thread runs only inside sync(), never beside the test's own steps
            shadowOf(service.syncHandler.getLooper()).pause();
        }
        service.onStartCommand(intent, 0, 1);
    }

    /** Runs the sync thread and the main thread until both are done, delayed passes included. */
    private void sync() {
        // Three rounds let work that one looper posts to the other run in a later round, such as a
        // sync pass that posts a screen refresh.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            // idleFor moves this looper's clock on 3 s, so posts delayed by up to that long run as
            // well.
            shadowOf(service.syncHandler.getLooper()).idleFor(Duration.ofSeconds(3));
        }
        if (a != null) {
            LogHost.settle(a);
        }
    }

    private int rows() {
        // Counts adapter items, not the child views laid out on screen.
        return ((ListView) a.findViewById(R.id.lvLog)).getAdapter().getCount();
    }

    private static String notificationType(int id) {
        Notification n = shadowOf((NotificationManager) LogHost.ctx().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(id);
        // Gives the MIME type of the intent behind the notice's content PendingIntent, or null
        // when no notice is posted under the id.
        return n == null ? null : shadowOf(n.contentIntent).getSavedIntent().getType();
    }

    @Test
    public void syncImportsFollowsAndPrunesTheProviders() throws Exception {
        ActivityController<com.evletec.dialer_lite.MainActivity> c =
                Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup();
        a = c.get();
        LogHost.settle(a);
        // Before any sync the list shows 6 rows, as many as the calls the first run imports.
        assertEquals(6, rows());

        // the first run imports 6 calls, 4 SMS and 1 MMS; the open list switches to Logs.db
        start("com.evletec.dialer_comm.ACTIVITY_RUN", null);
        sync();
        // A non-zero "db_date" shows the first run finished.
        assertTrue(LogHost.prefs().getLong("db_date", 0) > 0);
        // 11 = 6 calls + 4 SMS + 1 MMS.
        assertEquals(11, rows());

        // in the background: an SMS (observer), an MMS (RECV_MSG), a missed call (phone state)
        // and a new contact
        c.pause();
        // Puts more than a second between the first run and t; the MMS date below is stored in
        // whole seconds (t / 1000).
        Thread.sleep(1100);
        long t = now();
        // an SMS with no body is left out, and the next one still comes in
        LogHost.insert("content://sms", "address", "01077778888", "date", t - 1, "type", 1, "read", 0);
        LogHost.insert("content://sms", "address", "01077778888", "date", t, "body", "On my way",
                "type", 1, "read", 0);
        sync();
        // One new message gives the single-message notice type.
        assertEquals("sms.single", notificationType(197402));
        String mms = LogHost.insert("content://mms", "msg_box", 1, "date", t / 1000, "read", 0)
                .getLastPathSegment();
        LogHost.insert("content://mms/" + mms + "/addr", "address", "01055550101", "type", 137);
        LogHost.insert("content://mms/" + mms + "/part", "ct", "text/plain", "text", "Photo");
        start("com.evletec.dialer_comm.RECV_MSG", null);
        // Only the sync looper is run here, not the main looper; with the SMS and the MMS both
        // unread the notice type becomes "sms.multi".
        shadowOf(service.syncHandler.getLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("sms.multi", notificationType(197402));
        start("com.evletec.dialer_comm.PHONE_STATE", TelephonyManager.EXTRA_STATE_RINGING);
        start("com.evletec.dialer_comm.PHONE_STATE", null);
        // The missed call is inserted after the ringing intents and before IDLE, with a date 2 ms
        // after t.
        LogHost.insert("content://call_log/calls", "number", "01044443333", "date", t + 2, "duration", 0,
                "type", 3, "new", 1, "is_read", 0);
        LogHost.insert("content://com.android.contacts/data/phones", "contact_id", 9, "display_name", "Carol",
                "data1", "010-4444-3333");
        Thread.sleep(20);
        start("com.evletec.dialer_comm.PHONE_STATE", TelephonyManager.EXTRA_STATE_IDLE);
        sync();
        // The missed call gives the notice under 197401 the call-log directory type.
        assertEquals("vnd.android.cursor.dir/calls", notificationType(197401));

        // back in front: the list shows them, Carol by name, and the notices are cleared
        c.resume();
        LogHost.settle(a);
        // 14 = 11 + the SMS with a body + the MMS + the missed call; the bodiless SMS is not
        // counted.
        assertEquals(14, rows());
        ListView lv = (ListView) a.findViewById(R.id.lvLog);
        // The top row is the newest entry, the call at t + 2, named from the contact inserted
        // after it.
        assertEquals("Carol", ((TextView) lv.getChildAt(0).findViewById(R.id.tvItemName)).getText().toString());
        assertNull(notificationType(197401));
        assertNull(notificationType(197402));

        // rows deleted from the providers are pruned on the next run
        a.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "number = ?", new String[] { "021234567" });
        a.getContentResolver().delete(android.net.Uri.parse("content://sms"), "body = ?", new String[] { "On my way" });
        a.getContentResolver().delete(android.net.Uri.parse("content://mms/" + mms), null, null);
        start("com.evletec.dialer_comm.ACTIVITY_RUN", null);
        sync();
        assertEquals(11, rows());
    }

    @Test
    public void htmlBodiesKeepTheTextBetweenStyleBlocks() {
        // Both style blocks are dropped and the two breaks become one space, leaving "Hi there".
        assertEquals("Hi there", MessageHelper.stripHtml("<style>p{}</style>Hi<br><br>there<style>b{}</style>"));
    }

    @Test
    public void newCallsPruneTheStoreToMaxCallLog() {
        // a store synced earlier with 5 old calls; the limit is then set to 4
        long t = now();
        // Five seeded calls, 10 down to 6 days old; 1440 * MIN is one day.
        LogHost.dbRows(new LogEntry("0101", 1, t - 10 * 1440 * MIN, 1, null, 1),
                new LogEntry("0102", 1, t - 9 * 1440 * MIN, 1, null, 1),
                new LogEntry("0103", 1, t - 8 * 1440 * MIN, 1, null, 1),
                new LogEntry("0104", 1, t - 7 * 1440 * MIN, 1, null, 1),
                new LogEntry("0105", 1, t - 6 * 1440 * MIN, 1, null, 1));
        // commit() writes at once, so the run started next reads the limit of 4.
        LogHost.prefs().edit().putInt("max_call_log", 4).commit();
        start("com.evletec.dialer_comm.ACTIVITY_RUN", null);
        sync();
        CallLogManager store = new CallLogManager(LogHost.ctx());
        assertEquals(4, store.getInboxCount());
        // Position 3 holds a call imported by the run, not one of the five seeded numbers.
        assertEquals("021234567", store.getAllEntries().get(3).getNumber());
        assertEquals(4, store.getMessageEntries().size());
    }
}
