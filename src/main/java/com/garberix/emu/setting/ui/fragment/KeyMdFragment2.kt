/*
 * Lets the user edit the MD on-screen key layout through MdViewHolder and saves it when a settings
 * event requests it. initView registers with EventBus, creates the holder over the inflated view
 * and initialises it from getMapping(this).mappingJson. SettingEvent resets or saves and
 * AlphaEvent adjusts transparency, each delivered on the main thread. onDestroy unregisters the
 * fragment from the bus.
 */
package com.garberix.emu.setting.ui.fragment

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.passJson
import com.garberix.emu.R
import com.garberix.emu.cache.saveKeyJson
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.setting.handler.getMapping
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.setting.model.event.SettingEvent
import com.garberix.emu.setting.model.viewholder.MdViewHolder
import com.garberix.emu.tools.getJson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KeyMdFragment2 : BaseFragment() {

    private var viewHolder: MdViewHolder? = null
    private var mapping: Mapping? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_key_md)
    }

    override fun initView(view: View) {
        // Guarded so that a repeated initView does not register the same subscriber twice, which
        // EventBus refuses.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewHolder = MdViewHolder(view)
        mapping = getMapping(this)
        viewHolder?.init(mapping?.mappingJson)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetThread(event: SettingEvent) {
        // Action 1 resets the holder. Every other action serialises the bean built with the
        // event's alpha and saves it under "PicoDrive" with type "MD".
        if (event.action == 1) {
            viewHolder?.reset()
        } else {
            val bean = viewHolder?.getBean(event.alpha)
            val json = getJson(bean)
            Log.e("json", "" + json)
            saveKeyJson(getMapping("PicoDrive", "MD", json))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlphaChangeThread(event: AlphaEvent) {
        viewHolder?.setAlpha(event.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        fun newInstance(mapping: String?): KeyMdFragment2 {
            val fragment = KeyMdFragment2()
            fragment.passJson(mapping)
            return fragment
        }
    }
}
