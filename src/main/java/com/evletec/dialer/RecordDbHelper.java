package com.evletec.dialer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Open helper for the local RecInfo table.
 * 
 */
class RecordDbHelper extends SQLiteOpenHelper {
  final RecordDao owner;

  public RecordDbHelper(RecordDao owner, Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);
    this.owner = owner;
  }

  /**
   * Create the RecInfo table.
   * 
   * @param db SQLite database object
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    // RecordDao reads columns by position, so this order matters. file is not null, so inserts
    // without a file name are rejected.
    String createTable = "create table RecInfo (id integer primary key autoincrement, type integer, file text not null, duration integer, date integer, size integer, lock integer, sampling integer, number text)";
    db.execSQL(createTable);
  }

  /**
   * No upgrade steps are performed.
   * 
   * @param db Working database object
   * @param oldVersion Version of the current database
   * @param newVersion New version of the database
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
}
