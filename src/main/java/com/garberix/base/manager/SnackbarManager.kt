/*
 * Snackbar helpers. Every overload ends in one of the two View versions. The four-argument version
 * shows an indefinite bar with a green action and an optional callback, and the two-argument
 * version shows a short message. The Activity overloads anchor the bar on the window's decor view.
 */
package com.garberix.base.manager

import android.app.Activity
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.view.View

/*
 * 显示提示
 * */
fun showSnackbar(
    v: View, mess: String,
    action: String, call: Snackbar.Callback?
) {
    val mSnackbar = Snackbar.make(v, mess, Snackbar.LENGTH_INDEFINITE);
    // The click handler is empty; tapping the action only dismisses the bar.
    mSnackbar.setAction(action) {
        //null do nothing
    }
    mSnackbar.setCallback(call)
    mSnackbar.setActionTextColor(Color.GREEN)
    mSnackbar.show()
}


fun showSnackbar(
    activity: Activity, mess: String,
    action: String, call: Snackbar.Callback?
) {
    val window = activity.window
    val decorView = window.decorView
    showSnackbar(
        decorView,
        mess,
        action,
        call
    )
}

fun showSnackbar(
    activity: Activity, mess: String,
    action: String
) {
    val window = activity.window
    val decorView = window.decorView
    showSnackbar(
        decorView,
        mess,
        action,
        object : Snackbar.Callback() {

            // Both overrides only call super, so this callback adds no behaviour of its own.
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                super.onDismissed(snackbar, event)
            }

            override fun onShown(snackbar: Snackbar) {
                super.onShown(snackbar)
            }
        }
    )
}

fun showSnackbar(v: View, mess: String) {
    Snackbar.make(
        v,
        mess,
        Snackbar.LENGTH_SHORT
    ).show()
}


fun showSnackbar(activity: Activity, mess: String) {
    val window = activity.window
    val decorView = window.decorView
    showSnackbar(
        decorView,
        mess
    )
}
