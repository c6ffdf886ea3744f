/*
 * Manages one shared local-only Wi-Fi hotspot and this device's Wi-Fi client connections.
 * getHotspotInfo either reuses the current reservation or starts a new local-only hotspot. In both
 * cases buildQrBean copies the SSID and key into a QRBean for the HotspotCallback, and on failure
 * the callback gets an empty QRBean. The reservation field is the shared state: onStarted sets it,
 * buildQrBean and isHotspotEnabled read it, and stopHotspot closes and clears it. Other methods
 * join a network by SSID and key, check whether the active network is Wi-Fi, and read the current
 * SSID.
 */
package com.garberix.emu.wifi

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getTrue
import com.garberix.emu.room.model.bean.QRBean
import java.lang.reflect.InvocationTargetException

class WifiHotspotHelper {

    /**
     * The holder object is initialised on first access, so the single instance is created when
     * getInstance is first called.
     */
    private object SingletonHolder {
        val INSTANCE = WifiHotspotHelper()
    }


    companion object {

        fun getInstance(): WifiHotspotHelper {
            return SingletonHolder.INSTANCE
        }
    }


    /**
     * Resolved from the application context when the instance is built, so the helper holds no
     * Activity context.
     */
    private var wifiManager: WifiManager =
        getApplication().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    /**
     * Set only in onStarted and cleared only in stopHotspot; null means this helper owns no
     * hotspot.
     */
    private var reservation: WifiManager.LocalOnlyHotspotReservation? = null
    private var connectivityManager: ConnectivityManager? = null
    /**
     * Holds the result of the last enableNetwork call made by connectWifi.
     */
    private var connected = false

    /**
     * 获取热点连接信息
     */
    fun getHotspotInfo(callback: HotspotCallback?) {
        // The hotspot counts as enabled only if a reservation exists and the reflected AP state
        // equals the enabled constant. Otherwise a new hotspot is started, and the callback then
        // fires asynchronously.
        if (isHotspotEnabled()) {
            callback?.onQrBeanReady(buildQrBean())
        } else {
            startHotspot(callback)
        }
    }

