/*
 * Helpers for the recording tests. install prepares the phone host and the preferences, and launch
 * and tap open a drawer screen. answer fills and confirms the latest dialog, write and read handle
 * test files, and nextStarted looks for a service intent. tap and answer run the queued
 * main-looper tasks after acting, so their effects are visible when they return.
 */
package com.evletec.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evletec.dialer_lite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device's part for the recording tests (the host's phone, Logs.db after its first sync) and
 * small helpers.
 */
final class RecHost {
    private RecHost() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.pref_setting), 0);
    }

    static void install() {
        com.evletec.host.PhoneHost.install();
        // A nonzero db_date is stored, as after a first sync, and new_arrive is set to false
        // before any launch.
        prefs().edit().putBoolean("new_arrive", false).putLong("db_date", 1).commit();
    }

    /** The app as the README starts it, with a drawer row tapped. */
    static MainActivity launch(int drawerRow) {
        // setup runs create, start and resume, so the drawer list exists when tap clicks it.
        MainActivity main = Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup().get();
        tap(main, drawerRow);
        return main;
    }

    static void tap(MainActivity main, int drawerRow) {
        // Calls the drawer's listener directly, with the row as both position and id.
        main.navList.getOnItemClickListener().onItemClick(main.navList, null, drawerRow, drawerRow);
        idle();
    }

    static void idle() {
        // idle runs what is due now without moving the clock, so delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Types into the latest dialog's field (unless null) and presses a button. */
    static void answer(String text, int button) {
        // A null text leaves the field as it is, for dialogs that only need a button.
        if (text != null) {
            ((EditText) shadowOf(dialog()).getView()).setText(text);
        }
        // button is one of the AlertDialog.BUTTON_ constants, such as BUTTON_POSITIVE.
        dialog().getButton(button).performClick();
        idle();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A file of n bytes 0, 1, 2, ... */
    static byte[] write(String path, int n) throws IOException {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            // The byte cast wraps, so index 256 is 0 again and index 200 is -56.
            data[i] = (byte) i;
        }
        // The parent directory is created first, because FileOutputStream does not create it.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        return data;
    }

    static byte[] read(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }

    static String recPath(String name) {
        // Joins a file name such as a.m4a to CallRecorder's record directory.
        return CallRecorder.getRecordDirectory() + "/" + name;
    }

    /** The next service intent started with this action, skipping others. */
    static Intent nextStarted(String action) {
        Intent intent;
        // Each non-matching intent taken here is removed from the queue, so a later search for
        // that action will not see it. The method returns null when the queue runs out.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
