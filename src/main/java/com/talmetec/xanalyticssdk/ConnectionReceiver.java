/*
 * Reacts to connectivity broadcasts registered by XAnalyticsConfigure.init. When an active network
 * is available and no config_version preference is stored, it submits an UpdateConfigRunnable to
 * the pool. Either way, eight seconds later it submits one UploadInfoRunnable per priority whose
 * total is under its cap, highest priority first.
 */
package com.talmetec.xanalyticssdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.talmetec.xanalyticssdk.task.UpdateConfigRunnable;
import com.talmetec.xanalyticssdk.task.UploadInfoRunnable;
import com.talmetec.xanalyticssdk.util.AppUtils;
import com.talmetec.xanalyticssdk.util.LogUtils;
import com.talmetec.xanalyticssdk.util.PrefUtils;
import com.talmetec.xanalyticssdk.util.ThreadUtils;

public final class ConnectionReceiver extends BroadcastReceiver
{
  @Override
public final void onReceive(final Context context, Intent paramIntent)
  {
    final NetworkInfo activeNetwork = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();
    final boolean configMissing = TextUtils.isEmpty(PrefUtils.getPrefString(context, "config_version", ""));
    LogUtils.debug("ConnectionReceiver", "networkInfo " + configMissing);
    if ((activeNetwork != null) && (activeNetwork.isAvailable()) && (configMissing)) {
      LogUtils.debug("ConnectionReceiver", "networkInfo ");
      ThreadUtils.executeOnPool(new UpdateConfigRunnable(context, false));
    }
    
    // Handler() binds to the looper of the thread running onReceive, so the delayed check runs
    // there, not on the pool.
    new Handler().postDelayed(new Runnable() {
		
		@Override
		public void run() {
			AppUtils.resetDailyTotals(context);
			if (!AppUtils.isNetworkConnected(context)) return;
			// Caps grow as the priority number falls, from 30000 for priority 30 to 120000 for
			// priority 0; a priority-30 total of 29999 still uploads, 30000 does not.
			if (AppUtils.getPriorityThirtyTotal(context) < 30000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(context, 30));
			}
			if (AppUtils.getPriorityTwentyTotal(context) < 60000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(context, 20));
			}
			if (AppUtils.getPriorityTenTotal(context) < 90000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(context, 10));
			}
			if (AppUtils.getPriorityZeroTotal(context) < 120000) {
				ThreadUtils.executeOnPool(new UploadInfoRunnable(context, 0));
			}
		}
	}, 8000L);
  }
}
