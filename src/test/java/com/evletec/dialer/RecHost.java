package com.evletec.dialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Environment;

import com.evletec.dialer_lite.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's part for the recording tests: a signed package (the .gre and PIN key), mounted
 * storage with free space, and small file helpers.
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
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures =
                new Signature[] { new Signature("30820122300d06092a864886f70d01") };
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
        // The first sync into Logs.db is done (CallLogManager's database mode).
        prefs().edit().putBoolean("new_arrive", false).putLong("db_date", 1).commit();
        MainActivity.recPasswordChecked = false;
    }

    /** A file of n bytes 0, 1, 2, ... */
    static byte[] write(String path, int n) throws IOException {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            data[i] = (byte) i;
        }
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
        }
        return data;
    }

    static byte[] read(String path) throws IOException {
        return java.nio.file.Files.readAllBytes(new File(path).toPath());
    }

    static String recPath(String name) {
        return CallRecorder.getRecordDirectory() + "/" + name;
    }

    /** The next service intent started with this action, skipping others. */
    static Intent nextStarted(String action) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }
}
