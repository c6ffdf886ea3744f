package com.garberix.emu.game.handler

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.util.Log
import android.view.InputDevice
import android.view.KeyEvent

import com.garberix.base.api.isNull
import com.garberix.base.sdk.getDefaultString
import com.garberix.base.sdk.getPassJson
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.switchFragment
import com.garberix.base.sdk.upDownAnimTransactionFragment
import com.garberix.emu.R
import com.garberix.emu.bluetooth.BluetoothManager
import com.garberix.emu.cache.getGameSkinType
import com.garberix.emu.cache.getKeyJson
import com.garberix.emu.game.model.bean.BlueDevice
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.game.ui.fragment.EmptyFragment
import com.garberix.emu.game.ui.fragment.KeyControlFragment
import com.garberix.emu.game.ui.fragment.KeyFcFragment
import com.garberix.emu.game.ui.fragment.KeyFcSkinFragment
import com.garberix.emu.game.ui.fragment.KeyGbaFragment
import com.garberix.emu.game.ui.fragment.KeyGbaSkinFragment
import com.garberix.emu.game.ui.fragment.KeyMdFragment
import com.garberix.emu.game.ui.fragment.KeyMdSkinFragment
import com.garberix.emu.game.ui.fragment.KeyNesFragment
import com.garberix.emu.game.ui.fragment.KeyNesSkinFragment
import com.garberix.emu.game.ui.fragment.KeyPspFragment
import com.garberix.emu.game.ui.fragment.KeyPspSkinFragment
import com.garberix.emu.game.ui.fragment.MappingManagerFragment
import com.garberix.emu.tools.getObject

fun getIntentGame(intent: Intent?): Game? {
    // A missing intent or extra gives null, never an exception.
    return getObject(intent?.getStringExtra("game_json"), Game::class.java)
}

fun getIntentIndex(intent: Intent?): Int {
    // -1 means there is no history index.
    if (isNull(intent))  return -1
    return intent!!.getIntExtra("game_history_index", -1)
}
fun getDrawableFromAngle(currentActivity: Activity, angle: Float, resourceIcon: Int): Drawable {
    val matrix = Matrix()
    val drawable: BitmapDrawable = currentActivity.getDrawable(resourceIcon) as BitmapDrawable
    val bitmap: Bitmap = drawable.bitmap
    // 设置图片的旋转角度
    matrix.setRotate(angle)
    // 生成一个新的Bitmap
    val newBitmap: Bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    return BitmapDrawable(newBitmap)
}

/**
 * Gives the saved skin type for a known core, or the core name itself, which getFragment maps to
 * the plain layout.
 */
fun getSkinType(coreType: String): String {
    when (coreType) {
        "PPSSPP" -> {
            return getGameSkinType("PPSSPP_Skin")?.skinType ?: coreType
        }
        "FB Alpha 2012" -> {
            return getGameSkinType("FB Alpha 2012 Skin")?.skinType ?: coreType
        }
        "mGBA" -> {
            return getGameSkinType("mGBA_Skin")?.skinType ?: coreType
        }
        "PicoDrive" -> {
            return getGameSkinType("PicoDrive_Skin")?.skinType ?: coreType
        }
        "FCEUmm" -> {
            return getGameSkinType("FCEUmm_Skin")?.skinType ?: coreType
        }
    }
    return coreType
}

fun isSkinType(coreType: String): Boolean {
    when (coreType) {
        "PPSSPP" -> {
            return getGameSkinType("PPSSPP_Skin") != null
        }
        "FB Alpha 2012" -> {
            return getGameSkinType("FB Alpha 2012 Skin") != null
        }
        "mGBA" -> {
            return getGameSkinType("mGBA_Skin") != null
        }
        "PicoDrive" -> {
            return getGameSkinType("PicoDrive_Skin") != null
        }
        "FCEUmm" -> {
            return getGameSkinType("FCEUmm_Skin") != null
        }
    }
    return false
}

fun getFragment(coreType: String?): Fragment {
    Log.e("GameHandler", "getFragment(): $coreType")
    // Throws on a null core type; unknown types fall back to the generic control fragment.
    when (getSkinType(coreType!!)) {
        "PicoDrive" -> {
            return KeyMdFragment.create()
        }
        "PicoDrive_Skin" -> {
            return KeyMdSkinFragment.newInstance()
        }
        "PPSSPP" -> {
            return KeyPspFragment.create()
        }
        "PPSSPP_Skin" -> {
            return KeyPspSkinFragment.create()
        }
        "FB Alpha 2012" -> {
            return KeyFcFragment.newInstance()
        }
        "FB Alpha 2012 Skin" -> {
            return KeyFcSkinFragment.newInstance()
        }
        "mGBA" -> {
            return KeyGbaFragment.create()
        }
        "mGBA_Skin" -> {
            return KeyGbaSkinFragment.newInstance()
        }
        "FCEUmm_Skin" -> {
            return KeyNesSkinFragment.newInstance()
        }
        "FCEUmm" -> {
            return KeyNesFragment.create()
        }
    }
    return KeyControlFragment.newInstance()
}

fun createNewPressKey(mapping: Mapping?, coreType: String?): Mapping? {

    // Mutates and returns the given mapping; a null mapping is returned unchanged.
    val json = getKeyJson(coreType)
    mapping?.coreType = coreType
    mapping?.gameType = getSelectGameType(coreType)
    mapping?.mappingJson = json
    return mapping
}

