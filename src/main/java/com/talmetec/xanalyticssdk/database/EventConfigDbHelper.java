/*
 * Creates and versions the config_sdk.db database, which holds a single event_configs table of
 * event_id, an ignore flag and priority; EventConfigDatabaseManager reads and fills this table.
 */
package com.talmetec.xanalyticssdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class EventConfigDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "config_sdk.db";
	private static final int DATABASE_VERSION = 1; 
	private static final String TABLE_NAME = "event_configs";
	
	public EventConfigDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ")
		.append(TABLE_NAME)
		.append(" (")
		.append("event_id INTEGER,")
		.append("ignore BOOLEAN,")
		.append("priority INTEGER")
		.append(");");
		db.execSQL(builder.toString());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and rebuilds it empty, so stored configs are lost
		// rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}

}
