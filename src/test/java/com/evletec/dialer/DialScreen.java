/*
 * Base for the dial pad tests. Each test's @Before installs the phone host; a test then adds
 * contacts and calls through the content resolver, calls launch to open a drawer screen and drives
 * the keys view with synthetic touches. launch must run before go, key, draw or any touch helper,
 * because they read the activity and keys fields it sets. Time is moved by idling the main looper,
 * and hold also sleeps because the hold of key 0 is timed by the wall clock. placedCall reads the
 * intents the activity started, one per call.
 */
package com.evletec.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.evletec.dialer_lite.R;
import com.evletec.host.PhoneHost;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app started as the README says, with the contacts and calls of a test in the stand-in
 * providers, and helpers to work the dial pad and its editor as a user does.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
abstract class DialScreen {
    final Context app = RuntimeEnvironment.getApplication();
    MainActivity activity;
    /**
     * Set by go after each screen change and null until the first one.
     */
    DialKeysView keys;

    @Before
    public void host() throws Exception {
        PhoneHost.install();
        // Stores new_arrive as false before any launch, so the app reads that value from its first
        // screen on.
        app.getSharedPreferences(app.getString(R.string.pref_setting), 0).edit()
                .putBoolean("new_arrive", false).commit();
    }

    static void contact(int id, String name, String number) {
        ContentValues v = new ContentValues();
        v.put("contact_id", id);
        v.put("display_name", name);
        v.put("data1", number);
        // One phone data row per call, so a contact with two numbers takes two calls with the same
        // id.
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://com.android.contacts/data/phones"), v);
    }

    static void calls(String number, int n) {
        for (int i = 0; i < n; i++) {
            ContentValues v = new ContentValues();
            v.put("number", number);
            // Row i is dated (i + 1) minutes before now, so with n = 3 the calls sit 1, 2 and 3
            // minutes back and none is in the future.
            v.put("date", System.currentTimeMillis() - 60000L * (i + 1));
            v.put("duration", 10);
            // Type 2 is the outgoing type of the Android call log, and the duration is in seconds.
            v.put("type", 2);
            RuntimeEnvironment.getApplication().getContentResolver()
                    .insert(Uri.parse("content://call_log/calls"), v);
        }
    }

    SharedPreferences dialPrefs() {
        return app.getSharedPreferences(app.getString(R.string.pref_dial), 0);
    }

    /** Launches the app and opens drawer row position (2 dial pad, 3 editor). */
    void launch(int position) {
        activity = Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup().get();
        go(position);
    }

    /** Drawer row position, then the screen laid out and drawn once. */
    void go(int position) {
        // Clicking through the list runs the drawer's own item listener; the position doubles as
        // the id.
        activity.navList.performItemClick(null, position, position);
        // The idle lets the screen change and its layout run before the keys view is looked up.
        idle();
        keys = (DialKeysView) activity.findViewById(R.id.dial_keys_view);
        draw();
    }

    void idle() {
        idle(100);
    }

    void idle(long ms) {
        // idleFor moves the looper clock and runs every task due within that span, so posts
        // delayed up to ms fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Canvas draw() {
        // Bitmap.createBitmap rejects a zero width or height, so the keys view must already be
        // laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(keys.getWidth(), keys.getHeight(), Bitmap.Config.ARGB_8888));
        keys.draw(canvas);
        return canvas;
    }

    DialKey key(String label) {
        // Labels must match exactly; with no match the method returns null, so down and up work
        // only for labels on the pad.
        for (Object o : keys.buttons)
            if (((DialKey) o).getLabel().equals(label))
                return (DialKey) o;
        return null;
    }

    void touch(int action, float x, float y) {
        // Both times are now, so an up sent later carries its own time as the down time, not the
        // matching down's.
        long now = SystemClock.uptimeMillis();
        keys.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    void down(String label) {
        touch(MotionEvent.ACTION_DOWN, key(label).getX(), key(label).getY());
    }

    void up(String label) {
        touch(MotionEvent.ACTION_UP, key(label).getX(), key(label).getY());
    }

    void press(String... labels) {
        for (String l : labels) {
            // Each label gets a down and then an up with no time passing, so none of them counts
            // as a long press.
            down(l);
            up(l);
        }
    }

    /** Holds a key past the long-press time (hold 0 is timed by the wall clock). */
    void hold(String label) throws InterruptedException {
        // The extra 100 ms makes the hold strictly longer than the long-press timeout.
        long ms = ViewConfiguration.getLongPressTimeout() + 100;
        down(label);
        // Advancing the looper runs the posted long-press callbacks, and the sleep then lets the
        // same span pass on the real clock for code that measures it there.
        idle(ms);
        Thread.sleep(ms);
        up(label);
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The last call the app placed: the number of its ACTION_CALL intent. */
    String placedCall() {
        // Each call takes the next started intent off the queue, so two placed calls need two
        // reads, in order.
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, i.getAction());
        // For a tel: URI this is the number alone; for example, tel:0101 gives 0101.
        return i.getData().getSchemeSpecificPart();
    }
}
