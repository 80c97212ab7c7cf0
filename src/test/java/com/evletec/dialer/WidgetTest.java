/*
 * Tests the home-screen widget as Robolectric's widget manager hosts it, with the log store filled
 * first and matching provider rows inserted where a detail needs them. A tap on a list row is
 * replayed as the launcher would do it: the list's template PendingIntent is sent with the fill-in
 * intent of the row that CallLogViewsFactory builds. The widget's static Widget.callEntries is
 * shared with the factory, which reads entries from it. Checks cover the list's rows, the detail
 * that replaces the list, the activities buttons start, and the list coming back afterwards.
 */
package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;
import com.evletec.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The widget as Robolectric's AppWidgetManager hosts it. The log store is filled through
 * CallLogManager (as the sync leaves it), with the matching rows in the stand-in providers.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * One hour in milliseconds; entry times are written as now minus a count of hours.
     */
    private static final long HOUR = 3600000L;
    /**
     * Base64 image bytes that contactWithPhoto stores as contact 2's photo.
     */
    private static final String PHOTO = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAwCAIAAADYYG7QAAAAOklEQVR42u3OQQ0AAAgEoGtmNKNZzRbOBxsBSPW8EiEhISEhISEhISEhISEhISEhISEhISEhISGhOws+xWXEgC9Y1gAAAABJRU5ErkJggg==";

    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Taken once in setUp so every entry time and every expected value share one base.
     */
    private long now;

    @Before
    public void setUp() {
        PhoneHost.install();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // A launcher applies every update afresh, so a list's remote adapter is set up each time.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        now = System.currentTimeMillis();
    }

    private Uri insert(String uri, String... columnsAndValues) {
        ContentValues values = new ContentValues();
        // Arguments come in column, value pairs; an odd count throws on the missing value, and
        // every value is stored as a string.
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put(columnsAndValues[i], columnsAndValues[i + 1]);
        }
        return app.getContentResolver().insert(Uri.parse(uri), values);
    }

    private long sms(String address, long date, String body) {
        // Returns the new row's id, read from the last path segment of the inserted URI; read is
        // "1".
        return Long.parseLong(insert("content://sms", "address", address, "date", "" + date, "body", body,
                "type", "1", "read", "1").getLastPathSegment());
    }

    private void log(LogEntry... entries) {
        CallLogManager store = new CallLogManager(app);
        // The store is marked ready before the entries are saved, as the sync leaves it.
        store.markDatabaseReady(app);
        LogEntryList list = new LogEntryList();
        for (LogEntry entry : entries) {
            list.add(entry);
        }
        store.saveEntries(list);
    }

    private void contactWithPhoto() {
        // Contact id 2 matches the photo URI below, which ties the photo to Alice Park.
        insert("content://com.android.contacts/data/phones", "contact_id", "2", "display_name", "Alice Park",
                "data1", "010-5555-0101");
        ContentValues photo = new ContentValues();
        // The decoded bytes go into column data15 of the photo row.
        photo.put("data15", Base64.decode(PHOTO, Base64.DEFAULT));
        app.getContentResolver().insert(Uri.parse("content://com.android.contacts/contacts/2/photo"), photo);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private View widget(int id) {
        // With views recreated on each update, this is the view of the widget's latest update.
        return widgets.getViewFor(id);
    }

    /** The fill-in intent of a factory row, read as the launcher's list reads it. */
    private Intent fillIn(RemoteViews row) {
        // RemoteViewsService marks a factory's rows as collection items; Robolectric's adapter does not.
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        // Applying the row fills in its tag, from which the fill-in intent is read by reflection.
        View view = row.apply(app, new FrameLayout(app));
        return ReflectionHelpers.getField(view.getTag(com.android.internal.R.id.fillInIntent), "mFillIntent");
    }

    /** A tap on a list row: the list's template PendingIntent sent with that row's fill-in intent. */
    private void tapRow(int id, int position) throws Exception {
        // A fresh factory loads the same entries the widget shows, so position matches the row on
        // screen.
        CallLogViewsFactory factory = new CallLogViewsFactory(app, new Intent());
        factory.onCreate();
        ListView list = widget(id).findViewById(R.id.listViewWidget);
        ((PendingIntent) list.getTag()).send(app, 0, fillIn(factory.getViewAt(position)));
        // Runs the broadcast so Widget handles it and applies its update before the caller reads
        // the view.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id, int viewId) {
        widget(id).findViewById(viewId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void sendImageClick(int viewId, String number) {
        // Built directly rather than from a view, so a test can send any number, an empty one or
        // null.
        app.sendBroadcast(new Intent(app, Widget.class).setAction("com.evletec.dialer.IMAGE_CLICK")
                .putExtra("viewId", viewId).putExtra("data", number));
        ShadowLooper.idleMainLooper();
    }

    private boolean showsList(int id) {
        View view = widget(id);
        // The list shows only when the list is visible and the contact layout is gone; a detail
        // fails both.
        return view.findViewById(R.id.listViewWidget).getVisibility() == View.VISIBLE
                && view.findViewById(R.id.layoutContact).getVisibility() == View.GONE;
    }

    @Test
    public void widgetListsLogShowsEntryAndCalls() throws Exception {
        contactWithPhoto();
        long smsId = sms("01099998888", now - HOUR, "See you at 7");
        log(new LogEntry("01055550101", 1, now - 2 * HOUR, 42, null, 1),
                new LogEntry("01099998888", 11, now - HOUR, smsId, "See you at 7", 1));
        int id = widgets.createWidget(Widget.class, R.layout.widget_calllog);

        ListView list = widget(id).findViewById(R.id.listViewWidget);
        // Both entries fall inside the widget's time window.
        assertEquals(2, list.getAdapter().getCount());
        // No contact matches this number, so the row shows the number with dashes instead.
        assertEquals("010-9999-8888", text(list.getAdapter().getView(0, null, list), R.id.tvWidgetName));
        // The call's number matches Alice Park's 010-5555-0101, so her name is shown.
        assertEquals("Alice Park", text(list.getAdapter().getView(1, null, list), R.id.tvWidgetName));

        tapRow(id, 1);
        View detail = widget(id);
        assertFalse(showsList(id));
        assertEquals("Alice Park", text(detail, R.id.tvName));
        assertEquals("010-5555-0101", text(detail, R.id.tvInfo));
        // The stored photo bytes decode to a bitmap on the detail.
        assertTrue(((ImageView) detail.findViewById(R.id.ivContactPhoto)).getDrawable() instanceof BitmapDrawable);
        // a periodic update with a new call keeps the tapped entry on show
        new CallLogManager(app).saveEntry(new LogEntry("0355556666", 2, now - 60000, 5, null, 1));
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        ShadowLooper.idleMainLooper();
        // Before the update the store gains a new call; the detail still shows Alice Park.
        assertEquals("Alice Park", text(widget(id), R.id.tvName));

        click(id, R.id.ivCall);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01055550101", call.getDataString());
        // Starting the call also returns the widget to the list.
        assertTrue(showsList(id));

        click(id, R.id.ic_launcher);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listHoldsTheLastThreeDaysNewestFirstAndReloads() {
        // Entries at 74, 70, 1 and 120 hours; only those within 72 hours, 70 and 1, are expected
        // in the list.
        log(new LogEntry("0311112222", 1, now - 74 * HOUR, 10, null, 1),
                new LogEntry("0322223333", 2, now - 70 * HOUR, 20, null, 1),
                new LogEntry("0333334444", 3, now - HOUR, 0, null, 1),
                new LogEntry("0344445555", 1, now - 120 * HOUR, 30, null, 1));
        widgets.createWidget(Widget.class, R.layout.widget_calllog);
        // After a process restart the launcher binds the factory before Widget has loaded anything.
        Widget.callEntries = null;

        // With Widget.callEntries null, the factory must load the entries from the store itself.
        CallLogViewsFactory factory = new CallLogViewsFactory(app, new Intent());
        factory.onCreate();
        assertEquals(2, factory.getCount());
        String[] names = { "033-333-4444", "032-222-3333" };
        long[] times = { now - HOUR, now - 70 * HOUR };
        for (int i = 0; i < 2; i++) {
            RemoteViews row = factory.getViewAt(i);
            View view = row.apply(app, new FrameLayout(app));
            assertEquals(names[i], text(view, R.id.tvWidgetName));
            assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(times[i])),
                    text(view, R.id.tvWidgetTime));
            // Each row's fill-in intent carries its position as the extra, so row i sends i.
            assertEquals(i, fillIn(row).getExtras().get("com.evletec.dialer.EXTRA_STRING"));
            // The factory's load fills Widget.callEntries in the same newest-first order as its
            // rows.
            assertEquals(times[i], Widget.callEntries.get(i).getStartTime());
        }

        // The app's own update broadcast (MainActivity.updateWidget) reloads the entries; the
        // launcher then asks the factory for the changed data.
        new CallLogManager(app).saveEntry(new LogEntry("0355556666", 2, now - 60000, 5, null, 1));
        // No widget ids are given; the broadcast still makes Widget reload the entries.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        ShadowLooper.idleMainLooper();
        factory.onDataSetChanged();
        // The new call, one minute old, joins the two, so it is row 0 of three.
        assertEquals(3, factory.getCount());
        assertEquals("035-555-6666", text(factory.getViewAt(0).apply(app, new FrameLayout(app)), R.id.tvWidgetName));
    }

    @Test
    public void eachRowShowsItsOwnEntryAndBackTogglesTheList() throws Exception {
        contactWithPhoto();
        long smsId = sms("01099998888", now - 3 * HOUR, "See you at 7");
        // The MMS date is stored in seconds, not milliseconds.
        Uri mms = insert("content://mms", "thread_id", "5", "msg_box", "1", "date", "" + (now - HOUR) / 1000);
        long mmsId = Long.parseLong(mms.getLastPathSegment());
        insert("content://mms/" + mmsId + "/part", "ct", "text/plain", "text", "Trip photos");
        // Times of 2, 3 and 1 hours give the order MMS, call, SMS, which is the order of shown
        // below.
        log(new LogEntry("01055550101", 2, now - 2 * HOUR, 42, null, 1),
                new LogEntry("01099998888", 11, now - 3 * HOUR, smsId, "See you at 7", 1),
                new LogEntry("01077776666", 21, now - HOUR, mmsId, "Trip photos", 1));
        int id = widgets.createWidget(Widget.class, R.layout.widget_calllog);

        // Each detail's buttons carry that entry's number, not the first detail's.
        String[][] shown = { { "010-7777-6666", "Trip photos", "01077776666" },
                { "Alice Park", "010-5555-0101", "01055550101" },
                { "010-9999-8888", "See you at 7", "01099998888" } };
        for (int row = 0; row < 3; row++) {
            tapRow(id, row);
            View detail = widget(id);
            assertEquals(shown[row][0], text(detail, R.id.tvName));
            assertEquals(shown[row][1], text(detail, R.id.tvInfo));
            // Only row 1, Alice Park's call, has a contact photo.
            assertEquals(row == 1, ((ImageView) detail.findViewById(R.id.ivContactPhoto)).getDrawable()
                    instanceof BitmapDrawable);
            if (row == 0) {
                // The back button returns to the list without starting any activity.
                click(id, R.id.ivRevert);
                assertNull(shadowOf(app).getNextStartedActivity());
            } else {
                click(id, R.id.ivSms);
                Intent sms = shadowOf(app).getNextStartedActivity();
                assertEquals(Intent.ACTION_SENDTO, sms.getAction());
                // The SMS intent goes to the number of the tapped row.
                assertEquals("smsto:" + shown[row][2], sms.getDataString());
            }
            assertTrue(showsList(id));
        }
    }

    @Test
    public void callAndSmsActOnlyOnALoggedNumberWhileEnabled() throws Exception {
        log(new LogEntry("01055550101", 1, now - HOUR, 42, null, 1));
        int id = widgets.createWidget(Widget.class, R.layout.widget_calllog);
        tapRow(id, 0);

        // A number not in the log, an empty one and null all start nothing and leave the detail on
        // show.
        sendImageClick(R.id.ivCall, "01012345678");
        sendImageClick(R.id.ivSms, "");
        sendImageClick(R.id.ivCall, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(showsList(id));

        sendImageClick(R.id.ivSms, "01055550101");
        // The logged number starts an SMS intent to it.
        assertEquals("smsto:01055550101", shadowOf(app).getNextStartedActivity().getDataString());

        // Once the last widget is removed, its broadcasts are ignored.
        app.sendBroadcast(new Intent(app, Widget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        ShadowLooper.idleMainLooper();
        sendImageClick(R.id.ivCall, "01055550101");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
