/*
 * Records analytics events into local priority tables for later upload. The onEvent overloads
 * funnel into the four-argument form. That form checks XAnalyticsConfigure's trackEnable flag and
 * builds a row with event id, alias, timestamps, app version, network type and encrypted content.
 * It inserts the row in one database transaction into the table chosen by the stored event
 * configuration. The static ignored-activity list and page-name map are exposed directly through
 * the getters.
 */
package com.talmetec.xanalyticssdk;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.talmetec.xanalyticssdk.database.EventConfigDatabaseManager;
import com.talmetec.xanalyticssdk.database.PriorityDatabaseManager;
import com.talmetec.xanalyticssdk.model.SessionState;
import com.talmetec.xanalyticssdk.util.AesUtils;
import com.talmetec.xanalyticssdk.util.AppUtils;
import com.talmetec.xanalyticssdk.util.LogUtils;
import com.talmetec.xanalyticssdk.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class XEventAgent
{
  /**
   * Static, so every instance and every caller of getIgnoreActivies sees the same list; the getter
   * returns it directly rather than a copy.
   */
  private static List<String> ignoredActivities = new ArrayList();
  private static HashMap<String, String> pageNames = new HashMap();
  private static XEventAgent instance;
  private Context appContext;

  private XEventAgent(Context paramContext)
  {
    appContext = paramContext;
  }

  public static XEventAgent getInstance(Context paramContext) {
    if (instance == null) {
      synchronized (XEventAgent.class) {
        if (instance == null)
          instance = new XEventAgent(paramContext.getApplicationContext());
      }
    }
    return instance;
  }

  public List<String> getIgnoreActivies() {
    return ignoredActivities;
  }

  public HashMap<String, String> getPagesNames() {
    return pageNames;
  }

  public void ignoreActivities(List<String> paramList)
  {
    // A null or empty list leaves the previous ignore list in place; any other list replaces it
    // completely.
    if (paramList == null || paramList.size() == 0)
      return;
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext()) {
      String str = (String)localIterator.next();
      LogUtils.debug("XEventAgent", "ignoreActivities: " + str);
    }
    ignoredActivities.clear();
    ignoredActivities.addAll(paramList);
  }

  public void onEvent(long paramLong)
  {
    onEvent(paramLong, "");
  }

  /**
   * The single string here becomes the event content, not the alias, because it reaches the
   * four-argument form through onEvent(long, String, long), which passes an empty alias.
   */
  public void onEvent(long paramLong, String paramString)
  {
    onEvent(paramLong, paramString, -1L);
  }

  public void onEvent(long paramLong1, String paramString, long paramLong2)
  {
    onEvent(paramLong1, "", paramString, paramLong2);
  }

  public void onEvent(long paramLong, String paramString1, String paramString2)
  {
    onEvent(paramLong, paramString1, paramString2, -1L);
  }

  public void onEvent(long eventId, String alias, String content, long startTs)
  {
		Context context = appContext;
		if (context == null)
			return;
		XAnalyticsConfigure xAnalyticsConfigure = XAnalyticsConfigure.getInstance(context);
		// With tracking turned off through setTrackEnable(false), events are dropped before any
		// row is built.
		if (!xAnalyticsConfigure.isTrackEnable()) {
			LogUtils.debug("EventDataUtils", "track is disabled");
			return;
		}
		ContentValues localContentValues = new ContentValues();
		localContentValues.put("event_id", Long.valueOf(eventId));
		if (alias == null)
			alias = "";
		localContentValues.put("events_alias", alias);
		localContentValues.put("package", context.getPackageName());
		// A startTs of -1 marks an instant event with start now and end_ts 0; any other value
		// records a span from that start to the current time.
		if (startTs == -1L) {
			localContentValues.put("start_ts", Long.valueOf(System.currentTimeMillis()));
			localContentValues.put("end_ts", Integer.valueOf(0));
		} else {
			localContentValues.put("start_ts", Long.valueOf(startTs));
			localContentValues.put("end_ts", Long.valueOf(System.currentTimeMillis()));
		}
		localContentValues.put("app_version_name", AppUtils.getVersionName(context));
		localContentValues.put("app_version_code", AppUtils.getVersionCode(context));
		localContentValues.put("app_channel", "");
		String networkType = "UNKNOWN";
		ConnectivityManager localConnectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
		if (localConnectivityManager.getActiveNetworkInfo() != null) {
			// Types 0 and 1 are ConnectivityManager.TYPE_MOBILE and TYPE_WIFI; a missing active
			// network is recorded as NONE.
			if (0 == localConnectivityManager.getActiveNetworkInfo().getType()) {
				networkType = "MOBILE";
			} else if (1 == localConnectivityManager.getActiveNetworkInfo().getType()) {
				networkType = "WIFI";
			} else if (-1 == localConnectivityManager.getActiveNetworkInfo().getType())
				networkType = "NONE";
			else
				networkType = "UNKNOWN";
		} else
			networkType = "NONE";
		localContentValues.put("network_type", networkType);
		// Encryption failure stores an empty content rather than dropping the event. A null
		// content also lands here.
		try {
			localContentValues.put("content", AesUtils.encryptBase64(content.getBytes(), AppUtils.buildSignKey(context)));
		} catch (Exception localException) {
			localContentValues.put("content", "");
		}

		PriorityDatabaseManager mPriorityDatabaseManager = PriorityDatabaseManager.getInstance(context);
		ContentValues values = new ContentValues(localContentValues);
		SQLiteDatabase db = mPriorityDatabaseManager.getDatabase();
		db.beginTransaction();

		String config_version = PrefUtils.getPrefString(
				PriorityDatabaseManager.appContext, "config_version", "");
		String tableName = "";
		long event_id = values.getAsLong("event_id");
		LogUtils.debug("AnalyticsSdkDatabaseManager", "CONFIG_VERSION = "
				+ config_version);
		LogUtils.debug("AnalyticsSdkDatabaseManager",
				"THREAD = " + Thread.currentThread().getName());

		// Without a stored config, or for event id 0, the event goes to priority 10 whatever its
		// configured priority. trimByPriority is called first with the same db handle, inside the
		// open transaction.
		if (TextUtils.isEmpty(config_version) || event_id == 0) {
			// 无合法配置文件，检查capacity是否超限
			mPriorityDatabaseManager.trimByPriority(10, db);
			db.insert("table_priority_10", null, values);
		} else {
			// 有合法配置文件
			SessionState cacheState = EventConfigDatabaseManager.getInstance(
					PriorityDatabaseManager.appContext).getEventConfig(event_id);
			// Once a config exists, an event id it does not list is dropped, though the
			// transaction is still committed with no change.
			if (cacheState == null) {
				LogUtils.debug("AnalyticsSdkDatabaseManager", "eventId "
						+ event_id + " not in config, discard.");
			} else {
				// Any priority other than 0, 10, 20 or 30 leaves tableName empty, so the event is not
				// stored.
				switch (cacheState.priority) {
				case 10:
					mPriorityDatabaseManager.trimByPriority(10, db);
					tableName = "table_priority_10";
					break;
				case 20:
					mPriorityDatabaseManager.trimByPriority(20, db);
					tableName = "table_priority_20";
					break;
				case 0:
					mPriorityDatabaseManager.trimByPriority(0, db);
					tableName = "table_priority_0";
					break;
				case 30:
					mPriorityDatabaseManager.trimByPriority(30, db);
					tableName = "table_priority_30";
					break;
				}
				if (!TextUtils.isEmpty(tableName)) {
					db.insert(tableName, null, values);
				}
			}
		}
		// Committed whether or not a row was inserted; setTransactionSuccessful must come before
		// endTransaction or the transaction is rolled back.
		db.setTransactionSuccessful();
		db.endTransaction();
		LogUtils.debug("EventDataUtils", "onEvent[eventId:" + eventId + "]");
  }

  public void setPageName(Activity paramActivity, String paramString)
  {
    if (paramActivity == null || TextUtils.isEmpty(paramString))
      return;
    // The first name set for an Activity class wins; later calls with a different name do not
    // overwrite it but still log the new one.
    if (!pageNames.containsKey(paramActivity.getClass().getCanonicalName()))
      pageNames.put(paramActivity.getClass().getCanonicalName(), paramString);
    LogUtils.debug("XEventAgent", "setPageName: " + paramActivity.getClass().getCanonicalName() + " as " + paramString);
  }
}
