// A stand-in for Android's own MMS provider (content://mms), for runs under Robolectric, which has
// none.
package com.evletec.host;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

/**
 * Tables pdu(_id, thread_id, msg_box (1 inbox, 2 sent), date (seconds), read, sub),
 * addr(_id, msg_id, address, type) and part(_id, mid, ct, _data, text).
 * Paths: (none) and <_id> for pdu, <_id>/addr for the message's addr rows, <_id>/part and part for
 * part rows, part/<_id> for one part; opening part/<_id> streams the file its _data names (closing
 * that stream under Robolectric on Java 17 needs the JVM option --add-opens java.base/java.io=ALL-UNNAMED).
 * Changes are also told to observers of content://mms-sms/conversations.
 * Register with Robolectric.setupContentProvider(MmsProvider.class, MmsProvider.AUTHORITY).
 */
public class MmsProvider extends TableProvider {

    public static final String AUTHORITY = "mms";

    @Override
    protected String[] tables() {
        return new String[] {
                "CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, msg_box INTEGER,"
                        + " date INTEGER, read INTEGER DEFAULT 0, sub TEXT)",
                "CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, address TEXT, type INTEGER)",
                "CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, ct TEXT, _data TEXT, text TEXT)" };
    }

    @Override
    protected Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.isEmpty()) {
            return new Target("pdu");
        }
        if (path.get(0).equals("part")) {
            if (path.size() == 1) {
                return new Target("part");
            }
            return path.size() == 2 ? new Target("part", "_id", path.get(1)) : null;
        }
        if (path.size() == 1) {
            return new Target("pdu", "_id", path.get(0));
        }
        if (path.size() == 2 && path.get(1).equals("addr")) {
            return new Target("addr", "msg_id", path.get(0));
        }
        if (path.size() == 2 && path.get(1).equals("part")) {
            return new Target("part", "mid", path.get(0));
        }
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> path = uri.getPathSegments();
        String data = null;
        if (path.size() == 2 && path.get(0).equals("part")) {
            Cursor cursor = query(uri, new String[] { "_data" }, null, null, null);
            if (cursor.moveToFirst()) {
                data = cursor.getString(0);
            }
            cursor.close();
        }
        if (data == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    protected void notifyChange(Uri uri) {
        super.notifyChange(uri);
        super.notifyChange(MmsSmsProvider.CONVERSATIONS);
    }
}
