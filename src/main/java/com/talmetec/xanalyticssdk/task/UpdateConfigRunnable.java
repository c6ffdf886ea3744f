/*
 * Fetches the event config from the server with Endpoint.get and stores it as rows of
 * event_configs, recording its version in a pref. The whole body is parsed into rows before the
 * database is touched, so a malformed body leaves the old config in place.
 */
package com.talmetec.xanalyticssdk.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.talmetec.xanalyticssdk.database.EventConfigDatabaseManager;
import com.talmetec.xanalyticssdk.util.LogUtils;
import com.talmetec.xanalyticssdk.util.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the event config from the analytics server and replaces event_configs with it:
 * {"version":"...","events":[{"event_id":1750000,"ignore":false,"priority":30}, ...]}.
 * The version goes to pref config_version. Without force, a config already held is kept.
 */
public class UpdateConfigRunnable implements Runnable
{
  private static final String TABLE = "event_configs";
  private final Context context;
  private final boolean force;

  public UpdateConfigRunnable(Context context, boolean force) {
    // The application context is kept so that a queued runnable does not hold on to an activity.
    this.context = context.getApplicationContext();
    this.force = force;
  }

  @Override
  public void run() {
    // Without force, any stored version skips the fetch. With force, it always fetches.
    if (!force && !TextUtils.isEmpty(PrefUtils.getPrefString(context, "config_version", ""))) {
      return;
    }
    try {
      String body = Endpoint.get("config");
      if (body == null) {
        LogUtils.error("UpdateConfigRunnable", "no event config served");
        return;
      }
      JSONObject config = new JSONObject(body);
      JSONArray events = config.getJSONArray("events");
      List<ContentValues> rows = new ArrayList<ContentValues>();
      for (int i = 0; i < events.length(); i++) {
        JSONObject event = events.getJSONObject(i);
        ContentValues row = new ContentValues();
        // A missing event_id or priority throws and aborts the whole update. A missing ignore is
        // read as false and stored as 0.
        row.put("event_id", event.getLong("event_id"));
        row.put("ignore", event.optBoolean("ignore") ? 1 : 0);
        row.put("priority", event.getInt("priority"));
        rows.add(row);
      }
      EventConfigDatabaseManager manager = EventConfigDatabaseManager.getInstance(context);
      // tableExists opens manager.database; the old config is dropped in the same transaction
      // that inserts the new one.
      if (!manager.tableExists(TABLE)) {
        // The version is not stored here, so the next run without force tries again.
        return;
      }
      SQLiteDatabase db = manager.database;
      db.beginTransaction();
      try {
        db.delete(TABLE, null, null);
        manager.insertRecords(TABLE, rows);
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
      // Stored only after the commit. If version is missing, this throws after the table was
      // replaced, and a later run fetches again.
      PrefUtils.putPrefString(context, "config_version", config.getString("version"));
    } catch (Exception e) {
      LogUtils.errorWithException("UpdateConfigRunnable", "event config update failed", e);
    }
  }
}
