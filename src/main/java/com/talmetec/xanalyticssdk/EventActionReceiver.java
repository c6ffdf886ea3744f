/*
 * Handles the app's own update-config and upload-data broadcasts. The config action submits an
 * UpdateConfigRunnable with true and stops. When a network is connected, the upload action submits
 * UploadInfoRunnable jobs in ascending priority order 0, 10, 20, 30, each only if that priority's
 * total is under its cap.
 */
package com.talmetec.xanalyticssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmetec.xanalyticssdk.task.UpdateConfigRunnable;
import com.talmetec.xanalyticssdk.task.UploadInfoRunnable;
import com.talmetec.xanalyticssdk.util.AppUtils;
import com.talmetec.xanalyticssdk.util.ThreadUtils;

public final class EventActionReceiver extends BroadcastReceiver
{
  @Override
public final void onReceive(Context paramContext, Intent paramIntent)
  {
    if ("x_action_update_event_config".equals(paramIntent.getAction())) {
      ThreadUtils.executeOnPool(new UpdateConfigRunnable(paramContext, true));
      return;
    }
    if (!"x_action_upload_event_data".equals(paramIntent.getAction()))
      return;
    AppUtils.resetDailyTotals(paramContext);
    if (!AppUtils.isNetworkConnected(paramContext)) {
    	return;
    }
    if (AppUtils.getPriorityZeroTotal(paramContext) < 120000) {
      ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 0));
      // AppUtils.sleep is called on the onReceive thread between submissions, so each one delays
      // this method's return; no call follows the last submission.
      AppUtils.sleep(500L);
    }
    if (AppUtils.getPriorityTenTotal(paramContext) < 90000) {
      ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 10));
      AppUtils.sleep(500L);
    }
    if (AppUtils.getPriorityTwentyTotal(paramContext) < 60000) {
      ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 20));
      AppUtils.sleep(500L);
    }
    if (AppUtils.getPriorityThirtyTotal(paramContext) < 30000)
      ThreadUtils.executeOnPool(new UploadInfoRunnable(paramContext, 30));
  }
}
