/*
 * Runs a file scan off the main thread and hands the result to the listener as JSON. With
 * TYPE_SCAN it returns the game list; any other type gives the core file list.
 */
package com.garberix.brower.tools

import android.os.AsyncTask
import com.google.gson.Gson
import com.garberix.base.api.getObj
import com.garberix.brower.constant.BrowerConfig

class ScanTask : AsyncTask<String, Int, String?>() {
    private var mListener: OnScanResultListener? = null

    interface OnScanResultListener {
        fun result(json:String?)
    }

    companion object {

        fun build(): ScanTask {
            return ScanTask()
        }

    }


    fun createTask(listener: OnScanResultListener?) {
        mListener=listener
        // The cast makes execute receive a single null element rather than an empty array, so
        // getObj(0) has a slot to read.
        execute(null as String?)
    }
    fun createTask(scanType:String, listener: OnScanResultListener?) {
        mListener=listener
        execute(scanType)
    }

    override fun doInBackground(vararg params: String?): String {
        val type=params.getObj(0)
        // The comparison is case-sensitive, because ignoreCase is false.
        if(type.equals(BrowerConfig.TYPE_SCAN,false)){
            return Gson().toJson(getGameFileList())
        }else{
            return Gson().toJson(getScanCoreFileList())
        }
    }

    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        mListener?.result(result)
    }
}
