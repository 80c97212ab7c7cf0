/*
 * Tests the action panel that a tap on a log row opens. It checks which action rows the panel
 * lists for a known contact, an unknown number and a message, and what those rows start. It also
 * covers copy, share and delete of a recording and the inline player opened from a row. Most tests
 * call openLog first, which writes a recording file and its record, stores three log rows,
 * launches on the log and sets the fields the helpers use. The helpers tap rows, read the panel's
 * action kinds and click its rows or buttons, settling after each step. The last test opens the
 * panel from the dial pad's contact list instead.
 */
package com.evletec.dialer;

import static com.evletec.dialer.LogHost.MIN;
import static com.evletec.dialer.LogHost.now;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.provider.ContactsContract;
import android.widget.TextView;

import com.evletec.dialer.adapter.IndexedItem;
import com.evletec.dialer.log.RecordDetailFragment;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Action panel, long-press, inline player, the panel from the dial pad. */
@RunWith(RobolectricTestRunner.class)
public class PanelTest {
    /**
     * The 2048-byte file written by openLog; the note of the first log row holds its path.
     */
    private File rec;
    /**
     * The base time for the three rows; each row's date is an offset from it.
     */
    private long t;
    private MainActivity a;
    private ListView lv;
    private View panel;

    @Before
    public void setUp() throws Exception {
        LogHost.install();
    }

    /** A recorded call of 김동수, an SMS of Alice and a call of an unknown number, in Logs.db. */
    private void openLog() throws Exception {
        Context ctx = LogHost.ctx();
        // Kept in the app's files directory so the test can check whether the file still exists
        // after a delete.
        rec = new File(ctx.getFilesDir(), "in_01023456789.m4a");
        try (FileOutputStream out = new FileOutputStream(rec)) {
            // Writes 2048 zero bytes, matching the size given to RecordDao below.
            out.write(new byte[2048]);
        }
        t = now();
        new RecordDao(ctx).insert(1, rec.getPath(), 30000, t - 20 * MIN, 2048, 0, 8000, "01023456789");
        // Positions follow the dates: 0 is the recorded call at t - 20 min, whose note is the file
        // path, 1 the message at t - 60 and 2 the unknown number at t - 120.
        LogHost.dbRows(new LogEntry("01023456789", 1, t - 20 * MIN, 30, rec.getPath(), 1),
                new LogEntry("01055550101", 11, t - 60 * MIN, 3, "Running 10 minutes late", 1),
                new LogEntry("01099998888", 1, t - 120 * MIN, 95, null, 1));
        a = LogHost.launch(0);
        lv = (ListView) a.findViewById(R.id.lvLog);
        panel = a.findViewById(R.id.layoutAction);
    }

    private void tap(int pos) {
        // Passes the child at index pos, which matches the position while the list is scrolled to
        // the top.
        lv.performItemClick(lv.getChildAt(pos), pos, 0);
        LogHost.settle(a);
    }

    private int[] rowKinds() {
        ListView rows = (ListView) panel.findViewById(R.id.lvAction);
        int[] kinds = new int[rows.getAdapter().getCount()];
        for (int i = 0; i < kinds.length; i++) {
            // index is each action row's kind, compared below as a list such as [4, 6, 0, 1, 2].
            kinds[i] = ((IndexedItem) rows.getAdapter().getItem(i)).index;
        }
        return kinds;
    }

    private Intent clickRow(int index) {
        ListView rows = (ListView) panel.findViewById(R.id.lvAction);
        // index here is a position in the action list, not a kind: position 2 of [4, 6, 0, 1, 2]
        // has kind 0.
        rows.performItemClick(null, index, 0);
        LogHost.settle(a);
        // Every row action closes the panel. The next started intent is then returned, or null if
        // none was started.
        assertEquals(View.GONE, panel.getVisibility());
        return shadowOf(a).getNextStartedActivity();
    }

    private void click(int id) {
        panel.findViewById(id).performClick();
        LogHost.settle(a);
    }

    private static void assertIntent(Intent i, String action, String data) {
        assertEquals(action, i.getAction());
        assertEquals(data, i.getDataString());
    }

