/*
 * Top-level file helpers built around one root directory. That root is external storage when it is
 * mounted, and otherwise the app's external DCIM folder; location strings are appended to it and
 * the folders are created on demand. Files are turned into Uris with FileProvider on Android 7 and
 * above. Content Uris are resolved through the MediaStore DATA column, or else by copying their
 * stream into a file under the root, but only after a canonical-path check that the file stays
 * inside it. Moving and nio copying need API 26, while copyFile streams bytes on any level.
 */
package com.garberix.base.manager

import android.app.Activity
import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log

import com.garberix.base.api.getAppProcessName
import com.garberix.base.api.isNull
import com.garberix.base.sdk.getApplication

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Description : 文件工具
 */

/*
 * 默认的查找标志
 * */
private const val LOCATION = "/file_data"

/*
 * 创建文件
 * */
fun createFile(fileName: String): File? {
    // For example, createFile("a.jpg") gives a File for <root>/file_data/a.jpg; the folder is
    // created but the file is not.
    return createFile(LOCATION, fileName)
}

fun createFile(location: String, fileName: String): File? {
    return makeFile(location, fileName)
}

/*
 * 获取根目录
 * */
fun createRootFile(): File? {
    return getRootDirectory()
}

/*
 * 获取指定文件
 * */
fun createGivenFile(location: String?): File? {
    val rootDirectory = getRootDirectory()
    if (isNull(rootDirectory)) {
        return null
    }
    // The path is joined as plain text, so location should begin with a separator. With root
    // /storage/emulated/0 and "/file_data", this gives /storage/emulated/0/file_data. A null
    // location is written as the text null by the template.
    val pathFile = "$rootDirectory$location"
    val tempFile = File(pathFile)
    if (!tempFile.exists()) {
        tempFile.mkdirs()
    }
    return tempFile
}

/**
 * Returns null only when storage is not mounted and the application or its DCIM folder is
 * unavailable; otherwise the folder is created first.
 */
private fun getRootDirectory(): File? {
    val status = Environment.getExternalStorageState()
    var pathFile: File? = null
    if (status == Environment.MEDIA_MOUNTED) {
        pathFile = Environment.getExternalStorageDirectory()
    } else {
        pathFile = getApplication()?.getExternalFilesDir(Environment.DIRECTORY_DCIM)
    }
    if (isNull(pathFile)) {
        return null
    }
    pathFile?.mkdirs()
    return pathFile
}

/**
 * An empty name returns the folder itself. Otherwise it returns a File inside the folder that
 * exists only as a path; nothing is written to disk.
 */
private fun makeFile(location: String, fileName: String): File? {
    if (TextUtils.isEmpty(fileName)) {
        return createGivenFile(location);
    }
    return File(createGivenFile(location), fileName)
}

/*
 * 删除文件
 * */
fun deleteFile(path: String?) {
    val file = File(path)
    if (file.exists()) {
        file.delete()
    }
}

/*
 * 清空文件夹内的内容
 * */
fun cleanFolder(path: String?) {
    val file = File(path)
    if (!file.exists()) {
        return
    }
    if (file.isDirectory) {
        deleteFolder(file)
        return
    }
    file.delete()
}

/*
 * 删除文件
 * */
private fun deleteFolder(file: File) {
    if (!file.isDirectory) {
        file.delete()
        return
    }
    val files = file.listFiles()
    if (files.isEmpty()) {
        file.delete()
        return
    }
    for (child in files) {
        deleteFolder(child)
    }
}

/*
 * 根据文件获取uri
 * */
fun getUriFromFile(act: Activity, file: File?): Uri? {
    // Any exception, including FileProvider rejecting the file, is logged and ends in a null
    // result.
    var uri: Uri? = null
    try {
        if (isNull(file)) {
            Log.e("get uri by file", "file is null")
            return null
        }
        // A file that does not exist yet is created empty, so the camera can write into it.
        if (!file!!.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }
        // The FileProvider authority passed here is getAppProcessName(act), so a provider declared
        // with that authority is needed for a Uri to come back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //android 7及以上
            uri = FileProvider.getUriForFile(
                act,
                getAppProcessName(act),
                file!!
            )
        } else {
            //android 7以下
            uri = Uri.fromFile(file)
        }
    } catch (e: Exception) {
        Log.e("get uri by file", "is Exception " + e.message)
        e.printStackTrace()
    }
    return uri
}

