/*
 * Keeps a small Properties file per md5 and type under PATH_PROPERTIES, holding a position, a name
 * stored under md5 plus type, and a second md5 stored under that name. saveProperties writes the
 * file, getProperties reads it back, getFilePosition and getPropertiesName pull values out of the
 * loaded object, and deleteProperties removes it. The file name is md5 plus .GAME when type equals
 * GAME_POSITION, otherwise .CORE, and save, get and delete must apply this same rule.
 */
package com.garberix.transfer.tools

import com.garberix.base.manager.createGivenFile
import com.garberix.base.sdk.getNull
import com.garberix.transfer.tools.PropertiesConfig.Companion.CORE_SUFFIX
import com.garberix.transfer.tools.PropertiesConfig.Companion.FILE_POSITION_KEY
import com.garberix.transfer.tools.PropertiesConfig.Companion.GAME_POSITION
import com.garberix.transfer.tools.PropertiesConfig.Companion.GAME_SUFFIX
import com.garberix.transfer.tools.PropertiesConfig.Companion.PATH_PROPERTIES
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Properties

fun saveProperties(md5: String?, type: Int, position: Long, name: String?,fileMd5: String?) {
    try {
        val properties = Properties()
        // Stored as a decimal string, which getFilePosition parses back with toLong.
        properties[FILE_POSITION_KEY] = position.toString() + ""
        // Key is md5 followed by the type digits: md5 "abc" with type 0 gives "abc0".
        properties[md5+type] = name
        // Properties rejects null keys and values, so a null name or fileMd5 throws here, the
        // exception is caught, and no file is written.
        properties[name] = fileMd5
        val path = createGivenFile(PATH_PROPERTIES)
        val fileSuffix = if (type == GAME_POSITION) GAME_SUFFIX else CORE_SUFFIX
        val file = File(path, md5 + fileSuffix)
        // Opening the stream truncates an existing file, so each save replaces the previous
        // contents rather than merging.
        val fos = FileOutputStream(file)
        properties.store(fos, getNull())
        fos.close()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Loads the cached properties for the given md5 and type.
 * @param md5
 * @param type
 * @return the properties, or null if there is no cache file
 */
fun getProperties(md5: String?, type: Int): Properties? {
    try {
        val path = createGivenFile(PATH_PROPERTIES)
        val fileSuffix = if (type == GAME_POSITION) GAME_SUFFIX else CORE_SUFFIX
        val file = File(path, md5 + fileSuffix)
        if (file.exists()) {
            val properties = Properties()
            properties.load(FileInputStream(file))
            return properties
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

/**
 * Get last file position from properties.
 * @param md5
 * @param properties
 * @return the stored position, or 0 if missing
 */
fun getFilePosition(md5: String?, properties: Properties?): Long {
    try {
        // A missing key makes toLong fail on null and a non-numeric value fails parsing; both are
        // caught and give 0.
        return if (properties != null) properties.getProperty(FILE_POSITION_KEY).toLong() else 0
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}

fun getPropertiesName(md5: String?, type: Int, properties: Properties?): String? {
    try {
        // A missing key gives null.
        return if (properties != null) properties.getProperty(md5+type) else null
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

fun deleteProperties(md5: String?, type: Int) {
    val path = createGivenFile(PATH_PROPERTIES)
    val fileSuffix = if (type == GAME_POSITION) GAME_SUFFIX else CORE_SUFFIX
    val file = File(path, md5 + fileSuffix)
    if (file.exists()) {
        file.delete()
    }
}
