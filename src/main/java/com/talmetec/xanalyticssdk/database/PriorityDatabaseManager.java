/*
 * Manages the priority event store: four tables named by priority (0, 10, 20, 30), a size-based
 * trim, and a reader that packs stored events into one byte array. getInstance stores the
 * application context in a static field before first touching the holder class, whose static
 * initializer then builds the one instance and its helper from that context. getDatabase opens the
 * writable database once and reuses it. Once the file passes 10 MB, trimByPriority deletes a batch
 * of rows from the lowest-priority table that has any, never going above the priority it was
 * given. loadEventBytes reads a range of ids from the start of a table and joins their JSON forms
 * with a five-byte delimiter.
 */
package com.talmetec.xanalyticssdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.talmetec.xanalyticssdk.util.LogUtils;

public final class PriorityDatabaseManager {

	private static class SingletonHolder {
		private static PriorityDatabaseManager INSTANCE = null;
		static {
			INSTANCE = new PriorityDatabaseManager();
		}
	}

	private PriorityDbHelper helper;
	private SQLiteDatabase database;
	private String databasePath;
	/**
	 * the size limit of the database file, in MB
	 */
	private float threshold;
	/**
	 * Rows per trim batch: deleteRecords removes ids below firstId + deleteLimit.
	 */
	private long deleteLimit;
	public static Context appContext;

	private PriorityDatabaseManager() {
		threshold = 10.0f;
		deleteLimit = 2000;
		helper = new PriorityDbHelper(appContext);
	}

