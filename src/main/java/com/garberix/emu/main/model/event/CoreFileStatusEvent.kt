package com.garberix.emu.main.model.event

/**
 * 接收核心文件的下载状态事件
 */
class CoreFileStatusEvent(var downloadStatusMap: HashMap<String, UpdataDownloadCoreEvent>)
