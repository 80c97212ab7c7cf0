/*
 * Creates the call log SQLite schema: first creation builds one Logs table keyed by an
 * auto-increment id with a required number column, and onUpgrade is empty, so raising the version
 * changes nothing.
 */
package com.evletec.dialer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//
// Log database SQL helper
//
class CallLogDbHelper extends SQLiteOpenHelper {

	final CallLogManager owner;

	public CallLogDbHelper(CallLogManager owner, Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		this.owner = owner;
	}

	//
	// Create database
	//
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "create table Logs (id integer primary key"
				+ " autoincrement, number text not null, type integer,"
				+ " logdate integer, ext integer, msg text, is_read integer)";
		// Runs only when the database file is first made, so editing this SQL does not alter a
		// database that already exists.
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
