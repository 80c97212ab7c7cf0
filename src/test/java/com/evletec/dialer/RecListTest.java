/*
 * Tests the recordings screen on drawer row 5 and the share task. setUp gives every media source a
 * 42000 ms duration, keeps each created player in players and runs async tasks inline, so
 * background work ends inside the call that starts it. record writes a 30000-byte file with its
 * record and log rows, and openList launches and lays out the list. settle must follow each action
 * so the RecyclerView binds rows before row reads them. The tests follow recordings through play,
 * lock, select, delete, encrypt, share and decrypt, check the PIN gate and run the decrypt task
 * directly.
 */
package com.evletec.dialer;

import static com.evletec.dialer.RecHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.evletec.dialer.dialogs.ShareRecordingTask;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Recordings list, the list and playback PIN gates, and decrypt in place. */
@RunWith(RobolectricTestRunner.class)
public class RecListTest {
    /**
     * Filled by the create listener in creation order, so the last entry is the newest player and
     * an empty list shows that none was made.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private RecordDao dao;
    private CallLogManager logs;
    private long now;
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        install();
        dao = new RecordDao(app());
        logs = new CallLogManager(app());
        now = System.currentTimeMillis();
        // Every source prepares with a 42000 ms duration, so the seek check below works with a
        // known length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(42000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Inline execution makes each AsyncTask's background work finish within execute.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** A recording of 30000 bytes, its RecInfo row and its call in the log. */
    private byte[] record(String name, long date) throws Exception {
        String path = recPath(name);
        byte[] data = write(path, 30000);
        // The number is 0101 plus the date's last three digits; now - 1000 and now - 2000 share
        // those digits, so both recordings get the same number.
        dao.insert(12, path, 42000, date, 30000, 0, 22050, "0101" + date % 1000);
        // The log note is the file path, which later checks follow through encrypt and decrypt.
        logs.saveEntry(new LogEntry("0101" + date % 1000, 2, date, 42, path, 1));
        return data;
    }

    private void openList() {
        main = launch(5);
        list = main.findViewById(R.id.rvRec);
        settle();
    }

