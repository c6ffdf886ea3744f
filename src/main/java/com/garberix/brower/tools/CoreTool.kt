/*
 * Finds emulator core files on shared storage the same way as the BIOS scan. Roots come from the
 * visible items of scan_core_menu, and matches come from the core_list string array.
 * getScanCoreFileList walks each root and returns one FileBean per matching file, tagged with its
 * root's description.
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

import java.io.File

@SuppressLint("RestrictedApi")
private fun getCoreFileList(): List<FileBean> {
    val list = arrayListOf<FileBean>()
    getMenu(getApplication(), R.menu.scan_core_menu).apply {
        visibleItems.forEach {
            val bean = FileBean().apply {
                fileName = it.title.toString()
                describe = it.titleCondensed.toString()
                // The exact title "/sdcard" maps to the storage root with isRoot set. Other titles
                // have "sdcard" replaced by the root path.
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

fun getScanCoreFileList(): List<FileBean> {
    val coreFileList = getCoreFileList()
    // The set drops files reached from more than one root.
    val list = HashSet<FileBean>()

    if (coreFileList.isEmpty()) {
        return list.toList()
    }

    Gson().toJson(coreFileList)

    coreFileList.forEach {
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
        // The root is scanned one level deep for files only. Other folders recurse into all
        // subfolders, and a plain file path is tested on its own.
        isRoot && file.canScan() -> {
            file.listFiles().forEach {
                if (it.isFile) {
                    addCoreToSet(it, describe, set)
                }
            }
        }
        file.isFile -> addCoreToSet(file = file, describe = describe, set = set)
        file.canScan() -> {
            file.listFiles().forEach {
                when {
                    it.isDirectory -> set.addAll(getFileSet(it, isRoot, describe))
                    it.isFile -> addCoreToSet(it, describe, set)
                }
            }
        }
    }

    return set
}

private fun addCoreToSet(file: File, describe: String, set: HashSet<FileBean>): Set<FileBean> =
        getResources().getStringArray(R.array.core_list).let { array ->
            val find = array.find { s -> file.name.toLowerCase().contains(s) }
            // A file is added when its lowercased name contains any core_list entry, so entries
            // need to be lowercase.
            if (!TextUtils.isEmpty(find)) set.add(createCoreFile(file, describe))
            set
        }

/**
 * The bean takes its describe text from the menu root it was found under, not from the file.
 */
private fun createCoreFile(file: File, describe: String) = FileBean().apply {
    this.describe = describe
    fileName = file.name
    filePath = file.absolutePath
}
