/*
 * Holds the SDK's process-wide settings and its background triggers. init stores the Application,
 * records the formatted current date under data_change, starts a 10-minute CountDownTimer and
 * registers the connectivity, screen and SDK-action receivers. The timer's onFinish uploads each
 * priority under its cap and then restarts itself, while ScreenOnOffReceiver cancels and restarts
 * the same timer through the package-private timer field. The enable flags are read elsewhere,
 * such as trackEnable in XEventAgent.onEvent.
 */
package com.talmetec.xanalyticssdk;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;

import com.talmetec.xanalyticssdk.task.UploadInfoRunnable;
import com.talmetec.xanalyticssdk.autotrack.ActivityPageTracker;
import com.talmetec.xanalyticssdk.util.AppUtils;
import com.talmetec.xanalyticssdk.util.LogUtils;
import com.talmetec.xanalyticssdk.util.PrefUtils;
import com.talmetec.xanalyticssdk.util.ThreadUtils;

public class XAnalyticsConfigure
{
  /**
   * Built once by getInstance with the application context, so the singleton does not hold an
   * Activity passed by the caller.
   */
  private static XAnalyticsConfigure instance;
  private Application application;
  private Context appContext;
  private ConnectionReceiver connectionReceiver;
  private EventActionReceiver actionReceiver;
  private ActivityPageTracker pageCallbacks = new ActivityPageTracker();
  private boolean trackStarted = false;
  private boolean trackEnable = true; // 统计功能是否生效
  private boolean pageAutoTrackEnable = false; // 页面跟踪功能是否生效
  private boolean widgetAutoTrackEnable = false;
  private boolean uploadOnStart = true;
  private ScreenOnOffReceiver screenReceiver;
  /**
   * Package-private so ScreenOnOffReceiver can cancel it on SCREEN_OFF; null until createTimer
   * runs.
   */
  CountDownTimer timer;

  private XAnalyticsConfigure(Context paramContext) {
    appContext = paramContext;
  }

  /**
   * Double-checked locking: only the first call's context is used, and later calls return the same
   * instance whatever context they pass.
   */
  public static XAnalyticsConfigure getInstance(Context paramContext) {
    if (instance == null) {
      synchronized (XAnalyticsConfigure.class) {
        if (instance == null) {
        	
          instance = new XAnalyticsConfigure(paramContext.getApplicationContext());
        }
      }
    }
    return instance;
  }

  public XAnalyticsConfigure init(Application paramApplication)
  {
    LogUtils.debug("XAnalyticsConfigure", "---init---");
    application = paramApplication;
    PrefUtils.putPrefString(appContext, "data_change", AppUtils.formatDate(System.currentTimeMillis()));
    createTimer();
    
    startCounter();
    
    LogUtils.debug("XAnalyticsConfigure", "registerWifiConnectionReceiver");
    IntentFilter localIntentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
    connectionReceiver = new ConnectionReceiver();
    appContext.registerReceiver(connectionReceiver, localIntentFilter);
    IntentFilter localIntentFilter1 = new IntentFilter();
    localIntentFilter1.addAction("android.intent.action.SCREEN_OFF");
    localIntentFilter1.addAction("android.intent.action.SCREEN_ON");
    screenReceiver = new ScreenOnOffReceiver(appContext);
    appContext.registerReceiver(screenReceiver, localIntentFilter1);
    IntentFilter localIntentFilter2 = new IntentFilter();
    localIntentFilter2.addAction("x_action_update_event_config");
    localIntentFilter2.addAction("x_action_upload_event_data");
    actionReceiver = new EventActionReceiver();
    // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so only broadcasts sent
    // from within this app reach the two SDK actions.
    if (Build.VERSION.SDK_INT >= 33) {
      appContext.registerReceiver(actionReceiver, localIntentFilter2, Context.RECEIVER_NOT_EXPORTED);
    } else {
      appContext.registerReceiver(actionReceiver, localIntentFilter2);
    }
    // Returns the singleton so setters can be chained after init.
    return instance;
  }

