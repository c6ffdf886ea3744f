/*
 * Builds the list of folders to scan for game files and walks them to collect matching games. The
 * default folders come from a menu resource that is inflated only to read its items. The user's
 * selection is stored as JSON in SpAPI, and that menu default is used when nothing is stored.
 * getGameFileList reads the checked folders and calls getFileSet on each, which calls addGameToSet
 * for every file it finds. addGameToSet keeps only names that match a game_list entry and are not
 * a bios or PSP config name.
 */
package com.garberix.brower.tools

import android.annotation.SuppressLint
import android.content.Context
import android.support.design.internal.NavigationMenu
import android.support.v7.view.SupportMenuInflater
import android.text.TextUtils
import com.google.gson.Gson
import com.garberix.base.api.SpAPI
import com.garberix.base.manager.createRootFile
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getResources
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R
import java.io.File
import java.util.HashSet

/**
 * The menu is inflated with no view attached, so the items' title, titleCondensed and checked flag
 * can be read as plain data.
 */
@SuppressLint("RestrictedApi")
fun getMenu(context: Context, menuId: Int): NavigationMenu {
    val menu = NavigationMenu(context)
    val inflater = SupportMenuInflater(context)
    inflater.inflate(menuId, menu)
    return menu
}

@SuppressLint("RestrictedApi")
fun getSettingFileList(): List<FileBean> {
    val list = ArrayList<FileBean>()
    // The folder's label comes from the item title, the describe value from titleCondensed, and
    // the default selection from the item's checked state.
    val menu = getMenu(getApplication(), R.menu.scan_game_menu)
    val visibleItems = menu.visibleItems
    for (item in visibleItems) {
        val fileBean = FileBean()
        fileBean.fileName = item.title.toString()
        fileBean.describe = item.titleCondensed.toString()
        fileBean.isChecked = item.isChecked
        // The "/sdcard" item becomes the root entry. For every other title, each "sdcard" in it is
        // replaced by the root path from createRootFile.
        if (item.title.toString() == "/sdcard") {
            fileBean.filePath = createRootFile()?.absolutePath
            fileBean.isRoot = true
        } else {
            fileBean.filePath = item.title.toString().replace("sdcard", "" + createRootFile()?.absolutePath)
            fileBean.isRoot = false
        }
        list.add(fileBean)
    }
    return list
}

fun putSelectFileList(list: List<FileBean>?) {
    // The list is stored as JSON under scan_file_list, which getScanGameFileList reads back.
    val json = Gson().toJson(list)
    SpAPI.putString("scan_file_list", json)
}

//获取到选中的游戏文件数据集合
fun getScanGameFileList(): List<FileBean>? {
    val json = SpAPI.getString("scan_file_list")
    val fromJson = Gson().fromJson<Array<FileBean>?>(json, Array<FileBean>::class.java)
    // When nothing has been stored, or the JSON parses to null, the menu defaults are used
    // instead.
    return if (fromJson == null) getSettingFileList() else fromJson.toList()
}

fun getHasScanFileList(): List<FileBean>? {
    // A null isChecked counts as unchecked.
    return getScanGameFileList()?.filter { it.isChecked ?: false }
}

/**
 * 扫描刷新游戏
 */
fun getGameFileList(): List<FileBean> {
    val scanFileList = getHasScanFileList()
    // The HashSet merges results from overlapping folders. Whether two entries count as duplicates
    // depends on how FileBean defines equals and hashCode.
    val hashSet = hashSetOf<FileBean>()
    if (scanFileList == null) return hashSet.toList()
    val json = Gson().toJson(scanFileList)
    for (folder in scanFileList) {
        val file = File(folder.filePath)
        val isRoot = folder.isRoot ?: false
        val describe = folder.describe
        val fileSet = getFileSet(file, isRoot, describe)
        hashSet.addAll(fileSet)
    }
    val json1 = Gson().toJson(hashSet)
    return hashSet.toList()
}

private fun getFileSet(file: File?, isRoot: Boolean, describe: String): Set<FileBean> {
    val hashSet = hashSetOf<FileBean>()
    file ?: return hashSet
    // The root entry is scanned one level deep: only files directly inside it count. Other folders
    // are searched recursively, and a path that is itself a file is tested directly. canScan
    // passes only non-empty, readable folders, so listFiles is not null here.
    if (isRoot && file.canScan()) {
        for (item in file.listFiles()) {
            if (item.isFile) {
                addGameToSet(item, describe, hashSet)
            }
        }
    } else if (file.isFile) {
        addGameToSet(file, describe, hashSet)
    } else if (file.canScan()) {
        for (item in file.listFiles()) {
            if (item.isDirectory) {
                hashSet.addAll(getFileSet(item, isRoot, describe))
            } else if (item.isFile) {
                addGameToSet(item, describe, hashSet)
            }
        }
    }
    return hashSet
}

private fun createGameFile(file: File, describe: String): FileBean {
    val fileBean = FileBean()
    fileBean.describe = describe
    fileBean.fileName = file.name
    fileBean.filePath = file.absolutePath
    return fileBean
}

private fun addGameToSet(file: File, describe: String, hashSet: HashSet<FileBean>): Set<FileBean> {
    val bios = getResources().getStringArray(R.array.bios_list)
    val psp = getResources().getStringArray(R.array.psp_config_list)
    val biosList = arrayListOf<String>()
    biosList.addAll(bios)
    biosList.addAll(psp)
    val game = getResources().getStringArray(R.array.game_list)
    // A bios or PSP config name must match the whole file name, ignoring case. A game entry only
    // has to appear inside the lowercased name, so entries need to be lowercase to match. For
    // example, if game_list held "zip", the file "Game.ZIP" becomes "game.zip" and is added,
    // unless it is listed as bios.
    val findBios = biosList.find { it.toLowerCase().equals(file.name.toLowerCase()) }
    val findGame = game.find { file.name.toLowerCase().contains(it) }
    if (TextUtils.isEmpty(findBios) && !TextUtils.isEmpty(findGame)) {
        hashSet.add(createGameFile(file, describe))
    }
    return hashSet
}
