/*
 * Stores the number and direction of the latest call in the shared settings file and passes every
 * phone-state change on to LogService. An outgoing call writes both keys on the dial broadcast; an
 * incoming call writes them only when ringing. Each later call overwrites the same two keys.
 */
package com.evletec.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.evletec.dialer_lite.R;

/**
 * Writes call_number and call_type for CallRecorder and LogService: an outgoing call is known by
 * NEW_OUTGOING_CALL, an incoming one by RINGING. Every phone state is forwarded to LogService.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The file name comes from the pref_setting string, the same file PasswordSetListener
        // writes rec_password to.
        SharedPreferences pref = context.getSharedPreferences(context.getString(R.string.pref_setting), Context.MODE_PRIVATE);

        if (Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())) {
            // apply updates the in-memory values at once and writes to disk in the background.
            pref.edit().putString("call_number", intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER))
                    .putInt("call_type", CallLog.Calls.OUTGOING_TYPE).apply();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // OFFHOOK and IDLE leave both keys alone, so an outgoing call keeps the number stored
            // from the dial broadcast.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                pref.edit().putString("call_number", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER))
                        .putInt("call_type", CallLog.Calls.INCOMING_TYPE).apply();
            }

            // Sent for every state, ringing included, after the ringing number has been stored.
            Intent service = new Intent(context, LogService.class);
            service.setAction("com.evletec.dialer_comm.PHONE_STATE");
            service.putExtra(TelephonyManager.EXTRA_STATE, state);
            context.startService(service);
        }
    }
}
