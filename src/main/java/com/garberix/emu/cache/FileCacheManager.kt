/*
 * Prepares the emulator's working storage and cached settings: it creates the folders games and
 * saves live in, resets the per-file entries of a core download status map, starts background
 * folder scans, and writes default on-screen button layouts and controller key maps to SpAPI.
 * Layout coordinates are given as screen fractions, scaled to pixels by getX and getY through
 * getValue, then turned into JSON with getJson and stored as strings. Layouts are rebuilt on every
 * initKeyCache call. Controller maps are written only while the "is_handle_cache" flag is unset.
 * The public functions share no in-memory state; they communicate only through files, the caller's
 * map and SpAPI.
 */
package com.garberix.emu.cache

import android.util.Log

import com.garberix.base.api.SpAPI
import com.garberix.base.manager.backButtonHight
import com.garberix.base.manager.createGivenFile
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.getScreenHeight
import com.garberix.base.sdk.getScreenWidth
import com.garberix.brower.tools.MovingTask
import com.garberix.emu.main.model.event.UpdataDownloadCoreEvent
import com.garberix.emu.setting.model.bean.FcBean
import com.garberix.emu.setting.model.bean.GbaBean
import com.garberix.emu.setting.model.bean.MdBean
import com.garberix.emu.setting.model.bean.NesBean
import com.garberix.emu.setting.model.bean.PspBean
import com.garberix.emu.setting.model.bean.group.FcSkillBean
import com.garberix.emu.setting.model.bean.group.GbaSkillBean
import com.garberix.emu.setting.model.bean.group.MdSkillBean
import com.garberix.emu.setting.model.bean.group.NesSkillBean
import com.garberix.emu.setting.model.bean.group.PspSkillBean
import com.garberix.emu.tools.getJson

import java.io.File

/**
 * Each createGivenFile call gets a path literal, so the resolved location depends on how
 * createGivenFile anchors it. Calling this again is harmless for the core folder, which is only
 * created when it is missing.
 */
fun initGameFolder() {
    /**
     *  /RetroArch/games 游戏存放目录
     */
    createGivenFile("/RetroArch/games/")
    Log.d("initGameFolder", "createGivenFile(GameConfig.PATH_GAME)");
    createGivenFile("/RetroArch/basic/system/");
    createGivenFile("/RetroArch/saves")
    val downloadPath = "/tencent/QQfile_recv"
    createGivenFile(downloadPath)
    createGivenFile("/BaiduNetdisk")
    // coreFolder is resolved by File directly, not through createGivenFile. mkdirs also creates
    // any missing parents, and its boolean result is ignored.
    val coreDir = File(coreFolder)
    if (!coreDir.exists()) {
        coreDir.mkdirs()
    }
}

/**
 * Touches only keys already present in downloadStatusMap, and replaces each one's value with a
 * fresh event built by setDownloadMapData. Keys that are absent stay absent, and map entries not
 * listed here are left untouched. The caller's map is changed in place and nothing is returned.
 */
fun checkLocalCoreFile(downloadStatusMap: HashMap<String, UpdataDownloadCoreEvent>) {
    // The ?.run block runs only when the key has a non-null value. Inside it, this is the old
    // event, which is passed in so its state can be copied or reset.
    downloadStatusMap["\u8857\u673a\u6e38\u620f\u6838\u5fc3.so"]?.run {
        setDownloadMapData(
            "\u8857\u673a\u6e38\u620f\u6838\u5fc3.so",
            this,
            downloadStatusMap
        )
    }

    downloadStatusMap["GBA\u6a21\u62df\u6838\u5fc3.so"]?.run {
        setDownloadMapData(
            "GBA\u6a21\u62df\u6838\u5fc3.so",
            this,
            downloadStatusMap
        )
    }

    downloadStatusMap["FC\u6a21\u62df\u5668\u6838\u5fc3.so"]?.run {
        setDownloadMapData(
            "FC\u6a21\u62df\u5668\u6838\u5fc3.so",
            this,
            downloadStatusMap
        )
    }

    downloadStatusMap["MD\u6e38\u620f\u6838\u5fc3.so"]?.run {
        setDownloadMapData(
            "MD\u6e38\u620f\u6838\u5fc3.so",
            this,
            downloadStatusMap
        )
    }

    downloadStatusMap["PSP\u6e38\u620f\u6838\u5fc3.so"]?.run {
        setDownloadMapData(
            "PSP\u6e38\u620f\u6838\u5fc3.so",
            this,
            downloadStatusMap
        )
    }

    downloadStatusMap["PAUTH.zip"]?.run {
        setDownloadMapData(
            "PAUTH.zip",
            this,
            downloadStatusMap
        )
    }
    downloadStatusMap["PPSSPP.zip"]?.run {
        setDownloadMapData(
            "PPSSPP.zip",
            this,
            downloadStatusMap
        )
    }


    downloadStatusMap["neogeo.zip"]?.run {
        setDownloadMapData(
            "neogeo.zip",
            this,
            downloadStatusMap
        )
    }

    downloadStatusMap["pgm.zip"]?.run {
        setDownloadMapData(
            "pgm.zip",
            this,
            downloadStatusMap
        )
    }

}

