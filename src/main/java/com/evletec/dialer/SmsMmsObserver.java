/*
 * Turns each content change notification into sync requests on the LogService syncHandler. It
 * queues two messages with what 9 and two with what 10: one of each immediately, plus a what-9
 * copy delayed by one second and a what-10 copy delayed by two seconds. This repeats the passes
 * after rows written shortly after the notification have appeared.
 */
package com.evletec.dialer;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class SmsMmsObserver extends ContentObserver {
	
	final LogService service;
    /**
     * Creates an observer.
     *
     * @param handler The handler to run {@link #onChange} on.
     */
	SmsMmsObserver(LogService callservice, Handler handler) {
		super(handler);
		service = callservice;
	}
	
    @Override
    public void onChange(boolean selfChange) {        
        // The one-argument callback delegates here, so both platform callbacks take the same path.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
    	Log.i("LogService", "regOmaMsgObserver() -> onChange() 16Level : sms mms time = " + System.currentTimeMillis());
		
    	Message msg = Message.obtain(service.syncHandler, 9, 0, 0);
		service.syncHandler.sendMessage(msg);

		msg = Message.obtain(service.syncHandler, 9, 0, 0);
        service.syncHandler.sendMessageDelayed(msg, 1000);
        
		msg = Message.obtain(service.syncHandler, 10, 0, 0);
		service.syncHandler.sendMessage(msg);

		msg = Message.obtain(service.syncHandler, 10, 0, 0);
        service.syncHandler.sendMessageDelayed(msg, 2000);
        
        super.onChange(selfChange);
    }
}