fun MappingManagerFragment.getMapping(): Mapping? {
    val json = this.getPassJson()
    return getObject(json, Mapping::class.java)
}

fun getId(mapping: Mapping?): Int {
    val mappingType: String? = mapping?.coreType
    mappingType?.let {
        when (it) {
            "PPSSPP" -> {
                return R.id.menuPsp
            }
            "FB Alpha 2012" -> {
                return R.id.menuFc
            }
            "mGBA" -> {
                return R.id.menuGba
            }
            "PicoDrive" -> {
                return R.id.menuMd
            }
            "FCEUmm" -> {
                return R.id.menuNes
            }
        }
    }
    // -1 stands for a null or unknown core type.
    return -1
}

fun isR(device: InputDevice?): Boolean {
    if (device == null) return false
    val name = device.name
    // Any capital R in the device name marks it as the right-hand controller.
    return name.contains("R")
}

fun getBlueDevice(keyMap: HashMap<String, String>?, handleType: String?, isR: Boolean, keyCode: Int): BlueDevice {
    val device = BlueDevice()
    val r = if (isR) "R" else "L"
    device.r = isR
    device.port = 0
    if (keyMap != null && handleType != null)
        // The mapped value is a bit index; a missing or non-numeric entry gives index 0, so it
        // still sets bit 0. Without a map or handle type, action keeps its default.
        device.action = 1 shl getHandAction(keyMap[getKeyCode(handleType, r, keyCode)])
    Log.e("BlueDevice", "${device.toString()}")
    return device
}

private fun getHandAction(action: String?): Int {
    // Unparseable values become 0 rather than failing the key event.
    if (action == null) return 0
    return try {
        action.toInt()
    } catch (e: Exception) {
        e.printStackTrace()
        0
    }
}

fun getMappingMap(handleType: String): HashMap<String, String>? {
    val json = getKeyJson(getHandleMapKey(handleType))
    Log.e("json", "$json")
    return getObject(json, HashMap::class.java)
}

/**
 * Handle type "0" keys the map by code alone; other types prefix "R" or "L" so both halves of a
 * pair can map the same code differently.
 */
private fun getKeyCode(handleType: String, sidePrefix: String, keyCode: Int): String {
    return when(handleType) {
        "0" -> "$keyCode"
        else -> "$sidePrefix$keyCode"
    }
}

private fun getHandleMapKey(handleType: String): String {
    return when(handleType) {
        "1" -> "single_handle"
        "2" -> "double_handle"
        else -> "default_handle"
    }
}

fun isExternal(device: InputDevice): Boolean {
    try {
        // isExternal is hidden API and is reached by reflection; if it fails, the device counts as
        // built-in.
        val isExternalMethod = InputDevice::class.java.getDeclaredMethod("isExternal")
        isExternalMethod.isAccessible = true
        return isExternalMethod.invoke(device) as Boolean
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return false
}

fun getKeyCode(device: InputDevice?, keyCode: Int): Int {
    if (device == null) return keyCode
    val name = device.name.toLowerCase()
    // On Xbox controllers code 4 (back) is treated as select.
    if (name.contains("xbox") && keyCode == KeyEvent.KEYCODE_BACK)
        return KeyEvent.KEYCODE_BUTTON_SELECT
    return keyCode
}

fun getSelectGameType(mappingType: String?): String? {
    when (mappingType) {
        "FB Alpha 2012" -> {
            return "JJ"
        }
        "mGBA" -> {
            return "GBA"
        }
        "FCEUmm" -> {
            return "FC"
        }
        "PPSSPP" -> {
            return "PSP"
        }
        "PicoDrive" -> {
            return "MD"
        }
    }
    // Unknown core types pass through as their own game type.
    return mappingType
}

fun getDelayTime(coreType: String?): Long {
    when(coreType) {
        "PPSSPP" -> {
            // PPSSPP gets a 5 second delay; every other core gets 1.8 seconds.
            return 5000
        }
        else ->{}
    }
    return 1800
}
/**
 * 处理跳转到按键管理界面
 */
fun GameActivity.handShowMappingManager() {
    viewHolder?.cancelShow(getTrue())
    val bean = presenter?.getMapping()
    // An empty fragment replaces the current one first, so the manager animates in over a blank
    // container.
    switchFragment(supportFragmentManager, R.id.fragment_content, EmptyFragment.newInstance(getDefaultString()))
    upDownAnimTransactionFragment(supportFragmentManager, R.id.fragment_content,
            MappingManagerFragment.newInstance(bean))
}


fun getKeyPosition(gameType: String?): Int {
    when(gameType) {
        "PSP" -> {
            return 0
        }
        "JJ" -> {
            return 1
        }
        "GBA" -> {
            return 2
        }
        "MD" -> {
            return 3
        }
        "FC" -> {
            return 4
        }
    }
    return -1
}

fun getHandlePosition(gameType: String?): Int {
    when(gameType) {
        "0" -> {
            // When the app's own device is present, handle positions shift down by one, e.g. type
            // "0" maps to 1 instead of 0.
            return if (BluetoothManager.build().hasSelfDevice()) 1 else 0
        }
        "1" -> {
            return if (BluetoothManager.build().hasSelfDevice()) 2 else 1
        }
        "2" -> {
            return 0
        }
    }
    return -1
}
