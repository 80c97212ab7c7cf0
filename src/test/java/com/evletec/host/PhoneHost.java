package com.evletec.host;

import android.content.ContentResolver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

import com.android.internal.telephony.ISms;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The host's part of a run: the stand-in phone providers registered with Robolectric, and the
 * sample rows of stubs/sample-data.txt.
 */
public final class PhoneHost {

    private PhoneHost() {
    }

    /** Registers every stand-in provider under its authority, and the stand-in SMS service. */
    public static void install() {
        Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsProvider.AUTHORITY);
        Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY);
        Robolectric.setupContentProvider(MmsSmsProvider.class, MmsSmsProvider.AUTHORITY);
        ShadowServiceManager.addBinderService("isms", ISms.class,
                ReflectionHelpers.createDelegatingProxy(ISms.class, new SmsService()));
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
