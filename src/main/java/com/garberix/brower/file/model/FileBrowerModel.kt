/*
 * Groups the MVP contracts: Presenter lists a path's entries as FileBeans, and Model declares no
 * members.
 */
package com.garberix.brower.file.model

import com.garberix.base.systembean.FileBean

/**
 *
 * MVP 架构模型接口声明
 *
 * */

class FileBrowerModel {
    interface Presenter {
        fun getFileList(path: String): ArrayList<FileBean>
    }

    interface Model
}
