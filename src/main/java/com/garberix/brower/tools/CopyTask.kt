/*
 * Copies one file into a folder on a background AsyncTask and reports the new path to a listener
 * on the main thread. startTask stores the listener, then calls execute with the source path and
 * target folder, which doInBackground reads by index OLD_PATH and NEW_PATH. fileName is set on the
 * worker thread and read later in onPostExecute. Being an AsyncTask, each instance can be started
 * only once, so build a new one per copy.
 */
package com.garberix.brower.tools

import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.garberix.base.api.isEquals
import com.garberix.base.manager.copyFile
import com.garberix.base.manager.replicaFile
import com.garberix.base.sdk.getFileMD5
import com.garberix.base.api.getObj
import com.garberix.base.tools.getLogTime

import java.io.File

class CopyTask : AsyncTask<String?, Int?, String?>() {
    private var fileName: String? = null
    private var listener: OnCopyCompleteListener? = null

    public fun startTask(oldFilePath: String?, newFolder: String?, listener: OnCopyCompleteListener?) {
        Log.e("copy time start", "start time ${getLogTime(System.currentTimeMillis())}")
        this.listener = listener
        execute(oldFilePath, newFolder)
    }

    override fun doInBackground(vararg params: String?): String? {
        val oldPath = params.getObj(OLD_PATH)
        val newFolder = params.getObj(NEW_PATH)

        // The copy keeps the source's name; only the folder changes.
        fileName = File(oldPath).name

        val file = File(newFolder)
        if (!file.exists()) file.mkdirs()

        // newFolder is expected to end with a separator
        val filePath = newFolder + fileName

        val newFile = File(filePath)
        // An existing target counts as success. Its path is returned without copying or comparing
        // contents.
        if (newFile.exists()) return filePath

        // Below Android O copyFile is used, from O on replicaFile. Either must return true for the
        // path to be reported.
        val copySuccess = when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> copyFile(oldPath, filePath)
            else -> replicaFile(oldPath, filePath)
        }

        return if (copySuccess) filePath else null
    }

    override fun onPostExecute(result: String?) {
        Log.e("copy time end", "end time ${getLogTime(System.currentTimeMillis())}")
        // Nothing is reported when the copy failed, giving a null result, or when no listener was
        // given.
        if (TextUtils.isEmpty(result) || listener == null) return
        listener?.copyComplete(fileName, result!!)
    }

    private fun isSame(file: File, newFile: File) = isEquals(getFileMD5(file), getFileMD5(newFile))

    companion object {
        fun build(): CopyTask = CopyTask()
        const val OLD_PATH = 0
        const val NEW_PATH = 1
    }

    interface OnCopyCompleteListener {
        fun copyComplete(fileName: String?, newPath: String)
    }
}
