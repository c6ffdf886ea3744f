/*
 * Helpers that place views on the screen. setButtonLayout fixes a view's position as FrameLayout
 * margins. resetLayout moves a view to a target point, keeps it inside the screen (widened by
 * backButtonHight), and syncs x and y with the new layout. buttonReset slides a DragRelativeLayout
 * to an end point with a 300 ms translation and, when that ends, fixes the end point with
 * setButtonLayout. screenXY reads a view's on-screen location.
 */
package com.garberix.emu.widget.drag

import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.garberix.base.manager.backButtonHight
import com.garberix.base.sdk.getScreenHeight
import com.garberix.base.sdk.getScreenWidth

/**
 * Clears any running animation first, then keeps the current width and height and sets the left
 * and top margins to x and y; the parent must accept FrameLayout.LayoutParams.
 */
fun View.setButtonLayout(x: Int, y: Int) {
    clearAnimation()
    val margin = ViewGroup.MarginLayoutParams(layoutParams)
    margin.setMargins(x, y, x + margin.width, y + margin.height)
    layoutParams = FrameLayout.LayoutParams(margin)
}

private fun resetLayout(view: View, left: Int, top: Int) {

    view.clearAnimation()
    val parentHeight = getScreenHeight()
    // The allowed width is the screen width plus backButtonHight.
    val parentWidth = getScreenWidth() + backButtonHight

    // The offset is measured from view.x, which includes translation. Example: x 100 and left 150
    // give dx 50, so the layout edges shift 50 pixels.
    val dx = (left - view.x).toInt()
    val dy = (top - view.y).toInt()

    var l = view.left + dx
    var r = view.right + dx
    var t = view.top + dy
    var b = view.bottom + dy

    // keep the view inside the screen bounds
    if (l < 0) {
        l = 0
        r = view.width
    }
    if (r > parentWidth) {
        l = parentWidth - view.width
        r = parentWidth
    }
    if (t < 0) {
        t = 0
        b = view.height
    }
    if (b > parentHeight) {
        t = parentHeight - view.height
        b = parentHeight
    }

    view.layout(l, t, r, b)
    // Sets the position from the clamped layout, so translation cannot move the view back past
    // the clamped edges.
    view.x = l + view.translationX
    view.y = t + view.translationY
}

fun initLayout(view: View, x: Int, y: Int) {
    // Uses measured size, so the view must already have been measured.
    view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
}
fun setLayout(isInit: Boolean, view: View, x: Int, y: Int) {
    if (isInit) {
        resetLayout(view, x, y)
    } else {
        resetLayout(view, x, y)
    }
}
fun buttonReset(control: DragRelativeLayout, endX: Number, endY: Number) {
    control.initMoving()
    // Nothing is animated unless the control reports isMoving after initMoving.
    if (!control.isMoving) return
    val xy = control.getXY()
    val startX = xy[0]
    val startY = xy[1]

    // Offsets run from the current position to the end. Example: a start x of 200 and an endX of
    // 50 give a slide of -150.
    val translateAnimation = TranslateAnimation(
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, endX.toFloat() - startX,
            Animation.ABSOLUTE, 0f,
            Animation.ABSOLUTE, endY.toFloat() - startY)
    translateAnimation.duration = 300
    control.startAnimation(translateAnimation)
    control.reset()
    translateAnimation.setAnimationListener(object:Animation.AnimationListener{
        override fun onAnimationRepeat(animation: Animation?) {}

        override fun onAnimationEnd(animation: Animation?) {
            // A TranslateAnimation only draws the view shifted, so the end point is fixed as
            // margins here once the slide finishes.
            control.setButtonLayout(endX.toInt(), endY.toInt())
        }

        override fun onAnimationStart(animation: Animation?) { }
    })
}

/**
 * The view's position on the screen, x then y. The game pads lay their keys out with these values
 * over a full-screen parent.
 */
internal fun screenXY(view: View): IntArray {
    val location = IntArray(2)
    view.getLocationOnScreen(location)
    return location
}
