/*
 * Robolectric tests that drive the recording settings screen the way a user reaches it, then check
 * what lands in shared preferences, broadcasts, the recorder and a local SMTP server. They rely on
 * the statically imported RecHost helpers (install, prefs, launch, dialog, answer, text, tap,
 * nextStarted, app). setUp installs the host and fetches the preference store before each test.
 * openSettings expects launch(4) to have just started RecSettingActivity, and returns a controller
 * so a test can run the screen down to destroy. Most persisted values are only asserted after that
 * teardown.
 */
package com.evletec.dialer;

import static com.evletec.dialer.RecHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.evletec.dialer_lite.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import javax.mail.internet.MimeMessage;

/** Recording settings, PIN, PIN e-mail, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecSettingsTest {
    /**
     * Preference store shared by every assertion in a test; fetched anew in setUp after install,
     * so each test reads the store of its own run.
     */
    private SharedPreferences pref;

    @Before
    public void setUp() {
        install();
        pref = prefs();
    }

    /**
     * Pops the next activity intent the main screen started, asserts it targets
     * RecSettingActivity, then builds that activity from the same intent and runs setup (create,
     * start, resume, visible). Fails if main started nothing, because intent would be null.
     */
    private static ActivityController<RecSettingActivity> openSettings(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecSettingActivity.class, intent).setup();
    }

    /**
     * Newest broadcast the shadow application recorded; with none sent, sent.size() - 1 is -1 and
     * get throws.
     */
    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    /**
     * Sends a down and an up at (1,1) through dispatchTouchEvent, so handlers bound to touch
     * events run; the PIN box below is driven this way rather than by performClick.
     */
    private static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Every control, saved when the screen is left by the back arrow, update broadcast. */
    @Test
    public void settingsAreSavedOnLeave() {
        ActivityController<RecSettingActivity> controller = openSettings(launch(4));
        RecSettingActivity a = controller.get();
        CheckBox use = a.findViewById(R.id.cbUse);
        SeekBar quality = a.findViewById(R.id.seekBarQuality);

        // Checking MP4 is what enables the bar so progress 3 can be set; format 1 is what gets
        // saved for it.
        assertFalse(quality.isEnabled());   // 3GP
        ((RadioButton) a.findViewById(R.id.rbMP4)).setChecked(true);
        // Progress 3 is the 48 kHz step; its label is the rate in brackets followed by the
        // sampling text.
        quality.setProgress(3);
        assertEquals("(48kHz) " + a.getString(R.string.rec_call_sampling_48k), text(a.findViewById(R.id.tvQualityMsg)));
        ((SeekBar) a.findViewById(R.id.seekBarDuring)).setProgress(5);
        assertEquals(a.getString(R.string.rec_call_during_2m), text(a.findViewById(R.id.tvDuringMsg)));
        // Unchecking the use box disables both the format radios and the quality bar; checking it
        // again re-enables quality because MP4 is still selected.
        use.setChecked(false);
        assertFalse(a.findViewById(R.id.rbMP4).isEnabled() || quality.isEnabled());
        use.setChecked(true);
        assertTrue(quality.isEnabled());

        // Picking item 1 and confirming writes audio_source at once, before leaving; the default
        // of 2 in the read proves the write happened.
        a.findViewById(R.id.btSource).performClick();
        shadowOf(dialog()).clickOnItem(1);
        answer(null, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, pref.getInt("audio_source", 2));
        assertEquals(a.getString(R.string.rec_source) + " : " + a.getString(R.string.rec_source_mic), text(a.findViewById(R.id.btSource)));

        ((CheckBox) a.findViewById(R.id.cbCallEnc)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cbFileCallNum)).setChecked(true);
        // The file-name option is saved as soon as it is ticked, and the example line ends with
        // the sample number and extension.
        assertTrue(pref.getBoolean("file_name_call_num", false));
        assertTrue(text(a.findViewById(R.id.tvFileExample)).endsWith("_01-2345-6789.3gp"));

        // The only ImageButton among the toolbar's children is the navigation arrow; clicking it
        // finishes the activity.
        Toolbar bar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();   // the back arrow
            }
        }
        assertTrue(a.isFinishing());
        // Pause, stop and destroy are run before the format, keep period and encryption values are
        // read, and the update broadcast is the last one sent.
        controller.pause().stop().destroy();
        assertEquals(1, pref.getInt("rec_call_format", 0));
        assertEquals(5, pref.getInt("rec_call_during", 0));
        // Read with a default of true, so false proves the unchecked box was written.
        assertFalse(pref.getBoolean("rec_call_enc", true));
        assertEquals("com.evletec.dialer.REC_SETTING_UPDATE", lastBroadcast().getAction());

        // 48 kHz (3) stays 48 kHz on reopen and in the recorder; only values above 3 are old ones.
        assertEquals(3, pref.getInt("rec_call_sampling", 0));
        // Built with no intent; the quality bar restores progress 3 from rec_call_sampling.
        RecSettingActivity again = Robolectric.buildActivity(RecSettingActivity.class).setup().get();
        assertEquals(3, ((SeekBar) again.findViewById(R.id.seekBarQuality)).getProgress());
        // start reads rec_call_sampling on each call, so rewriting it between two starts on the
        // same recorder moves the rate from 48000 to 32000.
        CallRecorder recorder = new CallRecorder(app());
        assertTrue(recorder.start());
        assertEquals(48000, recorder.getSampleRate());
        pref.edit().putInt("rec_call_sampling", 4).commit();
        assertTrue(recorder.start());
        assertEquals(32000, recorder.getSampleRate());
        recorder.stopRecording();
    }

    /** A PIN of at least 4 digits is set and stored encrypted; the settings gate checks it. */
    @Test
    public void pinIsSetAndGatesTheSettings() {
        ActivityController<RecSettingActivity> controller = openSettings(launch(4));
        RecSettingActivity a = controller.get();
        CheckBox box = a.findViewById(R.id.cbPassword);
        String wrong = a.getString(R.string.rec_password_diff);

        // The first touch opens the PIN dialog; cancelling it must not block the box, and the
        // second touch builds a new dialog instance.
        touch(box);
        AlertDialog first = dialog();
        first.cancel();   // an outside tap; the box still opens the dialog afterwards
        touch(box);
        assertNotSame(first, dialog());
        // Three digits are below the four-digit minimum: a rec_password_diff toast, the box stays
        // unchecked and no rec_password key is written.
        answer("123", AlertDialog.BUTTON_POSITIVE);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked() || pref.contains("rec_password"));
        touch(box);
        answer("1234", AlertDialog.BUTTON_POSITIVE);
        assertTrue(box.isChecked());
        // The stored string is ciphertext, not the PIN, and decryptString with the activity
        // context gives back "1234".
        String stored = pref.getString("rec_password", null);
        assertNotEquals("1234", stored);
        assertEquals("1234", CallRecUtils.decryptString(a, stored));
        controller.pause().stop().destroy();
        // rec_chk_password and the changed_pw_chk extra on the last broadcast are only checked
        // after teardown.
        assertTrue(pref.getBoolean("rec_chk_password", false));
        assertTrue(lastBroadcast().getBooleanExtra("changed_pw_chk", false));

        // With rec_chk_password set, opening settings first shows the PIN prompt; a wrong PIN
        // toasts and starts nothing, tapping row 4 asks again, and the right PIN lets openSettings
        // find RecSettingActivity.
        MainActivity main = launch(4);
        assertEquals(a.getString(R.string.rec_password_input), shadowOf(dialog()).getTitle());
        answer("4321", AlertDialog.BUTTON_POSITIVE);
        assertEquals(wrong, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        tap(main, 4);
        answer("1234", AlertDialog.BUTTON_POSITIVE);
        openSettings(main);
    }

    /** An account or a typed address (checked) is stored; "send password" mails the PIN. */
    @Test
    public void pinIsMailedToTheChosenAddress() throws Exception {
        // Only the account whose name is an address is offered, so the chooser lists a single
        // item.
        shadowOf(AccountManager.get(app())).addAccount(new Account("me@example.org", "com.example"));
        shadowOf(AccountManager.get(app())).addAccount(new Account("no-address", "com.example"));
        ActivityController<RecSettingActivity> controller = openSettings(launch(4));
        RecSettingActivity a = controller.get();
        View shown = a.findViewById(R.id.tvEmailMsg);

        a.findViewById(R.id.btEmail).performClick();
        assertEquals(1, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("me@example.org", pref.getString("rec_email", null));
        assertEquals("me@example.org", text(shown));

        a.findViewById(R.id.btEmail).performClick();
        answer(null, AlertDialog.BUTTON_POSITIVE);   // type an address
        // Each malformed address raises rec_email_error and leaves the stored address as it was.
        for (String bad : new String[] { "a@", "you@example", "you.example.net" }) {
            answer(bad, AlertDialog.BUTTON_POSITIVE);
            assertEquals(a.getString(R.string.rec_email_error), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("me@example.org", pref.getString("rec_email", null));
        answer("you@example.net", AlertDialog.BUTTON_POSITIVE);
        assertEquals("you@example.net", pref.getString("rec_email", null));
        assertEquals("you@example.net", text(shown));
        controller.pause().stop().destroy();

        // Listens on a free port, which is read back into smtp_port below.
        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            // The login that smtp_user and smtp_password match.
            smtp.setUser("app@localhost", "app@localhost", "secret");
            // The PIN is stored encrypted the way the settings screen stores it, and the gate is
            // switched on so launch(4) prompts.
            pref.edit().putString("rec_password", CallRecUtils.encryptString(a, "2468")).putBoolean("rec_chk_password", true).commit();
            sendPasswordFromTheGate();   // no SMTP host set: nothing is sent
            assertFalse(smtp.waitForIncomingEmail(500, 1));

            pref.edit().putString("smtp_host", "127.0.0.1").putInt("smtp_port", smtp.getSmtp().getPort())
                    .putString("smtp_user", "app@localhost").putString("smtp_password", "secret").commit();
            sendPasswordFromTheGate();
            // Waits up to 10 seconds for one message; the body carries the decrypted PIN.
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("you@example.net", mail.getAllRecipients()[0].toString());
            assertEquals("Your recording password: 2468", String.valueOf(mail.getContent()));
        } finally {
            // Stopped in finally so the server shuts down even when an assertion fails.
            smtp.stop();
        }
    }

    /**
     * Opens settings through the gate and presses the negative button, which starts an intent with
     * the SendEmil action. Robolectric records service starts without running them, so that intent
     * is handed to a CallRecService built and started here.
     */
    private static void sendPasswordFromTheGate() {
        launch(4);
        answer(null, AlertDialog.BUTTON_NEGATIVE);
        Intent send = nextStarted("com.evletec.dialer.SendEmil");
        Robolectric.buildService(CallRecService.class, send).create().startCommand(0, 1);
    }
}
