/*
 * Creates and versions x_analytics_sdk.db, which holds four event tables of identical schema, one
 * for each priority 0, 10, 20 and 30; PriorityDatabaseManager uses these tables.
 */
package com.talmetec.xanalyticssdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PriorityDbHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "x_analytics_sdk.db";
	/**database version*/
	private static final int DATABASE_VERSION = 2;
	
	public PriorityDbHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}	

	private static void createTable(SQLiteDatabase db, String tableName) {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ")
		.append(tableName)
		.append(" (")
		.append("id INTEGER PRIMARY KEY,event_id INTEGER,")
		.append("events_alias VARCHAR,start_ts VARCHAR,end_ts VARCHAR,content VARCHAR,")
		.append("app_version_name VARCHAR,app_version_code INTEGER,network_type VARCHAR,")
		.append("app_channel VARCHAR,package VARCHAR")
		.append(");");
		db.execSQL(builder.toString());
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		createTable(db, "table_priority_0");
		createTable(db, "table_priority_10");
		createTable(db, "table_priority_20");
		createTable(db, "table_priority_30");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change, including from version 1, drops all four tables and recreates them
		// empty, so stored events are discarded rather than migrated.
		db.execSQL("DROP TABLE IF EXISTS table_priority_0");
		db.execSQL("DROP TABLE IF EXISTS table_priority_10");
		db.execSQL("DROP TABLE IF EXISTS table_priority_20");
		db.execSQL("DROP TABLE IF EXISTS table_priority_30");
		onCreate(db);
	}
	
}
