/*
 * Base activity that builds its screen in a fixed sequence and routes framework callbacks through
 * single listener slots. onCreate stores the saved state, calls beforeCreate, runs the framework
 * create, then sets the subclass view and calls initView and initData in that order. Touch events,
 * permission results and activity results are each handed on together with one listener slot that
 * the setters fill. A new registration replaces the old one. onDestroy clears the touch slot and
 * passes the orientation listener on for teardown.
 */
package com.garberix.base.common

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import com.garberix.base.aidl.OnFragmentTouchListener
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.aidl.OnSelectPhotoBackListener
import com.garberix.base.api.getSize
import com.garberix.base.manager.handlerPermissionsResult
import com.garberix.base.sdk.handlerPhotoResult
import com.garberix.base.sdk.hideBottomFullUI
import com.garberix.base.sdk.initOrientationListener
import com.garberix.base.sdk.onDestroyOrientationListener

abstract class BaseActivity : AppCompatActivity() {

    private var mData: Bundle? = null
    private var mFragmentOnTouchEventListener: OnFragmentTouchListener? = null
    private var mSelectPhotoBackListener: OnSelectPhotoBackListener? = null
    private var mNextListener: OnNextListener? = null
    private var mOrientationListener: OrientationEventListener? = null

    abstract fun getContentView(): View?

    override fun onCreate(savedInstanceState: Bundle?) {
        mData = savedInstanceState
        // Runs before super.onCreate, so overrides act ahead of the framework's own activity
        // setup; in full-screen mode the orientation listener created here is kept for onDestroy.
        beforeCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
        init()
    }

    open fun beforeCreate(bundle: Bundle?) {
        if (isFullScreen()) {
            hideBottomFullUI()
            mOrientationListener = initOrientationListener()
        }
    }

    open fun isFullScreen() = true
    private fun init() {
        // getContentView must return a view here; null throws before anything is shown.
        val view = getContentView()!!
        setContentView(view)
        initView(view)
        initData()
    }

    abstract fun initView(view: View)
    open fun initData() {}

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Called for every event before normal dispatch; whether the event is consumed still comes
        // from super.
        mFragmentOnTouchEventListener?.touchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        handlerPermissionsResult(requestCode, grantResults, getSize(permissions), mNextListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        handlerPhotoResult(requestCode, data, mSelectPhotoBackListener)
    }

    fun setSelectPhotoBackListener(onSelectPhotoBackListener: OnSelectPhotoBackListener?) {
        mSelectPhotoBackListener = onSelectPhotoBackListener
    }

    fun setOnNextListener(onNextListener: OnNextListener?) {
        mNextListener = onNextListener
    }

    fun getData(): Bundle? {
        return mData
    }

    fun registerFragmentTouchListener(fragmentTouchListener: OnFragmentTouchListener?) {
        mFragmentOnTouchEventListener = fragmentTouchListener

    }

    private fun unRegisterFragmentTouchListener() {
        mFragmentOnTouchEventListener = null
    }

    val currActivity: BaseActivity
        get() = this

    fun delayedFinish(delayedTime: Long) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        Handler().postDelayed({ finish() }, delayedTime)
    }

    override fun onDestroy() {
        super.onDestroy()
        unRegisterFragmentTouchListener()
        onDestroyOrientationListener(mOrientationListener)
    }

}
