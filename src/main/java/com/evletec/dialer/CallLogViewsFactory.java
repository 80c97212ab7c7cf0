package com.evletec.dialer;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

/**
 * Rows of the widget's list. (skeleton: completed by the widget work)
 */
class CallLogViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;

    CallLogViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    @Override public void onCreate() { }
    @Override public void onDataSetChanged() { }
    @Override public void onDestroy() { }
    @Override public int getCount() { return 0; }
    @Override public RemoteViews getViewAt(int position) { return null; }
    @Override public RemoteViews getLoadingView() { return null; }
    @Override public int getViewTypeCount() { return 1; }
    @Override public long getItemId(int position) { return position; }
    @Override public boolean hasStableIds() { return false; }
}
