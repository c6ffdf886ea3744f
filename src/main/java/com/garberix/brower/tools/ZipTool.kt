/*
 * Extracts every file entry of a zip archive into one flat target directory and returns whether
 * the whole archive was read without an exception.
 */
package com.garberix.brower.tools

import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

fun unZipFile(zipPath: String, targetPath: String): Boolean {
    val BUFFER: Int = 1024 * 1024
    var unZipSuccess: Boolean = false
    try {
        Log.e("ZipTool", "开始解压的文件：$zipPath,解压的目标路径：$targetPath")
        val targetFile = File(targetPath)
        if (!targetFile.exists()) {
            targetFile.mkdirs()
        }
        val zipStream = FileInputStream(zipPath)
        val zipInputStream = ZipInputStream(zipStream)
        var zipEntry: ZipEntry? = zipInputStream.nextEntry
        val buffer = ByteArray(BUFFER)
        while (zipEntry != null) {
            if (!zipEntry.isDirectory) { //目录处理
                val entryName: String = zipEntry.name
                // Only the part after the last slash is kept, so "docs/a/readme.txt" is written to
                // targetPath/readme.txt. Entries that share a base name overwrite each other, and
                // the last one wins.
                val fileName: String = entryName.substring(entryName.lastIndexOf("/") + 1)
                val file = File(targetPath + File.separator + fileName)
                file.createNewFile()
                val fout = FileOutputStream(file)
                // read returns only the current entry's bytes and a value below one at its end, so
                // this loop copies exactly one entry through the 1 MB buffer.
                var len: Int = zipInputStream.read(buffer)
                while (len > 0) {
                    fout.write(buffer, 0, len)
                    len = zipInputStream.read(buffer)
                }
                fout.close()
            }
            zipEntry = zipInputStream.getNextEntry()
        }
        zipInputStream.close()
        // Any exception skips this line, so the function returns false and files already written
        // stay on disk.
        unZipSuccess = true
    } catch (e: Exception) {
        e.printStackTrace()
        Log.e("ZipTool", "unzipFile Exception" + e.toString())
    }
    return unZipSuccess
}
