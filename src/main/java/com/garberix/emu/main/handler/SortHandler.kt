/*
 * Gives GameSortActivity the same show and close fragment helpers over fragment_content, plus
 * detection of a swipe that starts at the right edge. isIntercept tracks a gesture in file-level
 * state and, on release or cancel, consumes the event and closes the view holder when the gesture
 * began near the right edge and moved more than 50 px horizontally.
 */
package com.garberix.emu.main.handler

import android.support.v4.app.Fragment
import android.util.Log
import android.view.MotionEvent
import com.garberix.base.sdk.backFragment
import com.garberix.base.sdk.cardAnimTransactionFragment
import com.garberix.base.sdk.upDownAnimTransactionFragment
import com.garberix.emu.R
import com.garberix.emu.cache.getValue
import com.garberix.emu.main.ui.activity.GameSortActivity
import com.garberix.emu.main.ui.fragment.SelectCoreFragment

internal fun GameSortActivity.closeDialogFragment() {
    backFragment(supportFragmentManager)
    viewHolder?.showDialog(false)
}

internal fun GameSortActivity.showDialogFragment(dialogFragment: Fragment) {
    viewHolder?.showDialog(true)
    cardAnimTransactionFragment(supportFragmentManager, R.id.fragment_content, dialogFragment)
}

internal fun GameSortActivity.selectCoreFragment(path: String?) {
    viewHolder?.showDialog(true)
    upDownAnimTransactionFragment(supportFragmentManager, R.id.fragment_content,
            SelectCoreFragment.newInstance(path))
}

/**
 * Top-level state, shared by every GameSortActivity instance.
 */
private var downX = 0f
private var upX = 0f
private var isTouch = false
fun GameSortActivity.isIntercept(event: MotionEvent): Boolean {
    when (event.action) {
        MotionEvent.ACTION_DOWN -> {
            downX = event.x
            upX = event.x
            isTouch = isTouch(event.rawX.toInt())
        }
        MotionEvent.ACTION_MOVE -> upX = event.x
        MotionEvent.ACTION_CANCEL,
        MotionEvent.ACTION_UP -> {
            // For example, getValue(true) = 1000 gives an edge of 950. A down at rawX 960 sets
            // isTouch; moving x from 960 to 900 gives 60 > 50, so the event is consumed.
            if (getXValue(upX, downX) > 50 && isTouch) {
                viewHolder?.close()
                Log.e("touch111", "被打劫了")
                downX = 0f
                upX = 0f
                return true
            }
            Log.e("touch222", "走正常的路")
        }
        else -> {
        }
    }
    return false
}

private fun isTouch(touchX: Int): Boolean {
    // The edge test uses rawX (screen coordinate), while the distance uses event.x.
    val guideValue = (getValue(true) * 0.95).toInt()
    Log.e("touch333", "" + getValue(true) + "    " + touchX)
    return touchX >= guideValue
}

private fun getXValue(x: Float, y: Float): Float {
    // Absolute horizontal distance.
    return if (x >= y) x - y else y - x
}
