// A stand-in for the phone's SMS service ("isms"), for runs under Robolectric, which has none:
// SmsManager.divideMessage asks it for the SMS subscription and throws without it.
package com.evletec.host;

import android.os.Binder;
import android.os.IBinder;

/**
 * The delegate of an ISms proxy (ReflectionHelpers.createDelegatingProxy): it gives the binder
 * TelephonyManager links to; every other call answers 0, false or null (subscription 0, GSM
 * encoding, no IMS). Registered by PhoneHost.install().
 */
public class SmsService {

    private final Binder binder = new Binder();

    public IBinder asBinder() {
        return binder;
    }
}
