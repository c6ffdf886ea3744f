// Stand-in for Tencent Bugly's upgrade SDK (not served here). There is no upgrade server: every
// check answers "no newer version" through the listeners the app set, on the main thread as the
// real SDK's answers come. The download calls move the one download task through its states
// (start or resume -> downloading, start while downloading -> paused, cancel -> deleted) and
// report each change to the registered listener; with nothing to fetch, no bytes arrive.
package com.tencent.bugly.beta;

import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

public final class Beta {

    /** Read by Bugly.init: whether to check for an upgrade at start. */
    public static boolean autoCheckUpgrade = true;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;

    private static DownloadListener downloadListener;
    private static final DownloadTask task = new DownloadTask();

    private Beta() {
    }

    /** A check the user asked for. */
    public static void checkUpgrade() {
        checkUpgrade(true, false);
    }

    public static void checkAppUpgrade() {
        checkUpgrade(true, false);
    }

    public static void checkUpgrade(final boolean isManual, final boolean isSilence) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (upgradeListener != null) {
                    upgradeListener.onUpgrade(0, null, isManual, isSilence);
                }
                if (upgradeStateListener != null) {
                    upgradeStateListener.onUpgradeNoVersion(isManual);
                }
            }
        });
    }

    public static void registerDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    public static void unregisterDownloadListener() {
        downloadListener = null;
    }

    /** Starts or resumes the download, or pauses it while it runs; a complete one stays so. */
    public static DownloadTask startDownload() {
        switch (task.getStatus()) {
            case DownloadTask.DOWNLOADING:
                task.setStatus(DownloadTask.PAUSED);
                break;
            case DownloadTask.COMPLETE:
                break;
            default:
                task.setStatus(DownloadTask.DOWNLOADING);
                break;
        }
        report();
        return task;
    }

    /** Stops the download and drops what was saved. */
    public static void cancelDownload() {
        task.setStatus(DownloadTask.DELETED);
        task.setSavedLength(0L);
        report();
    }

    private static void report() {
        if (downloadListener != null) {
            downloadListener.onReceive(task);
        }
    }
}
