package com.garberix.emu.history.model.event

/**
 * Event carrying a history path and its index.
 */
class HistoryEvent(private val path: String?, private val index: Int) {
    fun getHistoryPath() = path
    fun getIndex() = index
}
