package com.evletec.dialer;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer_lite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Deletes expired recordings (REC_DEL), mails the PIN (SendEmil) and processes a recording that
 * the call-log sync linked to a call (REC_LINK, extra "file").
 */
public class CallRecService extends Service {
    String recordingPath;
    String encodedPath;
    long recordDuration;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = (intent != null) ? intent.getAction() : null;
        if ("com.evletec.dialer.REC_LINK".equals(action)) {
            // RecordingStopListener stops the service when the step is done.
            processRecording(intent.getStringExtra("file"));
            return START_NOT_STICKY;
        }
        if ("com.evletec.dialer.REC_DEL".equals(action)) {
            deleteExpired();
        } else if ("com.evletec.dialer.SendEmil".equals(action)) {
            sendPassword();
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    /**
     * Same rule as the expired mark of the recordings list: unlocked and past the keep period.
     */
    private void deleteExpired() {
        SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
        int during = pref.getInt("rec_call_during", 0);
        RecordDao dao = new RecordDao(getBaseContext());
        CallLogManager logs = new CallLogManager(getBaseContext());

        for (AppInfo item : dao.getAll()) {
            if (item.getLock() == 0 && CallRecUtils.getRemainingTime(item.getDate(), during) < 0) {
                new File(item.getFile()).delete();
                dao.deleteRecord(item);
                logs.clearMessage(item.getFile());
            }
        }
    }

    /**
     * Sends nothing without an address, a PIN or an SMTP host (pref smtp_host, smtp_port,
     * smtp_user, smtp_password).
     */
    private void sendPassword() {
        SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
        String email = pref.getString("rec_email", "");
        String pin = CallRecUtils.decryptString(this, pref.getString("rec_password", ""));
        String host = pref.getString("smtp_host", "");

        if (email.length() > 0 && pin != null && host.length() > 0) {
            String user = pref.getString("smtp_user", "");
            MailSender sender = new MailSender(host, pref.getInt("smtp_port", 587), user, pref.getString("smtp_password", ""));
            new Thread(new PasswordMailTask(sender, getString(R.string.rec_mail_subject),
                    getString(R.string.rec_mail_body) + pin, user, email)).start();
        }
    }

    /**
     * The processing step is a copy beside the raw file, which RecordingStopListener then puts in
     * its place.
     */
    private void processRecording(String path) {
        boolean success = false;
        AppInfo info = (path != null) ? new RecordDao(getBaseContext()).findByFile(path) : null;

        if (info != null) {
            recordingPath = path;
            encodedPath = path + ".tmp";
            recordDuration = info.getDuration();
            success = copyFile(recordingPath, encodedPath);
        }
        SharedPreferences pref = getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE);
        new RecordingStopListener(this, pref.getBoolean("rec_call_enc", true)).onToggled(success);
    }

    private boolean copyFile(String from, String to) {
        try {
            FileInputStream in = new FileInputStream(from);
            FileOutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
