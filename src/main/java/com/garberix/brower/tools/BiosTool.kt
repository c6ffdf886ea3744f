/*
 * Finds BIOS files on shared storage. Scan roots come from the visible items of the scan_bios_menu
 * menu: each item's title is a path and its condensed title a description. getScanBiosFileList
 * walks every root and keeps files whose lowercase name contains an entry of the bios_list string
 * array. getPauthFile and getPpssppFile look only at the direct children of each root for one
 * fixed name.
 */
package com.garberix.brower.tools

import android.annotation.SuppressLint
import android.text.TextUtils

import com.google.gson.Gson
import com.garberix.base.manager.createRootFile
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getResources
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R
import com.garberix.brower.constant.BrowerConfig

import java.io.File

@SuppressLint("RestrictedApi")
private fun getBiosFileList(): List<FileBean> {
    val list = arrayListOf<FileBean>()
    getMenu(getApplication(), R.menu.scan_bios_menu).apply {
        visibleItems.forEach {
            val bean = FileBean().apply {
                fileName = it.title.toString()
                describe = it.titleCondensed.toString()
                // Only the exact title "/sdcard" maps to the storage root itself and is flagged
                // isRoot. Any other title has every "sdcard" in it replaced by the root path, so
                // "/sdcard/bios" becomes "<root>/bios".
                if (it.title.toString() == "/sdcard") {
                    filePath = createRootFile()?.absolutePath
                    isRoot = true
                } else {
                    filePath = it.title.toString().replace("sdcard", "${createRootFile()?.absolutePath}")
                    isRoot = false
                }
            }

            list.add(bean)
        }
    }
    return list
}

fun getScanBiosFileList(): List<FileBean> {
    val biosFileList = getBiosFileList()
    // A HashSet drops a file found under two overlapping roots, as far as FileBean equality
    // allows. The order of the returned list is not fixed.
    val list = HashSet<FileBean>()

    if (biosFileList.isEmpty()) {
        return list.toList()
    }

    Gson().toJson(biosFileList)

    biosFileList.forEach {
        val file = File(it.filePath)
        list.addAll(getFileSet(file, it.isRoot, it.describe))
    }

    Gson().toJson(list)
    return list.toList()
}

private fun getFileSet(file: File?, isRoot: Boolean, describe: String): Set<FileBean> {
    val set = hashSetOf<FileBean>()
    if (file == null) return set
    when {
        // For the storage root only its top-level files are checked, so the whole storage is never
        // walked. Other folders are searched recursively, with the flag passed down unchanged, and
        // a path that is itself a file is checked directly.
        isRoot && file.canScan() -> {
            file.listFiles().forEach {
                if (it.isFile) {
                    addBiosToSet(it, describe, set)
                }
            }
        }
        file.isFile -> addBiosToSet(file, describe, set)
        file.canScan() -> {
            file.listFiles().forEach {
                when {
                    it.isDirectory -> set.addAll(getFileSet(it, isRoot, describe))
                    it.isFile -> addBiosToSet(it, describe, set)
                }
            }
        }
    }

    return set
}

/**
 * The match is a substring test on the lowercased file name, so entries must be lowercase to
 * match. For example, entry "abc" matches "XABC.bin".
 */
private fun addBiosToSet(file: File, describe: String, set: HashSet<FileBean>): Set<FileBean> =
        getResources().getStringArray(R.array.bios_list).let { array ->
            val find = array.find { s -> file.name.toLowerCase().contains(s) }
            // find gives null when no entry matches and TextUtils.isEmpty treats null as empty, so
            // only matching files are added.
            if (!TextUtils.isEmpty(find)) set.add(createBiosFile(file, describe))
            set
        }

private fun createBiosFile(file: File, describe: String) = FileBean().apply {
    this.describe = describe
    fileName = file.name
    filePath = file.absolutePath
}


/**
 * Returns the first direct child of any scan root whose name equals PAUTH_NAME, ignoring case, or
 * null if none does. Subfolders are not searched.
 */
fun getPauthFile(): File? {
    getAllFiles().forEach {
        if (BrowerConfig.PAUTH_NAME.toLowerCase() == it.name.toLowerCase()) {
            return it
        }
    }
    return null
}

fun getPpssppFile(): File? {
    getAllFiles().forEach {
        if (BrowerConfig.PPSSPP_NAME.toLowerCase() == it.name.toLowerCase()) {
            return it
        }
    }
    return null
}

/**
 * Collects only the immediate children of each root that passes canScan, files and folders alike,
 * in menu order.
 */
private fun getAllFiles(): List<File> {
    val list = arrayListOf<File>()
    getBiosFileList().forEach {
        val file = File(it.filePath)
        if (file.canScan()) {
            list.addAll(file.listFiles())
        }
    }
    return list
}
