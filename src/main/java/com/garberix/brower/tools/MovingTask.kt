/*
 * Runs one of three relocation jobs off the main thread, chosen by the scan type in the first
 * parameter, with the target folder in the second. The bios job moves every scanned bios file with
 * a ShearTask of its own. The PPSSPP and PAUTH jobs move one archive with ShearTask, then unpack
 * it with ZipTask from the move's completion callback. mListener is notified only at the end of
 * that chain.
 */
package com.garberix.brower.tools

import android.os.AsyncTask
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.getObj
import com.garberix.brower.constant.BrowerConfig
import java.io.File

/**
 * scan_bios : move the scanned bios files to the new folder
 * scan_system : move the PPSSPP file, then hand it to ZipTask for /sdcard/RetroArch/basic/system/PPSSPP
 * scan_saves : move the PAUTH file, then hand it to ZipTask for /sdcard/RetroArch/saves/PAUTH
 */
class MovingTask : AsyncTask<String, Int, String?>() {
    companion object {
        const val PARAM_TYPE = 0
        const val PARAM_PATH = 1
        fun build() = MovingTask()
    }

    private var mListener: OnNextListener? = null//notified when the PPSSPP/PAUTH ZipTask finishes

    /**
     * The listener is returned through this, so it can be set in the same chain as build() and
     * startTask.
     */
    fun setListener(listener: OnNextListener?): MovingTask {
        this.mListener = listener
        return this
    }

    fun startTask(scanType: String?, newFolderPath: String?) {
        execute(scanType, newFolderPath)
    }

    /**
     * A type that matches none of the three cases does nothing, and the result is always null, so
     * callers learn of completion only through mListener.
     */
    override fun doInBackground(vararg params: String?): String? {
        val type = params.getObj(PARAM_TYPE)
        val newFolderPath = params.getObj(PARAM_PATH)
        when (type) {
            BrowerConfig.SCAN_BIOS -> scanBios(newFolderPath)
            BrowerConfig.SCAN_SYSTEM -> handlerPPSSPP(newFolderPath)
            BrowerConfig.SCAN_SAVES -> handlerPAUTH(newFolderPath)
        }
        return null
    }

    /**
     * move bios file to new folder
     */
    private fun scanBios(newPath: String?) {
        // Each bios file is moved with no listener, so the bios job never calls mListener.
        val list = getScanBiosFileList()
        if (list.isEmpty()) return
        for (fileBean in list) {
            ShearTask.build().startTask(fileBean.filePath, newPath, null)
        }
    }


    private fun handlerPPSSPP(newPath: String?) {
        val unzipFile: File = File(BrowerConfig.PPSSPP_FILE_PATH)
        // When no source archive is found, nothing is moved or unpacked.
        val pppsspFile = getPpssppFile() ?: return
        // The archive is moved and unpacked only when the unpacked target is absent. A target of
        // the same length as the archive ends the call.
        if (unzipFile.exists()) {
            if (unzipFile.length() != pppsspFile.length()) {
                unzipFile.deleteOnExit()
            } else return
        } else {
            // The callback gives the moved archive's new path, and that path is passed to ZipTask.
            // If the move produces no path, ShearTask skips the callback and the unpacking never
            // starts.
            ShearTask.build().startTask(pppsspFile, File(newPath), object : ShearTask.OnShearCompleteListener {
                override fun shearComplete(fileName: String?, newPath: String) {
                    handlerZipPpsspp(newPath, mListener)
                }
            })
        }
    }

    private fun handlerPAUTH(newPath: String?) {
        val unzipFile: File = File(BrowerConfig.PAUTH_FILE_PATH)
        val pauthFile = getPauthFile() ?: return
        if (unzipFile.exists()) {
            if (unzipFile.length() != pauthFile.length()) {
                unzipFile.deleteOnExit()
            } else return
        } else {
            ShearTask.build().startTask(pauthFile, File(newPath), object : ShearTask.OnShearCompleteListener {
                override fun shearComplete(fileName: String?, newPath: String) {
                    handlerZipPauth(newPath, mListener)
                }
            })
        }
    }

    private fun handlerZipPauth(newPath: String, listener: OnNextListener?) {
        ZipTask.build().startTask(newPath, BrowerConfig.PAUTH_FILE_PATH, object : ZipTask.OnZipActionCompleteListener {
            override fun complete() {
                listener?.next()
            }

            // A failed unpack also calls next, so whatever waits on the listener moves on either
            // way.
            override fun fail() {
                listener?.next()
            }
        })
    }

    private fun handlerZipPpsspp(newPath: String, listener: OnNextListener?) {
        ZipTask.build().startTask(newPath, BrowerConfig.PPSSPP_FILE_PATH, object : ZipTask.OnZipActionCompleteListener {
            override fun complete() {
                listener?.next()
            }

            override fun fail() {
                listener?.next()
            }
        })
    }

}
