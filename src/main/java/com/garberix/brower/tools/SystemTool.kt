package com.garberix.brower.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.garberix.base.api.isEmpty
import com.garberix.base.sdk.getApplication
import java.io.File

//获取应用列表
fun getAppList(): List<PackageInfo> {
    val manager = getApplication().packageManager
    val installedPackages = manager.getInstalledPackages(0)
    for (item in installedPackages) {
        val ai = item.applicationInfo
        // The system flag is computed but not used; every installed package is returned.
        val flag = (ai.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }
    return installedPackages
}

fun openCLD(packageName: String?, context: Context) {
    var cldPackageInfo: PackageInfo? = null
    try {
        // A missing package ends the call before any query is made.
        cldPackageInfo = context.packageManager.getPackageInfo("cld.navi.mainframe", 0)
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        return
    }
    val intent = Intent("android.intent.action.MAIN", null)
    intent.addCategory("android.intent.category.LAUNCHER")
    intent.setPackage(cldPackageInfo?.packageName)
    val resolveinfoList = context.packageManager.queryIntentActivities(intent, 0)
    // firstOrNull() gives null when no launcher activity matches.
    val resolveInfo = resolveinfoList.firstOrNull()
    if (resolveInfo != null) {
        val className = resolveInfo.activityInfo.name
        val intent2 = Intent("android.intent.action.MAIN")
        intent2.addCategory("android.intent.category.LAUNCHER")
        // The component pairs the packageName argument with the activity class found in the
        // queried package.
        val comp = ComponentName(packageName, className)
        intent2.component = comp
        context.startActivity(intent2)
    }
}

fun File?.canScan(): Boolean {
    val file = this ?: return false
    if (!file.exists()) return false
    if (file.isDirectory && file.canRead()) {
        // An empty folder, or one that lists as null, counts as not scannable, so callers can
        // iterate listFiles without a null check.
        return file.listFiles()?.isEmpty() == false
    }
    return false
}
