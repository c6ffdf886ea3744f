package com.garberix.emu.tools

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.garberix.emu.http.HttpConfig

/**
 * Opens the players' group in the QQ app: a VIEW of HttpConfig.QQ_GROUP_PATH + key. Returns
 * whether an app took it (false when QQ is not installed).
 */
fun joinQQGroup(activity: Activity, key: String): Boolean {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(HttpConfig.QQ_GROUP_PATH + key))
    return try {
        activity.startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}
