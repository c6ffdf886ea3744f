/*
 * Single-method interface that passes a MotionEvent on to its implementer.
 */
package com.garberix.base.aidl

import android.view.MotionEvent

interface OnFragmentTouchListener {
    fun touchEvent(event: MotionEvent)
}
