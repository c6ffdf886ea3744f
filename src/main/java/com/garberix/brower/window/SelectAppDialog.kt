/*
 * Dialog for choosing the app that picks content. initView builds an ACTION_GET_CONTENT intent
 * with a MIME type taken from defType and gets matching apps from getAppList. It shows those apps
 * as ViewPager pages of AppListView grids, with a LeadView bound to the pager. Callers chain
 * build(), create(activity) and the setters. Tapping an app starts it through openResultActivity
 * with requestCode and then closes the dialog.
 */
package com.garberix.brower.window

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.StrictMode
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.garberix.base.api.getAppList
import com.garberix.base.api.getChildList
import com.garberix.base.api.getLimit
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.openResultActivity
import com.garberix.base.common.BaseDialogFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.constant.Config
import com.garberix.base.constant.FileType
import com.garberix.base.sdk.createView
import com.garberix.brower.R
import com.garberix.brower.widget.AppListView
import com.garberix.control.common.LeadView
import java.io.File

class SelectAppDialog : BaseDialogFragment() {
    private var requestCode: Int = Config.FROM_FILE
    private var targetFile: File? = null
    private var defType: FileType = FileType.ALL_TYPE

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.dialog_select_app)
    }

    override fun initView(view: View) {
        // The click listener below captures this same intent object, so data set on it in clickApp
        // stays on it for later taps.
        val intent: Intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = getFileType()
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        ViewHolder(view).init(intent, View.OnClickListener {
            // Cancel and Sure both only close the dialog.
            when (it?.id) {
                R.id.tvCancel -> {
                    closeDialog()
                }
                R.id.tvSure -> {
                    closeDialog()
                }
            }
        }, object : AppListView.OnClickAppItemListener {
            override fun clickApp(info: ResolveInfo?) {
                if (targetFile != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        val builder = StrictMode.VmPolicy.Builder()
                        StrictMode.setVmPolicy(builder.build())
                    }
                    val uri = Uri.fromFile(targetFile)
                    // setDataAndType sets both fields together, because setData alone would clear
                    // the type set in initView.
                    intent.setDataAndType(uri, getFileType())
                }
                // info picks which app is launched, and the result comes back to the activity with
                // requestCode.
                openResultActivity(currActivity, intent, info, requestCode)
                closeDialog()
            }
        })
    }

    override fun create(activity: AppCompatActivity): SelectAppDialog {
        setActivity(activity)
        return this
    }

    override fun addAnim(params: WindowManager.LayoutParams) {
        params.windowAnimations = R.style.BottomToTopAnim
    }

    /**
     * These setters return this so calls chain after build(). requestCode and targetFile are read
     * only when an app is tapped.
     */
    fun initResultCode(code: Int): SelectAppDialog {
        this@SelectAppDialog.requestCode = code
        return this@SelectAppDialog
    }

    fun setTargetFile(file: File?): SelectAppDialog {
        this@SelectAppDialog.targetFile = file
        return this@SelectAppDialog
    }

    fun setFileType(type: FileType): SelectAppDialog {
        defType = type
        return this@SelectAppDialog
    }

    private fun getFileType(): String {
        return when (defType) {
            FileType.IMAGE -> "image/*"
            FileType.AUDIO -> "audio/*"
            FileType.VIDEO -> "video/*"
            FileType.VIDEO_FOR_MP4 -> "video/mp4"
            FileType.VIDEO_AND_IMAGE -> "video/*;image/*"
            FileType.FILE_FOR_IMAGE -> "image/png;image/jpg;image/jpeg"
            FileType.FILE_FOR_GAME -> "*/md;*/gba;*/nes;*/bin;*/smd;*/zip;*/iso;*/cso"
            else -> "*/*"
        }
    }

    override fun isWrap(): Boolean = false

    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val viewPager: ViewPager = getView(R.id.viewPager)
        private val leadView: LeadView = getView(R.id.leadView)
        private val tvCancel: View = getView(R.id.tvCancel)
        private val tvSure: View = getView(R.id.tvSure)

        fun init(intent: Intent?, clickListener: View.OnClickListener?, appClickListener: AppListView.OnClickAppItemListener?) {
            tvCancel.setOnClickListener(clickListener)
            tvSure.setOnClickListener(clickListener)
            // The adapter is attached before refreshData so its notifyDataSetChanged reaches the
            // pager. The LeadView is bound and sized afterwards, so adapter.count already holds
            // the number of pages.
            val adapter: AppPageAdapter = AppPageAdapter(appClickListener)
            viewPager.adapter = adapter
            adapter.refreshData(getAppList(intent))
            leadView.bindWithViewPager(viewPager)
            leadView.setList(adapter.count)
        }
    }

    private inner class AppPageAdapter : PagerAdapter {
        private var views: ArrayList<AppListView> = ArrayList()
        /**
         * Page size passed to getLimit and getChildList; the result of getLimit is used as the
         * number of pages.
         */
        private val limit: Int = 4
        private var mListener: AppListView.OnClickAppItemListener? = null

        constructor(listener: AppListView.OnClickAppItemListener?) : super() {
            mListener = listener
        }

        /**
         * New pages are appended to views and existing ones are kept. If size is zero or less, the
         * pager stays empty and nothing is notified.
         */
        fun refreshData(list: List<ResolveInfo>?) {
            val size: Int = getLimit(list, limit)
            if (size <= 0) return
            for (index in 0 until size) {
                val view: AppListView = AppListView(activity!!)
                view.setOnClickAppItemListener(mListener)
                view.refreshData(getChildList(list, index, limit))
                views.add(view)
            }
            notifyDataSetChanged()
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }

        override fun getCount(): Int {
            return getSize(views)
        }

        /**
         * The page view itself is returned as the key object, which is why isViewFromObject
         * compares the view with it directly.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view: AppListView = views.getObj(position)!!
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }

        /**
         * POSITION_NONE makes ViewPager drop and re-create every page on each
         * notifyDataSetChanged.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    companion object {

        fun build(): SelectAppDialog {
            return SelectAppDialog()
        }
    }
}
