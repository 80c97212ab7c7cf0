package com.evletec.dialer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

/**
 * Runs the sync passes of LogService on its own thread: what 1 to 10 runs a LogUpdater pass of
 * that mode (8 with the ring seconds in arg2); what 0 is a pass's result (arg1 mode, arg2 count),
 * handed to the service, which also hears when no pass is left queued.
 */
class SyncHandler extends Handler {
    final LogService owner;
    final Context context;
    final int modelType;
    final int addOma;
    final CallLogManager callLogDb;

    SyncHandler(LogService owner, int modelType, int addOma, Context context, Looper looper) {
        super(looper);
        this.owner = owner;
        this.modelType = modelType;
        this.addOma = addOma;
        this.context = context;
        this.callLogDb = new CallLogManager(context);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what >= 1 && msg.what <= 10) {
            LogUpdater updater = new LogUpdater(this, this);
            updater.setMode(msg.what);
            if (msg.what == 8) {
                updater.setPendingDuration(msg.arg2);
            }
            updater.notifyResult();
        } else if (msg.what == 0) {
            owner.onRangeStart(msg.arg2);
            for (int what = 1; what <= 10; what++) {
                if (hasMessages(what)) {
                    return;
                }
            }
            owner.onRangeEnd(msg.arg2);
        }
    }

    /**
     * Notification 197401: the count of unread missed calls and the latest caller; it opens the
     * log list.
     */
    void notifyMissedCalls() {
        long count = callLogDb.getUnreadMissedCount(context);
        LogEntry last = callLogDb.getLatestMissedCall();
        if (count > 0 && last != null) {
            notify(197401, "vnd.android.cursor.dir/calls",
                    context.getString(R.string.log_noti_missed, count), displayName(last.getNumber()));
        }
    }

    /**
     * Notification 197402: the count of unread messages and the last one's sender and text.
     */
    void notifySms(LogEntry last) {
        long count = callLogDb.getUnreadAlertCount(context);
        if (count > 0) {
            String text = last != null ? displayName(last.getNumber()) + ": " + last.getNote() : null;
            notify(197402, count > 1 ? "sms.multi" : "sms.single",
                    context.getString(R.string.log_noti_sms, count), text);
        }
    }

    /**
     * Hands the recording just linked to a call to CallRecService.
     */
    void handOverRecording(AppInfo record, LogEntry call) {
        Intent intent = new Intent(context, CallRecService.class);
        intent.setAction("com.evletec.dialer.REC_LINK");
        intent.putExtra("file", record.getFile());
        context.startService(intent);
    }

    private String displayName(String number) {
        String name = new ContactsCache(context, false).getContactName(number);
        return name != null ? name : FormatUtils.formatPhoneNumberLocalized(context, number, false);
    }

    private void notify(int id, String type, String title, String text) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setType(type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.support.v4.app.NotificationCompat.Builder notiBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        notiBuilder.setSmallIcon(R.drawable.log_person);
        notiBuilder.setContentTitle(title);
        notiBuilder.setContentText(text);
        notiBuilder.setTicker(title);
        notiBuilder.setContentIntent(pendingIntent);
        notiBuilder.setAutoCancel(true);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notiBuilder.build());
    }
}
