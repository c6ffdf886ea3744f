/*
 * Two checks on JoystickView. Touches 20° past each 45° direction still snap to that direction's
 * angle and are reported once each through touchMove; the release gives 0, 0, -1. With native
 * graphics and both drawables set, drawing the view colours its centre pixel.
 */
package com.garberix.control.rocker

import android.app.Activity
import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.Looper
import android.widget.FrameLayout
import com.garberix.control.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class JoystickViewTest {

    @Test
    fun snapsTheTouchAngleToEightDirectionsAndReleasesToMinusOne() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val stick = JoystickView(activity)
        // Placed away from the window origin, so screen points must be turned into view points
        val parent = FrameLayout(activity)
        parent.addView(stick, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT).apply { leftMargin = 50; topMargin = 250 })
        activity.setContentView(parent)
        // Running the main looper lets layout happen, so the screen location includes the margins.
        shadowOf(Looper.getMainLooper()).idle()
        val location = IntArray(2)
        stick.getLocationOnScreen(location)
        // Default edge radius 200: a 400 px square centred 200 px in
        val center = Point(location[0] + 200, location[1] + 200)
        val calls = ArrayList<String>()
        stick.setTouchControlListener(object : OnTouchControlListener {
            override fun touchMove(horizontalPercent: Float, verticalPercent: Float, angle: Double) {
                calls.add("$horizontalPercent $verticalPercent $angle")
            }
        })

        // 20° off each direction still snaps to it
        fun at(degree: Int): Point {
            val radian = Math.toRadians(degree.toDouble())
            // at(-20) is 141 px right of and 51 px above the centre, which snaps to 360.
            return Point(center.x + Math.round(150 * Math.cos(radian)).toInt(),
                    center.y + Math.round(150 * Math.sin(radian)).toInt())
        }
        stick.downEvent(at(-20))
        // 65 through 335: each point is 20° from its step and 25° from the next, so it snaps to
        // the step.
        for (degree in 45..315 step 45) stick.moveEvent(at(degree + 20))
        // The release reads 0, 0, -1 wherever it happens.
        stick.upEvent(at(315))

        assertEquals(listOf("0.999 0.0 360.0", "0.7 -0.7 45.0", "0.0 -0.999 90.0", "-0.7 -0.7 135.0",
                "-0.999 0.0 180.0", "-0.7 0.7 225.0", "0.0 0.999 270.0", "0.7 0.7 315.0",
                "0.0 0.0 -1.0"), calls)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun drawsItsBackgroundAndStickDrawables() {
        val context = RuntimeEnvironment.getApplication()
        // Both attributes point at the same framework drawable, so any drawn pixel is
        // non-transparent.
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.control_background, "@android:drawable/star_big_on")
                .addAttribute(R.attr.touch_drawable, "@android:drawable/star_big_on")
                .build()
        val stick = JoystickView(context, attrs)
        // The view has no parent, so it is laid out by hand at its own size.
        stick.layout(0, 0, stick.size, stick.size)
        val bitmap = Bitmap.createBitmap(stick.size, stick.size, Bitmap.Config.ARGB_8888)
        // Native graphics mode makes Robolectric rasterize into the bitmap, so pixels can be read
        // back.
        stick.draw(Canvas(bitmap))

        // Background and stick are both centred
        assertNotEquals(Color.TRANSPARENT, bitmap.getPixel(stick.size / 2, stick.size / 2))
    }
}
