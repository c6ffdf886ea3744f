package com.talmetec.xanalyticssdk.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talmetec.xanalyticssdk.database.PriorityDatabaseManager;
import com.talmetec.xanalyticssdk.util.AppUtils;
import com.talmetec.xanalyticssdk.util.LogUtils;

/**
 * Uploads one priority table: the payload of PriorityDatabaseManager.loadEventBytes is POSTed to
 * the analytics server and, once it took them, the rows sent are deleted and counted into the
 * day's total of that priority.
 */
public class UploadInfoRunnable implements Runnable
{
  private final Context context;
  private final int priority;

  public UploadInfoRunnable(Context context, int priority) {
    this.context = context.getApplicationContext();
    this.priority = priority;
  }

  @Override
  public void run() {
    String table = "table_priority_" + priority;
    PriorityDatabaseManager manager = PriorityDatabaseManager.getInstance(context);
    SQLiteDatabase db = manager.getDatabase();
    byte[] payload;
    long lastId;
    // The payload and the last id in it are read in one transaction, so a row recorded meanwhile
    // is left for the next upload rather than deleted unsent.
    db.beginTransaction();
    try {
      payload = manager.loadEventBytes(table);
      // The bound is taken from the first id as it stood when the payload was read.
      lastId = lastLoadedId(db, table, manager.getFirstId(db, table));
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    if (payload == null) {
      LogUtils.debug("UploadInfoRunnable", table + " is empty");
      return;
    }
    try {
      if (!Endpoint.post("upload", payload)) {
        LogUtils.error("UploadInfoRunnable", "upload of " + table + " refused");
        return;
      }
    } catch (Exception e) {
      LogUtils.errorWithException("UploadInfoRunnable", "upload of " + table + " failed", e);
      return;
    }
    // Reached only after a 200: a failed or refused upload keeps every row for the next try. Rows
    // recorded after the read have higher ids and stay.
    int rows = db.delete(table, "id<=?", new String[]{String.valueOf(lastId)});
    AppUtils.addPriorityTotal(context, priority, rows);
    LogUtils.debug("UploadInfoRunnable", "uploaded " + rows + " rows of " + table);
  }

  /** The highest id loadEventBytes takes: it reads the ids below the first id + 3000. */
  private static long lastLoadedId(SQLiteDatabase db, String table, long firstId) {
    // With first id 100 this covers ids up to 3099, at most 3000 rows.
    Cursor cursor = db.rawQuery(String.format("select max(id) from %s where id < %d", table, firstId + 3000L), null);
    try {
      // max over no rows is NULL, which getLong reads as 0.
      return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
    } finally {
      cursor.close();
    }
  }
}
