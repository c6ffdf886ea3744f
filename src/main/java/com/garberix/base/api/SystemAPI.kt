package com.garberix.base.api

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import android.os.Process
import com.garberix.base.constant.Config
import com.garberix.base.sdk.getApplication
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * Name of the running process; the main process is named after the package, which is also the
 * FileProvider authority.
 */
fun getAppProcessName(context: Context): String {
    // The process list can be null or miss this pid; either way the package name is returned.
    val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val pid = Process.myPid()
    return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
            ?: context.packageName
}

fun getPackageName(context: Context): String = context.packageName

fun Context.getPackageInfo(): PackageInfo? = getPackageInfo(this, packageName)

/**
 * A null context, or a package that is not installed, gives null instead of an exception.
 */
private fun getPackageInfo(context: Context?, pkg: String): PackageInfo? = try {
    context?.packageManager?.getPackageInfo(pkg, 0)
} catch (e: PackageManager.NameNotFoundException) {
    null
}

/**
 * Only FLAG_SYSTEM counts; a missing applicationInfo means not a system app.
 */
fun PackageInfo.isSystemApp(): Boolean =
        applicationInfo != null && applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0

/**
 * Version name of the given package, empty when it is not installed.
 */
fun getAppVersion(context: Context?, pkg: String): String =
        getPackageInfo(context, pkg)?.versionName ?: ""

/**
 * Version code of the given package, 0 when it is not installed.
 */
@Suppress("DEPRECATION")
fun getAppVersionNum(context: Context?, pkg: String): Int =
        getPackageInfo(context, pkg)?.versionCode ?: 0

/**
 * The activities of other apps that can handle the intent.
 */
fun getAppList(intent: Intent?): List<ResolveInfo> =
        if (intent == null) emptyList()
        else getApplication().packageManager.queryIntentActivities(intent, 0)

/**
 * Sends the intent to the app picked from getAppList; its result comes back with requestCode.
 */
fun openResultActivity(activity: Activity, intent: Intent, info: ResolveInfo?, requestCode: Int) {
    // With no app picked, the intent goes out unchanged and the system resolves it.
    info?.activityInfo?.let {
        intent.component = ComponentName(it.packageName, it.name)
    }
    activity.startActivityForResult(intent, requestCode)
}

/**
 * This device's IPv4 address on the local network, or the loopback address when it has none.
 * The setting emu.local names it instead, for runs with several devices on one machine.
 */
fun getLocalIP(): String {
    // When set, the property wins over every network interface.
    System.getProperty("emu.local")?.let { return it }
    // Any error while listing interfaces falls through to Config.LOCAL_HOST_IP.
    try {
        for (face in NetworkInterface.getNetworkInterfaces()) {
            // Loopback and down interfaces are skipped. The first IPv4 address of the first
            // remaining interface is returned; IPv6 addresses never are.
            if (face.isLoopback || !face.isUp) continue
            face.inetAddresses.toList().firstOrNull { it is Inet4Address }?.let {
                return it.hostAddress
            }
        }
    } catch (e: Exception) {
    }
    return Config.LOCAL_HOST_IP
}

/**
 * The address the LAN listeners (search answers, commands, files) take: every interface, or the
 * one the setting emu.local names.
 */
fun getListenIP(): String = System.getProperty("emu.local", "0.0.0.0")

fun getMobileName(): String = Build.MODEL

fun exitApp() {
    // Ends the process at once; no activity callbacks run first.
    Process.killProcess(Process.myPid())
}
