package com.garberix.transfer.bean

import java.io.File

/**
 * A game or core file on its way between two devices: where it is, how long it is, the md5 the
 * room knows it by and the byte offset the transfer starts (or resumes) at.
 */
class TransferFile() {

    var fileName: String? = null
    var filePath: String = ""
    var fileSize: Long = 0
    var md5: String? = null
    var position: Long = 0

    /**
     * fileSize comes from disk here, 0 for a file that does not exist; position is taken as given
     * and not checked against it.
     */
    constructor(file: File, position: Long, md5: String?) : this() {
        fileName = file.name
        filePath = file.path
        fileSize = file.length()
        this.position = position
        this.md5 = md5
    }
}
