// A stand-in for Android's own SMS provider (content://sms), for runs under Robolectric, which has
// none.
package com.evletec.host;

import java.util.List;

import android.net.Uri;

/**
 * Table sms(_id, thread_id, address, date (ms), body, type (1 inbox, 2 sent), read).
 * Paths: (none), <_id>. Changes are also told to observers of content://mms-sms/conversations.
 * Register with Robolectric.setupContentProvider(SmsProvider.class, SmsProvider.AUTHORITY).
 */
public class SmsProvider extends TableProvider {

    public static final String AUTHORITY = "sms";

    @Override
    protected String[] tables() {
        return new String[] {
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " date INTEGER, body TEXT, type INTEGER, read INTEGER DEFAULT 0)" };
    }

    @Override
    protected Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty()) {
            return new Target("sms");
        }
        return path.size() == 1 ? new Target("sms", "_id", path.get(0)) : null;
    }

    @Override
    protected void notifyChange(Uri uri) {
        super.notifyChange(uri);
        super.notifyChange(MmsSmsProvider.CONVERSATIONS);
    }
}
