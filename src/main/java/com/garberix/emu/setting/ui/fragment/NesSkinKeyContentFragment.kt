/*
 * Fragment that only inflates the fragment_key_content_nes_skin layout. The factory passes the
 * JSON through passJson, and every override just defers to the base class, so it registers for no
 * events and saves nothing.
 */
package com.garberix.emu.setting.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.passJson
import com.garberix.emu.R

class NesSkinKeyContentFragment : BaseFragment() {

    companion object {
        /**
         * A null json reaches passJson unchanged; nothing here validates it.
         */
        fun newInstance(json: String?): NesSkinKeyContentFragment {
            val fragment = NesSkinKeyContentFragment()
            fragment.passJson(json)
            return fragment
        }
    }

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View = inflater.createView(container, R.layout.fragment_key_content_nes_skin)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView(view: View) {

    }
}
