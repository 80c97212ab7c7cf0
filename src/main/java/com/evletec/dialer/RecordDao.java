package com.evletec.dialer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evletec.dialer.model.AppInfo;
import com.evletec.dialer.model.RangeList;

/**
 * Manage record info, duration, size, type, number and sampling list in a
 * database.
 * 
 */
public class RecordDao {

  private RecordDbHelper dbHelper;

  public RecordDao(Context context) {
    if (context != null) {
      // This is database version 1 in RecInfo.db. The helper creates the table on first open.
      dbHelper = new RecordDbHelper(this, context, "RecInfo.db", null, 1);
    }
  }

  /**
   * Get list of {@link AppInfo} items sorted in date order.
   * 
   * @return Range list of found items
   */
  public RangeList getAll() {
    RangeList list = new RangeList();
    // Every method opens the database and closes it before returning, so no connection is held
    // between calls.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Newest entries come first. Columns are read by position, so they must follow the onCreate
    // order, with index 0 (the id) skipped.
    Cursor cursor = db.query("RecInfo", null, null, null, null, null, "date DESC");
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      // id, type, file, duration, date, size, lock, sampling, number
      list.add(new AppInfo(cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8)));
      cursor.moveToNext();
    }
    cursor.close();
    db.close();

    return list;
  }

  /**
   * Insert a new record with its meta values.
   * 
   * @param type Call type
   * @param file Call full folder and file name
   * @param duration Duration
   * @param date Date (long value from system time)
   * @param size File size
   * @param lock Lock value
   * @param sampling Sampling rate
   * @param number Number or other caller ID to associate with file
   */
  public void insert(int type, String file, int duration, long date, long size, int lock, int sampling, String number) {
    ContentValues cv = new ContentValues();
    cv.put("type", type);
    cv.put("file", file);
    cv.put("duration", duration);
    cv.put("date", date);
    cv.put("size", size);
    cv.put("lock", lock);
    cv.put("sampling", sampling);
    cv.put("number", number);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.insert("RecInfo", null, cv);
    db.close();
  }

  /**
   * Delete item in database.<br>
   * NB: Does not delete physical file on disk.
   * 
   * @param item Item to remove from database
   */
  public void deleteRecord(AppInfo item) {
    if (item != null && item.getFile() != null) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      // The file column serves as the key: every row whose file equals getFile() is
      // deleted.
      db.delete("RecInfo", "file = ?", new String[] {item.getFile()});
      db.close();
    }
  }

  /**
   * Delete item with matching file name in database.<br>
   * NB: Does not delete physical file on disk.
   * 
   * @param file File name of the item to remove from database
   */
  public void deleteByFile(String file) {
    if (file != null && file.length() > 0) {
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.delete("RecInfo", "file = ?", new String[] {file});
      db.close();
    }
  }

  /**
   * Update lock state.
   * 
   * @param file File to mark (must exist)
   * @param lock New lock state
   */
  public void updateLock(String file, int lock) {
    ContentValues values = new ContentValues();
    values.put("lock", lock);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // When no row has this file name, nothing changes.
    db.update("RecInfo", values, "file = ?", new String[] {file});
    db.close();
  }

  /**
   * Update call type and number.
   * 
   * @param file File to update
   * @param type New call type value
   * @param number New number string
   */
  public void updateTypeAndNumber(String file, int type, String number) {
    ContentValues values = new ContentValues();
    values.put("type", type);
    values.put("number", number);

    SQLiteDatabase db = dbHelper.getWritableDatabase();
    db.update("RecInfo", values, "file = ?", new String[] {file});
    db.close();
  }

  /**
   * Update record with new file name.
   * 
   * @param oldFile Current file name
   * @param newFile File name to replace old with
   */
  public void updateFile(String oldFile, String newFile) {
    if (oldFile != null && newFile != null) {
      ContentValues values = new ContentValues();
      values.put("file", newFile);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      db.update("RecInfo", values, "file = ?", new String[] {oldFile});
      db.close();
    }
  }

  /**
   * Update file info with file name, duration and file size.
   * 
   * @param oldFile Current file name in database
   * @param newFile File name; may be same as current file
   * @param duration Duration
   * @param size File size
   */
  public void updateFileInfo(String oldFile, String newFile, long duration, long size) {
    if (oldFile != null) {
      ContentValues values = new ContentValues();
      values.put("file", newFile);
      values.put("duration", duration);
      values.put("size", size);
      SQLiteDatabase db = dbHelper.getWritableDatabase();
      // newFile may equal oldFile, in which case only duration and size change.
      db.update("RecInfo", values, "file = ?", new String[] {oldFile});
      db.close();
    }
  }

  /**
   * Find first matching entry with the given file name.
   * 
   * @param file File name for ID
   * @return AppInfo If found; otherwise null
   */
  public AppInfo findByFile(String file) {
    AppInfo item = null;
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    // Several rows can share a file name, and sorting by date makes the newest one win.
    Cursor cursor = db.query("RecInfo", null, "file = ?", new String[] {file}, null, null, "date DESC");
    cursor.moveToFirst();
    // This acts as an if: only the first row is read, and null is returned when none matches.
    while (!cursor.isAfterLast()) {
      item = new AppInfo(cursor.getInt(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(4), cursor.getLong(5), cursor.getInt(6), cursor.getInt(7), cursor.getString(8));
      break;
    }
    cursor.close();
    db.close();

    return item;
  }
}
