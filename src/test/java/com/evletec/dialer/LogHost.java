package com.evletec.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;
import com.evletec.host.PhoneHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/**
 * Test support for the log screens and the sync: the README start (stand-in providers with the
 * sample rows, MainActivity launched), plus rows of our own and the app's static state reset.
 */
final class LogHost {
    static final long MIN = 60000L;

    private LogHost() {
    }

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sample rows in the providers, with "what's new" already seen. */
    static void install() throws Exception {
        PhoneHost.installWithSample();
        prefs().edit().putBoolean("new_arrive", false).commit();
    }

    static android.content.SharedPreferences prefs() {
        return ctx().getSharedPreferences(ctx().getString(R.string.pref_setting), 0);
    }

    /** Database mode (the store synced once) with these rows in Logs.db. */
    static void dbRows(LogEntry... rows) {
        prefs().edit().putLong("db_date", now() - 1000).commit();
        LogEntryList list = new LogEntryList();
        for (LogEntry e : rows) {
            list.add(e);
        }
        new CallLogManager(ctx()).saveEntries(list);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** The app launched as the README start does, on drawer screen `screen`. */
    static MainActivity launch(int screen) {
        prefs().edit().putInt("fragment position", screen).commit();
        MainActivity a = Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup().get();
        settle(a);
        return a;
    }

    /** Runs what is queued on the main thread, lays the screen out and draws it once. */
    static void settle(MainActivity a) {
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
    }

    /** Lets time pass (animations, delayed posts) and settles again. */
    static void pass(MainActivity a, long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
        settle(a);
        settle(a);
    }

    static Uri insert(String uri, Object... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) {
            v.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        return ctx().getContentResolver().insert(Uri.parse(uri), v);
    }
}
