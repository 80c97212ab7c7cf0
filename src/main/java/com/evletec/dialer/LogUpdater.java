/*
 * Copies new call log, SMS and MMS rows from platform content providers into service.callLogDb, or
 * deletes stored rows whose source row is gone, doing one pass for each notifyResult call. The
 * mode picks the pass: 1, 7 and 8 sync calls, 2 and 9 sync SMS then MMS, 3 and 10 sync MMS, and 4,
 * 5 and 6 prune calls, SMS and MMS. The load methods turn cursor rows into LogEntryList items,
 * strip phone separators and cut notes to 40 characters. The update methods compare those items
 * with the store and with cutoff times cached in shared preferences. The resulting count goes to
 * handler, and a mode-8 pass writes any duration given to setPendingDuration onto a new missed
 * call.
 */
package com.evletec.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.util.Log;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Runs one sync pass between the platform providers and service.callLogDb, chosen by setMode,
 * and reports the count to handler. Set the mode and any pending duration before calling
 * notifyResult.
 */
class LogUpdater {

	/**
	 * Selects the pass in notifyResult. The value 8 also turns on missed-call duration handling
	 * and discards any pending recording in updateCallLogs.
	 */
	private int mode;
	/**
	 * Written onto a newly found missed call during a mode-8 pass, then reset to 0 by
	 * saveCallDuration, so each value is used at most once.
	 */
	private long pendingDuration;
	final SyncHandler service;
	SyncHandler handler;
	
	public LogUpdater(SyncHandler callservice, SyncHandler dialerHandler) {
		service = callservice;
		handler = dialerHandler;
	}

