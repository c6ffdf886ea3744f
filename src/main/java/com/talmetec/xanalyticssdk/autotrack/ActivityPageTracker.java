package com.talmetec.xanalyticssdk.autotrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.talmetec.xanalyticssdk.XEventAgent;

import java.util.HashMap;

/**
 * Page tracking (XAnalyticsConfigure.setPageAutoTrackEnable): each time an activity leaves the
 * screen, a page event (id 0) is recorded from its resume to now. The alias is the page name set
 * by XEventAgent.setPageName, else the class name; activities in XEventAgent's ignore list are
 * not tracked.
 */
public class ActivityPageTracker implements Application.ActivityLifecycleCallbacks
{
  private static final long PAGE_EVENT_ID = 0L;
  /**
   * Keyed by the activity object, so two instances of one class are timed apart.
   */
  private final HashMap<Activity, Long> resumedAt = new HashMap<Activity, Long>();

  @Override
  public void onActivityResumed(Activity activity) {
    resumedAt.put(activity, System.currentTimeMillis());
  }

  @Override
  public void onActivityPaused(Activity activity) {
    // Removed here, so a pause with no resume before it records nothing, and each resume counts
    // once.
    Long start = resumedAt.remove(activity);
    // getCanonicalName is null for anonymous and local classes.
    String page = activity.getClass().getCanonicalName();
    if (start == null || XEventAgent.getInstance(activity).getIgnoreActivies().contains(page)) {
      return;
    }
    String name = XEventAgent.getInstance(activity).getPagesNames().get(page);
    XEventAgent.getInstance(activity).onEvent(PAGE_EVENT_ID, name != null ? name : page, "", start);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    // Drops the entry of an activity destroyed with no pause after its last resume.
    resumedAt.remove(activity);
  }
}
