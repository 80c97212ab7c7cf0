package com.evletec.dialer;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Text formatting of phone numbers, times and sizes.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    private static boolean isSeparator(char c) {
        return c == '-' || c == ' ' || c == '(' || c == ')' || c == '.';
    }

    /** Removes '-', spaces, '(', ')' and '.'; keeps every other character; null gives null. */
    public static String stripPhoneSeparators(String number) {
        if (number == null)
            return null;
        StringBuilder sb = new StringBuilder(number.length());
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (!isSeparator(c))
                sb.append(c);
        }
        return sb.toString();
    }

    /** Korean as-you-type dashes ("0101" gives "010-1"); text with other than digits and separators comes back unchanged. */
    public static String formatPhoneNumber(Context context, String number) {
        String d = stripPhoneSeparators(number);
        if (d == null)
            return null;
        for (int i = 0; i < d.length(); i++) {
            char c = d.charAt(i);
            if (c < '0' || c > '9')
                return number;
        }
        int n = d.length();
        // 15XX, 16XX, 18XX: 4-4
        if (d.startsWith("15") || d.startsWith("16") || d.startsWith("18")) {
            if (n <= 4 || n > 8)
                return d;
            return d.substring(0, 4) + "-" + d.substring(4);
        }
        // area code: 02 or 0XX (mobile 01X too), none for a local number
        int p = d.startsWith("02") ? 2 : d.startsWith("0") ? 3 : 0;
        int m = n - p;
        if (m <= 0 || m > 8 || (p == 0 && m <= 4))
            return d;
        String head = p > 0 ? d.substring(0, p) + "-" : "";
        String rest = d.substring(p);
        if (m <= 3)
            return head + rest;
        int split = m == 8 ? 4 : 3;
        return head + rest.substring(0, split) + "-" + rest.substring(split);
    }

    /** Maps raw cursor positions to positions in formatted after the same count of non-separator characters. */
    public static int[] mapCursorPositions(String raw, String formatted, int selStart, int selEnd) {
        return new int[] { mapPosition(raw, formatted, selStart), mapPosition(raw, formatted, selEnd) };
    }

    private static int mapPosition(String raw, String formatted, int pos) {
        pos = Math.max(0, Math.min(pos, raw.length()));
        int count = 0;
        for (int i = 0; i < pos; i++) {
            if (!isSeparator(raw.charAt(i)))
                count++;
        }
        int idx = 0;
        while (idx < formatted.length() && count > 0) {
            if (!isSeparator(formatted.charAt(idx)))
                count--;
            idx++;
        }
        return idx;
    }

    /** alt false: display form of a number; alt true: the other stored form (dashes removed, or added). */
    public static String formatPhoneNumberLocalized(Context context, String number, boolean alt) {
        if (number == null)
            return null;
        if (alt && number.indexOf('-') >= 0)
            return stripPhoneSeparators(number);
        return formatPhoneNumber(context, number);
    }

    /** Seconds as "mm:ss", or "h:mm:ss" from one hour, after prefix (null or "" for none). */
    public static String formatElapsed(String prefix, long seconds) {
        String text;
        if (seconds >= 3600)
            text = String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
        else
            text = String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
        return prefix == null ? text : prefix + text;
    }

    /**
     * Date text. mode 0 classic (variant 1, the calendar: time only), 1 current (relative to today),
     * 2 date label, 3 recording date, 4 file-name stamp; other modes act as 0.
     */
    public static String formatTimestamp(Context context, long millis, int mode, int variant) {
        String pattern;
        switch (mode) {
        case 1:
            Calendar now = Calendar.getInstance();
            Calendar then = Calendar.getInstance();
            then.setTimeInMillis(millis);
            if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
                pattern = "yyyy-MM-dd HH:mm";
            else if (now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR))
                pattern = "MM-dd HH:mm";
            else
                pattern = "HH:mm";
            break;
        case 2:
            pattern = "yyyy-MM-dd";
            break;
        case 3:
            pattern = "yyyy-MM-dd HH:mm";
            break;
        case 4:
            pattern = "yyyyMMdd_HHmmss";
            break;
        default:
            pattern = variant == 1 ? "HH:mm" : "yyyy-MM-dd HH:mm";
            break;
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Size as "512 B", "1.5 KB", "2.3 MB" or "1.1 GB". */
    public static String formatFileSize(long bytes) {
        if (bytes < 1024)
            return bytes + " B";
        if (bytes < 1024 * 1024)
            return String.format(Locale.getDefault(), "%.1f KB", bytes / 1024.0);
        if (bytes < 1024L * 1024 * 1024)
            return String.format(Locale.getDefault(), "%.1f MB", bytes / (1024.0 * 1024));
        return String.format(Locale.getDefault(), "%.1f GB", bytes / (1024.0 * 1024 * 1024));
    }
}
