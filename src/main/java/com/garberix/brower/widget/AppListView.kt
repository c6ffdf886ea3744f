/*
 * Shows a list of ResolveInfo entries as a four-column grid of app icons and labels, and passes
 * taps to an OnClickAppItemListener. refreshData swaps the list the inner adapter reads and
 * rebinds all cells. Each ViewHolder uses the view's PackageManager to load the label and icon of
 * the entry it is bound to.
 */
package com.garberix.brower.widget

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.content.res.TypedArray
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.brower.R

class AppListView : RecyclerView {

    private var list: List<ResolveInfo>? = null
    private val appAdapter: AppAdapter = AppAdapter()
    private var manager: PackageManager? = null
    private var mListener: OnClickAppItemListener? = null

    interface OnClickAppItemListener {
        fun clickApp(info: ResolveInfo?)
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        manager = this@AppListView.context.packageManager
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        if (attrs != null) {
            // The styled attributes are obtained and recycled without reading any value from them.
            val type: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.AppListView)
            type.recycle()
        }
        layoutManager = GridLayoutManager(context, 4)
        adapter = appAdapter
    }

    /**
     * The list is kept by reference, not copied, and notifyDataSetChanged rebinds every visible
     * cell against it.
     */
    fun refreshData(array: List<ResolveInfo>?) {
        list = array
        appAdapter.notifyDataSetChanged()
    }

    fun setOnClickAppItemListener(listener: OnClickAppItemListener?) {
        mListener = listener
    }

    private inner class AppAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, type: Int): ViewHolder {
            return ViewHolder(parent.createView(R.layout.item_app))
        }

        override fun getItemCount(): Int {
            return getSize(list)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.init(list.getObj(position))
        }
    }

    inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val item: View = getView(R.id.item)
        private val ivApp: ImageView = getView(R.id.ivApp)
        private val tvApp: TextView = getView(R.id.tvApp)

        /**
         * The click listener is set again on every bind, so a recycled holder reports the info it
         * currently shows. mListener is read at tap time, so a listener set after binding still
         * gets the click. A null info sets a null label and a null icon.
         */
        fun init(info: ResolveInfo?) {
            tvApp.text = info?.activityInfo?.loadLabel(manager)
            ivApp.setImageDrawable(info?.activityInfo?.loadIcon(manager))
            item.setOnClickListener {
                mListener?.clickApp(info)
            }
        }
    }
}
