/*
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
package com.garberix.base.manager

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/*
 * 弹出键盘
 */
fun showInput(et: EditText?) {
    val context = et?.context
    // Focus is requested first because showSoftInput acts on the focused view. A null EditText
    // leaves everything null, and nothing happens.
    et?.requestFocus()
    (context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?)?.showSoftInput(
        et,
        InputMethodManager.SHOW_IMPLICIT
    );
}

/*
 * 关闭键盘
 */
fun hideInput(activity: Activity) {
    val imm: InputMethodManager =
        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // peekDecorView returns null before the window's decor exists, and then the keyboard is left
    // as it is.
    val v: View? = activity.window.peekDecorView()
    if (v != null) {
        imm.hideSoftInputFromWindow(v.windowToken, 0) //隐藏键盘
    }
}
