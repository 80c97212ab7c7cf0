package com.evletec.dialer;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer_lite.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

/**
 * For reading message data connected to log entries. Handles broadcast
 * messaging models.
 * 
 */
public class MessageHelper {
  /**
   * Removes script and noscript blocks together with their content. The lazy .*? stops at the
   * first closing tag, and DOTALL lets a block span lines.
   */
  private static final Pattern scriptPattern = Pattern.compile("<(no)?script[^>]*>.*?</(no)?script>", Pattern.DOTALL);
  private static final Pattern stylePattern = Pattern.compile("<style[^>]*>.*?</style>", Pattern.DOTALL);
  /**
   * Quoted attribute values may contain '>'. For example, <a title="x>y"> is removed as a single
   * tag.
   */
  private static final Pattern tagPattern = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");
  /**
   * Entities are dropped, not decoded: "a&amp;b" becomes "ab".
   */
  private static final Pattern entityPattern = Pattern.compile("&[^;]+;");
  /**
   * Only runs of two or more whitespace characters are collapsed, so a single newline survives.
   */
  private static final Pattern whitespacePattern = Pattern.compile("\\s\\s+");
  /**
   * -1 means the preference has not been read yet. It is read once per process, so later
   * preference changes are seen only after a restart.
   */
  private static int cachedModelType = -1;

