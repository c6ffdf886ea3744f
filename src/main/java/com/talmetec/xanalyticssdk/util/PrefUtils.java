/*
 * Gives every caller the SDK's private pref_config SharedPreferences, reopened by name on each
 * call. putPrefString writes to disk asynchronously, but the next getPrefString already sees the
 * value.
 */
package com.talmetec.xanalyticssdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file, pref_config (ScreenOnOffReceiver reads it by that name).
 */
public final class PrefUtils
{
  public static final String PREF_NAME = "pref_config";

  private PrefUtils() {
  }

  public static SharedPreferences getPrefs(Context context) {
    return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
  }

  public static String getPrefString(Context context, String key, String defValue) {
    return getPrefs(context).getString(key, defValue);
  }

  public static void putPrefString(Context context, String key, String value) {
    getPrefs(context).edit().putString(key, value).apply();
  }
}
