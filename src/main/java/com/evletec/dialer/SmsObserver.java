/*
 * Content observer built around a LogService that turns each message-store change notice into
 * messages for the service's syncHandler.
 */
package com.evletec.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SmsObserver extends ContentObserver {

    final LogService service;

    SmsObserver( LogService aService, Handler aHandler ) {

        super( aHandler );
        service = aService;
    }

    @Override
    public void onChange( boolean selfChange ) {

        onChange( selfChange, null );
    }

    @Override
    public void onChange( boolean selfChange, Uri uri ) {

        Log.i( "LogService",
               "regOemMsgObserver() -> onChange() 16Level : sms mms time = " + System.currentTimeMillis() );

        // Each change posts what 9 now and again after 5000 ms, so the handler runs twice per
        // change, e.g. at t and at t plus 5 s. A Message cannot be queued twice, hence two
        // separate obtains.
        Message msg = Message.obtain( service.syncHandler, 9, 0, 0 );
        service.syncHandler.sendMessage( msg );

        Message delayedMsg = Message.obtain( service.syncHandler, 9, 0, 0 );
        service.syncHandler.sendMessageDelayed( delayedMsg, 5000 );

        super.onChange( selfChange );
    }
}