    @Test
    public void panelRowsCallMailEditRegisterAndDetail() throws Exception {
        openLog();
        tap(0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("김동수", ((TextView) panel.findViewById(R.id.tvActionTitle)).getText().toString());
        // A saved contact gets five actions. The clicks below show that kind 0 places a call, kind
        // 2 sends an e-mail and kind 4 edits the contact.
        assertEquals("[4, 6, 0, 1, 2]", Arrays.toString(rowKinds()));
        assertIntent(clickRow(2), Intent.ACTION_CALL, "tel:01023456789");
        // The panel closed after the call, so each action needs a fresh tap.
        tap(0);
        assertIntent(clickRow(4), Intent.ACTION_SENDTO, "mailto:dongsu.kim@example.com");
        tap(0);
        // Contact id 1 belongs to the sample contact and goes into the edit URI.
        assertIntent(clickRow(0), Intent.ACTION_EDIT, "content://com.android.contacts/contacts/1");

        // an unknown number: register instead of edit, no e-mail
        tap(2);
        // Kind 3 replaces kind 4 (edit), and kind 2 (e-mail) is gone because the number has no
        // contact.
        assertEquals("[3, 6, 0, 1]", Arrays.toString(rowKinds()));
        Intent insert = clickRow(0);
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The register intent carries the bare number as its phone extra.
        assertEquals("01099998888", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));

        // SMS opens the contact's detail screen
        tap(1);
        // Position 3 on the message's panel replaces the container with the detail fragment, and
        // the title takes the contact's name.
        clickRow(3);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.container) instanceof RecordDetailFragment);
        assertTrue(a.getTitle().toString().contains("Alice Park"));
    }

    @Test
    public void panelCopiesSharesAndDeletesTheRecording() throws Exception {
        openLog();
        tap(1);
        // For a message, the copy button puts its text on the clipboard and confirms with a toast.
        click(R.id.btActionCopy);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Running 10 minutes late", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.cn_clipboard_done), ShadowToast.getTextOfLatestToast());
        tap(1);
        click(R.id.btActionShare);
        // Share starts a chooser, and the intent it wraps is in EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Running 10 minutes late", share.getStringExtra(Intent.EXTRA_TEXT));

        // the recorded call: share the file, then delete it after a cancel
        tap(0);
        click(R.id.btActionShare);
        share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // A row whose note is a file shares that file as audio instead of text.
        assertEquals("audio/*", share.getType());
        tap(0);
        click(R.id.btActionDelete);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The negative button keeps the file and shows the cancel toast.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        LogHost.settle(a);
        assertEquals(a.getString(R.string.rec_del_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(rec.exists());
        tap(0);
        click(R.id.btActionDelete);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LogHost.settle(a);
        // The positive button removes the file, its record and the log note that pointed at it.
        assertFalse(rec.exists());
        assertNull(new RecordDao(a).findByFile(rec.getPath()));
        assertNull(new CallLogManager(a).getEntryByDate(t - 20 * MIN).getNote());
        tap(0);
        // With the note gone, the panel for that row hides its delete button.
        assertEquals(View.GONE, panel.findViewById(R.id.btActionDelete).getVisibility());
    }

    @Test
    public void longPressCallsTheNumber() throws Exception {
        openLog();
        // Calls the long-click listener directly; the unknown number at position 2 is dialed
        // without opening the panel.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(2), 2, 0);
        assertIntent(shadowOf(a).getNextStartedActivity(), Intent.ACTION_CALL, "tel:01099998888");
    }

    @Test
    public void inlinePlayerPlaysPausesAndCloses() throws Exception {
        openLog();
        // The media player shadow needs media info for this exact file URI before it can prepare,
        // and 30000 ms makes the total 00:30.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, Uri.parse("file://" + rec.getPath())),
                new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The person icon of a recorded row opens the inline player in place of the row's item.
        lv.getChildAt(0).findViewById(R.id.ivPerson).performClick();
        // pass moves the clock and settles twice, so preparation and the row's switch finish.
        LogHost.pass(a, 500);
        View row = lv.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.layoutPlay).getVisibility());
        assertEquals("00:30", ((TextView) row.findViewById(R.id.tvPlayMax)).getText().toString());
        Object adapter = lv.getAdapter();
        // Reads the adapter's private mediaPlayer field to check the player's state directly.
        MediaPlayer player = (MediaPlayer) ReflectionHelpers.getField(adapter, "mediaPlayer");
        assertTrue(player.isPlaying());
        LogHost.pass(a, 2000);
        // After 2000 ms the elapsed label shows 00:02.
        assertEquals("00:02", ((TextView) row.findViewById(R.id.tvPlayTime)).getText().toString());

        row.findViewById(R.id.ivPlay).performClick();
        assertFalse(player.isPlaying());
        row.findViewById(R.id.ivBack).performClick();
        LogHost.pass(a, 500);
        // Back releases the player, which leaves the field null, and the row shows its item layout
        // again.
        assertNull(ReflectionHelpers.getField(adapter, "mediaPlayer"));
        assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.layoutItem).getVisibility());
        // the panel's Play button of a recorded call opens the player too
        tap(0);
        // On a recorded call, the copy button starts playback instead of copying.
        click(R.id.btActionCopy);
        LogHost.pass(a, 500);
        assertTrue(((MediaPlayer) ReflectionHelpers.getField(adapter, "mediaPlayer")).isPlaying());
    }

    @Test
    public void dialPadContactRowOpensThePanel() throws Exception {
        // Drawer screen 2 is the dial pad, whose contact list shows the sample contacts.
        a = LogHost.launch(2);
        panel = a.findViewById(R.id.layoutAction);
        ListView contacts = (ListView) a.findViewById(R.id.lvContact);
        assertTrue(contacts.getAdapter().getCount() > 0);
        contacts.performItemClick(null, 0, 0);
        LogHost.settle(a);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // From the dial pad the copy button is hidden, while kind 6 stays second.
        assertEquals(View.GONE, panel.findViewById(R.id.btActionCopy).getVisibility());
        assertEquals(6, rowKinds()[1]);
        // Position 2 calls the first listed contact's number.
        assertIntent(clickRow(2), Intent.ACTION_CALL, "tel:01023456789");
    }
}
