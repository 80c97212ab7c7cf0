/*
 * Robolectric tests of the call-recording path: phone-state broadcasts drive LogService, which
 * records through CallRecorder, keeps a row in RecordDao and shows a notification while the call
 * lasts. A sync pass links the file to its call log entry, and CallRecService handles the REC_LINK
 * (encrypt or keep) and REC_DEL (expiry) actions. Because Robolectric only records service starts,
 * the helpers phone and startRecService deliver those intents by hand. Other tests check file
 * naming, padding of short encrypted files and the keep-period arithmetic.
 */
package com.evletec.dialer;

import static com.evletec.dialer.RecHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.LogEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

/** Call recording and expiry, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps later multiples such as 366 *
     * DAY from overflowing int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private Application app;

    @Before
    public void setUp() {
        install();
        app = RecHost.app();
    }

    /**
     * Broadcasts the state, idles so receivers run, then delivers the PHONE_STATE intent they
     * started straight to the given service, the way the system would.
     */
    private void phone(LogService service, String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
        service.onStartCommand(nextStarted("com.evletec.dialer_comm.PHONE_STATE"), 0, 1);
    }

    /**
     * A fresh CallRecService per call, with the action and the target path in the "file" extra.
     */
    private void startRecService(String action, String file) {
        Intent intent = new Intent(app, CallRecService.class).setAction(action).putExtra("file", file);
        Robolectric.buildService(CallRecService.class, intent).create().startCommand(0, 1);
    }

    /** An outgoing call is recorded, saved, linked to its log entry and encrypted. */
    @Test
    public void callIsRecordedLinkedAndEncrypted() throws Exception {
        long now = System.currentTimeMillis();
        CallLogManager logs = new CallLogManager(app);
        logs.saveEntry(new LogEntry("0215550000", 1, now - DAY, 20, null, 1));
        LogService service = Robolectric.buildService(LogService.class).create().get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The outgoing number is broadcast before OFFHOOK; the saved row later carries it with
        // type 2, the call log's outgoing type.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "01055550101"));
        phone(service, TelephonyManager.EXTRA_STATE_OFFHOOK);
        // Notification 197403 is shown while recording and cancelled once the call goes idle.
        assertNotNull(shadowOf(nm).getNotification(197403));
        // A separate CallRecorder instance reports the path of the recording in progress.
        String raw = new CallRecorder(app).getOutputPath();
        assertTrue(raw, raw.startsWith(CallRecorder.getRecordDirectory() + "/") && raw.endsWith(".3gp"));
        // The shadow recorder writes nothing: the device's file and its duration.
        byte[] data = write(raw, 30000);
        // The 42000 ms duration given here is what the saved row reports.
        ShadowMediaMetadataRetriever.addMetadata(raw, MediaMetadataRetriever.METADATA_KEY_DURATION, "42000");
        phone(service, TelephonyManager.EXTRA_STATE_IDLE);

        assertNull(shadowOf(nm).getNotification(197403));
        RecordDao dao = new RecordDao(app);
        AppInfo row = dao.findByFile(raw);
        assertEquals(2, row.getType());
        assertEquals("01055550101", row.getNumber());
        assertEquals(42000, row.getDuration());

        // The phone's call log gets the call; the sync's mode-7 pass links the file to it.
        shadowOf(service.syncHandler.getLooper()).idle();
        ContentValues call = new ContentValues();
        call.put("number", "01055550101");
        // A minute before now, 42 seconds long, same number and outgoing type: this is the entry
        // the sync pass attaches the file to and that getEntryByDate finds.
        call.put("date", now - 60000);
        call.put("duration", 42);
        call.put("type", 2);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        // The same handler fills both constructor roles; mode 7 with notifyResult runs the linking
        // pass before the next assertion.
        LogUpdater updater = new LogUpdater(service.syncHandler, service.syncHandler);
        updater.setMode(7);
        updater.notifyResult();
        assertEquals(raw, logs.getEntryByDate(now - 60000).getNote());

        // What SyncHandler.startRecording hands over: rec_call_enc (default on) gives a .gre.
        startRecService("com.evletec.dialer.REC_LINK", raw);
        // Encryption swaps the extension, deletes the raw file and moves both the log note and the
        // RecordDao row to the .gre name, keeping the 42000 ms duration.
        String gre = raw.replace(".3gp", ".gre");
        assertFalse(new File(raw).exists());
        assertEquals(gre, logs.getEntryByDate(now - 60000).getNote());
        assertEquals(42000, dao.findByFile(gre).getDuration());
        byte[] enc = read(gre);
        // A 30000-byte file keeps its length when encrypted, the bytes differ, and
        // decryptRecording with 2 writes a copy equal to the original.
        assertEquals(data.length, enc.length);
        assertFalse(Arrays.equals(data, enc));
        assertArrayEquals(data, read(CallRecUtils.decryptRecording(app, gre, 2)));
    }

    /** A recording shorter than the encrypted head is padded whole; decrypting gives it back exactly. */
    @Test
    public void shortRecordingDecryptsToItsOriginalBytes() throws Exception {
        // 12000 bytes is shorter than the encrypted head, so the whole file is padded and grows by
        // 16 bytes to 12016; decrypting trims it back to exactly 12000.
        String gre = recPath("short.gre");
        byte[] data = write(gre, 12000);
        CallRecUtils.encryptFile(app, gre);
        assertEquals(12016, new File(gre).length());
        assertArrayEquals(data, read(CallRecUtils.decryptRecording(app, gre, 2)));
    }

    /** Without rec_call_enc the processed copy takes the raw name; an unknown file is left alone. */
    @Test
    public void linkedRecordingWithoutEncryptionKeepsItsName() throws Exception {
        prefs().edit().putBoolean("rec_call_enc", false).commit();
        // With rec_call_enc off, a file that has a row keeps its name and bytes, and no .tmp
        // working copy is left beside it.
        String path = recPath("plain.m4a");
        byte[] data = write(path, 30000);
        new RecordDao(app).insert(11, path, 5000, System.currentTimeMillis(), 30000, 0, 22050, "0101");
        startRecService("com.evletec.dialer.REC_LINK", path);
        assertArrayEquals(data, read(path));
        assertFalse(new File(path + ".tmp").exists());

        // No RecordDao row exists for this file, so REC_LINK leaves it on disk.
        String stray = recPath("stray.m4a");
        write(stray, 100);
        startRecService("com.evletec.dialer.REC_LINK", stray);
        assertTrue(new File(stray).exists());
    }

    /** An incoming call: RINGING writes the number with type 1 and is forwarded too. */
    @Test
    public void ringingWritesIncomingCall() {
        // RINGING with an incoming number stores call_number and call_type 1, the call log's
        // incoming type, and forwards the state as a PHONE_STATE intent.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "0212345678"));
        idle();
        assertEquals("0212345678", prefs().getString("call_number", null));
        assertEquals(1, prefs().getInt("call_type", 0));
        Intent forwarded = nextStarted("com.evletec.dialer_comm.PHONE_STATE");
        assertEquals(TelephonyManager.EXTRA_STATE_RINGING, forwarded.getStringExtra(TelephonyManager.EXTRA_STATE));
    }

    /** File names: timestamp, then number, contact name and type as set, then a free suffix. */
    @Test
    public void fileNamesFollowTheFileNameSettings() throws Exception {
        DialScreen.contact(9, "Kim", "010-1111-2222");
        // The cache is rebuilt after each contact is added so name lookups see it.
        new ContactsCache(app, true);
        prefs().edit().putString("call_number", "01011112222").putInt("call_type", 2)
                .putInt("rec_call_format", 1).commit();

        String plain = new File(CallRecorder.buildFileName(app, false)).getName();
        // With no file_name_* flags only the stamp is used, eight digits, underscore, six digits,
        // and format 1 gives .m4a.
        assertTrue(plain, plain.matches("\\d{8}_\\d{6}\\.m4a"));

        prefs().edit().putBoolean("file_name_call_num", true).putBoolean("file_name_call_name", true)
                .putBoolean("file_name_call_type", true).commit();
        String full = CallRecorder.buildFileName(app, false);
        assertTrue(full, full.endsWith("_01011112222_Kim_out.m4a"));
        // Once that name exists on disk the next build appends _1 before the extension.
        write(full, 1);
        assertEquals(full.replace(".m4a", "_1.m4a"), CallRecorder.buildFileName(app, false));
        // The example form puts in the sample number and name, as the settings screen's example
        // line does.
        assertTrue(CallRecorder.buildFileName(app, true).endsWith("_01-2345-6789_Name_out.m4a"));

        prefs().edit().putInt("call_type", 1).putInt("rec_call_format", 0).commit();
        // call_type 1 gives the "in" suffix and format 0 gives .3gp.
        assertTrue(CallRecorder.buildFileName(app, false).endsWith("_Kim_in.3gp"));

        // a name with a slash stays in the recording folder
        DialScreen.contact(10, "Kim/Lee", "010-3333-4444");
        new ContactsCache(app, true);
        prefs().edit().putString("call_number", "01033334444").commit();
        // The parent is the recording folder itself, so the slash did not create a subfolder.
        assertEquals(CallRecorder.getRecordDirectory(), new File(CallRecorder.buildFileName(app, false)).getParent());
    }

    /** On launch REC_DEL removes expired unlocked recordings with their rows and links. */
    @Test
    public void launchDeletesExpiredUnlockedRecordings() throws Exception {
        long now = System.currentTimeMillis();
        prefs().edit().putInt("rec_call_during", 1).commit();   // one week
        RecordDao dao = new RecordDao(app);
        CallLogManager logs = new CallLogManager(app);
        String expired = recPath("expired.m4a");
        String locked = recPath("locked.m4a");
        String recent = recPath("recent.m4a");
        for (String path : new String[] { expired, locked, recent }) {
            write(path, 10);
        }
        // Eight days old is past the one-week limit; the locked row differs from this one only in
        // its sixth argument, 1 instead of 0.
        dao.insert(11, expired, 1000, now - 8 * DAY, 10, 0, 22050, "0101");
        dao.insert(11, locked, 1000, now - 8 * DAY, 10, 1, 22050, "0102");
        dao.insert(11, recent, 1000, now - 6 * DAY, 10, 0, 22050, "0103");
        // A log entry whose note points at the expired file; deleting the file must clear this
        // note.
        logs.saveEntry(new LogEntry("0101", 1, now - 8 * DAY, 5, expired, 1));

        // Launching the main screen starts the REC_DEL intent, which is then run by hand.
        Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup();
        Robolectric.buildService(CallRecService.class, nextStarted("com.evletec.dialer.REC_DEL")).create().startCommand(0, 1);

        assertFalse(new File(expired).exists());
        assertNull(dao.findByFile(expired));
        assertNull(logs.getEntryByDate(now - 8 * DAY).getNote());
        assertTrue(new File(locked).exists() && new File(recent).exists());
        // Only the locked and the six-day rows remain.
        assertEquals(2, dao.getAll().size());
    }

    /** Keep periods 0..8: 3 days, 1-3 weeks, 1, 2, 3, 6 months, 1 year, by the calendar. */
    @Test
    public void keepPeriodArithmetic() {
        long now = System.currentTimeMillis();
        // Lengths for periods 0 to 8; the month periods use 31/28, 62/59, 92/89, 184/181 days so
        // the month lengths of any calendar fall between them.
        long[] justExpired = { 3 * DAY, 7 * DAY, 14 * DAY, 21 * DAY, 31 * DAY, 62 * DAY, 92 * DAY, 184 * DAY, 366 * DAY };
        long[] justKept = { 2 * DAY, 6 * DAY, 13 * DAY, 20 * DAY, 28 * DAY, 59 * DAY, 89 * DAY, 181 * DAY, 365 * DAY - DAY };
        for (int period = 0; period <= 8; period++) {
            // Each age is pushed two hours (7,200,000 ms) past the boundary, so clock drift cannot
            // flip the sign; for period 4, 31 days plus two hours ago must give a negative
            // remaining time.
            assertTrue("expired " + period, CallRecUtils.getRemainingTime(now - justExpired[period] - 7200000, period) < 0);
            assertTrue("kept " + period, CallRecUtils.getRemainingTime(now - justKept[period] + 7200000, period) > 0);
        }
    }
}
