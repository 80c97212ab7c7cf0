// A stand-in for the common ground of Android's own SQLite-backed providers (call log, contacts,
// SMS, MMS), for runs under Robolectric, which has none of them.
package com.evletec.host;

import java.util.ArrayList;
import java.util.Arrays;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * A provider over an in-memory SQLite database. A subclass names its tables and maps each uri to
 * a table plus the conditions its path gives (content://sms/5 is _id = 5); the caller's selection,
 * arguments and sort order are applied as given. An insert fills the path's columns when the
 * values lack them. Every change notifies the uri's observers.
 * A test or the start command registers a subclass with
 * Robolectric.setupContentProvider(XProvider.class, XProvider.AUTHORITY).
 */
public abstract class TableProvider extends ContentProvider {

    /** A table and the column = value conditions a uri stands for. */
    protected static final class Target {
        final String table;
        final String[] pairs;

        /** pairs: column, value, column, value, ... */
        protected Target(String table, String... pairs) {
            this.table = table;
            this.pairs = pairs;
        }

        String where(String selection) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < pairs.length; i += 2) {
                if (sb.length() > 0) sb.append(" AND ");
                sb.append(pairs[i]).append(" = ?");
            }
            if (selection != null && selection.length() > 0) {
                if (sb.length() > 0) sb.append(" AND ");
                sb.append('(').append(selection).append(')');
            }
            return sb.length() > 0 ? sb.toString() : null;
        }

        String[] args(String[] selectionArgs) {
            ArrayList<String> args = new ArrayList<String>();
            for (int i = 1; i < pairs.length; i += 2) {
                args.add(pairs[i]);
            }
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
            return args.isEmpty() ? null : args.toArray(new String[args.size()]);
        }
    }

    private SQLiteOpenHelper helper;

    /** The CREATE TABLE statements of the provider. */
    protected abstract String[] tables();

    /** The target of a uri, or null when the provider does not serve it. */
    protected abstract Target target(Uri uri);

    @Override
    public boolean onCreate() {
        final String[] tables = tables();
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : tables) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        if (target == null) {
            return null;
        }
        return helper.getWritableDatabase().query(target.table, projection, target.where(selection),
                target.args(selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = target(uri);
        if (target == null) {
            return null;
        }
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        for (int i = 0; i < target.pairs.length; i += 2) {
            if (!row.containsKey(target.pairs[i])) {
                row.put(target.pairs[i], target.pairs[i + 1]);
            }
        }
        long id = helper.getWritableDatabase().insert(target.table, null, row);
        if (id < 0) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target == null) {
            return 0;
        }
        int count = helper.getWritableDatabase().update(target.table, values, target.where(selection),
                target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        if (target == null) {
            return 0;
        }
        int count = helper.getWritableDatabase().delete(target.table, target.where(selection),
                target.args(selectionArgs));
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Tells the observers of uri about a change; subclasses add the uris Android's provider also notifies. */
    protected void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
