/*
 * Runs unZipFile on an AsyncTask worker thread and reports the result through
 * OnZipActionCompleteListener. startTask stores the listener and executes with the zip path first
 * and the target path second. doInBackground reads them back by ZIP_POSITION and TARGET_POSITION.
 */
package com.garberix.brower.tools

import android.os.AsyncTask
import com.garberix.base.api.getObj

class ZipTask : AsyncTask<String, Int, String>() {
    private var isUnZip: Boolean = true // 是否为解压

    private var mListener: OnZipActionCompleteListener? = null

    /**
     * An AsyncTask instance can execute only once, so each extraction needs a new ZipTask from
     * build().
     */
    fun startTask(zipPath: String?, targetPath: String?, listener: OnZipActionCompleteListener?) {
        mListener = listener
        execute(zipPath, targetPath)
    }

    override fun doInBackground(vararg params: String): String? {
        val zipPath: String? = params.getObj(ZIP_POSITION)
        val targetPath: String? = params.getObj(TARGET_POSITION)
        if (isUnZip && zipPath!=null && targetPath!=null) {
            // 解压
            val isOk: Boolean = unZipFile(zipPath, targetPath)
            // complete() and fail() are called on the worker thread, not the main thread. If
            // either path is null, neither is called.
            if (isOk) {
                mListener?.complete()
            } else {
                mListener?.fail()
            }
        }
        return null
    }

    interface OnZipActionCompleteListener {
        fun complete()
        fun fail()
    }

    companion object {
        private const val ZIP_POSITION: Int = 0
        private const val TARGET_POSITION: Int = 1

        fun build(): ZipTask {
            return ZipTask()
        }
    }
}