/*
 * 根据url获取file
 * */
fun getFileFromUri(uri: Uri?): File? {
    // A null scheme falls to the else branch, which treats the whole Uri string as a path.
    if (isNull(uri)) {
        return null
    }
    when (uri?.getScheme()) {
        ContentResolver.SCHEME_FILE -> return File(uri.getPath())
        ContentResolver.SCHEME_CONTENT -> return getFileFromContentUri(uri)
        else -> return File(uri.toString())
    }
}

/**
 * Reads the DATA column first. When it is empty, the content is copied into a file under the root
 * that is named after DISPLAY_NAME.
 */
private fun getFileFromContentUri(uri: Uri?): File? {
    if (uri == null) {
        return null
    }
    val temp_file: File? = null
    var fileName: String = ""
    var filePath: String? = ""
    val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME)
    val cursor =
        getApplication()?.getContentResolver()?.query(uri, projection, null, null, null)
    if (cursor != null) {
        // An empty cursor gives no file. Only the DATA read is inside the try.
        if (!cursor.moveToFirst()) {
            cursor.close()
            return null
        }
        try {
            val columnIndex = cursor.getColumnIndex(projection[0])
            filePath = cursor.getString(columnIndex)
        } catch (e: Exception) {
            Log.e("uri get file error", "error: " + e.message)
        }
        fileName =
            cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
        cursor.close()
        if (!TextUtils.isEmpty(filePath)) {
            return File(filePath)
        }
        if (temp_file == null || TextUtils.isEmpty(filePath)) {
            // The copy's folder comes from the Uri path. For example, "/QQBrowser/docs/a.pdf" with
            // name "a.pdf" becomes "/docs/", which then sits under the root. Every occurrence of
            // the name is removed.
            val path: String = uri.getPath()
            filePath =
                getPathFromInputStreamUri(
                    uri,
                    path.replace("/QQBrowser", "").replace(fileName, ""),
                    fileName
                )
        }
        return if (!TextUtils.isEmpty(filePath)) {
            File(filePath)
        } else temp_file
    }
    return null
}

/**
 * Runs only for Uris that have an authority. The stream is closed in finally, and any failure
 * leaves the result null.
 */
