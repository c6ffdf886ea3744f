/*
 * Moves FileBean values in and out of intents and fragment argument bundles, lists a directory as
 * FileBeans, derives a parent entry and returns a picked file to the calling activity. The shared
 * FILE_NAME and FILE_PATH keys tie the launch in startResult and the fragment arguments to these
 * readers. resultBack ends the picker with the chosen path as intent data, and getUIFileName
 * strips one extension for display.
 */
package com.garberix.brower.file.handler

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.garberix.base.api.isNoneNull
import com.garberix.base.api.isNull
import com.garberix.base.common.BaseActivity
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R
import com.garberix.brower.constant.BrowerConfig.Companion.FILE_NAME
import com.garberix.brower.constant.BrowerConfig.Companion.FILE_PATH
import com.garberix.brower.constant.BrowerConfig.Companion.RESULT_SUCCESS
import com.garberix.brower.constant.getFolderName
import java.io.File

/**
 *
 * 文件数据操作 及事件封装
 *
 * */

fun getIntentData(activity: BaseActivity) = activity.intent.run {
    // getStringExtra gives null for a missing extra, so the bean can hold a null name or path.
    FileBean(getStringExtra(FILE_NAME), getStringExtra(FILE_PATH))
}

fun getFileList(file: FileBean?): ArrayList<FileBean>? {
    return if (isNull(file)) {
        null
    } else {
        getFileList(file!!.filePath)
    }
}


fun getArgumentData(data: Bundle?): FileBean {
    return if (isNull(data))
        FileBean()
    else data!!.run {
        // Bundle.getString returns null for an absent key, the same as the intent readers above.
        FileBean(getString(FILE_NAME), getString(FILE_PATH))
    }
}


fun getFileList(path: String?) = arrayListOf<FileBean>().also { list ->
    if (isNoneNull(path)) {
        // listFiles returns null for a path that is not a readable directory, and the list then
        // stays empty.
        File(path).listFiles()?.forEach {
            // Each entry stores its absolute path and a file URI, and isFileType is true for
            // directories.
            var bean = FileBean().apply {
                //                判断文件或目录设置对应图标
                fileIcon = if (it.isDirectory) R.mipmap.icon_folder else R.mipmap.icon_document
                fileName = it.name
                filePath = it.absolutePath
                isFileType = it.isDirectory
                uri = it.toURI()
            }
            list.add(bean)
        }
    }
}


/**
 * For a filePath of "/sdcard/a/b" the result has filePath "/sdcard/a" and fileName "a". The name
 * and path of the input are not carried over.
 */
fun getParentFileBean(file: FileBean?) = FileBean().apply {
    if (isNoneNull(file)) {
        var path = file!!.filePath
        path = File(path).parent
        var parentFile = File(path)
        filePath = parentFile.absolutePath
        fileName = parentFile.name
    }
}

fun BaseActivity.getFileBean() = FileBean().also {
    it.fileName = intent.getStringExtra(FILE_NAME)
    it.filePath = intent.getStringExtra(FILE_PATH)
}

fun BaseActivity.resultBack(file: FileBean) {
    intent.apply {
        val path = file.filePath
        data = Uri.parse(path)
        Log.e("result back", "${path}   $data")
        // The same intent that launched the picker is handed back with the picked path as its
        // data, and finish then closes the picker.
        setResult(RESULT_SUCCESS, this)
        finish()
    }
}

/**
 * The title "0" is shown as the sdcard folder name, since getFolderName(0) falls to its else
 * branch.
 */
fun getFileTitle(title: String?) = if (title == "0") getFolderName(0) else title

// 去掉文件名的最后一个扩展名，无扩展名时保持原样
fun String?.getUIFileName(): String? {
    val fileName = this
    return if (!TextUtils.isEmpty(fileName))
        try {
            fileName!!.split(".").run {
                var name = StringBuffer()
                for (i in 0 until size - 1) {
                    name.append("${this[i]}.")
                }
                // "a.b.zip" splits into [a, b, zip], builds "a.b." and trims it to "a.b". "readme"
                // has one part, so name stays empty and substring(0, -1) throws. The catch then
                // returns the name unchanged.
                name.substring(0, name.length - 1)
            }
        } catch (e: Exception) {
            fileName
        }
     else fileName

}