/* @param key  文件名
 * @param updataDownloadCoreEvent  下载Event
 * @param downloadStatusMap 下载列表对象
 * 设置下载event状态
 */
private fun setDownloadMapData(
    key: String,
    updataDownloadCoreEvent: UpdataDownloadCoreEvent,
    downloadStatusMap: HashMap<String, UpdataDownloadCoreEvent>
) {
    // A new object is built, so the old event instance in the map is never modified, only replaced
    // under the same key. The fileName is copied from the old event rather than taken from key, so
    // the two can differ if they differed before.
    val bean = UpdataDownloadCoreEvent()
    val fileName = updataDownloadCoreEvent.fileName
    bean.fileName = fileName
    // Progress survives only when hasShowCoreDownloadTip() is false and the old event was marked
    // downloaded. In every other case the entry is reset. For example, an event with
    // isDownloaded=false and progress 40 is always reset to -1 and 0L.
    if (!hasShowCoreDownloadTip() && updataDownloadCoreEvent.isDownloaded) {
        bean.isDownloaded = updataDownloadCoreEvent.isDownloaded
        bean.progress = updataDownloadCoreEvent.progress
        bean.progressValue = updataDownloadCoreEvent.progressValue
    } else {
        // -1 for progress, together with progressValue 0L and isDownloaded false, is the reset
        // state written for every entry that fails the check above.
        bean.isDownloaded = false
        bean.progress = -1
        //重置所有的下载进度
        bean.progressValue = 0L
    }
    downloadStatusMap[key] = bean
}


/**
 * Three scan tasks are started, each on its own MovingTask.build() instance and each with a
 * distinct task name and directory.
 */
fun scanGameConfigFile() {
    val file = createGivenFile("/RetroArch/games/")
    // createGivenFile's result is nullable here, so a null path can be passed to startTask for
    // "scan_bios".
    MovingTask.build().startTask("scan_bios", file?.absolutePath)
    // The download and system scan paths are hard-coded under /sdcard rather than resolved through
    // createGivenFile.
    val file1 = File("/sdcard/Download")
    MovingTask.build().startTask("scan_saves", file1.absolutePath)
    val file2 = File("/sdcard/RetroArch/basic/system")
    MovingTask.build().startTask("scan_system", file2.absolutePath)
}

/**
 * The five layout builders run on every call and overwrite any stored layout under the same keys.
 * They read the current screen size, so a layout reflects the screen at the moment it was built.
 */
fun initKeyCache() {
    initPspKey()
    initFcKey()
    initGbaKey()
    initMdKey()
    initNesKey()
    // The screen height is stored as getScreenHeight() returns it, not as the shorter or longer
    // side.
    SpAPI.putInt("screen_height", getScreenHeight())
    // The flag is set only after all three maps are written. If a write throws partway through,
    // the flag stays false and every map is written again on the next call.
    if (!SpAPI.getBoolean("is_handle_cache", getFalse())) {
        initSingleHandle()
        initDoubleHandle()
        initDefaultHandle()
        SpAPI.putBoolean("is_handle_cache", getTrue())
    }


}

/**
 * Every control takes two points. Across the layouts, the second point sits about 0.0192 of the
 * long side left of the first and about 0.0416 of the short side above it. For example, the rocker
 * pair is (0.0676, 0.5902) and (0.0484, 0.5486).
 */
