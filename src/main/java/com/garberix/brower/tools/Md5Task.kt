/*
 * Computes a file's MD5 on a background thread and hands the result to a listener on the main
 * thread. Because an AsyncTask can run only once, each computation needs a fresh instance from
 * build().
 */
package com.garberix.brower.tools

import android.os.AsyncTask
import android.util.Log
import com.garberix.base.api.getObj
import com.garberix.base.sdk.getFileMD5
import com.garberix.base.tools.getLogTime
import java.io.File

class Md5Task : AsyncTask<File, Int, String>() {
    companion object {
        const val INDEX = 0
        fun build() = Md5Task()
    }

    private var listener: OnCreateMd5Listener? = null

    interface OnCreateMd5Listener {
        fun createMd5(md5Code: String?)
    }

    fun createMd5Code(path: String?, listener: OnCreateMd5Listener?) {
        createMd5Code(File(path), listener)
    }

    /**
     * 创建 md5
     * @param file 目标文件
     * @param listener
     */
    fun createMd5Code(file: File?, listener: OnCreateMd5Listener?) {
        Log.e("md5 time start", getLogTime(System.currentTimeMillis()))
        // The listener must be set before execute, since onPostExecute reads it. A null MD5 result
        // is passed on to the listener unchanged.
        this.listener = listener
        execute(file)
    }

    override fun doInBackground(vararg params: File?): String? {
        val file = params.getObj(INDEX)
        return getFileMD5(file)
    }

    override fun onPostExecute(result: String?) {
        Log.e("md5 time end", "${getLogTime(System.currentTimeMillis())} md5: $result")
        listener?.createMd5(result)
    }
}
