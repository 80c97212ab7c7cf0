package com.evletec.dialer;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

/**
 * Notification listener. A posted notification makes LogService re-scan the messages
 * (RECV_MSG), so a new SMS or MMS reaches the log without waiting for an observer.
 */
public class NotificationWatcherService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Intent intent = new Intent(getBaseContext(), LogService.class);
        intent.setAction("com.evletec.dialer_comm.RECV_MSG");
        startService(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
