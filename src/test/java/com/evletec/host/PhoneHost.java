package com.evletec.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.pm.Signature;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part of a run: the stand-in phone providers registered with Robolectric, a signed
 * package and mounted storage with free space as a phone has, and the sample rows of
 * stubs/sample-data.txt.
 */
public final class PhoneHost {

    private PhoneHost() {
    }

    /**
     * Registers every stand-in provider under its authority, the stand-in SMS service, the app's
     * signing certificate and mounted external storage. The app keeps caches in statics, which
     * outlive a test under Robolectric, so they are set back as at a process start first.
     */
    public static void install() {
        reset("com.evletec.dialer.CallLogManager", "useDatabase", false, "memoryEntries", null,
                "entryCount", 0L, "maxLogEntries", 10000L);
        reset("com.evletec.dialer.ContactsCache", "contactsByPhone", null, "contactsById", null);
        reset("com.evletec.dialer.MessageHelper", "cachedModelType", -1);
        reset("com.evletec.dialer.LogService", "activityRunning", false, "recording", false);
        reset("com.evletec.dialer.MainActivity", "resumed", false, "recPasswordChecked", false);
        reset("com.evletec.dialer.CallRecUtils", "callback", null, "pendingPosition", 0);
        reset("com.evletec.dialer.Widget", "callEntries", null, "showingList", true, "selectedPosition", -1);
        reset("com.evletec.dialer.log.LogCalendarFragment", "year", 1990, "month", 0, "day", 0);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(MmsSmsProvider.class, MmsSmsProvider.AUTHORITY);
        ShadowServiceManager.addBinderService("isms", ISms.class,
                ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("30820122300d06092a864886f70d01") };
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
    }

    private static void reset(String className, Object... namesAndValues) {
        Class<?> c = ReflectionHelpers.loadClass(PhoneHost.class.getClassLoader(), className);
        for (int i = 0; i < namesAndValues.length; i += 2) {
            ReflectionHelpers.setStaticField(c, (String) namesAndValues[i], namesAndValues[i + 1]);
        }
    }

    /** Registers the providers and inserts the sample rows. */
    public static void installWithSample() throws IOException {
        install();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        try (InputStream in = new FileInputStream("stubs/sample-data.txt")) {
            SampleData.load(resolver, in);
        }
    }
}