private fun initPspKey() {
    val beanPsp = PspBean()
    beanPsp.setRocker(
        intArrayOf(getX(0.0676), getY(0.5902)),
        intArrayOf(getX(0.0484), getY(0.5486))
    )
    beanPsp.setControl(
        intArrayOf(getX(0.0676), getY(0.1861)),
        intArrayOf(getX(0.0484), getY(0.1444))
    )
    beanPsp.setStart(
        intArrayOf(getX(0.5449), getY(0.8583)),
        intArrayOf(getX(0.5256), getY(0.8167))
    )
    beanPsp.setSelect(
        intArrayOf(getX(0.3683), getY(0.8583)),
        intArrayOf(getX(0.349), getY(0.8167))
    )
    beanPsp.setL(
        intArrayOf(getX(0.1032), getY(0.0417)),
        intArrayOf(getX(0.084), getY(0.0))
    )
    beanPsp.setR(
        intArrayOf(getX(0.7971), getY(0.0417)),
        intArrayOf(getX(0.7779), getY(0.0))
    )
    // The skill bean's constructor takes a point of its own, and the face buttons are then set one
    // by one. The whole bean is attached through skill before serialization, so it is saved inside
    // the same JSON string.
    val fight = PspSkillBean(intArrayOf(getX(0.7138), getY(0.4563)))
    fight.setA(intArrayOf(getX(0.8609), getY(0.6361)))
    fight.setB(intArrayOf(getX(0.7968), getY(0.775)))
    fight.setX(intArrayOf(getX(0.7968), getY(0.4979)))
    fight.setY(intArrayOf(getX(0.733), getY(0.6361)))
    beanPsp.skill = fight
    SpAPI.putString("PPSSPP", getJson(beanPsp))
}

/**
 * The Start, Select, L and R points match the PSP layout exactly. This layout uses setControl
 * where PSP has both a rocker and a control, and its skill group sets only A and B.
 */
private fun initGbaKey() {
    val beanGba = GbaBean()
    beanGba.setControl(
        intArrayOf(getX(0.0558), getY(0.5007)),
        intArrayOf(getX(0.0365), getY(0.459))
    )
    beanGba.setStart(
        intArrayOf(getX(0.5449), getY(0.8583)),
        intArrayOf(getX(0.5256), getY(0.8167))
    )
    beanGba.setSelect(
        intArrayOf(getX(0.3683), getY(0.8583)),
        intArrayOf(getX(0.349), getY(0.8167))
    )
    beanGba.setL(
        intArrayOf(getX(0.1032), getY(0.0417)),
        intArrayOf(getX(0.084), getY(0.0))
    )
    beanGba.setR(
        intArrayOf(getX(0.7971), getY(0.0417)),
        intArrayOf(getX(0.7779), getY(0.0))
    )
    val fight = GbaSkillBean(intArrayOf(getX(0.7548), getY(0.5438)))
    fight.setA(intArrayOf(getX(0.774), getY(0.641)))
    fight.setB(intArrayOf(getX(0.8702), getY(0.5854)))
    beanGba.skill = fight
    SpAPI.putString("mGBA", getJson(beanGba))
}

/**
 * This layout has no L or R. Its skill buttons form a grid: A/B share y 0.7278, X/Y share y
 * 0.5201, A/X share x 0.7824 and B/Y share x 0.8785.
 */
private fun initNesKey() {
    val beanNes = NesBean()
    beanNes.setControl(
        intArrayOf(getX(0.0558), getY(0.5007)),
        intArrayOf(getX(0.0365), getY(0.459))
    )
    beanNes.setStart(
        intArrayOf(getX(0.5449), getY(0.8583)),
        intArrayOf(getX(0.5256), getY(0.8167))
    )
    beanNes.setSelect(
        intArrayOf(getX(0.3683), getY(0.8583)),
        intArrayOf(getX(0.349), getY(0.8167))
    )
    val fight = NesSkillBean(intArrayOf(getX(0.7631), getY(0.4785)))
    fight.setA(intArrayOf(getX(0.7824), getY(0.7278)))
    fight.setB(intArrayOf(getX(0.8785), getY(0.7278)))
    fight.setX(intArrayOf(getX(0.7824), getY(0.5201)))
    fight.setY(intArrayOf(getX(0.8785), getY(0.5201)))
    beanNes.skill = fight
    SpAPI.putString("FCEUmm", getJson(beanNes))
}

/**
 * Same fractions as the NES layout for the directional pair, Start and Select, but stored through
 * setRocker instead of setControl.
 */