    /**
     * 开启热点
     */
    private fun startHotspot(callback: HotspotCallback?) {
        // The local-only hotspot API needs Android 8.0 (API 26). Older devices only see a toast,
        // and the callback is never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                wifiManager.startLocalOnlyHotspot(object :
                    WifiManager.LocalOnlyHotspotCallback() {
                    override fun onStarted(reserve: WifiManager.LocalOnlyHotspotReservation?) {
                        super.onStarted(reserve)
                        // Stored before buildQrBean runs, because buildQrBean reads the field
                        // rather than this parameter.
                        this@WifiHotspotHelper.reservation = reserve
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            callback?.onQrBeanReady(buildQrBean())
                        }

                    }

                    override fun onFailed(reason: Int) {
                        super.onFailed(reason)
                        Toast.makeText(
                            getApplication(),
                            "热点创建失败",
                            Toast.LENGTH_SHORT
                        )
                            .show()
                        // An empty QRBean tells the caller that creation failed, so it is not left
                        // waiting.
                        callback?.onQrBeanReady(QRBean())
                    }

                }, Handler())
            } catch (e: Exception) {
                // This path shows a toast but does not invoke the callback.
                Toast.makeText(
                    getApplication(),
                    "热点创建失败",
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } else {
            Toast.makeText(getApplication(), "系统暂不支持联机", Toast.LENGTH_SHORT).show()
        }

    }


    private fun buildQrBean(): QRBean {
        val qrBean = QRBean()
        // Returns an empty bean when there is no reservation or the reservation has no
        // configuration. Otherwise it copies the SSID and pre-shared key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (null == reservation) {
                return qrBean
            }

            val softApConfiguration = reservation!!.wifiConfiguration ?: return qrBean
            qrBean.name = softApConfiguration!!.SSID
            qrBean.pass = softApConfiguration.preSharedKey
        } else {
            Toast.makeText(getApplication(), "系统暂不支持联机", Toast.LENGTH_SHORT).show()
        }

        return qrBean
    }


    /**
     * 关闭热点,释放热点资源
     */
    fun stopHotspot(): Boolean {
        try {
            // Returns true only when a held reservation was closed; with nothing held it returns
            // false.
            if (null != reservation) {
                reservation!!.close()
                reservation = null
                return true
            }
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * 连接wifi
     */
    fun connectWifi(ssid: String?, pass: String?) {
        // A null SSID or password makes the call do nothing.
        if (ssid == null || pass == null) {
            return
        }
        // Wi-Fi is switched on before the network is added. addNetwork returns -1 on failure, and
        // that id is passed to enableNetwork unchanged.
        wifiManager.isWifiEnabled = true
        val wifiConfiguration = buildWifiConfiguration(ssid, pass)
        val netID = wifiManager.addNetwork(wifiConfiguration)
        // The second argument, from getTrue(), is enableNetwork's attemptConnect flag.
        connected = wifiManager.enableNetwork(netID, getTrue())
    }

    private fun buildWifiConfiguration(ssid: String, password: String): WifiConfiguration {
        val configuration = WifiConfiguration()
        // WifiConfiguration expects ASCII SSIDs and keys wrapped in double quotes. For example,
        // Game becomes "Game" with the quotes included.
        configuration.SSID = "\"" + ssid + "\""
        configuration.preSharedKey = "\"$password\""
        // Marks the network as hidden, so it is probed for even when it does not broadcast its
        // SSID.
        configuration.hiddenSSID = true
        configuration.status = WifiConfiguration.Status.ENABLED
        // Group and pairwise ciphers both allow TKIP and CCMP, with WPA-PSK key management over
        // the RSN protocol.
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP)
        configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP)
        configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK)
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP)
        configuration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP)
        configuration.allowedProtocols.set(WifiConfiguration.Protocol.RSN)
        return configuration
    }


    /**
     * 检查热点是否启用
     */
    private fun isHotspotEnabled(): Boolean {
        // Without a reservation the hotspot is treated as off, even if some other system AP is
        // running.
        if (null == reservation) {
            return false
        }

        var apState = 0
        try {
            // getWifiApState and WIFI_AP_STATE_ENABLED are read from WifiManager by reflection.
            // Any lookup or invocation failure falls through to false.
            val method = wifiManager.javaClass.getDeclaredMethod("getWifiApState")
            apState = method.invoke(wifiManager) as Int
            val field = wifiManager.javaClass.getDeclaredField("WIFI_AP_STATE_ENABLED")
            val expectedApState = field.get(wifiManager) as Int
            return apState == expectedApState
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * check is network type of wifi.
     */
    fun isWifiNetwork(context: Context): Boolean {
        var flag = false
        try {
            // The ConnectivityManager is cached from the first context passed in and reused on
            // later calls.
            if (connectivityManager == null) {
                connectivityManager =
                    context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            }
            if (connectivityManager?.activeNetworkInfo != null) {
                val networkInfo = connectivityManager?.activeNetworkInfo
                // Returns true only when an active network exists and its type is TYPE_WIFI. Any
                // exception gives false.
                if (networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI) {
                    flag = true
                } else {
                    flag = false
                }
            } else {
                val networkInfo = connectivityManager?.activeNetworkInfo
                Log.e("wifi info", "" + networkInfo?.subtypeName + "      " + networkInfo?.subtypeName + "     " + networkInfo?.typeName + "    " + networkInfo?.type)
                flag = false
            }
        } catch (e: Exception) {
            flag = false
        }

        return flag
    }


    /**
     * 获取当前连接的ssid
     */
    fun getCurrentSsid(context: Context): String? {
        // Only on API 27 (above 26 and below 28) is the SSID read from NetworkInfo.extraInfo,
        // giving "unknown id" when not connected. This branch also replaces the cached
        // connectivityManager.
        if (Build.VERSION.SDK_INT > 26 && Build.VERSION.SDK_INT < 28) {
            connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager?.activeNetworkInfo
            return if (networkInfo == null || !networkInfo.isConnected) {
                "unknown id"
            } else {
                getNetworkExtraInfo(networkInfo)
            }
        }

        // On all other API levels the SSID comes from WifiManager.connectionInfo with its quotes
        // stripped, so "Game" with quotes becomes Game. This local wifiManager shadows the field.
        val wifiManager =
            context.applicationContext
                .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val ssid = wifiInfo.ssid.replace("\"", "")
        return ssid
    }


    /**
     * 获取网络的附加信息,并去掉引号
     */
    fun getNetworkExtraInfo(info: NetworkInfo?): String? {
        // Returns null when info or its extraInfo is null. Otherwise every double quote is
        // removed.
        var ssid: String? = null
        if (info == null) {
            return ssid
        }
        if (null == info.extraInfo) {
            return ssid
        }
        ssid = info.extraInfo
        ssid = ssid.replace("\"", "")
        return ssid
    }

    /***
     * 关闭wifi系统
     */
    fun disableWifi() {
        // Switches Wi-Fi off through setWifiEnabled(false).
        wifiManager.isWifiEnabled = false
    }


    /**
     * Called with a filled bean on success, or with an empty bean when hotspot creation fails.
     */
    interface HotspotCallback {
        fun onQrBeanReady(qrBean: QRBean)
    }


}
