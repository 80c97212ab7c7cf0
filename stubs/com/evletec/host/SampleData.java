// Sample rows for the stand-in providers of this package (a stand-in for a phone's own contacts,
// call log and messages), for runs under Robolectric.
package com.evletec.host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.util.Base64;

/**
 * Reads a sample file (stubs/sample-data.txt) and inserts its rows through a ContentResolver.
 * A line is a uri and column=value pairs, separated by " | "; blank lines and lines starting with
 * # are skipped. "now-<n>m", "now-<n>h" and "now-<n>d" are that long before now in milliseconds,
 * with "/s" appended in seconds (MMS dates). "base64:<data>" is a blob. "{id}" in a uri is the id
 * of the row the last line without "{id}" inserted.
 */
public final class SampleData {

    private SampleData() {
    }

    /** Inserts the rows of the file; returns how many were inserted. The stream is left open. */
    public static int load(ContentResolver resolver, InputStream in) throws IOException {
        long now = System.currentTimeMillis();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String lastId = "";
        int count = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\s*\\|\\s*");
            ContentValues values = new ContentValues();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                String column = fields[i].substring(0, eq);
                String value = fields[i].substring(eq + 1);
                if (value.startsWith("base64:")) {
                    values.put(column, Base64.decode(value.substring(7), Base64.DEFAULT));
                } else if (value.startsWith("now-")) {
                    values.put(column, timeBefore(now, value.substring(4)));
                } else {
                    values.put(column, value);
                }
            }
            Uri row = resolver.insert(Uri.parse(fields[0].replace("{id}", lastId)), values);
            if (row != null) {
                if (!fields[0].contains("{id}")) {
                    lastId = row.getLastPathSegment();
                }
                count++;
            }
        }
        return count;
    }

    /** "90m", "3h", "2d", optionally followed by "/s": that long before now, in ms or seconds. */
    private static long timeBefore(long now, String amount) {
        boolean seconds = amount.endsWith("/s");
        if (seconds) {
            amount = amount.substring(0, amount.length() - 2);
        }
        char unit = amount.charAt(amount.length() - 1);
        long ms = Long.parseLong(amount.substring(0, amount.length() - 1))
                * (unit == 'd' ? 86400000L : unit == 'h' ? 3600000L : 60000L);
        return seconds ? (now - ms) / 1000 : now - ms;
    }
}
