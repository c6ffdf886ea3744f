// Stand-in for Tencent Bugly's upgrade SDK (not served here). There is no upgrade server: the
// setting emu.upgrade (a system property) names a small properties file (UTF-8) that describes the
// newer version: title, newFeature and apkUrl, the package's address. While it is set and can be
// read, a check answers with that version through the listeners the app set (onUpgrade with its
// UpgradeInfo, then onUpgradeSuccess); otherwise it answers "no newer version". Answers come on
// the main thread as the real SDK's do; a check asked for while one is on its way gets that answer.
// The download fetches apkUrl into the shared Download folder on a worker thread: start or resume
// -> downloading (a resume asks for the rest with a Range header), start while downloading ->
// paused, cancel -> deleted with what was saved dropped; the end is complete, an error failed.
// Each change, and the saved length as bytes arrive, is reported to the registered listener.
package com.tencent.bugly.beta;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.beta.download.DownloadListener;
import com.tencent.bugly.beta.download.DownloadTask;
import com.tencent.bugly.beta.upgrade.UpgradeListener;
import com.tencent.bugly.beta.upgrade.UpgradeStateListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class Beta {

    /** Read by Bugly.init: whether to check for an upgrade at start. */
    public static boolean autoCheckUpgrade = true;
    public static UpgradeListener upgradeListener;
    public static UpgradeStateListener upgradeStateListener;

    private static DownloadListener downloadListener;
    private static final DownloadTask task = new DownloadTask();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static boolean checking;
    /** The version the last check found, null for none. */
    private static UpgradeInfo found;
    /** Counts the downloads started; a worker whose number is no longer current stops. */
    private static volatile int run;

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
        if (checking) {
            return;
        }
        checking = true;
        main.post(() -> {
            checking = false;
            found = described();
            if (upgradeListener != null) {
                upgradeListener.onUpgrade(0, found, isManual, isSilence);
            }
            if (upgradeStateListener != null) {
                if (found != null) {
                    upgradeStateListener.onUpgradeSuccess(isManual);
                } else {
                    upgradeStateListener.onUpgradeNoVersion(isManual);
                }
            }
        });
    }

    /** The newer version the file named by emu.upgrade describes, or null. */
    private static UpgradeInfo described() {
        String path = System.getProperty("emu.upgrade");
        if (path == null) {
            return null;
        }
        Properties version = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            version.load(in);
        } catch (IOException e) {
            return null;
        }
        UpgradeInfo info = new UpgradeInfo();
        info.title = version.getProperty("title");
        info.newFeature = version.getProperty("newFeature");
        info.apkUrl = version.getProperty("apkUrl");
        return info;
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
                run++;
                task.setStatus(DownloadTask.PAUSED);
                break;
            case DownloadTask.COMPLETE:
                break;
            default:
                task.setStatus(DownloadTask.DOWNLOADING);
                fetch(found == null ? null : found.apkUrl, task.getSavedLength(), ++run);
                break;
        }
        report();
        return task;
    }

    /** Stops the download and drops what was saved. */
    public static void cancelDownload() {
        run++;
        task.setStatus(DownloadTask.DELETED);
        task.setSavedLength(0L);
        if (found != null && found.apkUrl != null) {
            saved(found.apkUrl).delete();
        }
        report();
    }

    /** Where the package from [url] is saved: the shared Download folder, under its own name. */
    private static File saved(String url) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        return new File(folder, url.substring(url.lastIndexOf('/') + 1));
    }

    /** Fetches [url] from byte [from] on into its file while download [number] is current. */
    private static void fetch(final String url, final long from, final int number) {
        new Thread(() -> {
            try {
                if (url == null) {
                    throw new IOException("no package address");
                }
                final File file = saved(url);
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (from > 0) {
                    connection.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = code == HttpURLConnection.HTTP_PARTIAL ? from : 0;
                try (InputStream in = connection.getInputStream(); RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                    out.setLength(length);
                    out.seek(length);
                    byte[] buffer = new byte[8192];
                    int n;
                    while (run == number && (n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        length += n;
                        final long saved = length;
                        main.post(() -> {
                            if (run == number) {
                                task.setSavedLength(saved);
                                report();
                            }
                        });
                    }
                }
                main.post(() -> {
                    if (run == number) {
                        task.setStatus(DownloadTask.COMPLETE);
                        report();
                        if (downloadListener != null) {
                            downloadListener.onCompleted(task);
                        }
                        if (upgradeStateListener != null) {
                            upgradeStateListener.onDownloadCompleted(true);
                        }
                    } else if (task.getStatus() == DownloadTask.DELETED) {
                        // cancelled while the worker still wrote: what it saved goes too
                        file.delete();
                    }
                });
            } catch (final IOException e) {
                main.post(() -> {
                    if (run == number) {
                        task.setStatus(DownloadTask.FAILED);
                        if (downloadListener != null) {
                            downloadListener.onFailed(task, -1, e.getMessage());
                        }
                    }
                });
            }
        }).start();
    }

    private static void report() {
        if (downloadListener != null) {
            downloadListener.onReceive(task);
        }
    }
}