    private void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (list != null) {
            // Without a measure and layout the RecyclerView binds no holders, and row would find
            // none.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1600);
        }
    }

    private View row(int position, int id) {
        // Throws if the position has no bound holder, so settle must have run after the last
        // change.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void click(View view) {
        view.performClick();
        settle();
    }

    private View header(int id) {
        return main.findViewById(R.id.layoutRecHeader).findViewById(id);
    }

    /** Play/pause/seek/lock/back, select all, delete (locked kept), encrypt, decrypt, share. */
    @Test
    public void recordingsListPlaysSelectsDeletesAndConverts() throws Exception {
        byte[] data = record("a.m4a", now - 1000);
        record("b.m4a", now - 2000);
        String a = recPath("a.m4a");
        String b = recPath("b.m4a");
        openList();
        // Rows are newest first: row 0 is a.m4a and row 1 is b.m4a.
        assertEquals(2, list.getAdapter().getItemCount());

        click(row(0, R.id.layoutItem));
        assertEquals(View.VISIBLE, row(0, R.id.layoutPlay).getVisibility());
        // The last player created is the one this tap opened.
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        click(row(0, R.id.ivPlay));
        assertFalse(player.isPlaying());
        click(row(0, R.id.ivPlay));
        assertTrue(player.isPlaying());
        SeekBar seek = (SeekBar) row(0, R.id.seekBarPlay);
        // A down and an up at half the bar's width seek to about 21000 of 42000 ms, inside the
        // 10000 to 32000 range allowed.
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, seek.getWidth() / 2, 5, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, seek.getWidth() / 2, 5, 0));
        settle();
        assertTrue(player.getCurrentPosition() > 10000 && player.getCurrentPosition() < 32000);
        click(row(0, R.id.ivLockItem));
        // The lock tap saves lock 1 in the record.
        assertEquals(1, dao.findByFile(a).getLock());
        click(row(0, R.id.ivBack));
        assertEquals(View.GONE, row(0, R.id.layoutPlay).getVisibility());
        assertEquals(View.VISIBLE, row(0, R.id.ivLock).getVisibility());

        // Select one, then all; delete keeps the locked one.
        click(row(1, R.id.ivCheck));
        // With one of two rows checked, the header shows the count and its actions.
        assertEquals("1 / 2", text(header(R.id.tvRecCount)));
        assertEquals(View.VISIBLE, header(R.id.layoutRecActions).getVisibility());
        // The header check selects every row.
        click(header(R.id.ivCheck));
        assertEquals("2 / 2", text(header(R.id.tvRecCount)));
        click(header(R.id.btRecDelete));
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.rec_rec_del_msg2), ShadowToast.getTextOfLatestToast());
        // b is removed from disk, from the records and from its log note, while the locked a
        // stays.
        assertFalse(new File(b).exists());
        assertNull(dao.findByFile(b));
        assertNull(logs.getEntryByDate(now - 2000).getNote());
        assertTrue(new File(a).exists());
        assertEquals(1, list.getAdapter().getItemCount());

        // The kept one stays selected: encrypt it, then share and decrypt it.
        assertEquals("1 / 1", text(header(R.id.tvRecCount)));
        // Encrypt turns a.m4a into a.gre in the same folder and points the log note at it; the
        // selection clears, which hides the actions.
        click(header(R.id.btRecEncrypt));
        String gre = recPath("a.gre");
        assertFalse(new File(a).exists());
        assertEquals(gre, logs.getEntryByDate(now - 1000).getNote());
        assertEquals(View.VISIBLE, row(0, R.id.ivEnc).getVisibility());
        assertEquals(View.GONE, header(R.id.layoutRecActions).getVisibility());
        click(row(0, R.id.ivCheck));
        // Share puts the one selected file into a SEND_MULTIPLE inside a chooser and leaves the
        // .gre file in place.
        click(header(R.id.btRecShare));
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(1, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        assertTrue(new File(gre).exists());
        click(row(0, R.id.ivCheck));
        // Decrypt restores the original bytes to a.m4a, removes a.gre and points the record and
        // the note back at the .m4a path.
        click(header(R.id.btRecDecrypt));
        assertFalse(new File(gre).exists());
        assertArrayEquals(data, read(a));
        assertNotNull(dao.findByFile(a));
        assertEquals(a, logs.getEntryByDate(now - 1000).getNote());

        // A log update reloads the list.
        record("c.m4a", now);
        // The LOG_UPDATE broadcast makes the open list reload and pick up c.m4a.
        main.sendBroadcast(new Intent("com.evletec.dialer.LOG_UPDATE"));
        settle();
        // The count is two, not three, since b was deleted.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Deleting a row above the playing one: the player stays with its recording. */
    @Test
    public void deletingARowAboveThePlayingOneKeepsItsPlayer() throws Exception {
        record("a.m4a", now - 1000);
        record("b.m4a", now - 2000);
        openList();
        // Plays b at position 1 and then deletes a, the row above it.
        click(row(1, R.id.layoutItem));
        click(row(0, R.id.ivCheck));
        click(header(R.id.btRecDelete));
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, list.getAdapter().getItemCount());
        // b moves to position 0 with its player still open, and back closes it there.
        assertEquals(View.VISIBLE, row(0, R.id.layoutPlay).getVisibility());
        click(row(0, R.id.ivBack));
        assertEquals(View.GONE, row(0, R.id.layoutPlay).getVisibility());
    }

    /** With the PIN on, the list and playback open only after the right PIN. */
    @Test
    public void pinGatesTheListPlaybackAndSettings() throws Exception {
        record("a.m4a", now - 1000);
        // The PIN is stored in the form CallRecUtils.encryptString produces.
        prefs().edit().putBoolean("rec_chk_password", true)
                .putString("rec_password", CallRecUtils.encryptString(app(), "1357")).commit();
        openList();
        // The list stays empty until the PIN dialog is answered.
        assertEquals(0, list.getAdapter().getItemCount());
        // A wrong PIN keeps the list empty and shows the mismatch toast.
        answer("1358", AlertDialog.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.rec_password_diff), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
        click(header(R.id.btRecSetting));
        // The settings button asks for the PIN again before it starts RecSettingActivity.
        answer("1357", AlertDialog.BUTTON_POSITIVE);
        assertEquals(RecSettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The PIN switched on again while the list is open (settings saved, REC_SETTING_UPDATE).
        main.sendBroadcast(new Intent("com.evletec.dialer.REC_SETTING_UPDATE").putExtra("changed_pw_chk", true));
        settle();
        // The broadcast leaves the static MainActivity.recPasswordChecked true.
        assertTrue(MainActivity.recPasswordChecked);
        // Reopening the drawer row replaces the screen, so the list view must be looked up again.
        tap(main, 5);
        list = main.findViewById(R.id.rvRec);
        answer("1357", AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        main.sendBroadcast(new Intent("com.evletec.dialer.REC_SETTING_UPDATE").putExtra("changed_pw_chk", true));
        settle();
        // After the second broadcast, a tap on a row asks for the PIN first and creates no player.
        click(row(0, R.id.layoutItem));
        assertTrue(players.isEmpty());
        answer("1357", AlertDialog.BUTTON_POSITIVE);
        settle();
        assertEquals(View.VISIBLE, row(0, R.id.layoutPlay).getVisibility());
        // players.get(0) is the first player made in this test, created only after the PIN was
        // given.
        assertTrue(players.get(0).isPlaying());
    }

    /** Decrypt in place replaces only a decrypted copy: a plain file and a failed decrypt stay. */
    @Test
    public void decryptInPlaceKeepsPlainAndUndecryptableFiles() throws Exception {
        byte[] data = record("plain.m4a", now - 1000);
        String bad = recPath("bad.gre");
        // A zero-byte .gre file whose decrypt fails.
        write(bad, 0);
        dao.insert(12, bad, 1000, now - 2000, 0, 0, 22050, "0102");
        logs.saveEntry(new LogEntry("0102", 2, now - 2000, 1, bad, 1));

        // A plain Activity hosts the task, so no MainActivity is launched.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The task runs over every record; inline execution finishes the work here, and idle
        // delivers the result.
        new ShareRecordingTask(host, false).execute(dao.getAll());
        idle();
        // The plain file's bytes are unchanged.
        assertArrayEquals(data, read(recPath("plain.m4a")));
        assertTrue(new File(bad).exists());
        // The failed file and its log note stay as they were, and the done toast still shows.
        assertEquals(bad, logs.getEntryByDate(now - 2000).getNote());
        assertEquals(host.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
    }
}
