/*
 * Hides and shows a window's system bars and reports the navigation bar height. hideBottomFullUI
 * applies immersive-sticky flags and installs a listener that calls it again 800 ms after the bars
 * reappear. backButtonHight reads the platform navigation_bar_height dimension, but only when
 * hasNavBar reports a bar. hasNavBar weighs the platform config flag against the qemu.hw.mainkeys
 * property.
 */
package com.garberix.base.manager

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewConfiguration
import android.view.Window

import com.garberix.base.sdk.getApplication

fun hideBottomFullUI(window: Window) {

    val decorView = window.decorView
    val uiOptions = (View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    decorView.systemUiVisibility = uiOptions
    // A color of 0 is fully transparent ARGB.
    window.navigationBarColor = 0

    // hide the bars again shortly after they become visible
    decorView.setOnSystemUiVisibilityChangeListener { visibility ->
        if (visibility == 0) {
            // Handler() binds to the calling thread's Looper, so this listener needs a thread that
            // has one, such as the main thread.
            Handler().postDelayed(object : Runnable {

                override fun run() {
                    hideBottomFullUI(window)
                }
            }, 800)
        }
    }
}

fun showBottomUI(window: Window) {
    val decorView = window.decorView
    decorView.systemUiVisibility = 0
}

val backButtonHight: Int get() {
    val app = getApplication()
    if (hasNavBar(app)) {
        val res = app.resources
        val resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android")
        // getIdentifier returns 0 for an unknown name, which leaves the height at 0.
        if (resourceId > 0) {
            return res.getDimensionPixelSize(resourceId)
        }
    }

    return 0
}

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
fun hasNavBar(context: Context): Boolean {
    val resources = context.resources
    val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return if (id != 0) {
        var hasNav = resources.getBoolean(id)
        val value = getNavBarOverride()

        // The property overrides the config flag: "1" forces no bar, "0" forces one, and any other
        // value or null keeps the config value.
        if ("1" == value) {
            hasNav = false
        } else if ("0" == value) {
            hasNav = true
        }

        hasNav
    } else {
        //判断当前是否有 menu, home按键 (针对于有导航栏和无导航两类设备)
        !ViewConfiguration.get(context).hasPermanentMenuKey()
    }
}

// reads the qemu.hw.mainkeys system property, null if unavailable
@SuppressLint("PrivateApi", "ObsoleteSdkInt")
private fun getNavBarOverride(): String? {
    var override: String? = null
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getDeclaredMethod("get", String::class.java)
            m.isAccessible = true
            // A null result fails the String cast and ends in the catch, so the function returns
            // null.
            override = m.invoke(null, "qemu.hw.mainkeys") as String
        } catch (e: Throwable) {

        }

    }
    return override
}
