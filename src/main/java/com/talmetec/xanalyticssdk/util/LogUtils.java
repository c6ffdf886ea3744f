package com.talmetec.xanalyticssdk.util;

import android.util.Log;

/**
 * Debug lines are written only while debugEnabled is set (XAnalyticsConfigure.setLogEnable);
 * errors always are.
 */
public final class LogUtils
{
  /**
   * Off by default, so debug lines appear only after this is set.
   */
  public static boolean debugEnabled = false;

  private LogUtils() {
  }

  public static void debug(String tag, String msg) {
    if (debugEnabled) {
      // String.valueOf writes a null msg as "null" instead of passing null to Log.
      Log.d(tag, String.valueOf(msg));
    }
  }

  public static void error(String tag, String msg) {
    Log.e(tag, String.valueOf(msg));
  }

  public static void errorWithException(String tag, String msg, Exception e) {
    Log.e(tag, String.valueOf(msg), e);
  }
}