  public void init(Context paramContext)
  {
    // A null context falls back to AppUtils.getApplication(); otherwise the application context is
    // cast to Application.
    init(paramContext == null ? AppUtils.getApplication() : (Application) paramContext.getApplicationContext());
  }

  public boolean isPageAutoTrackEnable() {
    return pageAutoTrackEnable;
  }

  public boolean isTrackEnable() {
    return trackEnable;
  }

  public boolean isWidgetAutoTrackEnable() {
    return widgetAutoTrackEnable;
  }

  public void recycle()
  {
    if (application != null) {
      application.unregisterReceiver(connectionReceiver);
      application.unregisterActivityLifecycleCallbacks(pageCallbacks);
    }
  }

  public XAnalyticsConfigure setLogEnable(boolean paramBoolean)
  {
    LogUtils.debugEnabled = paramBoolean;
    LogUtils.debug("XAnalyticsConfigure", "setLogEnable: " + paramBoolean);
    return instance;
  }

  public XAnalyticsConfigure setPageAutoTrackEnable(boolean paramBoolean)
  {
    pageAutoTrackEnable = paramBoolean;
    LogUtils.debug("XAnalyticsConfigure", "setPageAutoTrackEnable: " + paramBoolean);
    // Allows page tracking to be switched before init by taking the Application from AppUtils.
    if (application == null) {
      application = AppUtils.getApplication();
    }
    if (paramBoolean) {
      application.registerActivityLifecycleCallbacks(pageCallbacks);
    } else {
      application.unregisterActivityLifecycleCallbacks(pageCallbacks);
    }
    return instance;
  }

  public XAnalyticsConfigure setTrackEnable(boolean paramBoolean)
  {
    trackEnable = paramBoolean;
    LogUtils.debug("XAnalyticsConfigure", "setTrackEnable: " + paramBoolean);
    return instance;
  }

  public XAnalyticsConfigure setWidgetAutoTrackEnable(boolean paramBoolean)
  {
    widgetAutoTrackEnable = paramBoolean;
    LogUtils.debug("XAnalyticsConfigure", "setWidgetAutoTrackEnable: " + paramBoolean);
    return instance;
  }
  
  private void createTimer() {
	  // An interval equal to the duration makes the timer a single 10-minute delay; the periodic
	  // behaviour comes from onFinish calling startCounter again.
	  timer = new CountDownTimer(600000L, 600000L) {
			
			@Override
			public void onTick(long millisUntilFinished) {
				LogUtils.debug("onTick", "onTick");
				
			}
			
			@Override
			public void onFinish() {
				LogUtils.debug("onFinish", "onFinish");
				// Uses the same per-priority caps as the receivers, in descending priority order.
				// With no network it returns before startCounter, so the cycle stops until a later
				// SCREEN_ON or init starts it again.
				AppUtils.resetDailyTotals(appContext);
				boolean flag = AppUtils.isNetworkConnected(appContext);
				if (!flag) return;
				if (AppUtils.getPriorityThirtyTotal(appContext) < 30000) {
					ThreadUtils.executeOnPool(new UploadInfoRunnable(appContext, 30));
				}
				if (AppUtils.getPriorityTwentyTotal(appContext) < 60000) {
					ThreadUtils.executeOnPool(new UploadInfoRunnable(appContext, 20));
				}
				if (AppUtils.getPriorityTenTotal(appContext) < 90000) {
					ThreadUtils.executeOnPool(new UploadInfoRunnable(appContext, 10));
				}
				if (AppUtils.getPriorityZeroTotal(appContext) < 120000) {
					ThreadUtils.executeOnPool(new UploadInfoRunnable(appContext, 0));
				}
				
				//重新开始倒计时
				startCounter();
			}
		};
  }
  
  public void startCounter(){
	  // Creates the timer lazily if init has not run, so a SCREEN_ON before init still has a timer
	  // to start.
	  if(timer == null){
		  createTimer();
	  }
	  
	  timer.start();
  }
}
