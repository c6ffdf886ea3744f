/*
 * Shows the GBA skin key layout as a fragment; newInstance creates it and passes the given mapping
 * string through passJson before it is attached.
 */
package com.garberix.emu.setting.ui.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.passJson
import com.garberix.emu.R

class KeyContentGbaSkinFragment : BaseFragment() {


    companion object {

        fun newInstance(mapping: String?): KeyContentGbaSkinFragment {
            val fragment = KeyContentGbaSkinFragment()
            fragment.passJson(mapping)
            return fragment
        }
    }

    /**
     * Returns the layout inflated by createView against the container; initView then leaves it
     * exactly as inflated.
     */
    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_key_content_gba_skin)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initView(view: View) {

    }

}
