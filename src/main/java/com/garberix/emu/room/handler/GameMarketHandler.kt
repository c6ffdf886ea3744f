/*
 * Restarts the download of all nine emulator cores from scratch. The caller's status map is filled
 * in place with one entry per file name. The stored core map is emptied first and replaced with
 * the filled map only at the end. Before any task is built, the tip flag is set, copy records and
 * stored status are cleared, and all cores are deleted. Each file then has its old local copy
 * under Download removed, gets a download task and gets a not-downloaded entry, and all nine tasks
 * are enqueued together.
 */
package com.garberix.emu.room.handler

import com.liulishuo.okdownload.DownloadTask
import com.garberix.base.manager.createRootFile
import com.garberix.emu.cache.deleteCoreAll
import com.garberix.emu.cache.putGameCoreMap
import com.garberix.emu.cache.setShowCoreDownloadTip
import com.garberix.emu.download.CoreFileDownloadManager
import com.garberix.emu.main.handler.clearCoreCopyFile
import com.garberix.emu.main.model.event.UpdataDownloadCoreEvent
import java.io.File
import java.util.HashMap

/**
 * downloadStatusMap is changed in place and keyed by file name; an existing entry under one of the
 * nine names is replaced by a fresh one, and other keys are kept.
 */
fun fromBeginDownloadCoreFile(downloadStatusMap: HashMap<String, UpdataDownloadCoreEvent>) {
    setShowCoreDownloadTip(true)
    clearCoreCopyFile() //清空复制文件记录
    putGameCoreMap(HashMap()) //清空下载状态记录
    CoreFileDownloadManager.instance.init()
    deleteCoreAll()
    // There are nine slots, filled below at indices 0 to 8, one per core file; adding a core means
    // growing this size as well.
    val tasks = arrayOfNulls<DownloadTask>(9)
    //核心1
    // the cdn host is a setting (emu.cdn), today's host by default
    val projectHead = System.getProperty("emu.cdn", "https://cdn.example/") + "gameapp/"
    var coreFile = File(createRootFile(), "Download/街机游戏核心.so")
    // A leftover file from an earlier run is removed before the task is created; the result of
    // delete is ignored, so a file that cannot be deleted stays in place.
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    // The remote path and the local name use the same string, so the two must stay identical.
    tasks[0] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"街机游戏核心.so","街机游戏核心.so")
    // The seed entry marks the file as not yet downloaded, and all nine entries start with the
    // same values.
    var event = UpdataDownloadCoreEvent().apply {
        fileName = "街机游戏核心.so"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["街机游戏核心.so"] = event
    //核心2
    coreFile = File(createRootFile(), "Download/FC模拟器核心.so")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[1] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"FC模拟器核心.so","FC模拟器核心.so")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "FC模拟器核心.so"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["FC模拟器核心.so"] = event
    //核心3
    coreFile = File(createRootFile(), "Download/GBA模拟核心.so")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[2] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"GBA模拟核心.so","GBA模拟核心.so")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "GBA模拟核心.so"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["GBA模拟核心.so"] = event
    //核心4
    coreFile = File(createRootFile(), "Download/MD游戏核心.so")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[3] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"MD游戏核心.so","MD游戏核心.so")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "MD游戏核心.so"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["MD游戏核心.so"] = event
    //核心5
    coreFile = File(createRootFile(), "Download/neogeo.zip")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[4] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"neogeo.zip","neogeo.zip")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "neogeo.zip"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["neogeo.zip"] = event
    //核心6
    coreFile = File(createRootFile(), "Download/PAUTH.zip")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[5] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"PAUTH.zip","PAUTH.zip")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "PAUTH.zip"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["PAUTH.zip"] = event
    //核心7
    coreFile = File(createRootFile(), "Download/pgm.zip")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[6] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"pgm.zip","pgm.zip")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "pgm.zip"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["pgm.zip"] = event
    //核心8
    coreFile = File(createRootFile(), "Download/PPSSPP.zip")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[7] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"PPSSPP.zip","PPSSPP.zip")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "PPSSPP.zip"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["PPSSPP.zip"] = event
    //核心9
    coreFile = File(createRootFile(), "Download/PSP游戏核心.so")
    if (coreFile.exists()) { //存在 删除
        coreFile.delete()
    }
    tasks[8] = CoreFileDownloadManager.instance.createDownloadTask(projectHead+"PSP游戏核心.so","PSP游戏核心.so")
    event = UpdataDownloadCoreEvent().apply {
        fileName = "PSP游戏核心.so"
        progress = -1
        progressValue = 0L
        isDownloaded = false
    }
    downloadStatusMap["PSP游戏核心.so"] = event
    // One call enqueues all nine tasks with a single listener, so progress for every file is
    // reported through that listener.
    DownloadTask.enqueue(tasks, CoreFileDownloadManager.instance.createDownloadListener())
    // The filled map replaces the empty one stored at the start, after the tasks are already
    // enqueued.
    putGameCoreMap(downloadStatusMap) //重置下载状态记录
    // init runs a second time here, after the filled map is stored; the first call ran while the
    // stored map was empty.
    CoreFileDownloadManager.instance.init()
}