  private static int getModelType(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE);
    // Model 0 (plain Android) is used when nothing is stored.
    return prefs.getInt("model_type", 0);
  }

  /**
   * Get message address if it is available in MMS Outbox.
   * 
   * @param context Current context
   * @param messageId Message ID to check
   * @return String If address exists
   */
  public static String getMmsAddress(Context context, int messageId) {
    String address = null;
    String selection = "msg_id=" + messageId;
    Uri uri = Uri.parse("content://mms/" + messageId + "/addr");
    Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          String temp = cursor.getString(cursor.getColumnIndex("address"));
          // Rows holding the placeholder token are skipped. The first other non-null address is
          // returned, with separators stripped, or null if there is none.
          if (temp != null && !temp.equals("insert-address-token")) {
            address = FormatUtils.stripPhoneSeparators(temp);
            break;
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    return address;
  }

  /**
   * Read text representation from Samsung message databases.
   * 
   * @param context Current context
   * @param rootId RootID in database
   * @return String MMS body string
   */
  public static String getSamsungMmsText(Context context, long rootId) {
    String mms = null;
    // An id of zero or below skips the query and yields an empty string.
    if (rootId > 0) {
      final Uri URI_TXT_ROOT = Uri.parse("content://com.sec.mms.provider/mms/");
      String[] whereArgs = new String[] {Long.toString(rootId)};
      Cursor cursor = context.getContentResolver().query(URI_TXT_ROOT, new String[] {"Message"}, "RootID = ?", whereArgs, null);
      cursor.moveToFirst();
      // This acts as an if: only the first matching row is read.
      while (!cursor.isAfterLast()) {
        mms = cursor.getString(0);
        break;
      }
      cursor.close();
    }
    if (mms == null) {
      mms = new String();
    }
    return mms;
  }

  /**
   * Get message body depeding on model type record option.
   * 
   * @param context Current context
   * @param log Log entry
   * @return String Message body
   */
  public static String getMessageBody(Context context, LogEntry log) {
    String text = null;
    if (cachedModelType == -1) {
      cachedModelType = getModelType(context);
    }
    // Models are 0 plain SMS, 1 BTB broadcast and 2 broadcast with titles. Any other value returns
    // null.
    switch (cachedModelType) {
      case 0: // Android
        text = getSmsBody(context, log);
        break;
      case 1: // BTB
        // The log's end-millis field carries the message id here. Ids below 1000000000 belong to
        // the broadcast provider, and larger ones are SMS ids offset by 1000000000.
        if (log.getEndMillis() < 1000000000) {
          text = getBtbMessage(context, log);
        } else {
          text = getSmsBody(context, log);
        }
        break;
      case 2: // Samsung (broadcast)
        if (log.getEndMillis() < 1000000000) {
          text = getMessageTitle(context, log);
        } else {
          text = getSmsBody(context, log);
        }
        break;
      default:
        break;
    }
    return text;
  }

  /**
   * Read text part from MMS database.
   * 
   * @param context Current context
   * @param partId Part identifier
   * @return String MMS part text
   */
  private static String readMmsPartText(Context context, String partId) {
    Uri uri = Uri.parse("content://mms/part/" + partId);
    InputStream is = null;
    StringBuilder sb = new StringBuilder();
    try {
      ContentResolver res = context.getContentResolver();
      is = res.openInputStream(uri);
      if (is != null) {
        InputStreamReader isr = new InputStreamReader(is, "UTF-8");
        BufferedReader reader = new BufferedReader(isr);
        // readLine drops line terminators, so the lines of a part are joined without separators:
        // "a\nb" becomes "ab".
        String temp = reader.readLine();
        while (temp != null) {
          sb.append(temp);
          temp = reader.readLine();
        }
      }
    } catch (IOException e) {}
    finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {}
      }
    }
    return sb.toString();
  }

  /**
   * Remove HTML tags and change <br>
   * to line feed.
   * 
   * @param html Original string with tags
   * @return String Stripped string
   */
  public static String stripHtml(String html) {
    String result;
    // Line breaks are converted first, because the tag step below would otherwise delete them.
    // Only these four exact spellings are matched.
    result = html.replaceAll("(<br>|<br/>|<BR>|<BR/>)", "\n");
    // Script and style blocks are removed before the generic tag step so that their content goes
    // with them.
    result = scriptPattern.matcher(result).replaceAll("");
    result = stylePattern.matcher(result).replaceAll("");
    result = tagPattern.matcher(result).replaceAll("");
    result = entityPattern.matcher(result).replaceAll("");
    // Adjacent breaks collapse too: "a<br><br>b" becomes "a\n\nb" and then "a b".
    result = whitespacePattern.matcher(result).replaceAll(" ");
    return result;
  }

  /**
   * Get MMS subject depending on record model type.
   * 
   * @param context Current context
   * @param log Log entry
   * @return String Message subject string
   */
  public static String getMessageSubject(Context context, LogEntry log) {
    String text = null;
    if (cachedModelType == -1) {
      cachedModelType = getModelType(context);
    }
    // Model 1 and unknown models fall through and return null.
    switch (cachedModelType) {
      case 0: // Android
        text = getMmsTextParts(context, log);
        break;
      case 2: // Samsung (broadcast)
        text = getMmsBody(context, log);
        break;
    }
    return text;
  }

  /**
   * Mark SMS message as read depending on model type. Does nothing for
   * Samsung broadcast messages.
   * 
   * @param context Current context
   * @param id SMS ID
   */
  public static void markAsRead(Context context, long id) {
    if (cachedModelType == -1) {
      cachedModelType = getModelType(context);
    }
    switch (cachedModelType) {
      case 0: // Android
        markSmsRead(context, id);
        break;
      case 1: // BTB
        // This uses the same id split as getMessageBody: below 1000000000 the broadcast provider
        // is updated.
        if (id < 1000000000) {
          setBtbStatus(context, id);
        } else {
          markSmsRead(context, id);
        }
        break;
      case 2: // Samsung (broadcast)
        if (id < 1000000000) {
          // In this model the broadcast read state is left untouched.
          noopMark(context, id);
        } else {
          markSmsRead(context, id);
        }
        break;
    }
  }

  /**
   * Read title string for Samsung broadcast message.
   * 
   * @param context Current context
   * @param rootId Root ID
   * @return String Message title as string
   */
  private static String getSamsungMessageTitle(Context context, long rootId) {
    String mms = null;
    if (rootId > 0) {
      Uri URI_MSG_ROOT = Uri.parse("content://com.sec.mms.provider/message/");
      String[] whereArgs = new String[] {Long.toString(rootId)};
      Cursor cursor = context.getContentResolver().query(URI_MSG_ROOT, new String[] {"Title"}, "RootID = ?", whereArgs, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        mms = cursor.getString(0);
        break;
      }
      cursor.close();
    }
    if (mms == null) {
      mms = new String();
    }
    return mms;
  }

  /**
   * Get MMS Body for Samsung broadcast message using RootID.
   * 
   * @param context Current context
   * @param log Log entry
   * @return String MMS body text string
   */
  public static String getMmsBody(Context context, LogEntry log) {
    // end-millis is passed as the root id, so a value of zero or below yields an empty string.
    return getSamsungMmsText(context, log.getEndMillis());
  }

  /**
   * Get MMS text for Android message from list of message parts.
   * 
   * @param context Current context
   * @param log Log entry
   * @return String MMS text string
   */
  public static String getMmsTextParts(Context context, LogEntry log) {
    String mms = null;
    // end-millis holds the MMS message id, which is matched against the part's mid column.
    if (log != null && log.getEndMillis() >= 0) {
      Uri URI_MMS_PART = Uri.parse("content://mms/part");
      String[] whereArgs = new String[] {Long.toString(log.getEndMillis())};
      String[] columns = new String[] {"_id", "ct", "_data", "text"};
      Cursor cursor = context.getContentResolver().query(URI_MMS_PART, columns, "mid = ?", whereArgs, null);
      if (cursor.moveToFirst()) {
        do {
          String id = cursor.getString(cursor.getColumnIndex("_id"));
          String type = cursor.getString(cursor.getColumnIndex("ct"));
          // Every text/plain part overwrites the previous one, so the last such part is returned.
          if ("text/plain".equals(type)) {
            String data = cursor.getString(cursor.getColumnIndex("_data"));
            // A non-null _data means the text is stored in a file and is streamed. Otherwise it is
            // inline in the text column.
            if (data != null) {
              mms = readMmsPartText(context, id);
            } else {
              mms = cursor.getString(cursor.getColumnIndex("text"));
            }
          }
        } while (cursor.moveToNext());
      }
      cursor.close();
    }
    if (mms == null) {
      mms = new String();
    }
    return mms;
  }

  /**
   * Set the Android SMS ID to read state. IDs over 1000000000 are reduced by
   * 1000000000 before the update.
   * 
   * @param context Current context
   * @param id SMS ID (if over 1 billion 1000000000 will be subtracted if over)
   */
  private static void markSmsRead(Context context, long id) {
    // Correction for broadcast numbering
    if (id > 1000000000) {
      // For example, 1000000042 becomes SMS id 42. Ids at or below 1000000000 pass unchanged.
      id -= 1000000000;
    }
    Uri URI_SMS = Uri.parse("content://sms/");
    String[] whereArgs = new String[] {Long.toString(id)};
    ContentValues values = new ContentValues();
    values.put("read", 1); // Update
    context.getContentResolver().update(URI_SMS, values, "_id = ?", whereArgs);
  }

  /**
   * Read text representation from BTB SMS message database.
   * 
   * @param context Current context
   * @param log Log entry to check
   * @return String Message text or title string, empty if not found
   */
  private static String getBtbMessage(Context context, LogEntry log) {
    String text = null;
    if (log != null) {
      Uri URI_MSG_ROOT = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
      String[] whereArgs = new String[] {Long.toString(log.getEndMillis())};
      Cursor cursor = context.getContentResolver().query(URI_MSG_ROOT, new String[] {"Message", "Title"}, "MessageID = ?", whereArgs, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        String body = cursor.getString(0);
        // An empty body falls back to the title column. A null title becomes "".
        if (body != null && body.length() > 0) {
          text = stripHtml(body);
        } else {
          text = cursor.getString(1);
        }
        break;
      }
      cursor.close();
    }
    if (text == null) {
      text = new String();
    }
    return text;
  }

  /**
   * Changed read status for BTB Broadcast message.
   * 
   * @param context Current context
   * @param id Message ID to read
   */
  private static void setBtbStatus(Context context, long id) {
    Uri URI_MSG_ROOT = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
    String[] whereArgs = new String[] {Long.toString(id)};
    ContentValues values = new ContentValues();
    values.put("Status", 0x66);
    context.getContentResolver().update(URI_MSG_ROOT, values, "MessageID = ?", whereArgs);
  }

  /**
   * Read Samsung RootId table for broadcast title.
   * 
   * @param context Current context
   * @param log Log entry from call table
   * @return String Message title string
   */
  private static String getMessageTitle(Context context, LogEntry log) {
    return getSamsungMessageTitle(context, log.getEndMillis());
  }

  /**
   * Dummy mark function for broadcast messages states read status.
   * 
   * @param context Current application context
   * @param id Not used
   */
  private static void noopMark(Context context, long id) {}

  /**
   * Read SMS body text for ordinary Android messages.
   * 
   * @param context Current context
   * @param log Log entry
   * @return String SMS body, empty if not found
   */
  private static String getSmsBody(Context context, LogEntry log) {
    String sms = null;
    long id = log.getEndMillis();
    // This is the same offset as in markSmsRead: 1000000042 looks up SMS id 42.
    if (id > 1000000000) {
      id -= 1000000000;
    }
    if (log != null) {
      Uri URI_SMS = Uri.parse("content://sms/");
      String[] whereArgs = new String[] {Long.toString(id)};
      Cursor cursor = context.getContentResolver().query(URI_SMS, new String[] {"body"}, "_id = ?", whereArgs, null);
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        sms = cursor.getString(0);
        break;
      }
      cursor.close();
    }
    if (sms == null) {
      sms = new String();
    }
    return sms;
  }
}
