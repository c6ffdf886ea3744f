/*
 * Lets the user edit the FC on-screen key layout through FcViewHolder and saves it on request over
 * EventBus. initView registers with the default bus, builds the holder over the inflated view and
 * seeds it from the mappingJson that getMapping(this) returns. After that, SettingEvent and
 * AlphaEvent drive the holder on the main thread until onDestroy unregisters. The holder and
 * mapping stay null until initView runs, so every handler reaches the holder only through
 * null-safe calls.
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
import com.garberix.emu.setting.model.viewholder.FcViewHolder
import com.garberix.emu.tools.getJson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class KeyFcFragment2 : BaseFragment() {
    private var viewHolder: FcViewHolder? = null
    private var mapping: Mapping? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_key_fc)
    }

    override fun initView(view: View) {
        // The isRegistered check keeps a repeated initView from registering twice, which EventBus
        // would reject with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewHolder = FcViewHolder(view)
        mapping = getMapping(this)
        viewHolder?.init(mapping?.mappingJson)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetThread(event: SettingEvent) {
        // Action 1 resets the holder. Any other value reads the bean for the event's alpha,
        // serialises it, and saves it through getMapping under "FB Alpha 2012" and "JJ".
        if (event.action == 1) {
            viewHolder?.reset()
        } else {
            val bean = viewHolder?.getBean(event.alpha)
            val json = getJson(bean)
            Log.e("json", "" + json)
            saveKeyJson(getMapping("FB Alpha 2012", "JJ", json))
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

        fun newInstance(mapping: String?): KeyFcFragment2 {
            val fragment = KeyFcFragment2()
            fragment.passJson(mapping)
            return fragment
        }
    }
}
