/*
 * Answers questions about which Bluetooth devices are currently connected, such as whether a left
 * or right controller, a device of class 1f00 or a device accepted by isSelf is present. Each
 * query first rebuilds the shared deviceSet through getConnectionDeviceSet, which clears the set
 * and refills it with bonded devices whose hidden isConnected method returns true. addDevice,
 * removeDevice and cleanDevice let the broadcast receiver change the same set between queries. One
 * instance is shared through build().
 */
package com.garberix.emu.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.util.Log
import android.widget.Toast
import com.garberix.base.api.getPackageInfo
import com.garberix.base.api.isSystemApp
import com.garberix.base.sdk.getApplication
import com.garberix.emu.tools.isSelf

class BluetoothManager {

    companion object {
        private const val BLUETOOTH_DEVICE_SET: String = "bluetooth_device_set"
        fun build(): BluetoothManager{
            return SingletonHolder.instance;
        }

        private object SingletonHolder{
            val instance: BluetoothManager = BluetoothManager();
        }
    }

    /**
     * Every query clears and rebuilds this set, so an entry added by addDevice lasts only until
     * the next query.
     */
    private val deviceSet = HashSet<BluetoothDevice>()

    fun addDevice(device: BluetoothDevice) {
        deviceSet.add(device)

    }

    fun removeDevice(device: BluetoothDevice) {
        deviceSet.remove(device)
    }

    fun cleanDevice() {
        deviceSet.clear()
    }

    /**
     * Matches by substring, so any connected device whose name contains "L" counts as a left
     * controller; a null name never matches.
     */
    fun hasLeftHandle(): Boolean {
        getConnectionDeviceSet()
        return deviceSet.find {
            it.name?.isSame("L") ?: false
        } != null
    }

    private fun hasRightHandle(): Boolean {
        getConnectionDeviceSet()
        return deviceSet.find {
            it.name?.isSame("R") ?: false
        } != null
    }

    /**
     * Returns true when some connected device's name contains neither "L" nor "R". A null name
     * also counts, because isSame returns false for null. Any exception is printed and the result
     * is false.
     */
    fun hasDefaultHandle(): Boolean {
        return try {
            getConnectionDeviceSet()

            deviceSet.find {
                it.name.isSame("L").not() && it.name.isSame("R").not()
            } != null
        } catch (e: Exception){
            e.printStackTrace()
            false
        }
    }

    private fun String?.isSame(other: String?): Boolean {
        return if(this == null || other == null) {
            false;
        } else {
            this.contains(other)
        }
    }

    /**
     * True when any connected device's class, written by Integer.toHexString in lowercase hex
     * without leading zeros, equals "1f00".
     */
    fun isShow3Time(): Boolean {
        getConnectionDeviceSet()

        return deviceSet.find {
            this.getDeviceClassHex(it) == "1f00"
        } != null
    }

    private fun getDeviceClassHex(device: BluetoothDevice): String {
        val v = device.bluetoothClass
        return Integer.toHexString(v.deviceClass)
    }

    /**
     * 判断当前应用是否是系统应用
     * @return true表示是系统应用
     */
    private fun isSystemApp(): Boolean {
        val p = getApplication().getPackageInfo()
        return p?.isSystemApp() ?: false
    }


    private fun isEnable(): Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        return bluetoothAdapter.enable()
    }

    /**
     * Needs only the left controller; when none is found it shows a toast and returns false.
     */
    fun canSingleHandle(): Boolean {
        return if (hasLeftHandle().not()) {
            Toast.makeText(getApplication(), "未检测到左手柄", Toast.LENGTH_SHORT).show();
            false
        } else {
            true
        }
    }

    /**
     * Each of the two checks rebuilds the device set, so one call queries the adapter twice.
     */
    fun canDoubleHandle(): Boolean {
        return if (hasLeftHandle() && hasRightHandle()) {
            true
        } else {
            Toast.makeText(getApplication(), "未检测到左手柄或右手柄", Toast.LENGTH_SHORT).show();
            false
        }
    }
    fun hasDoubleHandle(): Boolean {
        return hasLeftHandle() && hasRightHandle()
    }

    fun hasSelfDevice(): Boolean {
        getConnectionDeviceSet()
        return deviceSet.find {
            isSelf(it.name)
        } != null
    }

    /**
     * Uses reflection to call the adapter's getConnectionState and each bonded device's
     * isConnected. Bonded devices are checked only when the adapter reports STATE_CONNECTED. With
     * no adapter or another state the set comes back empty, and a reflection error part-way
     * through leaves it partly filled.
     */
    private fun getConnectionDeviceSet(): MutableSet<BluetoothDevice> {
        cleanDevice()
        val mBluetoothAdapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter() ?: return deviceSet
        try {
            val BluetoothAdapterClass: Class<*> = BluetoothAdapter::class.java //得到BluetoothAdapter的Class对象
            val connectionStateMethod = BluetoothAdapterClass.getDeclaredMethod("getConnectionState") //得到连接状态的方法
            connectionStateMethod.isAccessible = true
            val state = connectionStateMethod.invoke(mBluetoothAdapter) //获取连接状态
            if (state == BluetoothAdapter.STATE_CONNECTED) {
                Log.e("BLUETOOTH", "BluetoothAdapter.STATE_CONNECTED")
                val devices: Set<BluetoothDevice> = mBluetoothAdapter.bondedDevices
                Log.e("BLUETOOTH", "devices:" + devices.size)
                devices.forEach {
                    val bluetoothDeviceClass: Class<*> = BluetoothDevice::class.java //得到BluetoothDevice的Class对象
                    val isConnectedMethod =
                        bluetoothDeviceClass.getDeclaredMethod("isConnected") //得到判断是否已连接的方法
                    connectionStateMethod.isAccessible = true
                    val isConnected = isConnectedMethod.invoke(it) as Boolean //调用连接 获取结果
                    if (isConnected) {
                        Log.i("BLUETOOTH", "connected:" + (it.name))
                        deviceSet.add(it)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return deviceSet
    }
}
