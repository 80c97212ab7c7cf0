/*
 * Checks the strings FormatUtils produces. Phone numbers are formatted, formatting them again
 * changes nothing, and stripping the separators gives the input back. Elapsed seconds, byte sizes
 * and timestamps in several style codes each give a fixed string.
 */
package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Calendar;

/**
 * The text forms the screens show: numbers, elapsed times, dates by style, file sizes.
 */
public class FormatUtilsTest {

    @Test
    public void numbersFormatOnceAndStripBack() {
        // The inputs have 4, 11, 10, 9 and 8 digits, so each grouping length goes through the
        // round trip.
        for (String n : new String[] { "0101", "01012345678", "0212345678", "021234567", "15881234" }) {
            String shown = FormatUtils.formatPhoneNumber(null, n);
            assertEquals(shown, FormatUtils.formatPhoneNumber(null, shown));
            assertEquals(n, FormatUtils.stripPhoneSeparators(shown));
        }
        assertEquals("010-1", FormatUtils.formatPhoneNumber(null, "0101"));
        assertEquals("02-1234-5678", FormatUtils.formatPhoneNumber(null, "0212345678"));
        // A service code with * and # comes back unchanged.
        assertEquals("*31#", FormatUtils.formatPhoneNumber(null, "*31#"));
        assertEquals("010-1234-5678", FormatUtils.formatPhoneNumberLocalized(null, "01012345678", false));
        // With the last argument true, the localized form removes the separators instead of adding
        // them.
        assertEquals("01012345678", FormatUtils.formatPhoneNumberLocalized(null, "010-1234-5678", true));
        assertNull(FormatUtils.stripPhoneSeparators(null));
    }

    @Test
    public void elapsedTimesAndSizes() {
        assertEquals("00:30", FormatUtils.formatElapsed(null, 30));
        assertEquals("01:15", FormatUtils.formatElapsed("", 75));
        // 3725 s is 1 h, 2 min and 5 s, and an hour field appears here while 75 s shows none.
        assertEquals("1:02:05", FormatUtils.formatElapsed(null, 3725));
        assertEquals("512 B", FormatUtils.formatFileSize(512));
        // 1536 bytes are 1536 / 1024 = 1.5 KB, while 512 stays in bytes.
        assertEquals("1.5 KB", FormatUtils.formatFileSize(1536));
    }

    @Test
    public void timestampsByStyle() {
        Calendar c = Calendar.getInstance();
        // Calendar.set keeps the current milliseconds, but no style checked shows them, so the
        // expected strings stay fixed.
        c.set(2020, Calendar.MARCH, 4, 5, 6, 7);
        long t = c.getTimeInMillis();
        assertEquals("2020-03-04 05:06", FormatUtils.formatTimestamp(null, t, 0, 0));
        // Style 0 with last argument 1 gives the time alone, even for this past date.
        assertEquals("05:06", FormatUtils.formatTimestamp(null, t, 0, 1));
        assertEquals("2020-03-04 05:06", FormatUtils.formatTimestamp(null, t, 1, 0));
        assertEquals("2020-03-04", FormatUtils.formatTimestamp(null, t, 2, 0));
        assertEquals("20200304_050607", FormatUtils.formatTimestamp(null, t, 4, 0));
        long now = System.currentTimeMillis();
        // For the current time, style 1 with 0 matches style 0 with 1 (the time alone), while the
        // 2020 date under style 1 shows both date and time.
        assertEquals(FormatUtils.formatTimestamp(null, now, 0, 1), FormatUtils.formatTimestamp(null, now, 1, 0));
    }
}
