package com.evletec.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evletec.dialer_lite.R;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import javax.mail.internet.MimeMessage;

/** J23 settings, J24 PIN, J25 PIN e-mail, with the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RecSettingsTest {
    private SharedPreferences pref;

    @Before
    public void setUp() {
        RecHost.install();
        pref = RecHost.prefs();
    }

    /** The app as started by the README, with drawer row 4 tapped. */
    private MainActivity openDrawerRow4() {
        MainActivity main = Robolectric.buildActivity(com.evletec.dialer_lite.MainActivity.class).setup().get();
        main.navList.getOnItemClickListener().onItemClick(main.navList, null, 4, 4);
        return main;
    }

    private ActivityController<RecSettingActivity> openSettings(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecSettingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecSettingActivity.class, intent).setup();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a dialog button; the dialog delivers the click through the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the dialog's own field and presses a button. */
    private static void answer(String text, int button) {
        ((EditText) shadowOf(dialog()).getView()).setText(text);
        press(button);
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** J23: every control, saved when the screen is left, REC_SETTING_UPDATE sent. */
    @Test
    public void settingsAreSavedOnLeave() {
        ActivityController<RecSettingActivity> controller = openSettings(openDrawerRow4());
        RecSettingActivity a = controller.get();
        CheckBox use = a.findViewById(R.id.cbUse);
        SeekBar quality = a.findViewById(R.id.seekBarQuality);

        assertFalse(quality.isEnabled());   // 3GP
        ((RadioButton) a.findViewById(R.id.rbMP4)).setChecked(true);
        assertTrue(quality.isEnabled());
        quality.setProgress(3);
        assertEquals("(48kHz) " + a.getString(R.string.rec_call_sampling_48k), ((TextView) a.findViewById(R.id.tvQualityMsg)).getText().toString());
        ((SeekBar) a.findViewById(R.id.seekBarDuring)).setProgress(5);
        assertEquals(a.getString(R.string.rec_call_during_2m), ((TextView) a.findViewById(R.id.tvDuringMsg)).getText().toString());
        use.setChecked(false);
        assertFalse(a.findViewById(R.id.rbMP4).isEnabled() || quality.isEnabled());
        use.setChecked(true);

        a.findViewById(R.id.btSource).performClick();
        shadowOf(dialog()).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, pref.getInt("audio_source", 2));
        assertEquals(a.getString(R.string.rec_source) + " : " + a.getString(R.string.rec_source_mic), ((Button) a.findViewById(R.id.btSource)).getText().toString());

        ((CheckBox) a.findViewById(R.id.cbCallEnc)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cbUseSpkPh)).setChecked(false);
        ((CheckBox) a.findViewById(R.id.cbFileCallNum)).setChecked(true);
        assertTrue(pref.getBoolean("file_name_call_num", false));
        assertTrue(((TextView) a.findViewById(R.id.tvFileExample)).getText().toString().endsWith("_01-2345-6789.3gp"));

        Toolbar bar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();   // the back arrow
            }
        }
        assertTrue(a.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, pref.getInt("rec_call_format", 0));
        assertEquals(3, pref.getInt("rec_call_sampling", 0));
        assertEquals(5, pref.getInt("rec_call_during", 0));
        assertFalse(pref.getBoolean("rec_call_enc", true) || pref.getBoolean("use_spk_ph", true));
        List<Intent> sent = shadowOf(RecHost.app()).getBroadcastIntents();
        assertEquals("com.evletec.dialer.REC_SETTING_UPDATE", sent.get(sent.size() - 1).getAction());

        // 48 kHz (3) stays 48 kHz on reopen and in the recorder; only values above 3 are old ones.
        RecSettingActivity again = Robolectric.buildActivity(RecSettingActivity.class).setup().get();
        assertEquals(3, ((SeekBar) again.findViewById(R.id.seekBarQuality)).getProgress());
        CallRecorder recorder = new CallRecorder(RecHost.app());
        assertTrue(recorder.start());
        assertEquals(48000, recorder.getSampleRate());
        pref.edit().putInt("rec_call_sampling", 4).commit();
        assertTrue(recorder.start());
        assertEquals(32000, recorder.getSampleRate());
        recorder.stopRecording();
    }

    /** J24: a PIN of at least 4 digits is set; the settings gate refuses a wrong one. */
    @Test
    public void pinIsSetAndGatesTheSettings() {
        ActivityController<RecSettingActivity> controller = openSettings(openDrawerRow4());
        RecSettingActivity a = controller.get();
        CheckBox box = a.findViewById(R.id.cbPassword);

        touch(box);
        answer("123", AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.rec_password_diff), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertFalse(pref.contains("rec_password"));
        touch(box);
        answer("1234", AlertDialog.BUTTON_POSITIVE);
        assertTrue(box.isChecked());
        String stored = pref.getString("rec_password", null);
        assertNotEquals("1234", stored);
        assertEquals("1234", CallRecUtils.decryptString(a, stored));
        controller.pause().stop().destroy();
        assertTrue(pref.getBoolean("rec_chk_password", false));
        List<Intent> sent = shadowOf(RecHost.app()).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("changed_pw_chk", false));

        MainActivity main = openDrawerRow4();
        assertEquals(a.getString(R.string.rec_password_input), shadowOf(dialog()).getTitle());
        answer("4321", AlertDialog.BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.rec_password_diff), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.navList.getOnItemClickListener().onItemClick(main.navList, null, 4, 4);
        answer("1234", AlertDialog.BUTTON_POSITIVE);
        openSettings(main);
        assertFalse(MainActivity.recPasswordChecked);
    }

    /** J25: an account or a typed address (checked) is stored; "send password" mails the PIN. */
    @Test
    public void pinIsMailedToTheChosenAddress() throws Exception {
        shadowOf(AccountManager.get(RecHost.app())).addAccount(new Account("me@example.org", "com.example"));
        shadowOf(AccountManager.get(RecHost.app())).addAccount(new Account("no-address", "com.example"));
        ActivityController<RecSettingActivity> controller = openSettings(openDrawerRow4());
        RecSettingActivity a = controller.get();
        TextView shown = a.findViewById(R.id.tvEmailMsg);

        a.findViewById(R.id.btEmail).performClick();
        assertEquals(1, shadowOf(dialog()).getItems().length);
        shadowOf(dialog()).clickOnItem(0);
        assertEquals("me@example.org", pref.getString("rec_email", null));
        assertEquals("me@example.org", shown.getText().toString());

        a.findViewById(R.id.btEmail).performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        for (String bad : new String[] { "a@", "you@example", "you.example.net" }) {
            answer(bad, AlertDialog.BUTTON_POSITIVE);
            assertEquals(a.getString(R.string.rec_email_error), ShadowToast.getTextOfLatestToast());
        }
        assertEquals("me@example.org", pref.getString("rec_email", null));
        answer("you@example.net", AlertDialog.BUTTON_POSITIVE);
        assertEquals("you@example.net", pref.getString("rec_email", null));
        assertEquals("you@example.net", shown.getText().toString());
        controller.pause().stop().destroy();

        GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
        smtp.start();
        try {
            smtp.setUser("app@localhost", "app@localhost", "secret");
            pref.edit().putString("rec_password", CallRecUtils.encryptString(a, "2468")).putBoolean("rec_chk_password", true).commit();
            // No SMTP host set: nothing is sent.
            sendPasswordFromTheGate();
            assertFalse(smtp.waitForIncomingEmail(500, 1));

            pref.edit().putString("smtp_host", "127.0.0.1").putInt("smtp_port", smtp.getSmtp().getPort())
                    .putString("smtp_user", "app@localhost").putString("smtp_password", "secret").commit();
            sendPasswordFromTheGate();
            assertTrue(smtp.waitForIncomingEmail(10000, 1));
            MimeMessage mail = smtp.getReceivedMessages()[0];
            assertEquals("you@example.net", mail.getAllRecipients()[0].toString());
            assertTrue(String.valueOf(mail.getContent()).contains("2468"));
        } finally {
            smtp.stop();
        }
    }

    private void sendPasswordFromTheGate() {
        openDrawerRow4();
        answer("", AlertDialog.BUTTON_NEGATIVE);
        Intent send = RecHost.nextStarted("com.evletec.dialer.SendEmil");
        Robolectric.buildService(CallRecService.class, send).create().startCommand(0, 1);
    }
}
