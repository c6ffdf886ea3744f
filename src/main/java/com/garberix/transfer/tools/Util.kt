/*
 * Helpers for file transfer: a file's MD5 as lowercase hex, a TransferFile built from a file,
 * per-path MD5 strings kept in SpAPI, the hotspot gateway address, opening tethering settings and
 * checking the SIM. getFileMd5 streams the file through MessageDigest in getRate-sized chunks and
 * md5ToString renders the digest; getCurrFileMd5 and createTransferFile both rely on it.
 */
package com.garberix.transfer.tools

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.garberix.base.api.SpAPI
import com.garberix.base.sdk.getDefaultString
import com.garberix.base.sdk.getTrue
import com.garberix.transfer.bean.TransferFile
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest

fun getFileMd5(file: File): String? {
    var raf: RandomAccessFile? = null
    try {
        raf = RandomAccessFile(file, PropertiesConfig.READ_MODE)
        val buffer = ByteArray(getRate(getTrue()))
        val md = MessageDigest.getInstance("MD5")
        var len = raf.read(buffer)
        // read returns -1 at end of file, which ends the loop.
        while (len > 0) {
            md.update(buffer, 0, len)
            len = raf.read(buffer)
        }
        raf.close()
        raf = null
        val bytes = md.digest()
        // Any exception while reading skips this return, so the caller gets null.
        return md5ToString(bytes)
    } catch (e: Exception) {
        if (raf != null) {
            try {
                raf.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
    } finally {
        if (raf != null) {
            try {
                raf.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    return null
}


private fun md5ToString(md5Bytes: ByteArray): String {
    val hexValue = StringBuilder()
    for (md5Byte in md5Bytes) {
        // Bytes are signed; masking maps -1 to 255 so toHexString gives "ff" instead of
        // "ffffffff".
        val value = md5Byte.toInt() and 0xFF
        // Pads single-digit values so each byte takes two characters: 10 becomes "0a", and a
        // 16-byte digest becomes 32 characters.
        if (value < 16) {
            hexValue.append("0")
        }
        hexValue.append(Integer.toHexString(value))
    }
    return hexValue.toString()
}

fun getHotspotIpAddress(context: Context): String {
    val wifiManager = context.applicationContext
        .getSystemService(Context.WIFI_SERVICE) as WifiManager
    if (wifiManager.connectionInfo == null) {
        return ""
    }
    val dhcpInfo = wifiManager.dhcpInfo ?: return ""
    // The lowest byte is printed first: 0x0100A8C0 gives 192.168.0.1.
    val ipInt = dhcpInfo.gateway
    val i1 = ipInt and 0xff
    val i2 = ipInt shr 8 and 0xff
    val i3 = ipInt shr 16 and 0xff
    val i4 = ipInt shr 24 and 0xff
    return "$i1.$i2.$i3.$i4"
}

fun jumpWifi(context: Context) {
    val intent = Intent()
    intent.addCategory(Intent.CATEGORY_DEFAULT)
    intent.action = Intent.ACTION_MAIN
    val comp = ComponentName("com.android.settings", "com.android.settings.Settings\$TetherSettingsActivity")
    intent.component = comp
    context.startActivity(intent)
}

/**
 * Judge sim card exist or not.
 * @param context
 * @return true:exist; false:not exist
 */
fun hasSimCard(context: Context): Boolean {
    val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    val simState = telephonyManager.simState
    // Only ABSENT and UNKNOWN count as no card; any other state returns true.
    when (simState) {
        TelephonyManager.SIM_STATE_ABSENT -> return false
        TelephonyManager.SIM_STATE_UNKNOWN -> return false
    }
    return true
}

fun getTransferFileMd5(path: String?): String?{
    // The explicit null check lets path smart-cast to String for the calls below.
    if (path == null || TextUtils.isEmpty(path)) {
        return null
    }
    // The file path itself serves as the preference key.
    return SpAPI.getString(path, getDefaultString())
}

fun putTransferFileMd5(path: String?, md5: String?){
    if (path == null || TextUtils.isEmpty(path)) {
        return
    }
    SpAPI.putString(path, md5)
}

fun getCurrFileMd5(file: File): String? {
    if (file.exists()) {
        // MD5算法计算耗费cpu资源和耗时较久
        return getFileMd5(file)
    }
    return null
}

fun createTransferFile(file: File?): TransferFile? {
    val currFile = TransferFile()
    // A null or missing file still returns a TransferFile, with these fields left unset.
    if (file != null && file.exists()) {
        currFile.fileName = (file.name)
        currFile.filePath = (file.path)
        currFile.fileSize = (file.length())
        // Reads the whole file on the calling thread to compute the hash.
        currFile.md5 = (getFileMd5(file))
    }
    return currFile
}

/**
 * Size in bytes of the buffer used when reading files.
 */
fun getRate(isReceiver: Boolean): Int {
    return 10240
}
