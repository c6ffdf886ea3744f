/*
 * Places DirectionView in an activity away from the origin and drives it with screen points on a
 * 150 px circle round its centre. Each new 45° direction gives one touchMove, then the matching
 * direction callback. A further move in the same direction adds nothing. Vertical percent is
 * positive upward, so a point below the centre reads -0.999 and under. The percents do not scale
 * with the 150 px distance: straight directions read 0.999 and diagonals 0.7.
 */
package com.garberix.control.rocker

import android.app.Activity
import android.app.Application
import android.graphics.Point
import android.os.Looper
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DirectionViewTest {

    @Test
    fun reportsEachNewDirectionOnceAndOneRelease() {
        // setup drives the activity to resumed, so the view can be attached and laid out.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val pad = DirectionView(activity)
        // Placed away from the window origin, so screen points must be turned into view points
        val parent = FrameLayout(activity)
        parent.addView(pad, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = 300; topMargin = 100 })
        activity.setContentView(parent)
        // Running the main looper lets layout happen, so getLocationOnScreen includes the margins.
        shadowOf(Looper.getMainLooper()).idle()
        val location = IntArray(2)
        pad.getLocationOnScreen(location)
        // Default edge radius 200: a 400 px square centred 200 px in
        val center = Point(location[0] + 200, location[1] + 200)

        val calls = ArrayList<String>()
        pad.setTouchControlListener(object : OnTouchControlListener {
            override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                calls.add("$horizontalPercent $verticalPercent $angle")
            }
        })
        pad.setActionUpCallback(object : DirectionView.ActionUpListener {
            override fun actionUp() { calls.add("actionUp") }
        })
        pad.setDerectionKeyCallback(object : DirectionView.DerectionKeyCallbackListener {
            override fun upper() { calls.add("upper") }
            override fun under() { calls.add("under") }
            override fun left() { calls.add("left") }
            override fun right() { calls.add("right") }
            override fun upperLeft() { calls.add("upperLeft") }
            override fun upperRight() { calls.add("upperRight") }
            override fun leftLower() { calls.add("leftLower") }
            override fun lowRight() { calls.add("lowRight") }
        })

        // Screen angle, clockwise with y down: 90 is below the centre
        fun at(degree: Int): Point {
            val radian = Math.toRadians(degree.toDouble())
            // Rounded to whole pixels: at(45) is 150 × cos 45° = 106.07, so the point is 106 px
            // right of and 106 px below the centre.
            return Point(center.x + Math.round(150 * Math.cos(radian)).toInt(),
                    center.y + Math.round(150 * Math.sin(radian)).toInt())
        }

        // Straight right is reported as angle 360.0, not 0.
        pad.downEvent(at(0))
        // 15° is still in the right direction, so nothing is reported.
        pad.moveEvent(at(15))
        // Seven points: 45, 90 and so on to 315.
        for (degree in 45..315 step 45) pad.moveEvent(at(degree))
        pad.moveEvent(center)
        // The move to the centre and the release add one 0, 0, -1 report between them, then
        // actionUp.
        pad.upEvent(center)

        assertEquals(listOf(
                "0.999 0.0 360.0", "right",
                "0.7 -0.7 45.0", "lowRight",
                "0.0 -0.999 90.0", "under",
                "-0.7 -0.7 135.0", "leftLower",
                "-0.999 0.0 180.0", "left",
                "-0.7 0.7 225.0", "upperLeft",
                "0.0 0.999 270.0", "upper",
                "0.7 0.7 315.0", "upperRight",
                "0.0 0.0 -1.0", "actionUp"), calls)
    }
}
