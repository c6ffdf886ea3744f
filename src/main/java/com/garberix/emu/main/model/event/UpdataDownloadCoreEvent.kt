/*
 * Mutable holder; progressValue is a Long, progress an Int, both starting at zero.
 */
package com.garberix.emu.main.model.event

/**
 * 更新下载核心文件事件，用于告诉UI界面当前下载文件的进度
 */
class UpdataDownloadCoreEvent{

    var progressValue: Long = 0

    var isDownloaded = false
    var progress: Int = 0
    var fileName = ""
}
