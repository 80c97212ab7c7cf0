/*
 * Runs the contact detail screen under Robolectric on a tall 1600 dp screen with native graphics.
 * setUp adds two numbers for one contact, their sms and mms bodies, two recording files known to
 * RecordDao and ShadowMediaPlayer, and nine log rows. Each test opens the screen through the
 * dialer's name box and checks rows, icons, the inline player, the SMS counter and how the screen
 * handles setting changes, pause and recreation. settle idles the main looper around a fixed 320
 * by 1600 layout, so RecyclerView binds every row before a row is looked up.
 */
package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evletec.dialer.adapter.DetailAdapter;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;
import com.evletec.host.PhoneHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The contact detail screen: calls and messages of one contact as bubbles, the inline
 * player and the SMS counter. Log rows go into Logs.db through CallLogManager.saveEntries, the
 * message bodies into the stand-in sms and mms providers under the ids the rows name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {
    /**
     * Both numbers belong to contact_id 1 below, so the screen merges their rows.
     */
    static final String A1 = "01055550101", A2 = "025550101";
    /**
     * Six copies make a body that wraps over several lines of the bubble.
     */
    static final String LONG = "Long text that wraps past one line of the bubble. ";
    /**
     * Fixed once per test instance; every row date is an offset from it.
     */
    final long now = System.currentTimeMillis();
    Application app;
    ActivityController<com.evletec.dialer_lite.MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PhoneHost.install();
        ContentResolver cr = app.getContentResolver();
        cr.insert(Uri.parse("content://com.android.contacts/data/phones"), row("contact_id", 1, "display_name", "Alice Park", "data1", "010-5555-0101"));
        cr.insert(Uri.parse("content://com.android.contacts/data/phones"), row("contact_id", 1, "display_name", "Alice Park", "data1", "02-555-0101"));
        // In the sms provider, type 1 is a received and 2 a sent message, and the date is in
        // milliseconds.
        long sms1 = id(cr.insert(Uri.parse("content://sms"), row("address", A1, "body", LONG + LONG + LONG + LONG + LONG + LONG, "type", 1, "date", now)));
        long sms2 = id(cr.insert(Uri.parse("content://sms"), row("address", A2, "body", "OK", "type", 2, "date", now)));
        // The mms provider keeps dates in seconds, hence now / 1000; msg_box 1 is received, 2
        // sent.
        long mms1 = id(cr.insert(Uri.parse("content://mms"), row("msg_box", 1, "date", now / 1000)));
        // The body of an mms lives in a text/plain part stored under that message's id.
        cr.insert(Uri.parse("content://mms/" + mms1 + "/part"), row("ct", "text/plain", "text", "Photo"));
        long mms2 = id(cr.insert(Uri.parse("content://mms"), row("msg_box", 2, "date", now / 1000)));
        cr.insert(Uri.parse("content://mms/" + mms2 + "/part"), row("ct", "text/plain", "text", "first line\nsecond line"));
        String rec1 = recording("in.3gp", 1, A1);
        String rec2 = recording("out.3gp", 2, A2);

        CallLogManager logs = new CallLogManager(app);
        logs.markDatabaseReady(app);
        LogEntryList list = new LogEntryList();
        // stored out of order; the screen sorts by date
        list.add(new LogEntry(A2, 12, now - 50 * 60000, sms2, "OK", 1));
        // Message rows carry the provider id returned above and their text. Call rows carry a
        // number and a recording path or an empty string.
        list.add(new LogEntry(A1, 1, now - 10 * 60000, 95, rec1, 1));
        // This number belongs to no contact seeded above, so the detail screen leaves it out.
        list.add(new LogEntry("01077778888", 1, now - 5 * 60000, 10, "", 1));
        list.add(new LogEntry(A1, 3, now - 30 * 60000, 0, "", 0));
        list.add(new LogEntry(A2, 2, now - 20 * 60000, 42, rec2, 1));
        list.add(new LogEntry(A1, 21, now - 60 * 60000, mms1, "Photo", 1));
        list.add(new LogEntry(A1, 11, now - 40 * 60000, sms1, "Long", 1));
        list.add(new LogEntry(A2, 22, now - 70 * 60000, mms2, "first line", 1));
        list.add(new LogEntry(A1, 1, now - 80 * 60000, 61, "", 1));
        logs.saveEntries(list);
        // A static field outlives each test, so it is reset here.
        MainActivity.recPasswordChecked = false;
    }

    /**
     * Takes key and value pairs and stores every value as a string; an odd count throws on the
     * last key.
     */
    static ContentValues row(Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return v;
    }

    /**
     * The provider returns the new row's id as the last path segment of its uri.
     */
    static long id(Uri uri) {
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Writes a 64-byte file, registers it with RecordDao, and gives ShadowMediaPlayer a 30000 ms
     * duration with no preparation delay for its file uri. That duration is why onePlayerAtATime
     * idles for 31 seconds.
     */
    String recording(String name, int type, String number) throws Exception {
        File f = new File(app.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[64]);
        }
        new RecordDao(app).insert(type, f.getPath(), 30000, now, 64, 0, 8000, number);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("file://" + f.getPath())),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        return f.getPath();
    }

    void launch() {
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup();
        activity = controller.get();
        settle();
    }

    void settle() {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Exact 320 by 1600 specs give every test the same layout; the second idle runs work
        // posted during layout.
        root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 320, 1600);
        ShadowLooper.idleMainLooper();
    }

    /** Opens the screen for Alice's first number as the dial pad's sms key does. */
    void openDetail() {
        launch();
        activity.navList.performItemClick(null, 2, 2);
        settle();
        ((EditText) activity.findViewById(R.id.etName)).setText(A1);
        activity.findViewById(R.id.ivSort).performClick();
        settle();
    }

    RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rvDetail);
    }

    DetailAdapter adapter() {
        return (DetailAdapter) list().getAdapter();
    }

    View row(int pos) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the tall
        // screen keeps all rows bound.
        return list().findViewHolderForAdapterPosition(pos).itemView;
    }

    void tap(int pos) {
        row(pos).findViewById(R.id.layoutItem).performClick();
        settle();
    }

    MediaPlayer player() throws Exception {
        // Reads the adapter's private player, which is null when nothing is playing.
        return (MediaPlayer) ReflectionHelpers.getField(adapter(), "mediaPlayer");
    }

    static ShadowMediaPlayer.State state(MediaPlayer mp) {
        return ((ShadowMediaPlayer) Shadow.extract(mp)).getState();
    }

    static int icon(View row) {
        // Returns the resource id the icon drawable was created from.
        ImageView iv = (ImageView) row.findViewById(R.id.ivIcon);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void j28SmsKeyShowsCallsAndMessagesPlayerAndCounter() throws Exception {
        // the recording PIN is set: playback waits for it
        app.getSharedPreferences(app.getString(R.string.pref_setting), 0).edit()
                .putBoolean("rec_chk_password", true)
                .putString("rec_password", CallRecUtils.encryptString(app, "4321")).commit();
        // The values are committed before launch, so the activity finds the PIN setting when it
        // starts.
        openDetail();

        // The title is the cn_sms text, two spaces and the contact name found for the first
        // number.
        assertEquals(app.getString(R.string.cn_sms) + "  Alice Park", activity.getTitle().toString());
        assertEquals(8, adapter().getItemCount());
        assertEquals("OK", ((TextView) row(4).findViewById(R.id.tvItemSms)).getText().toString());

        tap(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The tap only opened the PIN dialog; no player exists until the right PIN is confirmed.
        assertNull(player());
        ((EditText) shadowOf(dialog).getView()).setText("4321");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(player()));
        assertEquals(R.drawable.rec_pause,
                shadowOf(((ImageView) row(0).findViewById(R.id.ivPlay)).getDrawable()).getCreatedFromResId());

        EditText box = (EditText) activity.findViewById(R.id.etSms);
        box.setText("Hello");
        // A single part shows only the length, "5", without the " / parts" suffix.
        assertEquals("5", ((TextView) activity.findViewById(R.id.tvLength)).getText().toString());
    }

    @Test
    public void rowsNewestFirstAcrossNumbersTypedByEntryBubbleByLineCount() throws Exception {
        openDetail();
        DetailAdapter adapter = adapter();
        // Bob's call is left out; Alice's two numbers are mixed by date
        assertEquals(8, adapter.getItemCount());
        for (int i = 1; i < 8; i++) {
            // A strict comparison also proves that no two rows share a time.
            assertTrue(adapter.getItem(i - 1).getStartTime() > adapter.getItem(i).getStartTime());
        }
        // Newest first: received call with recording, outgoing call with recording, missed call,
        // long received sms, sent sms "OK", received mms, sent two-line mms, received call without
        // recording. Received messages are type 2 and sent ones type 3. The _open icons go with
        // the two bodies that span more than one line.
        int[] types = { 0, 1, 0, 2, 3, 2, 3, 0 };
        int[] icons = { R.drawable.call_in_rec, R.drawable.call_out_rec, R.drawable.call_miss,
                R.drawable.sms_left_open, R.drawable.sms_right, R.drawable.sms_left,
                R.drawable.sms_right_open, R.drawable.call_in };
        for (int i = 0; i < 8; i++) {
            assertEquals("row " + i, types[i], adapter.getItemViewType(i));
            assertEquals("row " + i, icons[i], icon(row(i)));
        }
        assertEquals("Photo", ((TextView) row(5).findViewById(R.id.tvItemSms)).getText().toString());

        // a drag shows the date of the first row on screen
        View label = activity.findViewById(R.id.layoutLabel);
        assertEquals(View.GONE, label.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A 100 px move passes the touch slop, so the list enters the dragging state that shows
        // the label.
        list().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 200, 0));
        assertEquals(View.VISIBLE, label.getVisibility());
        // The label shows the start time of the newest row, the first on screen.
        assertEquals(FormatUtils.formatTimestamp(app, adapter.getItem(0).getStartTime(), 2, 0),
                ((TextView) label.findViewById(R.id.tvLabel)).getText().toString());
    }

    @Test
    public void counterShowsLastPartLengthAndPartsWhileVisible() {
        openDetail();
        EditText box = (EditText) activity.findViewById(R.id.etSms);
        TextView counter = (TextView) activity.findViewById(R.id.tvLength);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            text.append('a');
        }
        // GSM: 153 characters a part once there are two
        box.setText(text);
        // 200 characters need two parts, and 200 - 153 = 47 characters are left in the last one.
        assertEquals("47 / 2", counter.getText().toString());
        counter.setVisibility(View.GONE);
        box.setText("Hi");
        // While the counter is hidden a text change does not update it, so the old value stays.
        assertEquals("47 / 2", counter.getText().toString());
    }

    @Test
    public void onePlayerAtATime() throws Exception {
        openDetail();
        tap(0);
        MediaPlayer first = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(first));
        tap(1);
        // Opening a second recording releases the first player instead of pausing it.
        assertEquals(ShadowMediaPlayer.State.END, state(first));
        MediaPlayer second = player();
        assertEquals(ShadowMediaPlayer.State.STARTED, state(second));
        assertEquals(1, (int) ReflectionHelpers.getField(adapter(), "playingPos"));

        // the row of the first recording, recycled for a call without one, opens nothing
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(0);
        // Binds the holder of row 0 to row 7, a call without a recording, so a click on the reused
        // view must not start a player.
        adapter().onBindViewHolder(holder, 7);
        holder.itemView.findViewById(R.id.layoutItem).performClick();
        settle();
        assertEquals(second, player());
        assertEquals(ShadowMediaPlayer.State.STARTED, state(second));

        // the end of playback closes the player
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        settle();
        assertEquals(ShadowMediaPlayer.State.END, state(second));
        assertNull(player());
        assertEquals(-1, (int) ReflectionHelpers.getField(adapter(), "playingPos"));
    }

    @Test
    public void settingsReloadPauseAndRelease() throws Exception {
        openDetail();
        SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.pref_setting), 0);
        // 2: the speaker setting is read again
        pref.edit().putBoolean("use_spk_ph", false).commit();
        app.sendBroadcast(new Intent("com.evletec.dialer.REC_SETTING_UPDATE"));
        settle();
        tap(0);
        MediaPlayer mp = player();
        assertEquals(AudioManager.STREAM_VOICE_CALL, ((ShadowMediaPlayer) Shadow.extract(mp)).getTheAudioStreamType());

        // 0: a new message and a new time colour show; the player is released
        new CallLogManager(app).saveEntry(new LogEntry(A1, 11, now, 1, "new", 0));
        pref.edit().putInt("time_color", 0xff00aa00).commit();
        app.sendBroadcast(new Intent("com.evletec.dialer.LOG_UPDATE"));
        settle();
        // The rebuilt adapter has released the old player.
        assertEquals(ShadowMediaPlayer.State.END, state(mp));
        assertEquals(9, adapter().getItemCount());
        assertEquals(0xff00aa00, ((TextView) row(1).findViewById(R.id.tvItemDate)).getCurrentTextColor());

        // leaving the screen pauses, destroying its view releases
        tap(1);
        mp = player();
        controller.pause();
        // Pausing the activity pauses the detail fragment's player.
        assertEquals(ShadowMediaPlayer.State.PAUSED, state(mp));
        controller.resume();
        // recreated by the framework without a group
        controller.recreate();
        activity = controller.get();
        settle();
        // Recreation destroys the old view, which releases its player; the new fragment starts
        // without a group.
        assertEquals(ShadowMediaPlayer.State.END, state(mp));
    }
}
