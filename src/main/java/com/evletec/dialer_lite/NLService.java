/*
 * Notification listener subclass whose two callbacks pass each posted or removed notification
 * unchanged to NotificationWatcherService's implementation.
 */
package com.evletec.dialer_lite;

import android.service.notification.StatusBarNotification;

import com.evletec.dialer.NotificationWatcherService;

public class NLService extends NotificationWatcherService {
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }
}
