// Stand-in for Tencent Bugly's upgrade SDK (not served here).
package com.tencent.bugly.beta.download;

public interface DownloadListener {
    /** The task changed: its status or the bytes saved so far. */
    void onReceive(DownloadTask task);

    void onCompleted(DownloadTask task);

    void onFailed(DownloadTask task, int code, String message);
}
