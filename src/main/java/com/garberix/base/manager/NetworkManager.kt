package com.garberix.base.manager

import android.content.Context
import android.net.ConnectivityManager

/**
 * True when the device has a connected network of any kind.
 */
@Suppress("DEPRECATION")
fun isNetWorkAvailable(context: Context): Boolean {
    // A missing service or no active network counts as offline.
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    return manager?.activeNetworkInfo?.isConnected ?: false
}