private fun initFcKey() {
    val beanFc = FcBean()
    beanFc.setRocker(
        intArrayOf(getX(0.0558), getY(0.5007)),
        intArrayOf(getX(0.0365), getY(0.459))
    )
    beanFc.setStart(
        intArrayOf(getX(0.5449), getY(0.8583)),
        intArrayOf(getX(0.5256), getY(0.8167))
    )
    beanFc.setSelect(
        intArrayOf(getX(0.3683), getY(0.8583)),
        intArrayOf(getX(0.349), getY(0.8167))
    )
    val fight = FcSkillBean(intArrayOf(getX(0.7532), getY(0.3417)))
    fight.setA(intArrayOf(getX(0.7724), getY(0.6465)))
    fight.setB(intArrayOf(getX(0.8686), getY(0.591)))
    fight.setX(intArrayOf(getX(0.7724), getY(0.4382)))
    fight.setY(intArrayOf(getX(0.8686), getY(0.3833)))
    beanFc.skill = fight
    SpAPI.putString("FB Alpha 2012", getJson(beanFc))
}

private fun initMdKey() {
    val beanMd = MdBean()
    beanMd.setControl(
        intArrayOf(getX(0.0558), getY(0.5007)),
        intArrayOf(getX(0.0365), getY(0.459))
    )
    beanMd.setStart(
        intArrayOf(getX(0.5449), getY(0.8583)),
        intArrayOf(getX(0.5256), getY(0.8167))
    )
    beanMd.setSelect(
        intArrayOf(getX(0.3683), getY(0.8583)),
        intArrayOf(getX(0.349), getY(0.8167))
    )
    // This is the only skill group in this file with six buttons. C and Z share x 0.8843 and sit
    // on the right of the A–C and X–Z rows.
    val fight = MdSkillBean(intArrayOf(getX(0.6728), getY(0.4035)))
    fight.setA(intArrayOf(getX(0.692), getY(0.7639)))
    fight.setB(intArrayOf(getX(0.7881), getY(0.7083)))
    fight.setC(intArrayOf(getX(0.8843), getY(0.6528)))
    fight.setX(intArrayOf(getX(0.692), getY(0.5556)))
    fight.setY(intArrayOf(getX(0.7881), getY(0.5)))
    fight.setZ(intArrayOf(getX(0.8843), getY(0.4451)))
    beanMd.skill = fight
    SpAPI.putString("PicoDrive", getJson(beanMd))
}

/**
 * All keys and values are strings, because the maps are HashMap<String, String> turned into JSON.
 * The base map uses "L"-prefixed keys only, and the left and right maps use keys in the 11xx
 * range.
 */
private fun initSingleHandle() {
    val deviceMap = HashMap<String, String>()
    deviceMap["L102"] = "2"
    deviceMap["L104"] = "3"
    deviceMap["L96"] = "0"
    deviceMap["L97"] = "1"
    deviceMap["L99"] = "8"
    deviceMap["L100"] = "9"
    SpAPI.putString("single_handle", getJson(deviceMap))
    val deviceMap1 = HashMap<String, String>()
    deviceMap1["1101"] = "2"
    deviceMap1["1102"] = "3"
    deviceMap1["1103"] = "16"
    SpAPI.putString("single_left_map", getJson(deviceMap1))
    val deviceMap3 = HashMap<String, String>()
    deviceMap3["1104"] = "1"
    deviceMap3["1105"] = "8"
    deviceMap3["1106"] = "9"
    deviceMap3["1107"] = "0"
    SpAPI.putString("single_right_map", getJson(deviceMap3))
}

/**
 * Both sides are covered here: "L" keys map to 2, 4–7 and 10, and "R" keys map to 0, 1, 3, 8, 9
 * and 11. That gives twelve entries using each value from 0 to 11 exactly once.
 */
