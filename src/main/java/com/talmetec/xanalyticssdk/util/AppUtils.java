/*
 * Static helpers shared by the SDK: the running Application found by reflection, connectivity,
 * package version and signature data, and per-priority upload counters kept in the pref_config
 * file from PrefUtils. Counters live under pref_x_total_ followed by the priority.
 * addPriorityTotal adds to them. resetDailyTotals zeroes the keys for 0, 10, 20 and 30 once the
 * stored data_change day differs from today, so rows counted on an earlier day are wiped by the
 * first reset of a new day. buildSignKey digests the package name and signing certificates into 32
 * lowercase hex characters.
 */
package com.talmetec.xanalyticssdk.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppUtils
{
  private static final String KEY_DATA_CHANGE = "data_change";
  private static final String KEY_SCREEN_OFF_TIME = "pref_x_screen_off_time";
  /** Rows uploaded today per priority, kept as pref_x_total_<priority>. */
  private static final String KEY_TOTAL = "pref_x_total_";

  private AppUtils() {
  }

  /**
   * The running application, for callers that have no context: the framework's
   * ActivityThread.currentApplication(), reached by reflection as it is not public API.
   */
  public static Application getApplication() {
    try {
      return (Application) Class.forName("android.app.ActivityThread")
          .getMethod("currentApplication").invoke(null);
    } catch (Exception e) {
      // Any failure of the lookup or the call is logged through errorWithException, which LogUtils
      // writes even with debug logging off, and the caller gets null.
      LogUtils.errorWithException("AppUtils", "getApplication", e);
      return null;
    }
  }

  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager.getActiveNetworkInfo();
    // No active network gives a null NetworkInfo and so false, as does a network that is still
    // connecting.
    return info != null && info.isConnected();
  }

  /** Day of a time as yyyy-MM-dd, the form data_change holds. */
  public static String formatDate(long time) {
    // Locale.US keeps the digits ASCII, so the stored day compares equal under any device locale.
    // The day follows the default time zone, so it changes at local midnight.
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
  }

  /**
   * data_change holds the day the daily totals count; on a later day they start again from 0.
   */
  public static void resetDailyTotals(Context context) {
    String today = formatDate(System.currentTimeMillis());
    // On the same day the totals are left alone. A missing key reads as the default, which never
    // matches a formatted date, so the first call ever resets.
    if (today.equals(PrefUtils.getPrefString(context, KEY_DATA_CHANGE, ""))) {
      return;
    }
    // The zeros and the new day go through one editor and one apply, so readers see them change
    // together.
    PrefUtils.getPrefs(context).edit()
        .putLong(KEY_TOTAL + 0, 0L)
        .putLong(KEY_TOTAL + 10, 0L)
        .putLong(KEY_TOTAL + 20, 0L)
        .putLong(KEY_TOTAL + 30, 0L)
        .putString(KEY_DATA_CHANGE, today)
        .apply();
  }

  /** Counts rows of the given priority uploaded today. */
  public static synchronized void addPriorityTotal(Context context, int priority, long rows) {
    SharedPreferences prefs = PrefUtils.getPrefs(context);
    // synchronized on the class makes the read-add-write one step among callers of this method.
    // apply updates the in-memory values at once, so the next call reads the new sum: a stored 5
    // plus rows 3 leaves 8.
    prefs.edit().putLong(KEY_TOTAL + priority, prefs.getLong(KEY_TOTAL + priority, 0L) + rows).apply();
  }

  public static long getPriorityZeroTotal(Context context) {
    return PrefUtils.getPrefs(context).getLong(KEY_TOTAL + 0, 0L);
  }

  public static long getPriorityTenTotal(Context context) {
    return PrefUtils.getPrefs(context).getLong(KEY_TOTAL + 10, 0L);
  }

  public static long getPriorityTwentyTotal(Context context) {
    return PrefUtils.getPrefs(context).getLong(KEY_TOTAL + 20, 0L);
  }

  public static long getPriorityThirtyTotal(Context context) {
    return PrefUtils.getPrefs(context).getLong(KEY_TOTAL + 30, 0L);
  }

  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Sets the interrupt flag again, because Thread.sleep cleared it, so the caller can still
      // see it. The sleep may end early.
      Thread.currentThread().interrupt();
    }
  }

  public static void saveScreenOffTime(Context context, long time) {
    PrefUtils.getPrefs(context).edit().putLong(KEY_SCREEN_OFF_TIME, time).apply();
  }

  public static String getVersionName(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    } catch (PackageManager.NameNotFoundException e) {
      return "";
    }
  }

  public static int getVersionCode(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }

  /**
   * The key that encrypts event contents: MD5 (32 hex digits) of the package name and the
   * package's signing certificates, so it follows the app's signature.
   */
  public static String buildSignKey(Context context) throws Exception {
    StringBuilder material = new StringBuilder(context.getPackageName());
    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
    // With no signatures the key comes from the package name alone. With several, their strings
    // are appended in array order.
    if (info.signatures != null) {
      for (Signature signature : info.signatures) {
        material.append(signature.toCharsString());
      }
    }
    byte[] digest = MessageDigest.getInstance("MD5").digest(material.toString().getBytes("UTF-8"));
    StringBuilder hex = new StringBuilder();
    for (byte b : digest) {
      // Writes two lowercase digits per byte with a leading zero: 0x0a gives 0a and -1 gives ff,
      // so 16 digest bytes give 32 characters.
      hex.append(String.format("%02x", b & 0xff));
    }
    return hex.toString();
  }
}
