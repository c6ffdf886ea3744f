/*
 * Moves one file into a target folder off the main thread and reports the new path to an optional
 * listener. The startTask overloads wrap string paths in File objects, and all of them end in
 * execute, so each instance can run only once. The moved file's name is saved in doInBackground
 * for the callback in onPostExecute.
 */
package com.garberix.brower.tools

import android.os.AsyncTask
import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.garberix.base.api.getObj
import com.garberix.base.manager.moveFile
import com.garberix.base.manager.shearFile
import com.garberix.base.tools.getLogTime
import java.io.File

class ShearTask : AsyncTask<File, Int, String>() {

    /**
     * shear file success listener
     */
    interface OnShearCompleteListener {
        fun shearComplete(fileName: String?, newPath: String)
    }

    /**
     * file name
     */
    private var fileName: String? = null

    /**
     * move complete listener
     */
    private var listener: OnShearCompleteListener? = null

    companion object {
        /**
         * These are the positions of the source file and the target folder in execute's varargs.
         * startTask passes them in this order.
         */
        const val OLD_PATH: Int = 0
        const val NEW_FOLDER: Int = 1
        fun build() = ShearTask()
    }

    /**
     * start task
     */
    fun startTask(oldPath: String?, newFolderPath: String?, listener: OnShearCompleteListener?) {
        startTask(oldPath, File(newFolderPath), listener)
    }

    fun startTask(oldPath: String?, newFolder: File?, listener: OnShearCompleteListener?) {
        Log.e("shear newFolder path", "path: ${newFolder?.path}")
        startTask(File(oldPath), newFolder, listener)
    }

    fun startTask(oldPath: File?, newFolder: File?, listener: OnShearCompleteListener?) {
        Log.e("shear time start", "start time ${getLogTime(System.currentTimeMillis())}")
        this.listener = listener
        execute(oldPath, newFolder)
    }


    override fun doInBackground(vararg params: File?): String? {
        val oldFile: File? = params.getObj(OLD_PATH)
        val newFolder: File? = params.getObj(NEW_FOLDER)
        // fileName is written on the worker thread and read in onPostExecute. AsyncTask makes the
        // value written here visible to that callback.
        fileName = oldFile?.name
        // API 26 and above use moveFile, and older releases use shearFile. Either one returns the
        // new path that becomes result.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            moveFile(oldFile, newFolder)
        } else {
            shearFile(oldFile, newFolder)
        }
    }

    override fun onPostExecute(result: String?) {
        Log.e("shear time end", "end time ${getLogTime(System.currentTimeMillis())}")
        // A null or empty result counts as failure, and then the listener is not called.
        if (!TextUtils.isEmpty(result)) listener?.shearComplete(fileName, result!!)
    }
}
