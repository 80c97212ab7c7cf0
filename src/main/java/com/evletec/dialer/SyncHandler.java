package com.evletec.dialer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.LogEntry;

/**
 * Runs the sync passes of LogService on its own thread. (skeleton: completed by the log work)
 */
class SyncHandler extends Handler {
    final LogService owner;
    final Context context;
    final int logMode;
    final int startCount;
    final CallLogManager missedStore;

    SyncHandler(LogService owner, int logMode, int startCount, Context context, Looper looper) {
        super(looper);
        this.owner = owner;
        this.logMode = logMode;
        this.startCount = startCount;
        this.context = context;
        this.missedStore = new CallLogManager(context);
    }

    @Override
    public void handleMessage(Message msg) {
    }

    void notifyMissedCalls() {
    }

    void notifySms(LogEntry last) {
    }

    void startRecording(AppInfo record, LogEntry call) {
    }
}
