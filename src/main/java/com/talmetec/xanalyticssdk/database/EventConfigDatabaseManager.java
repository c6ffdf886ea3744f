/*
 * Keeps one shared handle to the event configuration database and reads and writes its
 * event_configs table. getInstance builds a single instance on the application context. Each
 * public method opens the writable database on first use and keeps it in the shared database field
 * for later calls. getEventConfig turns one stored row into a SessionState, insertRecords writes a
 * batch of rows in one transaction, and tableExists checks sqlite_master for a table name.
 */
package com.talmetec.xanalyticssdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import com.talmetec.xanalyticssdk.model.SessionState;
import com.talmetec.xanalyticssdk.util.LogUtils;

public class EventConfigDatabaseManager {
	private static EventConfigDatabaseManager instance;
	public SQLiteDatabase database;
	public EventConfigDbHelper dbHelper;
	private Context context;

	private EventConfigDatabaseManager(Context context) {
		this.context = context;
		if (dbHelper == null) {
			dbHelper = new EventConfigDbHelper(this.context);
		}
	}

	/**
	 * Double-checked creation under the class lock, so only one instance is built. Only the first
	 * caller's context is used, reduced to its application context; later contexts are ignored.
	 */
	public static EventConfigDatabaseManager getInstance(Context context) {
		if (instance == null) {
			synchronized (EventConfigDatabaseManager.class) {
				if (instance == null) {
					instance = new EventConfigDatabaseManager(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	/**
	 * 关闭Cursor
	 * @param cursor
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 根据eventId 获取event config
	 * @param event_id
	 * @return the config, or null if none is stored
	 */
	public final SessionState getEventConfig(long event_id) {
		SessionState sessionState = null;
		Cursor cursor = null;

		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		try {
			String selectionArg = String.valueOf(event_id);
			cursor = database.query("event_configs", null, "event_id=?", 
					new String[]{selectionArg},
					null, 
					null, 
					null);

			// Only the first matching row is read, and no match returns null. The ignore column
			// counts as true only when it holds exactly 1, so 0 or 2 give false.
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToNext();

				sessionState	= new SessionState();
				sessionState.eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
				boolean ignore = false;
				int ignoreInt = cursor.getInt(cursor.getColumnIndex("ignore"));
				if (ignoreInt == 1) {
					ignore = true;
				}
				sessionState.ignore = ignore;
				sessionState.priority = cursor.getInt(cursor.getColumnIndex("priority"));
			}

		} catch (Exception e) {
			LogUtils.errorWithException("EventConfigDatabaseManager", "getEventEntity Exception: ", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return sessionState;
	}

	/**
	 * Insert rows into the given table
	 * @param tableName
	 * @param events
	 */
	public final void insertRecords(String tableName, List<ContentValues> events) {
		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}
		// All inserts share one transaction. If any call throws, setTransactionSuccessful is
		// skipped and endTransaction rolls back the whole batch. An empty list commits nothing.
		database.beginTransaction();
		try {
			for (ContentValues contentValues : events) {
				database.insert(tableName, null, contentValues);
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			LogUtils.errorWithException("EventConfigDatabaseManager", "insert common records exception, ", ex);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 判断表是否存在
	 * @param tableName
	 * @return true 存在 ,false不存在
	 */
	public final boolean tableExists(String tableName) {
		boolean result = false;

		if (database == null) {
			database = dbHelper.getWritableDatabase();
		}

		Cursor cursor = null;

		try {
			String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
			// The name is trimmed, so " events " matches events. Any failure, including a null
			// tableName, leaves result false.
			cursor = database.rawQuery(sql, new String[]{tableName.trim()});
			if(cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if(count > 0){
					result = true;
				}
			}
			closeCursor(cursor);
		} catch (Exception e) {
			closeCursor(cursor);
		}
		return result;
	}
}
