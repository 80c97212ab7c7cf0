/*
 * Backs the widget list with CallLogViewsFactory, built from the application context and adapter
 * intent.
 */
package com.evletec.dialer;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new CallLogViewsFactory(this.getApplicationContext(), intent);
    }
}
