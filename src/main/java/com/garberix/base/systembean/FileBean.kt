package com.garberix.base.systembean

import java.net.URI

/**
 * One file or folder: a row of the file browser, a scan folder or a scan result (both kept as
 * Gson JSON), or a file handed on to be added as a game.
 */
class FileBean(var fileName: String? = null, var filePath: String? = null) {
    // Image resource shown for the entry: the folder or document icon, or a game's icon.
    var fileIcon: Int = 0
    // True for a directory.
    var isFileType: Boolean = false
    var uri: URI? = null
    // Label of the scan folder the entry is, or was found under.
    var describe: String = ""
    // A root scan folder is scanned one level deep, files only.
    var isRoot: Boolean = false
    // Ticked in a checkbox list (scan folders to use, scan results to add).
    var isChecked: Boolean = false

    /**
     * Two entries are the same file when their paths are equal, so a scan set holds a file once
     * even when it is reached from overlapping scan folders with other labels.
     */
    override fun equals(other: Any?) = other is FileBean && other.filePath == filePath

    /**
     * Agrees with equals, so equal paths hash alike; a null path hashes to 0, and two entries
     * without a path are equal.
     */
    override fun hashCode() = filePath?.hashCode() ?: 0
}
