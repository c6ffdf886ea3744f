/*
 * Shows a placeholder gamepad screen whose only content is a label naming the handle model.
 * newInstance stores the name as string data under the key "handle_model", and initView reads it
 * back under the same key and puts it in the tvTag text view, so the two keys must stay identical.
 * Touch events are ignored.
 */
package com.garberix.emu.game.ui.fragment

import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getStringData
import com.garberix.base.sdk.passStringData
import com.garberix.emu.R

class EmptyFragment : GamepadFragment() {
    private var viewCache: HashMap<Int, View>? = null

    companion object {
        /**
         * The name travels as fragment string data, so it can only be read once initView runs.
         */
        fun newInstance(name: String): EmptyFragment {
            val fragment = EmptyFragment()
            fragment.passStringData(name, "handle_model")
            return fragment
        }
    }


    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_empty)
    }

    override fun initView(view: View) {
        // If the stored string comes back null, the TextView shows an empty label.
        ViewHolder(view).setTagText(getStringData("handle_model"))
    }

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        private val tagView: TextView = getView(R.id.tvTag) as TextView

        fun setTagText(text: String?) {
            tagView.text=text
        }

    }

    override fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }



    /**
     * Left empty because this screen has no controls, so gamepad touches are dropped.
     */
    override fun touchEvent(event: MotionEvent) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
