/*
 * Shows the virtual key settings screen. initView wraps the inflated view in a
 * VirtualKeyViewHolder and calls init with no mapping JSON. The fragment then listens on EventBus
 * until onDestroy and reacts only to reset requests, on the main thread.
 */
package com.garberix.emu.setting.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.setting.model.event.SettingEvent
import com.garberix.emu.setting.model.viewholder.VirtualKeyViewHolder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VirtualKeyFragment : BaseFragment() {

    companion object {
        /**
         * Takes no JSON, unlike the console key fragments, so passJson is never called.
         */
        fun newInstance(): VirtualKeyFragment = VirtualKeyFragment()
    }

    private var viewHolder: VirtualKeyViewHolder? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.createView(container, R.layout.fragment_virtual_key)

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView(view: View) {
        // The guard prevents the exception EventBus raises on a duplicate register when initView
        // runs for a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewHolder = VirtualKeyViewHolder(view)

        viewHolder?.init()
    }

    // Only action 1 (reset) is handled here
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetThread(event: SettingEvent) {
        // Any other action, including the save path the console fragments handle, is ignored, so
        // this screen persists nothing itself.
        if (event.action == 1) {
            viewHolder?.reset()
        }
    }

}
