/*
 * Edits the on-screen key layout saved for PPSSPP / PSP. initView builds a PspViewHolder on the
 * inflated view and fills it from getMapping(this).mappingJson. EventBus SettingEvents then reset
 * or save the layout, and AlphaEvents adjust transparency, both on the main thread. Unlike the NES
 * screen, the subscription is tied to the view: it is registered in initView and removed when the
 * view is destroyed.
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
import com.garberix.emu.setting.model.viewholder.PspViewHolder
import com.garberix.emu.tools.getJson

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PspKeyFragment : BaseFragment() {

    companion object {
        fun newInstance(json: String?): PspKeyFragment {
            val fragment = PspKeyFragment()
            fragment.passJson(json)
            return fragment
        }

    }

    /**
     * Set in initView; before that, the safe calls below turn reset and alpha events into no-ops.
     */
    private var viewHolder: PspViewHolder? = null
    private var mapping: Mapping? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.createView(container, R.layout.fragment_key_psp)

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun initView(view: View) {

        // Registered here and unregistered in onDestroyView, so each new view registers again.
        EventBus.getDefault().register(this)

        viewHolder = PspViewHolder(view)
        mapping = getMapping(this)

        // A null mapping makes init receive null rather than JSON.
        viewHolder?.init(mapping?.mappingJson)
    }

    // Action 1 resets the keys; any other action saves the current layout
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetThread(event: SettingEvent) {
        if (event.action == 1) {
            viewHolder?.reset()
        } else {
            // With no view holder, bean is null and getJson still receives it.
            val bean = viewHolder?.getBean(event.alpha)
            val json = getJson(bean)
            Log.e("json", "$json")
            // Stored under the fixed identifiers PPSSPP and PSP, independent of the mapping field.
            saveKeyJson(getMapping("PPSSPP", "PSP", json))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlphaChangeThread(event: AlphaEvent) {
        // This only changes how the view looks; nothing is saved until a SettingEvent arrives
        // whose action is not 1.
        viewHolder?.setAlpha(event.value)
    }
}
