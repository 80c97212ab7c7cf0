/*
 * Stores and queries call and message log entries, either in a SQLite table named Logs through
 * CallLogDbHelper or, until a db_date preference is set, in a static list copied once from the
 * system call log. All instances share the static mode flag, memory list, inbox row count and size
 * limit, so the constructor, refreshUseDatabase and markDatabaseReady decide which branch every
 * later query takes. Rows are split by type: those below 10 are inbox records that are counted and
 * pruned against max_call_log, while 10 to 19 and 20 to 29 are separate ranges read by the message
 * and secondary queries. Most database methods open the writable database, run one statement and
 * close it again.
 */
package com.evletec.dialer;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.util.Log;

import com.evletec.dialer.model.ItemGroup;
import com.evletec.dialer.model.LogEntry;
import com.evletec.dialer.model.LogEntryList;
import com.evletec.dialer_lite.R;

import java.util.ArrayList;
import java.util.Date;

public class CallLogManager {
	/**
	 * Shared by every instance; it is true once the db_date preference holds a positive time, and
	 * it switches reads from memoryEntries to the Logs table.
	 */
	private static boolean useDatabase = false;
	private CallLogDbHelper dbHelper;
	/**
	 * Copy of the system call log, kept newest first; loadFromCallLog builds it once and every
	 * instance reuses it while useDatabase is false.
	 */
	private static LogEntryList memoryEntries = null;
	/**
	 * Running number of rows with type below 10. insertEntry and deleteMatching keep it in step,
	 * so pruning needs no count query on each insert.
	 */
	private static long entryCount = 0;
	/**
	 * Prune threshold for type-below-10 rows; the constructor and reloadMaxLogEntries replace it
	 * with the max_call_log preference, which defaults to 1000.
	 */
	private static long maxLogEntries = 10000;

	/**
	 * With a null context nothing is set up, and dbHelper stays null. Otherwise the mode is read
	 * first, because the memory load and the count seeding below both depend on it. The memory
	 * list is loaded only if no instance has loaded it yet, and entryCount is seeded only while it
	 * is still zero, so later instances keep the running totals.
	 */
	public CallLogManager(Context context) {
		// get database
		if (context != null) {
			dbHelper = new CallLogDbHelper(this, context, "Logs.db", null, 1);
			useDatabase = refreshUseDatabase(context);
			maxLogEntries = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting),
					Context.MODE_PRIVATE).getInt("max_call_log", 1000);

