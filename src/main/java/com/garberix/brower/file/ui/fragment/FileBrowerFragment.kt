/*
 * Fragment that lists the files belonging to one FileBean. newInstance stores the bean's name and
 * path in the arguments. initView reads them back with getArgumentData, builds the list with
 * getFileList, and hands it to a FileBrowerAdapter in a vertical RecyclerView.
 */
package com.garberix.brower.file.ui.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garberix.base.api.isEmpty
import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.createView
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R
import com.garberix.brower.constant.BrowerConfig
import com.garberix.brower.file.handler.getArgumentData
import com.garberix.brower.file.handler.getFileList
import com.garberix.brower.file.model.viewholder.FileViewHolder
import com.garberix.brower.file.ui.adapter.FileBrowerAdapter

class FileBrowerFragment : BaseFragment() {
    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_recyclerview)

    override fun initView(view: View) {
        val holder = FileViewHolder(view)
        val manager = LinearLayoutManager(context)
        manager.orientation = LinearLayoutManager.VERTICAL
        holder.ryList.layoutManager = manager
        // The list is built synchronously here on each initView, from whatever arguments the
        // fragment was created with.
        val fileList = getFileList(getArgumentData(arguments))
        holder.ryList.adapter = FileBrowerAdapter(fileList)
        // The adapter is attached even when the list is empty. Only the empty-state text changes,
        // shown when isEmpty holds and gone otherwise.
        holder.tvEmpty.visibility = if (isEmpty(fileList)) View.VISIBLE else View.GONE
    }

    companion object {
        /**
         * Create the fragment through this method so the arguments carry the FILE_NAME and
         * FILE_PATH keys that initView reads. Only the name and path travel; any other field of
         * the bean, such as its icon or isRoot flag, is not passed on.
         */
        fun newInstance(file: FileBean): FileBrowerFragment {
            val fragment = FileBrowerFragment()
            val bundle = Bundle()
            bundle.putString(BrowerConfig.FILE_NAME, file.fileName)
            bundle.putString(BrowerConfig.FILE_PATH, file.filePath)
            fragment.arguments = bundle
            return fragment
        }
    }
}
