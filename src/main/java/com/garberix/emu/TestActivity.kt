/*
 * A test screen that routes multi-touch input to two on-screen rockers, a TouchView and a
 * JoystickView. dispatchTouchEvent turns each MotionEvent into down, up or per-pointer move calls
 * on the inner ViewHolder. The ViewHolder binds a pointer id to a rocker on down and releases it
 * on up. The two pointer-id fields in the activity hold that binding, so a second finger can drive
 * the other rocker at the same time.
 */
package com.garberix.emu

import android.graphics.Point
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.garberix.base.common.BaseActivity
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.control.rocker.JoystickView
import com.garberix.control.rocker.TouchView
import com.garberix.emu.game.handler.isTouchPointInView

class TestActivity : BaseActivity(), View.OnClickListener {

    override fun getContentView(): View? {
        return createView(this, R.layout.activity_test1)
    }

    override fun onClick(v: View) {

    }


    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        backgroundView = findViewById(R.id.ivBg)
    }

    private var viewHolder: TestActivity.ViewHolder? = null
    private var backgroundView: ImageView? = null
    // -1 means no pointer is bound to the rocker
    private var rocker1PointerId: Int = -1
    /**
     * Same rule as rocker1PointerId, but for the JoystickView.
     */
    private var rocker2PointerId: Int = -1

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Only the down and up branches use this point; the move branch reads each pointer's
        // coordinates itself.
        var point: Point = Point()
        point?.x = ev.getX(ev.actionIndex)?.toInt()!!
        point?.y = ev.getY(ev.actionIndex)?.toInt()!!
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_POINTER_DOWN -> {
                viewHolder?.onDown(ev, point)

            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_UP -> {
                viewHolder?.onUp(ev, point)

            }
            MotionEvent.ACTION_MOVE -> {
                // A move carries every pointer still down, so each one reaches its rocker.
                for (i in 0 until ev.pointerCount) {
                    viewHolder?.onMove(ev.getPointerId(i), Point(ev.getX(i).toInt(), ev.getY(i).toInt()))
                }
            }
        }
        // The event is still handed to super, so the normal view hierarchy receives it as well as
        // the rockers.
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Holds the rocker and button views; the pointer-id state it updates lives in the outer
     * activity, which is why it is an inner class.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private var rocker1View: TouchView
        private var rocker2View: JoystickView
        private var buttonAView: Button
        private var buttonBView: Button


        init {
            rocker1View = getView(R.id.rocker1) as TouchView
            rocker2View = getView(R.id.rocker2) as JoystickView
            buttonAView = getView(R.id.buttonA) as Button
            buttonBView = getView(R.id.buttonB) as Button
        }

        /**
         * The first match wins: a point inside rocker1 binds there even if rocker2 overlaps it. A
         * down outside both rockers binds nothing. A new finger landing on a rocker already held
         * takes over its binding.
         */
        fun onDown(ev: MotionEvent, point: Point) {
            if (isTouchPointInView(rocker1View, point)) {
                rocker1PointerId = ev.getPointerId(ev.actionIndex)
                rocker1View.downEvent(point)
            } else if (isTouchPointInView(rocker2View, point)) {
                rocker2PointerId = ev.getPointerId(ev.actionIndex)
                rocker2View.downEvent(point)
            }
        }

        fun onUp(ev: MotionEvent, point: Point) {
            // Only the pointer bound to a rocker releases it; lifting any other finger leaves both
            // bindings alone.
            val eventPointerId = ev.getPointerId(ev.actionIndex)
            if (eventPointerId == rocker1PointerId) {
                rocker1PointerId = -1
                rocker1View.upEvent(point)

            } else if (eventPointerId == rocker2PointerId) {
                rocker2PointerId = -1
                rocker2View.upEvent(point)
            }
        }

        /**
         * One pointer of a move: it moves the rocker it owns, or claims a free rocker it slid onto.
         */
        fun onMove(eventPointerId: Int, point: Point) {
            if (rocker1PointerId == eventPointerId) {
                rocker1View.moveEvent(point)
            } else if (rocker2PointerId == eventPointerId) {
                rocker2View.moveEvent(point)
            } else {
                // An unbound pointer claims a rocker only if that rocker is free (-1) and the
                // point lies inside it. For example, a finger that went down on empty space and
                // slid onto rocker2 binds there and sends downEvent.
                if (rocker1PointerId == -1 && isTouchPointInView(rocker1View, point)) {
                    rocker1PointerId = eventPointerId
                    rocker1View.downEvent(point)
                } else if (rocker2PointerId == -1 && isTouchPointInView(rocker2View, point)) {
                    rocker2PointerId = eventPointerId
                    rocker2View.downEvent(point)
                }
            }
        }


    }
}
