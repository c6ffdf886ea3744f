/*
 * Lists a directory's entries as FileBeans for the Presenter contract and marks each as a folder
 * or a document with the matching icon. Unlike the handler's getFileList, it stores File.path
 * rather than the absolute path and sets no uri.
 */
package com.garberix.brower.file.presenter

import com.garberix.base.common.BaseActivity
import com.garberix.base.common.BasePresenter
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R
import com.garberix.brower.file.model.FileBrowerModel
import java.io.File

/**
 *
 * MVP 架构 为数据服务类
 * V 带入的 Activity
 * Model 专门的 接口
 * */

class FileBrowerPresenter(ac: BaseActivity) : BasePresenter<BaseActivity>(ac),
    FileBrowerModel.Presenter {

    /**
     * listFiles yields null for a path that is not a readable directory, and the list then comes
     * back empty.
     */
    override fun getFileList(path: String): ArrayList<FileBean> {
        return arrayListOf<FileBean>().also { list ->
            File(path).listFiles()?.forEach {
                var bean = FileBean().apply {
                    //                判断文件或目录设置对应图标
                    fileIcon = if (it.isDirectory) R.mipmap.icon_folder else R.mipmap.icon_document
                    fileName = it.name
                    filePath = it.path
                    isFileType = it.isDirectory
                }
                list.add(bean)
            }
        }
    }
}
