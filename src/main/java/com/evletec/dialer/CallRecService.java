package com.evletec.dialer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Deletes expired recordings, mails the PIN and processes new recordings.
 * (skeleton: completed by the recording work)
 */
public class CallRecService extends Service {
    String recordingPath;
    String encodedPath;
    long recordInfo;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf();
        return START_NOT_STICKY;
    }
}
