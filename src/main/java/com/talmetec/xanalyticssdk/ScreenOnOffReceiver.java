/*
 * Uses screen on and off broadcasts to upload after long idle periods. SCREEN_OFF records the
 * screen-off moment on the elapsedRealtime clock, in screenOffTime and through
 * AppUtils.saveScreenOffTime, and cancels the shared 10-minute timer in XAnalyticsConfigure.
 * SCREEN_ON compares the gap with 10 minutes, uploads each priority under its cap when the gap is
 * larger, and restarts the timer.
 */
package com.talmetec.xanalyticssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.talmetec.xanalyticssdk.task.UploadInfoRunnable;
import com.talmetec.xanalyticssdk.util.AppUtils;
import com.talmetec.xanalyticssdk.util.LogUtils;
import com.talmetec.xanalyticssdk.util.ThreadUtils;

public final class ScreenOnOffReceiver extends BroadcastReceiver
{
  private Context appContext;
  /**
   * Starts at 0, so a SCREEN_ON before any SCREEN_OFF measures from boot.
   */
  private long  screenOffTime;

  public ScreenOnOffReceiver(Context paramContext)
  {
    appContext = paramContext;
  }

  @Override
public final void onReceive(Context paramContext, Intent paramIntent)
  {
    String action = paramIntent.getAction();
    LogUtils.debug("ScreenOnOffReceiver", "action is " + action);
    if ("android.intent.action.SCREEN_ON".equals(action)) {
      // Example: off at 1,000,000 ms and on at 1,700,000 ms gives a 700,000 ms gap, above 600,000,
      // so uploads run.
      if (SystemClock.elapsedRealtime() - this.screenOffTime > 600000L) {
    	  LogUtils.debug("ScreenOnOffReceiver", "elapsedRealtime > 10min ,upload right now");
    	  AppUtils.resetDailyTotals(paramContext);
    	  boolean flag = AppUtils.isNetworkConnected(paramContext);
    	  // Returning here also skips clearing the stored time and restarting the counter, so the
    	  // earliest screen-off time is kept for the next cycle.
    	  if (!flag)
    		  return;
    	  AppUtils.saveScreenOffTime(appContext, 0L);
    	  
    	  if (AppUtils.getPriorityThirtyTotal(paramContext) < 30000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 30));
			}
			if (AppUtils.getPriorityTwentyTotal(paramContext) < 60000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 20));
			}
			if (AppUtils.getPriorityTenTotal(paramContext) < 90000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 10));
			}
			if (AppUtils.getPriorityZeroTotal(paramContext) < 120000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 0));
			}
     }
      
      XAnalyticsConfigure.getInstance(paramContext).startCounter();
    }else if ("android.intent.action.SCREEN_OFF".equals(action)) {
    	// A stored non-zero time from the current boot keeps the earliest screen-off. Repeated off and on cycles without
    	// an upload do not reset the 10-minute gap.
    	long ts = this.appContext.getApplicationContext().getSharedPreferences("pref_config", 0).getLong("pref_x_screen_off_time", 0L);
    	// elapsedRealtime restarts at boot, so a stored value above the current reading belongs to
    	// an earlier boot and is replaced.
    	if (ts == 0L || ts > SystemClock.elapsedRealtime()) {
    		screenOffTime = SystemClock.elapsedRealtime();
    		AppUtils.saveScreenOffTime(this.appContext, screenOffTime);
    	} else {
    		this.screenOffTime = ts;
      }
      
      LogUtils.debug("ScreenOnOffReceiver", "screen off");
      
      XAnalyticsConfigure instance = XAnalyticsConfigure.getInstance(paramContext);
      if(instance.timer != null){
    	  instance.timer.cancel();
      }
    }
  }

  
}