private fun initDoubleHandle() {
    val deviceMap = HashMap<String, String>()
    deviceMap["L96"] = "5"
    deviceMap["L97"] = "7"
    deviceMap["L99"] = "6"
    deviceMap["L100"] = "4"
    deviceMap["L102"] = "2"
    deviceMap["L104"] = "10"
    deviceMap["R96"] = "8"
    deviceMap["R97"] = "0"
    deviceMap["R99"] = "9"
    deviceMap["R100"] = "1"
    deviceMap["R103"] = "3"
    deviceMap["R105"] = "11"
    SpAPI.putString("double_handle", getJson(deviceMap))

    // The left map keeps the 11xx keys and the right map uses 21xx. The extra 11xx entries
    // (1104–1107) here map to 4–7, while the single-handle left map stops at 1103.
    val deviceMap1 = HashMap<String, String>()
    deviceMap1["1101"] = "2"
    deviceMap1["1102"] = "10"
    deviceMap1["1103"] = "16"
    deviceMap1["1104"] = "4"
    deviceMap1["1105"] = "5"
    deviceMap1["1106"] = "6"
    deviceMap1["1107"] = "7"
    SpAPI.putString("double_left_map", getJson(deviceMap1))

    val deviceMap2 = HashMap<String, String>()
    deviceMap2["2101"] = "3"
    deviceMap2["2102"] = "11"
    deviceMap2["2103"] = "17"
    deviceMap2["2104"] = "8"
    deviceMap2["2105"] = "0"
    deviceMap2["2106"] = "9"
    deviceMap2["2107"] = "1"
    SpAPI.putString("double_right_map", getJson(deviceMap2))

}


/**
 * The base map's keys have no side prefix. Its fourteen entries use each value from 0 to 13
 * exactly once.
 */
private fun initDefaultHandle() {
    //默认设备
    val deviceMap = HashMap<String, String>()
    deviceMap["104"] = "10"
    deviceMap["102"] = "12"
    deviceMap["19"] = "4"
    deviceMap["20"] = "5"
    deviceMap["21"] = "6"
    deviceMap["22"] = "7"
    deviceMap["108"] = "3"
    deviceMap["105"] = "11"
    deviceMap["103"] = "13"
    deviceMap["96"] = "8"
    deviceMap["97"] = "0"
    deviceMap["99"] = "9"
    deviceMap["100"] = "1"
    deviceMap["109"] = "2"
    SpAPI.putString("default_handle", getJson(deviceMap))

    // The left and right maps each gain an eighth key (1108 and 2108). Between them they use 0–13
    // plus 16 and 17, each value appearing once.
    val deviceMap1 = HashMap<String, String>()
    deviceMap1["1101"] = "10"
    deviceMap1["1102"] = "12"
    deviceMap1["1103"] = "17"
    deviceMap1["1104"] = "4"
    deviceMap1["1105"] = "5"
    deviceMap1["1106"] = "6"
    deviceMap1["1107"] = "7"
    deviceMap1["1108"] = "3"
    SpAPI.putString("default_left_map", getJson(deviceMap1))


    val deviceMap2 = HashMap<String, String>()
    deviceMap2["2101"] = "11"
    deviceMap2["2102"] = "13"
    deviceMap2["2103"] = "16"
    deviceMap2["2104"] = "8"
    deviceMap2["2105"] = "0"
    deviceMap2["2106"] = "9"
    deviceMap2["2107"] = "1"
    deviceMap2["2108"] = "2"
    SpAPI.putString("default_right_map", getJson(deviceMap2))
}


/**
 * Fractions are scaled against the longer side plus backButtonHight, and toInt truncates toward
 * zero. For example, on a 2340×1080 screen with backButtonHight at 120, getX(0.5) gives (0.5 *
 * 2460).toInt() = 1230.
 */
private fun getX(fraction: Double): Int {
    return (fraction * getValue(getTrue())).toInt()
}

/**
 * Fractions are scaled against the shorter side, with no extra height added. On the same 2340×1080
 * screen, getY(0.8583) gives (0.8583 * 1080).toInt() = 926.
 */
private fun getY(fraction: Double): Int {
    return (fraction * getValue(getFalse())).toInt()
}

/**
 * isBig 为 true 时返回较长边加上返回键高度，否则返回较短边
 */
fun getValue(isBig: Boolean): Int {
    // Width and height are read fresh on every call, so the result follows whatever getScreenWidth
    // and getScreenHeight report at that moment.
    var width = getScreenWidth()
    var height = getScreenHeight()
    // When width equals height, both branches take the else path. isBig then returns height plus
    // backButtonHight, and the short side returns width.
    if (isBig) {
        if (width > height) {
            width += backButtonHight
            return width
        } else {
            height += backButtonHight
            return height
        }
    } else {
        //横屏
        if (width > height) {
            // The short side never has backButtonHight added, so only x coordinates are stretched
            // by it.
            return height
        } else {
            return width
        }
    }
}
