/*
 * Gathers emulator core libraries (.so files) from several places into one list, builds the
 * game-creation menu and deletes copied core files. getCoreFileList merges three sources: the
 * app's core folder, file entries parsed from JSON and a Download folder under createRootFile().
 * The folder sources go through getCoreListByFile and getCores, which walk a directory at any
 * depth and turn each .so file into a Core holding its name and absolute path. Folder helpers
 * create their folder when it is missing, so an absent folder gives an empty set.
 */
package com.garberix.emu.main.handler

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.NavigationMenu
import android.support.v7.view.SupportMenuInflater
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import com.garberix.base.api.getPackageName
import com.garberix.base.manager.createRootFile
import com.garberix.base.sdk.getApplication
import com.garberix.base.systembean.FileBean
import com.garberix.emu.R
import com.garberix.emu.cache.coreFolder
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.tools.getObject
import java.io.File

/**
 * Inflates game_create_menu into a NavigationMenu that is not attached to any view; the lint
 * suppression covers these restricted support classes.
 */
@SuppressLint("RestrictedApi")
fun getCreateGameMenuList(context: Context): Menu {
    val bottomNavigationMenu: Menu = NavigationMenu(context)
    val menuInflater: MenuInflater = SupportMenuInflater(context)
    menuInflater.inflate(R.menu.game_create_menu, bottomNavigationMenu)
    return bottomNavigationMenu
}

/**
 * Entries from json become Cores straight from their paths, with no check that the file exists or
 * ends in .so, unlike the folder scans. The HashSet drops duplicates only as far as Core's own
 * equality allows.
 */
fun getCoreFileList(json: String?): List<Core> {
    val fileBean: Array<FileBean>? = getObject(json, Array<FileBean>::class.java)
    val coreSet: HashSet<Core> = hashSetOf()
    coreSet.addAll(getExitCoreList())
    coreSet.addAll(getCoreFileSet(fileBean))
    coreSet.addAll(getExitCoreSdcardRetroArch())
    // The order of the list follows HashSet iteration, not the order the sources were added.
    return coreSet.toList()
}

//判断retroArch是否存在
val exitCoreRetroArch: Boolean get() {
    // True when the fixed /sdcard/Download folder holds any .so at any depth.
    val downLoadFile = File("/sdcard/Download")
    if (!downLoadFile.exists()) {
        downLoadFile.mkdirs()
    }
    return getCoreListByFile(downLoadFile).isNotEmpty()
}

//判断其它本地目录是否存在有文件
fun getLocalCoreRetroArch(fileName: String): Boolean {
    // fileName is joined straight after /sdcard/Download, so it must start with a separator to
    // name a subfolder.
    val folder = File("/sdcard/Download" + fileName)
    if (!folder.exists()) {
        folder.mkdirs()
    }
    return getCoreListByFile(folder).isNotEmpty()
}

//获取本地目录是的core
fun getExitCoreSdcardRetroArch(): Set<Core> {
    // Unlike exitCoreRetroArch, this resolves Download under createRootFile() rather than a fixed
    // path.
    val downLoadFile = File(createRootFile(), "Download")
    if (!downLoadFile.exists()) {
        downLoadFile.mkdirs()
    }
    return getCoreListByFile(downLoadFile)
}

private fun getExitCoreList(): Set<Core> {
    val coreFile = File(coreFolder)
    if (!coreFile.exists()) {
        coreFile.mkdirs()
    }
    return getCoreListByFile(coreFile)
}

private fun getCoreFileSet(fileBean: Array<FileBean>?): Set<Core> {
    val coreSet: HashSet<Core> = hashSetOf()
    // A null array gives an empty set, not an error.
    if (fileBean == null) {
        return coreSet
    }
    for (item in fileBean) {
        coreSet.add(createCore(File(item.filePath)))
    }
    return coreSet
}

fun clearCoreCopyFile() {
    // Only these five fixed file names are deleted; any other .so in the folder stays, and names
    // that are absent are skipped.
    val coreFilePath = "data/data/" + getPackageName(getApplication()) + "/files/cores"
    val coreFile = File(coreFilePath)
    if (coreFile.exists()) {
        deleteCoreFile(coreFile.path + "/FC模拟器核心.so")
        deleteCoreFile(coreFile.path + "/MD游戏核心.so")
        deleteCoreFile(coreFile.path + "/GBA模拟核心.so")
        deleteCoreFile(coreFile.path + "/街机游戏核心.so")
        deleteCoreFile(coreFile.path + "/PSP游戏核心.so")
    }
}

private fun deleteCoreFile(path: String) {
    val file = File(path)
    if (file.exists()) {
        file.delete()
    }
}

private fun getCoreListByFile(file: File?): Set<Core> {
    // Logs the scanned path at error level.
    Log.e("file", "" + file?.absolutePath)
    val coreSet: HashSet<Core> = hashSetOf()
    coreSet.addAll(getCores(file))
    return coreSet
}

/**
 * A single .so file gives one Core, and a directory is walked recursively. For example,
 * Download/a/b/x.so plus Download/y.txt give one Core for x.so. A null file or an unreadable
 * directory (listFiles null) gives an empty set.
 */
private fun getCores(file: File?): Set<Core> {
    val coreSet: HashSet<Core> = hashSetOf()
    if (file == null) {
        return coreSet
    }
    if (file.isFile) {
        if (file.name.endsWith(".so")) {
            coreSet.add(createCore(file))
        }
        return coreSet
    }
    if (file.isDirectory && file.listFiles() != null && file.listFiles().isNotEmpty()) {
        file.listFiles().forEach {
            if (it.isDirectory) {
                coreSet.addAll(getCores(it))
            } else if (it.isFile) {
                if (it.name.endsWith(".so")) {
                    coreSet.add(createCore(it))
                }
            }
        }
    }
    return coreSet
}

private fun createCore(f: File): Core {
    val core = Core()
    // name keeps the extension, for example "x.so"; the Core's other fields keep their defaults.
    core.name = f.name
    core.corePath = f.absolutePath
    return core
}
