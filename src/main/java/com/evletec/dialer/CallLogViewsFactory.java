package com.evletec.dialer;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;


/**
 * Rows of the widget's list. They are Widget.callEntries in the same order, because Widget reads
 * the tapped row back from that list by its position.
 */
class CallLogViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private final Context context;
    private LogEntryList entries = new LogEntryList();
    private int dateDisplay = 0;

    CallLogViewsFactory(Context context, Intent intent) {
        this.context = context;
    }

    /**
     * Takes the first rows at once; later changes arrive through onDataSetChanged.
     */
    @Override
    public void onCreate() {
        onDataSetChanged();
    }

    /**
     * Widget reloads callEntries before it notifies the change. While nothing is loaded yet, the
     * same three days are loaded here into callEntries, so both still read one list.
     */
    @Override
    public void onDataSetChanged() {
        if (Widget.callEntries == null) {
            new Widget().loadRecentCalls(context);
        }
        entries = Widget.callEntries;
        dateDisplay = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting),
                Context.MODE_PRIVATE).getInt("display_date", 0);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    /**
     * The contact name, else the formatted number, and the time. The fill-in intent carries the
     * position as an int, which Widget reads with getInt.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        LogEntry entry = entries.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.item_widget_calllog);

        String name = ContactsCache.lookupDisplayName(context, entry.getNumber());
        if (name == null || name.isEmpty()) {
            name = FormatUtils.formatPhoneNumberLocalized(context, entry.getNumber(), false);
        }
        row.setTextViewText(R.id.tvWidgetName, name);
        row.setTextViewText(R.id.tvWidgetTime,
                FormatUtils.formatTimestamp(context, entry.getStartTime(), dateDisplay, 0));

        Intent fillInIntent = new Intent();
        fillInIntent.putExtra("com.evletec.dialer.EXTRA_STRING", position);
        row.setOnClickFillInIntent(R.id.layoutWidgetRow, fillInIntent);
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
}