	/**
	 * Reads the platform call log newest first. When both bounds are non-zero it returns only rows
	 * in [lastCallTime, currentTime); otherwise it returns every row. Only incoming, outgoing and
	 * missed calls are kept. Because the lower bound is inclusive, the newest stored call comes
	 * back again, and updateCallLogs skips it by looking up its date.
	 */
	private LogEntryList loadCallLogs(Context context, long lastCallTime, long currentTime) {
		Uri uri = CallLog.Calls.CONTENT_URI;
		String sort = "date DESC";
		String[] projection = new String[] { "type", "number", "date", "duration", "is_read" };
		String selection = null;
		String[] selectionArgs = null;
		if (lastCallTime != 0 && currentTime != 0) {
			selection = "date >= ? AND date < ?";
			selectionArgs = new String[] { String.valueOf(lastCallTime), String.valueOf(currentTime) };
		}
		LogEntryList items = new LogEntryList();
		Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, sort);
		if (c != null) {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and an empty list is returned.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				String number = c.getString(c.getColumnIndex(Calls.NUMBER));
				if (number != null) {
					number = FormatUtils.stripPhoneSeparators(number);
				}
				int type = c.getInt(c.getColumnIndex(Calls.TYPE));
				Date date = new Date(c.getLong(c.getColumnIndex(Calls.DATE)));
				long duration = c.getLong(c.getColumnIndex(Calls.DURATION));
				// Only missed calls carry a read flag from the provider; every other kept call
				// counts as read.
				int isRead = 1;
				if(type == Calls.MISSED_TYPE) {
					isRead = c.getInt(c.getColumnIndex(Calls.IS_READ));
				}
				if (type == Calls.INCOMING_TYPE || type == Calls.OUTGOING_TYPE || type == Calls.MISSED_TYPE) {
					items.add(new LogEntry(number, type, date.getTime(), duration, null, isRead));
				}
				c.moveToNext();
			}
			c.close();
		}
		return items;
	}
	
    /**
     * Reads the vendor message provider with the caller's selection. BoxID 3 becomes type 12 and
     * BoxID 2 becomes type 11; any other box gets type 0 and is dropped by the filter below. The
     * note is the HTML-stripped Message column, or Title when Message is null. Any exception is
     * logged and the rows collected so far are returned.
     */
    private LogEntryList loadProviderSms(String senderInfo, String[] selectionArgs) {
		
		int messageId;
    	int subId;
    	String number;
    	String text;
    	int type;
       	long sendTime;
    	
		LogEntryList items = new LogEntryList();
		try {
			Uri uri = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
			String[] projection = null;
			projection = new String[] { "MessageID", "BoxID", "MDN1st", "DeliveryTime", "Title", "Message", "Status" };
			Cursor c = service.context.getContentResolver().query(uri, projection, senderInfo, selectionArgs, null);
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					messageId = c.getInt(c.getColumnIndex("MessageID"));
					subId = c.getInt(c.getColumnIndex("BoxID"));
					number = c.getString(c.getColumnIndex("MDN1st"));
					if (number != null) {
						number = FormatUtils.stripPhoneSeparators(number);
					}
					sendTime = c.getLong(c.getColumnIndex("DeliveryTime"));
				    String msg = c.getString(c.getColumnIndex("Message"));
				    
				    if(msg != null) {
				    	text = MessageHelper.stripHtml(msg);
				    } else {
				    	text = c.getString(c.getColumnIndex("Title"));
				    }
				    if(text != null) {
				    	if(text.length() > VZW_MAX_LENGTH) {
				    		text = text.substring(0, VZW_MAX_LENGTH);
				    	}
				    }
				    type = 0;
				    if(subId == 3)
				    	type = 12;
				    else if(subId == 2)
				    	type = 11;
				    int isRead = 1;
				    if(type == 11) {
				    	isRead = c.getInt(c.getColumnIndex("Status"));
				    	// A received message with Status 101 is recorded as unread (0); any other
				    	// status is recorded as read.
				    	if(isRead == 101) {
				    		isRead = 0;
				    	} else {
				    		isRead = 1;
				    	}
				    }
				    
					// Rows with no positive id or time, or with an empty or missing number, are
					// dropped.
					if (type > 0 && messageId > 0 && number != null && number.length() > 0 && sendTime > 0) {
						items.add(new LogEntry(number, type, sendTime, messageId, text, isRead));
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Exception ex) {
			Log.i("LogService", "updateSmsLG() Exception : " + ex.getMessage());
		}

		return items;
	}

	/**
	 * Reads the system SMS store oldest first with the caller's selection. The provider type 2
	 * (sent) maps to 12 and type 1 (received) maps to 11. Other types, such as drafts, get type 0
	 * and are dropped. The read flag is taken only for received messages.
	 */
	private LogEntryList querySms(String senderInfo, String[] sendInfoValue) {

		int messageId;
		int msgBox;
		String number;
		String text;
		int type;
		long sendTime;

		LogEntryList items = new LogEntryList();
		try {
			Uri uri = Uri.parse("content://sms/");
			String[] projection = null;
			projection = new String[] { "_id", "type", "address", "date", "body" , "read"};
			Cursor c = service.context.getContentResolver().query(uri, projection, senderInfo, sendInfoValue, "date ASC");
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					messageId = c.getInt(c.getColumnIndex("_id"));
					// ids from the system provider are offset to keep them apart from the vendor provider's ids
					if(service.modelType != 0 && service.addOma == 1) {
						// For example, id 42 is stored as 1000000042. pruneSms adds the same
						// offset, so both must change together.
						messageId = (int)(messageId + 1000000000L);
					}
					msgBox = c.getInt(c.getColumnIndex("type"));
					number = c.getString(c.getColumnIndex("address"));
					if (number != null) {
						number = FormatUtils.stripPhoneSeparators(number);
					}
					sendTime = c.getLong(c.getColumnIndex("date"));
					text = c.getString(c.getColumnIndex("body"));

					if (text != null) {
						if (text.length() > VZW_MAX_LENGTH) {
							text = text.substring(0, VZW_MAX_LENGTH);
						}
					}
					type = 0;
					if (msgBox == 2)
						type = 12;
					else if (msgBox == 1)
						type = 11;
					int isRead = 1;
					if(type == 11) {
						isRead = c.getInt(c.getColumnIndex("read"));					
					}
					if (type > 0 && messageId > 0 && number != null && number.length() > 0 && sendTime > 0) {
						items.add(new LogEntry(number, type, sendTime, messageId, text, isRead));
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Exception ex) {
			Log.i("LogService", "Exception : " + ex.getMessage());
		}

		return items;
	}

	public static final String SMS_PROVIDER = "content://sms/";
	/**
	 * Every loader cuts notes to this length; for example, a 55-character body keeps only its
	 * first 40 characters.
	 */
	private static final int VZW_MAX_LENGTH = 40;


	/**
	 * Reads the second vendor message provider with all columns. MainType 0 is received and
	 * MainType 1 is sent, and SubType 0 or 1 chooses between the SMS types (11, 12) and the MMS
	 * types (21, 22). Every entry is marked read.
	 */
	private LogEntryList loadSecMms(String senderInfo, String[] selectionArgs) {

		int messageId, subId, type, mainType;
		String number, text, subject;
		long sendTime;

		LogEntryList items = new LogEntryList();
		try {
			Uri uri = Uri.parse("content://com.sec.mms.provider/message/");
			String[] projection = null;
			Cursor c = service.context.getContentResolver().query(uri, projection, senderInfo, selectionArgs, null);
			
			if (c != null) {
				c.moveToFirst();
				while (!c.isAfterLast()) {
					
					messageId = c.getInt(c.getColumnIndex("RootID"));
					mainType = c.getInt(c.getColumnIndex("MainType"));
					subId = c.getInt(c.getColumnIndex("SubType"));
					number = c.getString(c.getColumnIndex("MDN1st"));
					sendTime = c.getLong(c.getColumnIndex("RegTime"));
					subject = c.getString(c.getColumnIndex("Title"));
					text = null;
					
					// For SubType 1, text is fetched by id only when the raw PDU holds fewer than
					// 2 bytes. A null PDU leaves text null, so the subject is used instead.
					if(subId == 1) {
						byte[] bytes = c.getBlob(c.getColumnIndex("RawSmsPdu"));
						if(bytes != null && bytes.length < 2) {
							text = MessageHelper.getSamsungMmsText(service.context, messageId);
						}
					}
					// The subject replaces the text unless the text is longer. For example, text
					// "hi" with subject "hello" yields "hello".
					if(text == null || (subject != null && text.length() <= subject.length())) {
						text = subject;
					}

					if (text != null) {
						if (text.length() > VZW_MAX_LENGTH) {
							text = text.substring(0, VZW_MAX_LENGTH);
						}
					}

					type = 0;
					if (mainType == 0) {
						if (subId == 0)
							type = 11;
						else if (subId == 1)
							type = 21;
					} else if (mainType == 1) {
						if (subId == 0)
							type = 12;
						else if (subId == 1)
							type = 22;
					}

					if (type > 0 && messageId > 0 && number != null && number.length() > 0 && sendTime > 0) {
						items.add(new LogEntry(number, type, sendTime, messageId, text, 1));
					}
					c.moveToNext();
				}
				c.close();
			}
		} catch (Exception ex) {
			Log.i("LogService", "updateSmsS2() Exception : " + ex.getMessage());
		}

		return items;
	}
	
	/**
	 * Returns the first address row for the MMS id that is not "insert-address-token", with
	 * separators stripped. Returns null when the cursor is null or no such row exists.
	 */
	private String loadMmsAddress(int _id) {
		
		String selection = "msg_id=" + _id;
		Uri uri = Uri.parse("content://mms/" + _id + "/addr");
		String number = null;
		
		Cursor groupCursor = service.context.getContentResolver().query(uri, null, selection, null, null);
		if (groupCursor != null) {
			if (groupCursor.moveToFirst()) {
				do {
					String address = groupCursor.getString(groupCursor.getColumnIndex( "address"));
					if (address != null && !address.equals("insert-address-token")) {
						number = FormatUtils.stripPhoneSeparators(address);
						break;
					}
				} while (groupCursor.moveToNext());
			}
			groupCursor.close();
		} 
		return number;
		
		
    }

	/**
	 * Reads the system MMS store oldest first with the caller's selection. msg_box 2 maps to 22
	 * and every other box maps to 21, with updateMms limiting the boxes to 1 and 2. Any exception,
	 * including one from a null cursor, is swallowed and yields the rows collected so far.
	 */
	private LogEntryList queryMms(String senderInfo, String[] selectionArgs) {

		int messageId;
		int msgBox;
		String number;
		String subject;
		int type;
		long sendTime;

		LogEntryList items = new LogEntryList();
		try {
			Uri uri = Uri.parse("content://mms/");
			String[] projection = { "_id", "msg_box", "date" , "read"};
			Cursor c = service.context.getContentResolver().query(uri, projection, senderInfo, selectionArgs, "date ASC");

			c.moveToFirst();
			while (!c.isAfterLast()) { 
				messageId = c.getInt(c.getColumnIndex("_id"));
				msgBox = c.getInt(c.getColumnIndex("msg_box"));
				number = loadMmsAddress(messageId);
				if (number != null) {
					number = FormatUtils.stripPhoneSeparators(number);
				}
				sendTime = c.getLong(c.getColumnIndex("date"));
				type = 21;
				if(msgBox == 2) 
					type = 22;
				int isRead = 1;
				if(type == 21) 
					isRead = c.getInt(c.getColumnIndex("read"));
				if (messageId > 0 && number != null && number.length() > 0 && sendTime > 0) {
					// MMS dates are in seconds, so they are scaled to milliseconds to match the
					// other entries; for example, 1500 becomes 1500000.
					LogEntry one = new LogEntry(number, type, sendTime * 1000, messageId, null, isRead);
					// The subject is looked up from the built entry, so the entry must already
					// hold its id and type.
					subject = MessageHelper.getMessageSubject(service.context, one);
					if (subject != null) {
						if(subject.length() > VZW_MAX_LENGTH) {
							subject = subject.substring(0, VZW_MAX_LENGTH);
						}
						one.setNote(subject);
					}
					items.add(one);
				}
				c.moveToNext();
			}
			c.close();
		} catch (Exception ex) {
		}

		return items;
	}

	/**
	 * Writes pendingDuration into every platform call log row whose date equals the entry's start
	 * time, then clears the value so it is not applied to a later call.
	 */
	private void saveCallDuration(LogEntry entry) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.DURATION, pendingDuration);
		String[] args = new String[] { Long.toString(entry.getStartTime()) };
		service.context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values, "date = ?", args);
		pendingDuration = 0;
	}
	
	/**
	 * Loads calls from the newest stored start time up to now. An empty store takes the whole log
	 * in one saveEntries call. Otherwise each call whose date is not yet stored is saved on its
	 * own, after any pending recording has been attached to it or discarded. Returns the number of
	 * calls added.
	 */
	private int updateCallLogs() {

		int insertCount = 0;
	    boolean recordedMissed = false;
		long lastCallTime = 0;
    	LogEntry lastEntry = null;
    	lastEntry = service.callLogDb.getLatestEntry();
    	if(lastEntry != null) {
    		lastCallTime = lastEntry.getStartTime();
    	}

		LogEntryList items = loadCallLogs(service.context, lastCallTime, System.currentTimeMillis());

		if (items != null) {
			if (lastEntry == null) {
				// With an empty store, the missed-call duration is applied only when exactly one
				// call came back.
				if (items.size() == 1 && mode == 8) {
					LogEntry item = items.get(0);
					if(item.getType() == Calls.MISSED_TYPE) {
						if(pendingDuration > 0) {
							item.setEndTime(pendingDuration);
							saveCallDuration(item);
						}
						recordedMissed = true;
					}
				}
				service.callLogDb.saveEntries(items);
				insertCount = items.size();
			} else {
				LogEntry item;
				LogEntry dbEntry;
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					// The start time is the duplicate key. It filters out the newest stored call
					// that the inclusive lower bound returns again.
					dbEntry = service.callLogDb.getEntryByDate(item.getStartTime());
					if (dbEntry == null) {

						if (mode == 8) {
							if(item.getType() == Calls.MISSED_TYPE) {
								if(pendingDuration > 0) {
									item.setEndTime(pendingDuration);
									saveCallDuration(item);
								}
								recordedMissed = true;
							}
						}
						// A recording path left in preferences belongs to the call being added
						// now. The path is cleared below, so it attaches to only this one call.
						SharedPreferences settings = service.context.getSharedPreferences(service.context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
						
						//for recording call
						String curFileName = settings.getString("rec_file_path", null);
						// Format value 1 is shifted to 10, so the record's type becomes 10 plus
						// the call type; for example, an outgoing call (2) gives 12, and format 0
						// gives 2.
						int bit = settings.getInt("rec_call_format", 0);
			    		if(bit == 1) {
			    			bit = 10;
			    		}
						Log.i("LogHandler", "updateCallLogs() path = " + curFileName);
						AppInfo app = null;
						if (curFileName != null) {
				    		
				    		RecordDao dao = new RecordDao(service.context);
				    		// A mode-8 pass or a call with no positive end time discards the
				    		// recording file and its record; otherwise the path becomes the call's
				    		// note.
				    		if (mode == 8 || item.getEndTime() <= 0) {
				    			File deleteFile = new File(curFileName);
				    			deleteFile.delete();
				    			dao.deleteByFile(curFileName);
				    		} else {
				    			item.setNote(curFileName);
				    			int type = bit + item.getType();
				    			dao.updateTypeAndNumber(curFileName, type, item.getNumber());
				    			app = dao.findByFile(curFileName);
				    		}
				    		SharedPreferences.Editor editor = settings.edit();
				    		editor.putString("rec_file_path", null);
				    		editor.apply();
						}

						// The entry is saved only after the recording step, so the stored row
						// includes the file path in its note.
						service.callLogDb.saveEntry(item);
						insertCount++;
						if(app != null)
						{
							service.handOverRecording(app, item);
						} 
						
					}
				}
			}
			
			// Missed-call notifications are raised only on API level 18 and above.
			if (Build.VERSION.SDK_INT >= 18 && recordedMissed) {
				service.notifyMissedCalls();
			}
		}
		return insertCount;
	}

	
	/**
	 * The cutoff comes from the cached latestSmsTime, or from the newest stored message when no
	 * cutoff is cached. In that case the start time of that message is cached for later passes.
	 */
	private int updateSms() {
		
		int newCount = 0;
		LogEntry lastSms = null;
		SharedPreferences preferences = service.context.getSharedPreferences(service.context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		long latestTime = preferences.getLong("latestSmsTime", 0);
		String latestSmsTime;
		if(latestTime <= 0) {
			lastSms = service.callLogDb.getLatestMessage();
			if(lastSms == null) {
				latestSmsTime = "0";
			} else {
				latestSmsTime = Long.toString(lastSms.getStartTime());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("latestSmsTime", lastSms.getStartTime());
				editor.apply();
			}
		} 
		else latestSmsTime = Long.toString(latestTime);
		
		LogEntryList items = null;
		// modelType picks the provider: 0 reads the system SMS store, 1 and 2 read the other two
		// providers. Any other value leaves items null, and the pass counts nothing.
		switch (service.modelType) {
		case 0:
			
			String senderInfo = "date >= ?";
			String[] sendInfoValue = { latestSmsTime };
			items = querySms(senderInfo, sendInfoValue);
			
			break;
		case 1:
			
			senderInfo = "(BoxID = ? OR BoxID = ?) AND DeliveryTime >= ?";	//lg
		    sendInfoValue = new String[] {"2" , "3", latestSmsTime};	//lg
		    items = loadProviderSms(senderInfo, sendInfoValue);

			break;
			
		case 2:
			
			senderInfo = "RegTime <> ? AND RegTime >= ?";
			sendInfoValue = new String[] { "1271103501114", latestSmsTime };
			items = loadSecMms(senderInfo, sendInfoValue);
			break;
		}

		LogEntry item;
		LogEntry dbItem;
		if (items != null) {

			// "0" occurs only when no cutoff was cached and the store holds no message. Then every
			// row is saved in one call, with no note check.
			if (latestSmsTime.equals("0")) {
				service.callLogDb.saveEntries(items);
				newCount = items.size();
				Log.i("LogService", "updateSms() : insert count = " + newCount);
			} else {
				LogEntry lastItem = null;
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					// Existing entries are found by message id, not by time, so rows returned
					// again by the inclusive cutoff are not duplicated.
					dbItem = service.callLogDb.getLatestByExt(true, item.getEndMillis());
					if (dbItem == null) {
						// Entries with an empty or no note are left out until their text is present.
						if (item.getNote() != null && item.getNote().length() > 0) {
							service.callLogDb.saveEntry(item);
							newCount++;
							//update latest time
							SharedPreferences.Editor editor = preferences.edit();
							// The cutoff advances to each inserted message's start time. Because
							// querySms sorts oldest first, the cutoff ends at the newest insert.
							editor.putLong("latestSmsTime", item.getStartTime());
							editor.apply();
							lastItem = item;							
							Log.i("LogService", "updateSms() : insert count = " + newCount);
						}

					} else {
						String subject = item.getNote();
						String prev = dbItem.getNote();
						if (prev != null && subject != null) {
							// A stored entry is replaced only when the new note is longer. For
							// example, "Hel" is replaced by "Hello", and replaceEntry's return
							// value is added to the count.
							if ( prev.length() < subject.length()) {
								newCount = newCount + service.callLogDb.replaceEntry(dbItem, item);
								Log.i("LogService", "updateSms() : update count = " + newCount);
							}
						}
					}
				}
				// Sends one notification for the last message inserted in this pass, and only on
				// API level 18 and above.
				if (Build.VERSION.SDK_INT >= 18 && newCount > 0 && lastItem != null) {
					Log.i("LogService", "updateSms() : sms number = " + lastItem.getNumber());
					service.notifySms(lastItem);
				}
			}
		}
		
		return newCount;
	}

	
	/**
	 * Works like updateSms, but the provider compares dates in seconds. The cached latestMmsTime
	 * and the stored start times are in milliseconds, so both are divided by 1000; for example,
	 * 1500000 becomes "1500".
	 */
	private int updateMms() {
		
		int newCount = 0;
		LogEntry lastMms = null;
		SharedPreferences preferences = service.context.getSharedPreferences(service.context.getString(R.string.pref_setting), Context.MODE_PRIVATE);
		long latestTime = preferences.getLong("latestMmsTime", 0);
		String latestMmsTime;
		if(latestTime <= 0) {
			lastMms = service.callLogDb.getLatestMessage();
			if(lastMms == null) {
				latestMmsTime = "0";
			} else {
				latestMmsTime = Long.toString(lastMms.getStartTime() / 1000);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("latestMmsTime", lastMms.getStartTime());
				editor.apply();
			}
		} else {
			latestMmsTime = Long.toString(latestTime / 1000);
		}
		
		LogEntryList items = null;
		switch (service.modelType) {
		// Only the system MMS store is read. For other model types items stay null.
		case 0:
			
			String senderInfo = "( msg_box = ? OR msg_box = ? ) AND date >= ?";
			String[] sendInfoValue = { "1", "2", latestMmsTime };
			items = queryMms(senderInfo, sendInfoValue);
			break;
		}

		LogEntry item;
		LogEntry dbItem;
		if (items != null) {

			// Marking the store ready after the first full load is what lets the prune passes run.
			if (latestMmsTime.equals("0")) {
				service.callLogDb.saveEntries(items);
				newCount = items.size();
				Log.i("LogService", "updateMms() : insert count = " + newCount);
				
				// Marking the store synced after the first full load enables the prune passes,
				// which do nothing until then.
				if(!service.callLogDb.refreshUseDatabase(service.context)) {
					service.callLogDb.markDatabaseReady(service.context);
				}
				
			} else {
				LogEntry lastItem = null;
				
				for (int i = 0; i < items.size(); i++) {
					item = items.get(i);
					dbItem = service.callLogDb.getLatestByExt(false, item.getEndMillis());
					if (dbItem == null) {
						if (item.getNote() != null && item.getNote().length() > 0) {
							service.callLogDb.saveEntry(item);
							newCount++;
							lastItem = item;
							//update latest time
							SharedPreferences.Editor editor = preferences.edit();
							editor.putLong("latestMmsTime", item.getStartTime());
							editor.apply();
							Log.i("LogService", "updateMms() : insert count = " + newCount);
						}

					} else {
						String subject = item.getNote();
						String prev = dbItem.getNote();
						if (prev != null && subject != null) {
							if ( prev.length() < subject.length()) {
								newCount = newCount + service.callLogDb.replaceEntry(dbItem, item);
								Log.i("LogService", "updateMms() : update count = " + newCount);
							}
						}
					}
				}
				if (Build.VERSION.SDK_INT >= 18 && newCount > 0) {
					service.notifySms(lastItem);
				}
			}
		}
		
		return newCount;
	}

	/**
	 * Runs only once the store has been marked ready. Every provider call date is collected,
	 * newest first. A stored call is deleted when its date is missing from the provider and is
	 * later than the oldest provider date. For example, with provider dates 900 and 500, a stored
	 * 700 is deleted but a stored 400 is kept. With an empty provider the bound is 0, so every
	 * stored call with a positive date is deleted.
	 */
	private int pruneCallLogs() {
		int newCount = 0;
		if(service.callLogDb.refreshUseDatabase(service.context)) {
			ArrayList<Long> codes = new ArrayList<Long>();
			LogEntryList storedEntries = service.callLogDb.getAllEntries();
			Uri mUri = CallLog.Calls.CONTENT_URI;
			String sort = "date DESC";
			Cursor cursor = service.context.getContentResolver().query(mUri, new String[] { "date" }, null, null, sort);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					codes.add(cursor.getLong(0));
					cursor.moveToNext();
				}
				cursor.close();
			}
			// The list is sorted descending, so its last element is the oldest remaining call.
			int latestSize = codes.size() - 1;
			long latestCode = 0;
			if(latestSize >= 0) {
				latestCode = codes.get(latestSize);
			}
			Long date;
			LogEntry temp;
			for(int i = 0 ; i < storedEntries.size() ; i++) {
				temp = storedEntries.get(i);
				if(temp != null) {
					date = temp.getStartTime();
					if(codes.contains(date)) {
						continue;
					} else if(date > latestCode ) {
						newCount = newCount + service.callLogDb.deleteMatching(temp);
					}
				} 
			}

		}
		return newCount;
	}

	/**
	 * Collects the ids from the message provider that matches modelType, plus the system SMS ids
	 * offset by 1000000000 when addOma is 1. Each stored message entry whose getEndMillis value is
	 * not among them is deleted. When no ids are collected, every stored message entry is deleted.
	 */
	private int pruneSms() {
		int newCount = 0;
		if(service.callLogDb.refreshUseDatabase(service.context)) {
			Cursor cursor = null;
			Uri mUri;
			LogEntryList storedEntries = service.callLogDb.getMessageEntries();
			ArrayList<Long> codes = new ArrayList<Long>();
			
			switch(service.modelType) {
			case 1:
		    	String[] projection = new String[] { "MessageID" };
		    	String selection = "BoxID = ? OR BoxID = ?";	//lg
		    	String[] selectionArgs = new String[] { "2" , "3"};	//lg
		    	mUri = Uri.parse("content://com.btb.ums.provider.MessageProvider/sms/");
		    	cursor = service.context.getContentResolver().query(mUri, projection, selection, selectionArgs, null);
				
				break;
			case 2:
			    projection = new String[] { "RootID" };
				String senderInfo = "MainType = ? OR MainType = ?";
				String[] sendInfoValue = { "0", "1" };
			    mUri = Uri.parse("content://com.sec.mms.provider/message");
			    cursor = service.context.getContentResolver().query(mUri, projection, senderInfo, sendInfoValue, null);

				break;
			case 0:
				mUri = Uri.parse(SMS_PROVIDER);
				cursor = service.context.getContentResolver().query(mUri, new String[] { "_id" }, null, null, null);
	
				break;
			}
			
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					codes.add(cursor.getLong(0));
					cursor.moveToNext();
				}
				cursor.close();
			}
			
			// ids from the system SMS provider, offset the same way as in querySms
			if(service.modelType != 0 && service.addOma == 1) {
				mUri = Uri.parse(SMS_PROVIDER);
				cursor = service.context.getContentResolver().query(mUri, new String[] { "_id" }, null, null, null);
		
				if (cursor != null) {
					cursor.moveToFirst();
					Long temp;
					while (!cursor.isAfterLast()) {
						temp = cursor.getLong(0);
						temp = temp + 1000000000L;
						codes.add(temp);
						cursor.moveToNext();
					}
					cursor.close();
				}				
			}
			
			Long date;
			LogEntry temp;

			for(int i = 0 ; i < storedEntries.size() ; i++) {
				temp = storedEntries.get(i);
				if(temp != null) {
					date = temp.getEndMillis();
					if(codes.contains(date)) {
						continue;
					} else {
						newCount = newCount + service.callLogDb.deleteMatching(temp);						
					}
				} 
			}
		}
		return newCount;
	}

	/**
	 * Deletes each secondary stored entry whose getEndMillis value is not among the system MMS
	 * ids. It runs only once the store is ready.
	 */
	private int pruneMms() {
		int newCount = 0;

		if(service.callLogDb.refreshUseDatabase(service.context)) {
			ArrayList<Long> codes = new ArrayList<Long>();
			LogEntryList storedEntries = service.callLogDb.getSecondaryEntries();

			Uri uri = Uri.parse("content://mms/");
			Cursor cursor = service.context.getContentResolver().query(uri, new String[] { "_id" }, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					codes.add(cursor.getLong(0));
					cursor.moveToNext();
				}
				cursor.close();
			}

			Long date;
			LogEntry temp;
			for (int i = 0; i < storedEntries.size(); i++) {
				temp = storedEntries.get(i);
				if (temp != null) {
					date = temp.getEndMillis();
					if (codes.contains(date)) {
						continue;
					} else {
						newCount = newCount + service.callLogDb.deleteMatching(temp);
					}
				}
			}
			
		}
		return newCount;
	}
	
	/**
	 * Runs the pass chosen by mode and posts what 0, with the mode as arg1 and the count as arg2,
	 * ahead of the handler's queued messages. An unknown mode still posts a count of 0.
	 */
	public void notifyResult() {
		
		int result = 0;
		switch (mode) {
		case 1:
		case 7:
		case 8:
			result = updateCallLogs();
			break;
		case 2:
		case 9:
			result = updateSms();
			// The counts of the SMS pass and the MMS pass are summed into one result.
			result = result + updateMms();
			break;
		case 3:
		case 10:
			result = updateMms();
			break;
		case 4:
			result = pruneCallLogs();
			break;
		case 5:
			result = pruneSms();
			break;
		case 6:
			result = pruneMms();
			break;
		}

		Message message = Message.obtain(handler, 0, mode, result);
		handler.sendMessageAtFrontOfQueue(message);
	}
	
	/**
	 * The value stays set until a mode-8 pass finds a new missed call and writes it back.
	 */
	public void setPendingDuration(long duration) {
		pendingDuration = duration;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

}
