/*
 * Builds and reads emulator settings objects. It deserializes per-core beans and Mapping records
 * through getObject, builds a Mapping keyed by core and game type, and reads button-map JSON
 * strings from Bundles. Every map read goes through getMap, so a bad value comes back as an empty
 * HashMap instead of throwing.
 */
package com.garberix.emu.setting.handler

import android.os.Bundle
import android.text.TextUtils
import com.garberix.base.common.BaseFragment
import com.garberix.base.sdk.getPassJson
import com.garberix.base.sdk.md5Decode
import com.garberix.emu.cache.getDefaultKeyJson
import com.garberix.emu.cache.content.ProcessDataManager
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.setting.model.bean.FcBean
import com.garberix.emu.setting.model.bean.GbaBean
import com.garberix.emu.setting.model.bean.MdBean
import com.garberix.emu.setting.model.bean.NesBean
import com.garberix.emu.setting.model.bean.PspBean
import com.garberix.emu.tools.getObject
import java.util.HashMap

fun getMapping(fragment: BaseFragment) = getObject(fragment.getPassJson(), Mapping::class.java) as Mapping

/**
 * The id comes from plain concatenation, so coreType "ab" with gameType "c" gives the same key as
 * "a" with "bc".
 */
fun getMapping(coreType: String, gameType: String, json: String?): Mapping {
    val key = coreType + gameType
    return Mapping().apply {
        id = key.md5Decode()
        this.coreType = coreType
        this.gameType = gameType
        this.mappingJson = json
    }
}

fun getFcBean(json: String?) = getObject(json, FcBean::class.java) as FcBean

fun getGbaBean(json: String?) = getObject(json, GbaBean::class.java) as GbaBean

fun getMdBean(json: String?) = getObject(json, MdBean::class.java) as MdBean

fun getNesBean(json: String?) = getObject(json, NesBean::class.java) as NesBean

fun getPspBean(json: String?) = getObject(json, PspBean::class.java) as PspBean


/**
 * Each default bean is parsed from getDefaultKeyJson for the named core. The cast to a non-null
 * type throws if getObject returns null.
 */
fun getDefaultFcBean() = getObject(getDefaultKeyJson("FB Alpha 2012"), FcBean::class.java) as FcBean

fun getDefaultGbaBean() = getObject(getDefaultKeyJson("mGBA"), GbaBean::class.java) as GbaBean

fun getDefaultMdBean() = getObject(getDefaultKeyJson("PicoDrive"), MdBean::class.java) as MdBean

fun getDefaultNesBean() = getObject(getDefaultKeyJson("FCEUmm"), NesBean::class.java) as NesBean

fun getDefaultPspBean() = getObject(getDefaultKeyJson("PPSSPP"), PspBean::class.java) as PspBean


/**
 * The double, single and default readers differ only in the Bundle key. A null Bundle or a missing
 * key passes null on to getMap.
 */
fun getDoubleLeftMap(data: Bundle?) = getMap(data?.getString("double_left_map"))


fun getDoubleRightMap(data: Bundle?) = getMap(data?.getString("double_right_map"))


fun Bundle?.getSingleLeftMap() = getMap(this?.getString("single_left_map"))


fun Bundle?.getSingleRightMap() = getMap(this?.getString("single_right_map"))


/**
 * True when the handle is null or its left map is null or empty. The right map is never checked,
 * here or in the two checks below.
 */
fun noneDoubleMap(): Boolean {
    val handle = ProcessDataManager.build().init().doubleHandle
    return TextUtils.isEmpty(handle?.getString("double_left_map"))
}

fun noneDefaultMap(): Boolean {
    val handle = ProcessDataManager.build().init().defaultHandle
    return TextUtils.isEmpty(handle?.getString("default_left_map"))
}

fun noneSingleMap(): Boolean {
    val handle = ProcessDataManager.build().init().singleHandle
    return TextUtils.isEmpty(handle?.getString("single_left_map"))
}


private fun getMap(json: String?) = try {
    // The throwaway HashMap instance only supplies its runtime class, java.util.HashMap. The type
    // arguments are not checked, so this cast is unchecked.
    getObject(json, HashMap<String, String>()::class.java) as HashMap<String, String>
} catch (e: Exception) {
    e.printStackTrace()
    HashMap<String, String>()
}


fun getDefaultLeftMap(data: Bundle?) = getMap(data?.getString("default_left_map"))


fun getDefaultRightMap(data: Bundle?) = getMap(data?.getString("default_right_map"))