			// special initialization
			if (!useDatabase && memoryEntries == null) {
				// load entries from the system call log
				loadFromCallLog(context);
			}
			if (useDatabase && entryCount == 0) {
				// get the current entry count
				entryCount = getInboxCount();
			}
		}
	}

	/**
	 * Reads db_date from the settings preferences, and any positive timestamp selects database
	 * mode. It sets the shared flag as a side effect and returns the same value, so one call both
	 * refreshes and reports the mode.
	 */
	public boolean refreshUseDatabase(Context context) {
		boolean usingDatabase = true;
		long usageDate = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting),
				Context.MODE_PRIVATE).getLong("db_date", 0);
		if (usageDate > 0) {
			useDatabase = true;
		} else {
			useDatabase = false;
			usingDatabase = false;
		}
		return usingDatabase;
	}

	/**
	 * Stores the current time as db_date with a synchronous commit, so a later refreshUseDatabase
	 * or a new instance also selects database mode, then flips the shared flag at once.
	 */
	public void markDatabaseReady(Context context) {
		// note the date the database was enabled
		SharedPreferences.Editor editor = context.getSharedPreferences(
				context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE).edit();
		long currentTime = System.currentTimeMillis();

		editor.putLong("db_date", currentTime);
		editor.commit();

		// force read again
		useDatabase = true;
	}

	/**
	 * Writes one row using the caller's open database, which lets saveEntries run many inserts in
	 * one transaction.
	 */
	private void insertEntry(SQLiteDatabase db, LogEntry entry) {
		ContentValues values = new ContentValues();
		values.put("number", entry.getNumber());
		values.put("type", entry.getType());
		values.put("logdate", entry.getStartTime());
		values.put("ext", entry.getEndTime());
		values.put("msg", entry.getNote());
		values.put("is_read", entry.getFlags());

		// insert into database
		db.insert("Logs", null, values);

		// Counting and pruning run only in database mode; before that, rows are stored but not
		// counted.
		if (useDatabase) {
			// inbox record count
			if (entry.getType() < 10) {
				entryCount++;

				// auto prune from inbox records
				if (entryCount > maxLogEntries) {
					// get starting date
					long startingDate = 0;

					// An ascending query limited to the surplus finds the cutoff. With
					// maxLogEntries 1000 and entryCount 1003 the limit is 3, and the last row read
					// holds the third-oldest logdate. Deleting every type-below-10 row at or
					// before that date removes at least those 3, more if other rows share the
					// date, and entryCount drops by the actual deleted count.
					Cursor cursor = db.query("Logs", new String[] { "logdate" }, "type < ?",
							new String[] { Integer.toString(10) }, null, null, "logdate ASC",
							Long.toString(entryCount - maxLogEntries));
					cursor.moveToLast();
					// On an empty cursor moveToLast leaves the position before the first row, so
					// startingDate stays 0 and nothing is deleted.
					if (!cursor.isBeforeFirst()) {
						startingDate = cursor.getLong(0);
					}
					cursor.close();

					// delete entries that are older than the starting date
					if (startingDate > 0) {
						int deletedCount = db.delete("Logs", "logdate <= ? AND type < ?",
								new String[] { Long.toString(startingDate), Integer.toString(10) });

						entryCount -= deletedCount;
					}
				}
			}
		}
	}

	/**
	 * Rewrites only the number column of the row whose ext equals the entry's end millis and whose
	 * logdate equals its start time, the same key that replaceEntry and markReadByExt use.
	 */
	private void updateNumber(LogEntry entry) {
		ContentValues values = new ContentValues();
		values.put("number", entry.getNumber());

		// update database
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update(
				"Logs",
				values,
				"ext = ? AND logdate = ?",
				new String[] { Long.toString(entry.getEndMillis()), Long.toString(entry.getStartTime()) });
		db.close();
	}

	/**
	 * Overwrites every column of the rows whose ext and logdate match the old entry with the new
	 * entry's values, including the key columns themselves. It returns the number of rows changed,
	 * where 0 means no row had that key.
	 */
	public int replaceEntry(LogEntry entry, LogEntry newEntry) {
		ContentValues values = new ContentValues();
		values.put("number", newEntry.getNumber());
		values.put("type", newEntry.getType());
		values.put("logdate", newEntry.getStartTime());
		values.put("ext", newEntry.getEndMillis());
		values.put("msg", newEntry.getNote());
		values.put("is_read", newEntry.getFlags());

		// update database
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int result = db.update(
				"Logs",
				values,
				"ext = ? AND logdate = ?",
				new String[] { Long.toString(entry.getEndMillis()), Long.toString(entry.getStartTime()) });
		db.close();

		return result;
	}

	/**
	 * Marks the call at this date as read in two places. In the system call log only rows still
	 * new or unread are touched; in database mode the Logs rows with type below 10 at the same
	 * logdate are updated. Both matches use the exact millisecond date.
	 */
	public void markReadByDate(Context context, long date) {
		// mark read in call log
		ContentValues values = new ContentValues();
		values.put("new", 0);
		values.put("is_read", 1);
		context.getContentResolver().update(Calls.CONTENT_URI, values, "( new = 1 OR is_read = ? ) AND date = ?",
				new String[] { "0", Long.toString(date) });

		if (useDatabase) {
			// mark only inbox messages
			ContentValues readValues = new ContentValues();
			readValues.put("is_read", 1);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.update("Logs", readValues, "type < ? AND logdate = ?",
					new String[] { Integer.toString(10), Long.toString(date) });
			db.close();
		}
	}

	/**
	 * Only the Logs table is changed, so in memory mode the call does nothing. Both ext and
	 * logdate must match.
	 */
	public void markReadByExt(Context context, long ext, long date) {
		if (useDatabase) {
			ContentValues values = new ContentValues();
			values.put("is_read", 1);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.update("Logs", values, "ext = ? AND logdate = ?",
					new String[] { Long.toString(ext), Long.toString(date) });
			db.close();
		}
	}

	/**
	 * Replaces the msg text on every row whose msg equals oldMessage exactly; a null oldMessage
	 * changes nothing.
	 */
	public void updateMessage(String oldMessage, String newMessage) {
		if (oldMessage != null) {
			ContentValues values = new ContentValues();
			values.put("msg", newMessage);

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.update("Logs", values, "msg = ?", new String[] { oldMessage });
			db.close();
		}
	}

	/**
	 * Sets msg to NULL on every row carrying exactly this text and returns how many rows changed.
	 * Null or empty text returns 0 without opening the database.
	 */
	public int clearMessage(String message) {
		int result = 0;

		if (message != null && message.length() > 0) {
			ContentValues values = new ContentValues();
			values.putNull("msg");

			SQLiteDatabase db = dbHelper.getWritableDatabase();
			result = db.update("Logs", values, "msg = ?", new String[] { message });
			db.close();
		}

		return result;
	}

	/**
	 * Builds an AND filter from whichever fields are set: a non-empty number, a type above 0 and a
	 * start time of 0 or more. For example, number 5551234 with type 0 and start 1700 gives
	 * number=? AND logdate=? with two parameters. With no field set nothing is deleted and 0 is
	 * returned.
	 */
	public int deleteMatching(LogEntry entry) {
		int deletedCount = 0;
		String searchQuery = new String();
		ArrayList<String> searchParams = new ArrayList<String>();

		// add phone number to query parameters
		String phoneNumber = entry.getNumber();
		if (phoneNumber != null && phoneNumber.length() > 0) {
			searchQuery += "number=?";
			searchParams.add(phoneNumber);
		}

		// add log type to query parameters
		if (entry.getType() > 0) {
			if (searchQuery.length() > 0) {
				searchQuery += " AND type=?";
			} else {
				searchQuery += "type=?";
			}
			searchParams.add(Integer.toString(entry.getType()));
		}

		// add start time to query parameters
		if (entry.getStartTime() >= 0) {
			if (searchQuery.length() > 0) {
				searchQuery += " AND logdate=?";
			} else {
				searchQuery += "logdate=?";
			}

			searchParams.add(Long.toString(entry.getStartTime()));
		}

		// delete from database using the filter parameters
		if (searchQuery.length() > 0 && searchParams.size() > 0) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			deletedCount = db.delete("Logs", searchQuery,
					searchParams.toArray(new String[searchParams.size()]));
			db.close();

			// entryCount is reduced only when the entry's own type is below 10 and the count is
			// still positive.
			if (deletedCount > 0) {
				if (entryCount > 0) {
					if (entry.getType() < 10) {
						entryCount -= deletedCount;
					}
				}
			}
		}

		return deletedCount;
	}

	/**
	 * Database mode counts every row of every type; memory mode returns the size of the loaded
	 * call list, or 0 if it was never loaded. The database is opened in both modes.
	 */
	public long getTotalCount() {
		long count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (useDatabase) {
			count = DatabaseUtils.queryNumEntries(db, "Logs");
		} else if (memoryEntries != null) {
			count = memoryEntries.size();
		}
		db.close();

		return count;
	}

	/**
	 * Same as getTotalCount, but in database mode only type-below-10 rows are counted; in memory
	 * mode both counts give the list size.
	 */
	public long getInboxCount() {
		long count = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (useDatabase) {
			count = DatabaseUtils.queryNumEntries(db, "Logs", "type < 10");
		} else if (memoryEntries != null) {
			count = memoryEntries.size();
		}
		db.close();

		return count;
	}

	/**
	 * Returns up to maxCount entries strictly older than date, newest first. The database branch
	 * lets SQL order and limit the rows and returns nothing for a non-positive maxCount. The
	 * memory branch scans the list in its stored newest-first order, so the first matches it keeps
	 * are already the closest to date, and then it sorts the picks.
	 */
	public LogEntryList getEntriesBefore(long date, int maxCount) {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			if (maxCount > 0) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("Logs", null, "logdate < ?", new String[] { String.valueOf(date) }, null, null,
						"logdate DESC", Integer.toString(maxCount));

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					// convert to log entry
					LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
							cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

					result.add(entry);

					cursor.moveToNext();
				}
				cursor.close();
				db.close();
			}
		} else {
			// add to the list using the maximum number specified
			int currentEntries = 0;
			for (int i = 0; i < memoryEntries.size(); i++) {
				LogEntry entry = memoryEntries.get(i);
				if (entry.getStartTime() < date) {
					result.add(entry);

					currentEntries++;
					if (currentEntries >= maxCount) {
						break;
					}
				}
			}

			// sort descending
			if (result.size() > 0) {
				result.sortByStartDesc();
			}
		}

		return result;
	}

	public LogEntryList getEntriesAfter(long date, int maxCount) {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			if (maxCount > 0) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				// Ascending with a limit picks the maxCount rows closest after date. Reading
				// from the last row back returns them newest first.
				Cursor cursor = db.query("Logs", null, "logdate > ?", new String[] { String.valueOf(date) }, null, null,
						"logdate ASC", Integer.toString(maxCount));

				// read backwards so the newest is added first
				cursor.moveToLast();
				while (!cursor.isBeforeFirst()) {
					// convert to log entry
					LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
							cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

					result.add(entry);

					cursor.moveToPrevious();
				}
				cursor.close();
				db.close();
			}
		} else {
			// we need to add to this temporary list first
			LogEntryList temporaryList = new LogEntryList();

			// add to the list using the maximum number specified
			int currentEntries = 0;
			// All later entries are gathered first because they must be sorted in ascending order
			// before the closest maxCount can be taken.
			for (int i = 0; i < memoryEntries.size(); i++) {
				// first pass will add all records with a start date after the specified date
				LogEntry entry = memoryEntries.get(i);
				if (entry.getStartTime() > date) {
					temporaryList.add(entry);
				}
			}

			// don't continue if there is nothing in the temporary list
			if (temporaryList.size() > 0) {
				// Ascending order puts the entries nearest to date first, and inserting each at
				// index 0 reverses them. Entries at 100, 200 and 300 with maxCount 2 yield 200
				// then 100.
				temporaryList.sortByStartAsc();

				// the maxCount closest to date, newest first as in the database branch
				for (int i = 0; i < temporaryList.size(); i++) {
					// add to the final list
					result.add(0, temporaryList.get(i));

					currentEntries++;
					if (currentEntries >= maxCount) {
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * The range is half-open: startDate is included and endDate excluded, so back-to-back ranges
	 * never share an entry. The database branch returns every type newest first; the memory branch
	 * keeps the list's stored order.
	 */
	public LogEntryList getEntriesBetween(long startDate, long endDate) {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "logdate >= ? AND logdate < ? ", new String[] {
					String.valueOf(startDate), String.valueOf(endDate) }, null, null, "logdate DESC");

			// retrieve entries in descending order.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// convert to log entry
				LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
						cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

				result.add(entry);

				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} else {
			// iterate all entries and get match
			for (int i = 0; i < memoryEntries.size(); i++) {
				LogEntry entry = memoryEntries.get(i);
				if (entry.getStartTime() >= startDate && entry.getStartTime() < endDate) {
					result.add(entry);
				}
			}
		}

		return result;
	}

	/**
	 * Finds one row with type 0 to 9 at exactly this logdate and returns null in memory mode or
	 * when none exists. The explicit lower bound keeps negative types out.
	 */
	public LogEntry getEntryByDate(long date) {
		LogEntry result = null;

		if (useDatabase) {
			// query the entry with type below 10 at this date
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type >= ? AND type < ? AND logdate = ?",
					new String[] { "0", "10", Long.toString(date) }, null, null, "logdate DESC", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// create log entry
				result = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4),
						cursor.getString(5), cursor.getInt(6));
			}

			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * inbox selects types 10 to 19, otherwise 20 to 29; the upper bound is exclusive, so each pair
	 * of strings covers ten values. Returns the newest row in that range with this ext, or null in
	 * memory mode or when none matches.
	 */
	public LogEntry getLatestByExt(boolean inbox, long ext) {
		LogEntry result = null;
		// type range 10 - 19 or 20 - 29
		String highRange = inbox ? "20" : "30";
		String lowRange = inbox ? "10" : "20";

		if (useDatabase) {
			// query most recent entry
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type >= ? AND type < ? AND ext = ?",
					new String[] { lowRange, highRange, Long.toString(ext) }, null, null, "logdate DESC", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// create log entry
				result = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4),
						cursor.getString(5), cursor.getInt(6));
			}

			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * Newest row with type 0 to 9, or null in memory mode or when no such row exists.
	 */
	public LogEntry getLatestEntry() {
		LogEntry result = null;

		if (useDatabase) {
			// query most recent entry
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type >= ? AND type < ?",
					new String[] { Integer.toString(0), Integer.toString(10) }, null, null, "logdate DESC", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// create log entry
				result = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4),
						cursor.getString(5), cursor.getInt(6));
			}

			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * Matches the platform missed-call type exactly, so it finds only rows stored with the Calls
	 * type constants; null in memory mode.
	 */
	public LogEntry getLatestMissedCall() {
		LogEntry result = null;

		if (useDatabase) {
			// query most recent entry
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type = ?", new String[] { Integer.toString(Calls.MISSED_TYPE) }, null, null,
					"logdate DESC", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// create log entry
				result = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4),
						cursor.getString(5), cursor.getInt(6));
			}

			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * Covers both the 10 to 19 and 20 to 29 ranges in one query and returns the newest row, or
	 * null.
	 */
	public LogEntry getLatestMessage() {
		LogEntry result = null;

		if (useDatabase) {
			// query most recent entry
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type >= ? AND type < ?",
					new String[] { Integer.toString(10), Integer.toString(30) }, null, null, "logdate DESC", "1");
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				// create log entry
				result = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3), cursor.getLong(4),
						cursor.getString(5), cursor.getInt(6));
			}

			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * Database mode reads type 10 and below, newest first; the inclusive bound admits type 10
	 * itself. Memory mode hands back the shared list itself, or null if it was never loaded, so
	 * changes the caller makes alter what every instance sees.
	 */
	public LogEntryList getAllEntries() {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type <= ?", new String[] { Integer.toString(10) }, null, null,
					"logdate DESC");

			// retrieve entries in descending order.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// convert to log entry
				LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
						cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

				result.add(entry);

				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		} else {
			result = memoryEntries;
		}

		return result;
	}

	/**
	 * Pages through all rows newest first. The query limit is start + length and the cursor jumps
	 * to start, so start 20 with length 10 reads rows 20 to 29, and a start past the last row
	 * gives an empty list. Any number still holding the insertaddresstoken marker is resolved
	 * through MessageHelper, passing ext cast to int, and written back, so later pages read the
	 * stored number.
	 */
	public LogEntryList getEntriesRange(Context context, int start, int length) {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			if (length > 0) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor = db.query("Logs", null, null, null, null, null, "logdate DESC",
						Integer.toString(start + length));

				// only move to the starting position
				cursor.moveToPosition(start);
				while (!cursor.isAfterLast()) {
					// convert to log entry
					LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
							cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

					// handle MMS entries that are not previously processed
					if (entry.getNumber().contains("insertaddresstoken")) {
						// get phone number of the original contact
						entry.setNumber(MessageHelper.getMmsAddress(context, (int) entry.getEndMillis()));

						// set the phone number
						updateNumber(entry);
					}

					result.add(entry);

					cursor.moveToNext();
				}
				cursor.close();
				db.close();
			}
		} else {
			// iterate all entries and get final range
			int counter = 0;
			// Memory mode copies entries from index start onward, stopping after length of them; a
			// start past the end yields an empty list.
			for (int i = start; i < memoryEntries.size(); i++) {
				result.add(memoryEntries.get(i));

				counter++;
				if (counter >= length) {
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Collects entries whose number equals any of the group's names, ordered by start time in the
	 * requested direction. Returns null when the group has no names and an empty list when nothing
	 * matches.
	 */
	public LogEntryList getEntriesByFilter(ItemGroup groupInfo, boolean sortDescending) {
		LogEntryList result = null;
		LogEntryList groupedResults = new LogEntryList();

		String[] keys = groupInfo.getNames();

		if (keys != null && keys.length > 0) {

			if (useDatabase) {
				// create the most appropriate query
				String query = new String();
				ArrayList<String> queryParameters = new ArrayList<String>();

				// Each name adds one OR clause and one bound parameter, so three names give number
				// = ? OR number = ? OR number = ? with three values.
				for (int i = 0; i < keys.length; i++) {
					if (query.length() > 0) {
						query += " OR number = ?";
						queryParameters.add(keys[i]);
					} else {
						query += "number = ?";
						queryParameters.add(keys[i]);
					}
				}

				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor cursor;
				if (sortDescending) {
					cursor = db.query("Logs", null, query,
							queryParameters.toArray(new String[queryParameters.size()]), null, null,
							"logdate DESC");
				} else {
					cursor = db.query("Logs", null, query,
							queryParameters.toArray(new String[queryParameters.size()]), null, null,
							"logdate ASC");
				}

				// convert to log entry
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {

					LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
							cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

					groupedResults.add(entry);

					cursor.moveToNext();
				}

				cursor.close();
				db.close();
			} else {
				// Memory mode compares numbers with exact string equality against numbers whose
				// separators were stripped on load. Sorting sits inside the outer loop, so the
				// list is ordered once the scan ends.
				for (int i = 0; i < memoryEntries.size(); i++) {
					// iterate all log entries
					LogEntry entry = memoryEntries.get(i);
					for (int j = 0; j < keys.length; j++) {
						// iterate all filters
						if (entry.getNumber().equals(keys[j])) {
							groupedResults.add(entry);
						}
					}

					if (groupedResults.size() > 0) {
						// sort descending or ascending
						if (sortDescending) {
							groupedResults.sortByStartDesc();
						} else {
							groupedResults.sortByStartAsc();
						}
					}
				}

			}

			result = groupedResults;
		}

		return result;
	}

	/**
	 * Rows with type 10 to 19, newest first; in memory mode the result stays empty.
	 */
	public LogEntryList getMessageEntries() {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type >= ? AND type < ?",
					new String[] { Integer.toString(10), Integer.toString(20) }, null, null, "logdate DESC");

			// retrieve entries in descending order.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// convert to log entry
				LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
						cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

				result.add(entry);

				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * Rows with type 20 to 29, newest first; in memory mode the result stays empty.
	 */
	public LogEntryList getSecondaryEntries() {
		LogEntryList result = new LogEntryList();

		if (useDatabase) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor cursor = db.query("Logs", null, "type >= ? AND type < ?",
					new String[] { Integer.toString(20), Integer.toString(30) }, null, null, "logdate DESC");

			// retrieve entries in descending order.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// convert to log entry
				LogEntry entry = new LogEntry(cursor.getString(1), cursor.getInt(2), cursor.getLong(3),
						cursor.getLong(4), cursor.getString(5), cursor.getInt(6));

				result.add(entry);

				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}

		return result;
	}

	/**
	 * Counts missed-call rows logged after db_read_date, the time clearNotifications last wrote
	 * it. Returns 0 in memory mode or before that preference is first written.
	 */
	public long getUnreadMissedCount(Context context) {
		long count = 0;

		if (useDatabase) {
			long lastDatabaseRead = context.getSharedPreferences(
					context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE).getLong("db_read_date",
					0);
			if (lastDatabaseRead > 0) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				count = DatabaseUtils.queryNumEntries(db, "Logs", "type = ? AND logdate > ?",
						new String[] { Integer.toString(CallLog.Calls.MISSED_TYPE), Long.toString(lastDatabaseRead) });
				db.close();
			}
		}

		return count;
	}

	/**
	 * Uses the same baseline as getUnreadMissedCount but counts types 11 and 21, one value from
	 * each of the two upper ranges.
	 */
	public long getUnreadAlertCount(Context context) {
		long count = 0;

		if (useDatabase) {
			long lastDatabaseRead = context.getSharedPreferences(
					context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE).getLong("db_read_date",
					0);
			if (lastDatabaseRead > 0) {
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				count = DatabaseUtils.queryNumEntries(
						db,
						"Logs",
						"( type = ? OR type = ? ) AND logdate > ?",
						new String[] { Integer.toString(11),
								Integer.toString(21),
								Long.toString(lastDatabaseRead) });
				db.close();
			}
		}

		return count;
	}

	/**
	 * A single insert outside a transaction; pruning and the entryCount update still happen inside
	 * insertEntry.
	 */
	public void saveEntry(LogEntry logEntry) {
		// get database
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		insertEntry(db, logEntry);
		db.close();
	}

	/**
	 * Runs all inserts in one transaction, so the list is written with one commit. If an
	 * SQLException escapes, it is logged, setTransactionSuccessful is skipped and endTransaction
	 * rolls the batch back.
	 */
	public void saveEntries(LogEntryList logEntries) {
		// get database
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			db.beginTransaction();

			for (int i = 0; i < logEntries.size(); i++) {
				LogEntry currentEntry = logEntries.get(i);

				insertEntry(db, currentEntry);
			}

			db.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("DataBaseLog", "insert list  error = " + e.getMessage());
		} finally {
			db.endTransaction();
		}

		db.close();
	}

	/**
	 * Re-reads max_call_log, default 1000, so a changed setting takes effect on the next insert
	 * without a new instance.
	 */
	public void reloadMaxLogEntries(Context context) {
		maxLogEntries = context.getSharedPreferences(context.getResources().getString(R.string.pref_setting),
				Context.MODE_PRIVATE).getInt("max_call_log", 1000);
	}

	/**
	 * notifType 0 clears the missed-call notification, 1 the alert notification and 3 both; other
	 * values cancel nothing but still reset the read time. Runs only on API level 18 or later; on
	 * older devices neither the notifications nor db_read_date change.
	 */
	public void clearNotifications(Context context, int notifType) {
		// clear all previously issued notifications
		if (Build.VERSION.SDK_INT >= 18) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notifType == 0 || notifType == 3) {
				// clear missed calls from the notification manager
				nm.cancel(197401);
			}

			if (notifType == 1 || notifType == 3) {
				// clear alerts from the notification manager
				nm.cancel(197402);
			}

			// save this date as basis for next unread check
			SharedPreferences.Editor editor = context.getSharedPreferences(
					context.getResources().getString(R.string.pref_setting), Context.MODE_PRIVATE).edit();
			// This timestamp is the baseline for getUnreadMissedCount and getUnreadAlertCount, so
			// afterwards they count only rows logged after this moment.
			editor.putLong("db_read_date", System.currentTimeMillis());
			editor.commit();
		}
	}

	/**
	 * Reads the system call log newest first and keeps only incoming, outgoing and missed calls,
	 * with separators removed from numbers. The duration is passed as the fourth LogEntry
	 * argument, the one filled from ext when reading the table, the note is null, and the platform
	 * read flag becomes the flags value. A new list replaces memoryEntries before the loop, so a
	 * repeat call rebuilds the list rather than appending to it.
	 */
	private void loadFromCallLog(Context context) {
		String callTypeField = Calls.TYPE;
		String phoneNumberField = Calls.NUMBER;
		String callDateField = Calls.DATE;
		String callDurationField = Calls.DURATION;
		String callNewField = Calls.IS_READ;
		String sortOrder = Calls.DATE + " DESC";
		String searchQuery = null;
		String[] searchParams = null;

		// use query to filter entries
		String[] neededColumns = { callTypeField, phoneNumberField, callDateField, callDurationField, callNewField };
		ContentResolver cr = context.getContentResolver();

		// query all entries using the created filters.
		Cursor cur = cr.query(Calls.CONTENT_URI, neededColumns, searchQuery, searchParams, sortOrder);
		cur.moveToFirst();

		// initialize static variable
		memoryEntries = new LogEntryList();

		while (!cur.isAfterLast()) {
			String phNumber = cur.getString(cur.getColumnIndex(phoneNumberField));
			int callType = cur.getInt(cur.getColumnIndex(callTypeField));
			Date callDate = new Date(cur.getLong(cur.getColumnIndex(callDateField)));
			long callDuration = cur.getLong(cur.getColumnIndex(callDurationField));
			int callNew = cur.getInt(cur.getColumnIndex(callNewField));

			if (phNumber != null) {
				phNumber = FormatUtils.stripPhoneSeparators(phNumber);
			}

			// only get incoming/outgoing and missed call logs
			if (callType == Calls.INCOMING_TYPE || callType == Calls.OUTGOING_TYPE || callType == Calls.MISSED_TYPE) {
				LogEntry newEntry = new LogEntry(phNumber, callType, callDate.getTime(), callDuration, null, callNew);

				memoryEntries.add(newEntry);
			}
			cur.moveToNext();
		}

		// sort so latest are on top
		memoryEntries.sortByStartDesc();
		cur.close();
	}
}
