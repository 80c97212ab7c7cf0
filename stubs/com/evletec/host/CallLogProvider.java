// A stand-in for Android's own call log provider (content://call_log/calls), for runs under
// Robolectric, which has none.
package com.evletec.host;

import java.util.List;

import android.net.Uri;

/**
 * Table calls. Paths: calls, calls/<_id>.
 * Register with Robolectric.setupContentProvider(CallLogProvider.class, CallLogProvider.AUTHORITY).
 */
public class CallLogProvider extends TableProvider {

    public static final String AUTHORITY = "call_log";

    @Override
    protected String[] tables() {
        return new String[] {
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                        + " duration INTEGER, type INTEGER, new INTEGER, is_read INTEGER, name TEXT)" };
    }

    @Override
    protected Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty() || !path.get(0).equals("calls")) {
            return null;
        }
        if (path.size() == 1) {
            return new Target("calls");
        }
        return path.size() == 2 ? new Target("calls", "_id", path.get(1)) : null;
    }
}