	/**
	 * The order matters: appContext must be set before SingletonHolder is first loaded, because
	 * the constructor reads it. Contexts passed on later calls update the static field but not the
	 * helper already built.
	 */
	public static PriorityDatabaseManager getInstance(Context context) {
		appContext = context.getApplicationContext();
		return SingletonHolder.INSTANCE;
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * 计算数据库文件的大小
	 * @param db the database
	 * @return the file size in MB, or 0 if it cannot be determined
	 */
	private float getDatabaseSizeMb(SQLiteDatabase db) {
		// The path is taken from the first database passed in and cached, so later calls measure
		// that same file. Example: 15,728,640 bytes / 1,048,576 = 15.0 MB, rounded half-up to four
		// decimals. A missing file or any error counts as 0 MB, which never triggers a trim.
		if (TextUtils.isEmpty(databasePath)) {
			databasePath = db.getPath();
		}
		try {
			File file = new File(databasePath);
			if (file.exists() && file.isFile()) {
				BigDecimal bd = new BigDecimal((file.length() / (1024.0f*1024.0f)));
				bd = bd.setScale(4, BigDecimal.ROUND_HALF_UP);
				return bd.floatValue();
			} else {
				LogUtils.debug("AnalyticsSdkDatabaseManager", "file doesn't exist or is not a file");
				return 0f;
			}
		} catch (Exception e) {
			LogUtils.debug("AnalyticsSdkDatabaseManager", e.getMessage());
			return 0f;
		}
	}


	private void deleteRecords(String tableName, long firstId, SQLiteDatabase db) {
		// Example: firstId 501 with deleteLimit 2000 deletes ids below 2501, that is ids 501 to
		// 2500 when ids run without gaps.
		db.delete(tableName, "id<?",new String[]{(deleteLimit + firstId) + ""});
	}


	/**
	 * Get the first of record from table
	 * @param database The database
	 * @param tableName 
	 * @return The id of the first row, or 0 if the table is empty
	 */
	public final long getFirstId(SQLiteDatabase database, String tableName) {
		// An empty name falls back to table_priority_10. The query has no ORDER BY, so the id is
		// that of the first row SQLite returns. A result of 0 means the table is empty;
		// trimByPriority relies on this, since auto-assigned ids start at 1.
		String table = TextUtils.isEmpty(tableName) ? "table_priority_10" : tableName;
		SQLiteDatabase db = database != null ? database : getDatabase();
		long firstId = 0l;
		String sql = String.format("select id from %s", table);
		Cursor cursor = db.rawQuery(sql, null);
		db.beginTransaction();
		if (cursor.moveToFirst()) {
			firstId = cursor.getLong(cursor.getColumnIndex("id"));
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		closeCursor(cursor);

		return firstId;
	}

	public final long getRowCount(String tableName) {
		String table = TextUtils.isEmpty(tableName) ? "table_priority_10" : tableName;
		SQLiteDatabase db = getDatabase();
		long count = 0l;
		String sql = String.format("select id from %s", table);
		Cursor cursor = db.rawQuery(sql, null);
		db.beginTransaction();
		// Counts by fetching every id in the table and taking the cursor size. An empty name means
		// table_priority_10.
		count = cursor.getCount();	
		
		db.setTransactionSuccessful();
		db.endTransaction();
		closeCursor(cursor);
		return count;
	}

	/**
	 * Open database
	 * @return database
	 */
	public final synchronized SQLiteDatabase getDatabase() {
		// Synchronized so concurrent first calls open the database only once; the same handle is
		// returned after that.
		if (database == null) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	/**
	 * 根据优先级来删除相应的数据
	 */
	public final void trimByPriority(int priority, SQLiteDatabase database) {
		// Nothing is deleted while the file is at or under threshold. Above it, tables are tried
		// from priority 0 upward to the given priority, and only the first non-empty one loses a
		// batch. Example: priority 20 with table_priority_0 empty and table_priority_10 starting
		// at id 1 deletes ids below 2001 from table_priority_10 and stops. A priority other than
		// 0, 10, 20 or 30 deletes nothing.
		if (getDatabaseSizeMb(database) <= threshold) {
			return;
		}

		String tableName = null;
		long firstId;

		switch (priority) {
		case 0: {
			tableName = "table_priority_0";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
			}
			break;
		}
		case 10: {
			tableName = "table_priority_0";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
				return;
			}
			tableName = "table_priority_10";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
			}
			break;
		}
		case 20: {
			tableName = "table_priority_0";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
				return;
			}
			tableName = "table_priority_10";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
				return;
			}
			tableName = "table_priority_20";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
			}
			break;
		}
		case 30: {
			tableName = "table_priority_0";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
				return;
			}
			tableName = "table_priority_10";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
				return;
			}
			tableName = "table_priority_20";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
				return;
			}
			tableName = "table_priority_30";
			firstId = getFirstId(database, tableName);
			if (firstId > 0) {
				deleteRecords(tableName, firstId, database);
			}
			break;
		}
		}
	}



	/**
	 * Loads the records whose id is below the first id + 3000 as JSON bytes,
	 * each record followed by a delimiter.
	 * @param table
	 * @return the bytes, or null if the table holds no such records
	 */
	public final byte[] loadEventBytes(String table)
	{
		SQLiteDatabase database = getDatabase();
		long firstId = getFirstId(database, table);
		// Example: firstId 1 gives limitId 3001, so ids 1 to 3000 are read. An empty table gives
		// firstId 0 and limitId 3000.
		long limitId = firstId + 3000L;
		String sql = String.format("select * from %s where id < %d", table,limitId);

		Cursor cursor;
		// The read runs inside a transaction that is committed at the end even when no rows match.
		database.beginTransaction();
		byte[] bytesArray = null;
		try
		{
			cursor = database.rawQuery(sql, null);
		}
		catch(Exception e)
		{
			LogUtils.error("AnalyticsSdkDatabaseManager", e.getMessage());
			// Ends the transaction begun above before returning.
			database.endTransaction();
			return null;
		}

		if(cursor.getCount() > 0){

			// One JSONObject is reused. Each record puts the same ten keys, replacing the previous
			// record's values before it is serialized.
			JSONObject jsonObject = new JSONObject();
			List<byte[]> array = new ArrayList<byte[]>();
			int byteCount = 0;

			byte[] delimiter = {0x01, 0x02, 0x03, 0x02, 0x01};
			while(cursor.moveToNext()){
				long event_id = cursor.getLong(cursor.getColumnIndex("event_id"));
				String events_alias = cursor.getString(cursor.getColumnIndex("events_alias"));
				String packageName = cursor.getString(cursor.getColumnIndex("package"));
				String start_ts = cursor.getString(cursor.getColumnIndex("start_ts"));
				String end_ts = cursor.getString(cursor.getColumnIndex("end_ts"));
				// Empty or NULL timestamps become 0. Any other value must hold only digits, or
				// parseLong throws NumberFormatException.
				if(TextUtils.isEmpty(start_ts)){
					start_ts = "0";
				}
				long start = Long.parseLong(start_ts);
				if(TextUtils.isEmpty(end_ts)){
					end_ts = "0";
				}
				long end = Long.parseLong(end_ts);
				String app_version_name = cursor.getString(cursor.getColumnIndex("app_version_name"));
				int app_version_code = cursor.getInt(cursor.getColumnIndex("app_version_code"));
				String app_channel = cursor.getString(cursor.getColumnIndex("app_channel"));
				String netWorkType = cursor.getString(cursor.getColumnIndex("network_type"));
				String content = cursor.getString(cursor.getColumnIndex("content"));

				try {
					jsonObject.put("event_id", event_id);
					jsonObject.put("events_alias", events_alias);
					jsonObject.put("package", packageName);
					jsonObject.put("start_ts", start);
					jsonObject.put("end_ts", end);
					jsonObject.put("app_version_name", app_version_name);
					jsonObject.put("app_version_code", app_version_code);
					jsonObject.put("app_channel", app_channel);
					jsonObject.put("network_type",netWorkType);
					jsonObject.put("content", content);
					// Uses the platform default charset, so byteCount counts bytes, not characters.
					byte[] bytes = jsonObject.toString().getBytes();
					byteCount += bytes.length;
					array.add(bytes);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			// When every record serializes, the buffer is sized exactly. Two records of 100 and
			// 120 bytes give 220 + 2 * 5 = 230 bytes, each record followed by its delimiter, so
			// array() returns the whole backing array with no spare space.
			ByteBuffer buffer = ByteBuffer.allocate(byteCount + cursor.getCount()*delimiter.length);
			for(byte[] bytes : array){
				buffer.put(bytes);
				buffer.put(delimiter);
			}

			bytesArray = buffer.array();
		}

		database.setTransactionSuccessful();
		database.endTransaction();

		closeCursor(cursor);
		return bytesArray;
	}

}
