/*
 * Keeps BluetoothManager's shared device set in step with system Bluetooth broadcasts. When the
 * adapter is off or turning off, the set is cleared. For any other state, an ACL connect or
 * disconnect broadcast adds or removes the device it carries, after logging that device's details.
 */
package com.garberix.emu.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.garberix.base.api.getObj
import com.garberix.base.api.isNoneNull

class BluetoothStateBroadcastReceive : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts without EXTRA_STATE, such as the ACL connect and disconnect ones, yield 0,
        // which matches neither listed state and so reaches the else branch.
        val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
        Log.e("BluetoothState", "BluetoothState: $state  action: ${intent.action}")
        when (state) {
            BluetoothAdapter.STATE_ON -> {
                Log.e("BluetoothState", "open Bluetooth")
            }
            BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_OFF -> {
                // 关闭蓝牙，或者正在关闭蓝牙
                Log.e("BluetoothState", "close Bluetooth")
                BluetoothManager.build().cleanDevice()
            }
            else -> {
                // 获取到已连接到或断开连接的蓝牙对象
                val bluetoothDevice: BluetoothDevice? =
                    intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (isNoneNull(bluetoothDevice)) {

                    Log.e("Bluetooth info", "蓝牙设备: ${getDevice(bluetoothDevice!!)}")
                    when (intent.action) {
                        BluetoothDevice.ACTION_ACL_CONNECTED -> {
                            Log.e("BluetoothState", "蓝牙设备: ${bluetoothDevice.name} 已链接")
                            BluetoothManager.build().addDevice(bluetoothDevice)
                        }
                        BluetoothDevice.ACTION_ACL_DISCONNECTED -> {
                            Log.e("BluetoothState", "蓝牙设备: ${bluetoothDevice.name}已断开")
                            BluetoothManager.build().removeDevice(bluetoothDevice)
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds a one-line log text from the name, address, first UUID (taken via getObj(0)), type,
     * bond state, contents flags and the device class in hex.
     */
    @SuppressLint("MissingPermission")
    private fun getDevice(device: BluetoothDevice): String {
        val deviceDetail = "device: ${device.name}," +
                " ${device.address}," +
                " ${device.uuids.getObj(0)}," +
                " ${device.type}," +
                " ${device.bondState}," +
                " ${device.describeContents()}," +
                " ${Integer.toHexString(device.bluetoothClass.deviceClass)}"
        return deviceDetail;
    }
}