private fun getPathFromInputStreamUri(
    uri: Uri?,
    location: String,
    fileName: String
): String? {
    var inputStream: InputStream? = null
    var filePath: String? = null

    if (uri?.getAuthority() != null) {
        try {
            inputStream =
                getApplication()?.getContentResolver()?.openInputStream(uri);
            val file: File? =
                createTemporalFileFrom(inputStream, location, fileName)
            filePath = file?.getPath();
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    return filePath
}

@Throws(IOException::class)
private fun createTemporalFileFrom(
    inputStream: InputStream?,
    location: String,
    fileName: String
): File? {
    // The target must lie inside the folder, and the folder inside the root. A name such as "../x"
    // therefore fails the check, and null is returned without writing.
    var targetFile: File? = null
    if (inputStream != null) {
        var read = 0
        val buffer = ByteArray(8 * 1024)
        targetFile = makeFile(location, fileName);
        val folder = createGivenFile(location)
        if (!isWithin(getRootDirectory(), folder) || !isWithin(folder, targetFile)) {
            return null
        }
        // An existing file with the same name is returned as it is, and the stream is not copied.
        if (targetFile!!.exists()) {
            return targetFile;
        }
        val outputStream = FileOutputStream(targetFile)
        read = inputStream.read(buffer)
        while (read != -1) {
            outputStream.write(buffer, 0, read)
            read = inputStream.read(buffer, 0, read)
        }
        outputStream.flush()
        try {
            outputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    return targetFile
}

/**
 * The separator is appended so that /root/ab is not taken to be inside /root/a. Equal paths count
 * as within.
 */
private fun isWithin(base: File?, target: File?): Boolean {
    if (base == null || target == null) {
        return false
    }
    val basePath = base.canonicalPath
    val targetPath = target.canonicalPath
    return targetPath == basePath || targetPath.startsWith(basePath + File.separator)
}

/*
 * 剪切文件
 * */
fun shearFile(oldFile: File?, newFolder: File?): String? {
    if (isNull(oldFile) || isNull(newFolder)) {
        return null
    }
    try {
        if (!newFolder!!.exists()) {
            newFolder.mkdirs()
        }
        val file = File(newFolder, oldFile?.name)
        if (file.exists()) {
            return file.absolutePath
        }
        oldFile?.renameTo(file)
        return file.absolutePath
    } catch (e: Exception) {
        Log.e("shear file fail", "" + e.message)
    }
    return null
}

/**
 * 移动文件
 */
fun moveFile(oldFile: File?, newFolder: File?): String? {
    if (isNull(oldFile) || isNull(newFolder)) {
        return null
    }
    try {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null
        }
        if (!newFolder!!.exists()) {
            newFolder.mkdirs()
        }
        val file = File(newFolder, oldFile?.name)
        if (file.exists()) {
            return file.absolutePath
        }
        val path = Paths.get(oldFile?.absolutePath)
        val newPath = Paths.get(file.absolutePath)
        Files.move(path, newPath)
        return file.absolutePath
    } catch (e: Exception) {
        Log.e("move file fail", "" + e.message)
    }
    return null
}

/**
 * 移动文件
 */
fun moveFile(oldPath: String?, newPath: String?): Boolean {
    if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
        return false
    }
    try {
        // Below API 26 nothing is moved, and the method returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val path = Paths.get(oldPath)
            val path1 = Paths.get(newPath)
            // Files.move without options fails when newPath exists; the exception is logged and
            // false is returned.
            Files.move(path, path1)
            return true
        }
        return false
    } catch (e: Exception) {
        Log.e("move file fail", "" + e.message)
    }
    return false
}

/**
 * 复制文件
 */
fun replicaFile(oldPath: String?, newPath: String?): Boolean {
    if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
        return false
    }
    try {
        // As with moveFile, below API 26 nothing is copied and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val path = Paths.get(oldPath)
            val path1 = Paths.get(newPath)
            // Files.copy without options likewise fails on an existing target, which gives false.
            Files.copy(path, path1)
            return true
        }
        return false
    } catch (e: Exception) {
        Log.e("replica file fail", "" + e.message)
    }
    return false
}

/**
 * Works on every API level by streaming through a 1 KB buffer. An existing target counts as
 * success without comparing its content. A missing, unreadable or non-regular source returns
 * false.
 */
fun copyFile(oldPath: String?, newPath: String?): Boolean {
    try {
        val oldFile = File(oldPath)
        val newFile = File(newPath)
        if (newFile.exists()) {// 文件存在时
            return true
        }
        if (!oldFile.exists()) {
            return false
        }
        if (!oldFile.isFile) {
            return false
        }
        if (!oldFile.canRead()) {
            return false
        }
        val inStream = FileInputStream(oldPath) // 读入原文件
        val fs = FileOutputStream(newPath)
        var byteread = 0
        val buffer = ByteArray(1024)
        byteread = inStream.read(buffer)
        while (byteread != -1) {
            fs.write(buffer, 0, byteread)
            byteread = inStream.read(buffer)
        }
        inStream.close()
        fs.flush()
        fs.close()
        return true
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        return false
    }
}

/**
 * A sample size of 1 decodes at full resolution. decodeFile itself returns null when the file
 * cannot be decoded.
 */
fun getBitmapFromFile(file: File?): Bitmap? {
    try {
        return BitmapFactory.decodeFile(
            file?.absolutePath,
            getBitmapOption(1)
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

private fun getBitmapOption(inSampleSize: Int): BitmapFactory.Options {
    // A garbage collection is requested before every decode.
    System.gc()
    val options = BitmapFactory.Options()
    options.inPurgeable = true
    options.inSampleSize = inSampleSize
    return options
}
