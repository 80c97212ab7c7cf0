package com.evletec.dialer;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.evletec.dialer_lite.R;

/**
 * Notification listener. A posted notification makes LogService re-scan the messages
 * (RECV_MSG), so a new SMS or MMS reaches the log without waiting for an observer, unless the
 * user turned notification access off (use_alram_access false; unset counts as on).
 */
public class NotificationWatcherService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (!getSharedPreferences(getString(R.string.pref_setting), MODE_PRIVATE).getBoolean("use_alram_access", true))
            return;
        Intent intent = new Intent(getBaseContext(), LogService.class);
        intent.setAction("com.evletec.dialer_comm.RECV_MSG");
        startService(intent);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
    }
}
