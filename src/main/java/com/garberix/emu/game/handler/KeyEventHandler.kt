package com.garberix.emu.game.handler

import android.graphics.Point
import android.view.MotionEvent
import android.view.View

fun isTouchInView(view: View, p: Point, eventId: Int, count: Int, event: MotionEvent): Boolean {
    return isTouchPointInView(view, p) && view.visibility == View.VISIBLE
            && isNotActionUp(eventId, count, event)
}

fun isNotActionUp(id: Int, count: Int, event: MotionEvent): Boolean {
    return when {
        // With one pointer, any up ends the touch; with more, only this pointer's up counts, which
        // is POINTER_UP plus the pointer index shifted into bits 8 and up.
        count <= 1 -> event.action != MotionEvent.ACTION_UP && event.actionMasked != MotionEvent.ACTION_UP
        else -> event.action != (MotionEvent.ACTION_POINTER_UP + event.findPointerIndex(id).shl(8))
    }
}

fun isTouchPointInView(v: View?, p: Point): Boolean {
    if (v == null) return false
    val x = p.x
    val y = p.y

    val location = IntArray(2)
    v.getLocationOnScreen(location)
    val left = location[0]
    val top = location[1]
    val right = left + v.measuredWidth
    val bottom = top + v.measuredHeight
    // Bounds are inclusive and in screen coordinates, so p must be a raw screen point.
    return top <= y && bottom >= y && x >= left && x <= right
}
