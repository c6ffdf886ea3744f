/*
 * Base fragment that inflates its view through getContentView and, once the host activity exists,
 * registers its touch listener with that activity and then calls initView and initData.
 */
package com.garberix.base.common

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberix.base.aidl.OnFragmentTouchListener

abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return getContentView(inflater, container)
    }

    abstract fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View?

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        init()
    }

    private fun init() {
        // The default null listener clears whatever touch listener the activity held; the host
        // must be a BaseActivity or the cast throws.
        currActivity.registerFragmentTouchListener(createTouchListener())
        val view = this.view!!
        initView(view)
        initData()
    }

    open fun initData() {}
    abstract fun initView(view: View)

    open fun createTouchListener(): OnFragmentTouchListener? {
        return null
    }

    val currActivity: BaseActivity
        get() = activity!! as BaseActivity
}
