/*
 * Wraps activity, fragment and intent chores for BaseActivity. The window helpers forward to the
 * StatebarManager functions, and initOrientationListener re-applies immersive mode on every
 * orientation change. The listener it returns must be kept and handed to
 * onDestroyOrientationListener to stop it. The fragment helpers push transactions onto the back
 * stack, some with bottom-to-top slide animations. The Intent pass* setters and the BaseActivity
 * get* readers share the same three extra keys, so a value written on one side is read back on the
 * other.
 */
package com.garberix.base.sdk

import android.content.Intent
import android.hardware.SensorManager
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.view.OrientationEventListener
import android.view.View

import com.garberix.base.R
import com.garberix.base.api.isNull
import com.garberix.base.common.BaseActivity

fun BaseActivity.createView(layout:Int): View = createView(currActivity, layout)

fun BaseActivity.hideBottomFullUI() = com.garberix.base.manager.hideBottomFullUI(window)

fun BaseActivity.showBottomUI() = com.garberix.base.manager.showBottomUI(window)

fun BaseActivity.initOrientationListener():OrientationEventListener{
    val activity = this
    val listener = object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
        override fun onOrientationChanged(i: Int) {
            activity.hideBottomFullUI()
        }
    }
    // Without an orientation sensor the listener stays disabled and never fires.
    if (listener.canDetectOrientation()) {
        listener.enable()
    } else {
        listener.disable()
    }
    return listener
}

fun onDestroyOrientationListener(listener : OrientationEventListener?){
    if (!isNull(listener)) {
        listener?.disable()
    }
}

fun upDownAnimTransactionFragment(fm: FragmentManager?, fragmentId:Int,  fragment: Fragment) = addAnimFragment(fm,fragmentId,fragment,intArrayOf(R.anim.in_bottom_to_top,R.anim.out_top_to_bottom,R.anim.in_top_to_bottom,R.anim.out_bottom_to_top))

fun cardAnimTransactionFragment(fm: FragmentManager?, fragmentId:Int,  fragment: Fragment){
    val intArrayOf = intArrayOf(R.anim.card_flip_left_in,R.anim.card_flip_left_out,R.anim.card_flip_right_in,R.anim.card_flip_right_out)
    addFragment(fm,fragmentId,fragment)
}


fun showNewFragment(fm: FragmentManager?, fragmentId:Int,  fragment: Fragment) {
    // popBackStack only queues the pop, which runs before the add queued below, so the new
    // fragment takes the place of the top back stack entry; a null fm fails at the !! below.
    fm?.popBackStack()
    val beginTransaction = fm!!.beginTransaction()
    beginTransaction.setCustomAnimations(R.anim.in_bottom_to_top,R.anim.out_top_to_bottom,R.anim.in_top_to_bottom,R.anim.out_bottom_to_top)
    beginTransaction.add(fragmentId,fragment)
    beginTransaction.show(fragment)
    beginTransaction.addToBackStack(null)
    beginTransaction.commit()
}

fun Intent.passJson(json:String?) {
    putExtra("pass_json",json)
}

fun Intent.passPage(page:Int) {
    putExtra("pass_page",page)
}

fun Intent.passBoolean(bool:Boolean) {
    putExtra("pass_boolean",bool)
}

/**
 * Missing extras fall back to 0 here, false in getBoolean and null in getPassJson.
 */
fun BaseActivity.getPage() = intent.getIntExtra("pass_page", 0)

fun BaseActivity.getBoolean() = intent.getBooleanExtra("pass_boolean", getFalse())

fun BaseActivity.getPassJson() = intent.getStringExtra("pass_json")
