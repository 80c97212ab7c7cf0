// A stand-in for Android's own mms-sms provider (content://mms-sms), for runs under Robolectric,
// which has none.
package com.evletec.host;

import java.util.List;

import android.database.Cursor;
import android.net.Uri;

/**
 * Path conversations: lists the rows of content://sms (one row a message, not grouped by thread)
 * with the caller's projection, selection and sort order; null when no SMS provider is registered.
 * SmsProvider and MmsProvider notify CONVERSATIONS on every change. Nothing is written here.
 * Register with Robolectric.setupContentProvider(MmsSmsProvider.class, MmsSmsProvider.AUTHORITY).
 */
public class MmsSmsProvider extends TableProvider {

    public static final String AUTHORITY = "mms-sms";

    public static final Uri CONVERSATIONS = Uri.parse("content://mms-sms/conversations");

    @Override
    protected String[] tables() {
        return new String[0];
    }

    @Override
    protected Target target(Uri uri) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.size() != 1 || !path.get(0).equals("conversations")) {
            return null;
        }
        return getContext().getContentResolver().query(Uri.parse("content://sms"), projection, selection,
                selectionArgs, sortOrder);
    }
}
