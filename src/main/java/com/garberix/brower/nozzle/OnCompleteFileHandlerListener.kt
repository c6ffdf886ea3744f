package com.garberix.brower.nozzle

/**
 * Called once a file has been handled, with its name, new location and MD5.
 */
interface OnCompleteFileHandlerListener {

    /**
     * @param fileName 文件名
     * @param newPath 路径
     * @param md5Code 文件的Md5
     */
    fun complete(fileName: String?, newPath: String?, md5Code: String?)
}
