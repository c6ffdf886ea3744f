/*
 * Provides a gamepad screen that inflates the key layout and nothing more: initView and touchEvent
 * do no work. createTouchListener returns the fragment itself, which compiles only because the
 * base type implements OnFragmentTouchListener. The view cache is cleared after the base view
 * teardown.
 */
package com.garberix.emu.game.ui.fragment

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.garberix.base.aidl.OnFragmentTouchListener
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.emu.R

class KeyControlFragment : GamepadFragment() {

    companion object {
        fun newInstance(): KeyControlFragment {
            return KeyControlFragment()
        }
    }

    private var viewCache: HashMap<Int, View>? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_key_layout)
    }

    override fun initView(view: View) {
    }

    override fun touchEvent(event: MotionEvent) {

    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view)
    override fun createTouchListener(): OnFragmentTouchListener {
        return this
    }
    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
