/*
 * A home-screen widget that lists log entries from the last three days. Tapping a row swaps it to
 * a detail view of that entry with call, SMS and back buttons. Static fields hold the state
 * because each broadcast may reach a fresh provider instance: callEntries holds the loaded
 * entries, showingList picks the view, and selectedPosition remembers the tapped row. onReceive
 * handles the click actions only while the widgetRunning preference is set, updates this state and
 * re-renders through updateWidgets. onEnabled and onDisabled set that preference and start or stop
 * LogService.
 */
package com.evletec.dialer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.RemoteViews;

import com.evletec.dialer_lite.R;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Widget extends AppWidgetProvider {
    /**
     * Shared by onUpdate, isLoggedNumber and onReceive; it is null until the first
     * loadRecentCalls, and each later load replaces it.
     */
    public static LogEntryList callEntries = null;
    /**
     * True renders the list; false renders the detail for selectedPosition.
     */
    private static boolean showingList = true;
    /**
     * Index into callEntries of the last tapped row, -1 until a row is tapped. Nothing resets it,
     * so going back to the list scrolls to that row again.
     */
    private static int selectedPosition = -1;
    /**
     * Belongs to the instance and is created lazily, so each fresh provider instance builds its
     * own CallLogManager.
     */
    private CallLogManager callLogHelper = null;

    /**
     * Returns null when no phone row matches the number or when the matched contact has no photo.
     */
    private Bitmap loadContactPhoto(Context c,String phoneNumber) {
        Bitmap photo=null;
        String contactId = null;

        // define the columns we want the query to return
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };

        // Numbers may be stored raw or formatted, so both forms are matched, and only the first
        // matching row's contact id is used.
        String localizedNumber = FormatUtils.formatPhoneNumberLocalized(c,phoneNumber,true);

        // content URI of all phone numbers
        Uri contactUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // match either the raw or the formatted number
        ContentResolver contentResolver = c.getContentResolver();
        Cursor cursor = contentResolver.query(contactUri, projection, ContactsContract.CommonDataKinds.Phone.NUMBER + "=? OR " +
                        ContactsContract.CommonDataKinds.Phone.NUMBER + "=? ",
                new String[] { phoneNumber,localizedNumber }, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            contactId = cursor.getString(0);
        }
        cursor.close();

        if(contactId!=null) {
            // The contact id comes back as a string and is parsed to build the contact URI.
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(c.getContentResolver(), uri);
            if(input!=null) {
                photo = BitmapFactory.decodeStream(input);
                // A failed close is ignored because the bitmap has already been decoded.
                try { input.close(); } catch (IOException e) {}
            }
        }
        return photo;
    }

    private void handleImageClick(Context context,Intent intent) {
        // Defaults to -1 when the extra is absent, which matches none of the three buttons.
        int viewId = intent.getIntExtra("viewId",-1);

        if(viewId==R.id.ivRevert) {
            showingList = true;
            updateWidgets(context);
        } else if(viewId==R.id.ivCall || viewId==R.id.ivSms) {
            Intent actionIntent = null;
            String number = intent.getStringExtra("data");
            // The number must equal one in the loaded entries, so only numbers taken from the
            // recent log can be dialled or texted.
            if(number!=null && !number.isEmpty() && isLoggedNumber(context,number)) {
                if(viewId==R.id.ivCall) {
                    actionIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                } else {
                    actionIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
                }
            }
            // When no action intent was built, nothing starts and the widget stays on the detail
            // view.
            if(actionIntent!=null) {
                // Needed because the activity is started from a receiver context rather than an
                // activity.
                actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(actionIntent);
                // Once the call or SMS screen opens, the widget switches back to the list.
                showingList = true;
                updateWidgets(context);
            }
        }
    }

    private boolean isLoggedNumber(Context context,String number) {
        // Loads entries on demand, so the check still works when the static cache is empty, for
        // example in a new process.
        if(callEntries == null) {
            loadRecentCalls(context);
        }
        // A linear scan with exact string equality, so a formatted number and the raw form of the
        // same number do not match.
        for(int i=0;i < callEntries.size();i++) {
            LogEntry entry = callEntries.get(i);
            if(entry != null && number.equals(entry.getNumber())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The request code is the view id, which keeps each button's PendingIntent distinct. Extras
     * are ignored when intents are compared, so FLAG_UPDATE_CURRENT puts the shown entry's number
     * into the existing PendingIntent.
     */
    private void setClickIntent(Context context,RemoteViews views,int viewId,String action,String data) {
        Intent intent = new Intent(context,Widget.class);
        intent.setAction(action);
        intent.putExtra("viewId",viewId);
        if(data!=null) {
            intent.putExtra("data",data);
        }
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,viewId,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(viewId,pendingIntent);
    }

    private void setWidgetRunning(Context context,boolean running) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("widgetRunning",running);
        // commit writes synchronously, so isWidgetRunning sees the new value on the next
        // broadcast.
        editor.commit();
    }

    public static boolean isWidgetRunning(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE);
        return prefs.getBoolean("widgetRunning",false);
    }

    private void refreshListView(Context context) {
        if(context != null) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Notifies the list views of every widget instance that their data changed, which
            // makes their adapters reload.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetManager.getAppWidgetIds(new ComponentName(context, Widget.class)),R.id.listViewWidget);
        }
    }

    private void updateWidgets(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Calls this provider's own onUpdate directly, which re-renders every instance from the
        // current static state without sending a broadcast.
        onUpdate(context,appWidgetManager,appWidgetManager.getAppWidgetIds(new ComponentName(context,Widget.class)));
    }

    /**
     * Loads entries from three days ago up to now into callEntries and returns their count; a call
     * at noon covers noon three days earlier through noon now.
     */
    int loadRecentCalls(Context context) {
        long end, start;
        GregorianCalendar startCalendar = new GregorianCalendar();
        GregorianCalendar endCalendar = new GregorianCalendar();
        // Only startCalendar is moved back. endCalendar keeps the current time as the end bound.
        startCalendar.add(Calendar.DAY_OF_MONTH, -3);
        end = endCalendar.getTimeInMillis();
        start = startCalendar.getTimeInMillis();

        if(callLogHelper==null) {
            callLogHelper = new CallLogManager(context);
        }

        callEntries = callLogHelper.getEntriesBetween(start, end);
        return callEntries.size();
    }

    @Override
    public void onDisabled(Context context) {
        // Cleared first, so later broadcasts skip the custom actions in onReceive.
        setWidgetRunning(context, false);
        callLogHelper = null;
        // LogService is stopped only when no activity, no recording and no running MainActivity
        // still needs it.
        if(!LogService.activityRunning && !LogService.recording && !MainActivity.isRunning(context)) {
            context.stopService(new Intent(context,LogService.class));
        }
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        setWidgetRunning(context,true);
        Intent serviceIntent = new Intent(context, LogService.class);
        serviceIntent.setAction("com.evletec.dialer_comm.ACTIVITY_RUN");
        context.startService(serviceIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Custom actions are ignored while the preference is false, but super.onReceive below
        // still runs, so enable, disable and update broadcasts reach their callbacks.
        if(isWidgetRunning(context)) {
            if (intent.getAction().equals("com.evletec.dialer.LIST_CLICK")) {
                Bundle extras = intent.getExtras();
                // The tapped row's position arrives as an int under this key, and updateWidgets
                // then renders the detail view.
                selectedPosition = extras.getInt("com.evletec.dialer.EXTRA_STRING");
                showingList = false;
                updateWidgets(context);
            } else if(intent.getAction().equals("com.evletec.dialer.IMAGE_CLICK")) {
                // process image click (call,sms,back)
                handleImageClick(context,intent);
            } else if(intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // The list is notified only when entries exist. super.onReceive below still
                // dispatches onUpdate. While the detail view shows, the entries are kept so that
                // selectedPosition still points at the tapped row.
                if(showingList) {
                    loadRecentCalls(context);
                    if(callEntries.size()>0) {
                        refreshListView(context);
                    }
                }
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget id gets its own RemoteViews built from the shared static state.
        for(int i=0;i < appWidgetIds.length;i++) {
            if(callEntries == null) {
                loadRecentCalls(context);
            }

            RemoteViews views;
            // If loading still produced no entries object, the plain layout is pushed with no
            // adapter and no click handlers.
            if(callEntries == null) {
                views = new RemoteViews(context.getPackageName(),R.layout.widget_calllog);
            } else {
                views = new RemoteViews(context.getPackageName(),R.layout.widget_calllog);
                if (showingList) {
                    // One layout holds both the list and the detail panel; only their visibility
                    // changes between the two modes.
                    views.setInt(R.id.layoutContact, "setVisibility", View.GONE);
                    views.setInt(R.id.listViewWidget, "setVisibility", View.VISIBLE);

                    Intent listIntent = new Intent(context, WidgetService.class);
                    listIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
                    // When intents are compared, the extras are ignored, so we need to embed the extras
                    // into the data so that the extras will not be ignored.
                    listIntent.setData(Uri.parse(listIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    views.setRemoteAdapter(R.id.listViewWidget, listIntent);

                    // set list item click
                    Intent clickIntent = new Intent(context, Widget.class);
                    clickIntent.setAction("com.evletec.dialer.LIST_CLICK");
                    clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
                    PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, 0,
                            clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    // Each row's fill-in intent is merged into this template, and onReceive reads
                    // the row position from the result.
                    views.setPendingIntentTemplate(R.id.listViewWidget, clickPendingIntent);

                    if (selectedPosition >= 0) {
                        views.setScrollPosition(R.id.listViewWidget, selectedPosition);
                    }
                } else {
                    views.setInt(R.id.layoutContact,"setVisibility",View.VISIBLE);
                    views.setInt(R.id.listViewWidget,"setVisibility",View.GONE);

                    // The detail view shows the entry at the remembered row position.
                    LogEntry logEntry = callEntries.get(selectedPosition);
                    if (logEntry != null) {
                        boolean contactExists = false;
                        String info = null;
                        // A cached contact name is shown as the title when found; otherwise the
                        // localized number takes its place.
                        String contactName = ContactsCache.lookupDisplayName(context, logEntry.getNumber());
                        if (contactName != null && !contactName.isEmpty()) {
                            contactExists = true;
                        } else {
                            contactName = FormatUtils.formatPhoneNumberLocalized(context, logEntry.getNumber(), false);
                        }

                        // The text becomes empty rather than null when neither a name nor a number
                        // is available.
                        if(contactName == null) {
                            contactName = new String();
                        }
                        views.setTextViewText(R.id.tvName,contactName);

                        // The info line depends on the type range. Below 10 it shows the number,
                        // but only when a contact name took the title. From 10 to 19 it shows the
                        // message body, and from 20 to 29 the message subject. Any other type
                        // leaves it empty, so type 12 shows the body.
                        int type = logEntry.getType();
                        if(type < 10) {
                            if(contactExists) {
                                info = FormatUtils.formatPhoneNumberLocalized(context, logEntry.getNumber(), false);
                            }
                        } else if(type < 20) {
                            info = MessageHelper.getMessageBody(context,logEntry);
                        } else if(type < 30) {
                            info = MessageHelper.getMessageSubject(context,logEntry);
                        }

                        if(info == null) {
                            info = new String();
                        }
                        views.setTextViewText(R.id.tvInfo,info);

                        // Falls back to the bundled person drawable when no contact photo is
                        // found.
                        Bitmap contactPhoto = loadContactPhoto(context,logEntry.getNumber());
                        if(contactPhoto!=null) {
                            views.setImageViewBitmap(R.id.ivContactPhoto,contactPhoto);
                        } else {
                            views.setImageViewResource(R.id.ivContactPhoto,R.drawable.log_person);
                        }

                        // Setup call button click
                        setClickIntent(context, views, R.id.ivCall, "com.evletec.dialer.IMAGE_CLICK", logEntry.getNumber());
                        // Setup sms button click
                        setClickIntent(context, views, R.id.ivSms, "com.evletec.dialer.IMAGE_CLICK", logEntry.getNumber());
                    }
                    // The back button is wired even when the entry is null, so the user can always
                    // return to the list.
                    setClickIntent(context, views, R.id.ivRevert, "com.evletec.dialer.IMAGE_CLICK",null);
                }

                // Launch app on clicking the app icon
                Intent launchIntent = new Intent(context, MainActivity.class);
                // The app-icon launch intent is wired in both the list and the detail view.
                PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
                views.setOnClickPendingIntent(R.id.ic_launcher, launchPendingIntent);
            }
            // Pushes the finished views to this instance, replacing its previous layout.
            appWidgetManager.updateAppWidget(appWidgetIds[i],views);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
