/*
 * Builds and saves the emulator's Game, Core and History records through insert and update
 * helpers, and keeps flags, tip states and strings in SpAPI key-value storage. When a game is
 * saved, its initials and type come from its name, and the core matching the md5 that getCoreMd5
 * gives for that type supplies its corePath. When a history is saved, it gets a slot name and an
 * id, and the game's last screenshot is updated before the history is inserted. Key mappings are
 * looked up per core type, and a stored default string is used when none is found.
 */
package com.garberix.emu.cache

import android.os.Bundle

import com.google.gson.internal.LinkedTreeMap
import com.garberix.base.api.SpAPI
import com.garberix.base.sdk.getDefaultString
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.md5Decode
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.main.model.event.UpdataDownloadCoreEvent
import com.garberix.emu.tools.getJson
import com.garberix.emu.tools.getObject
import com.garberix.emu.tools.getGameType
import com.garberix.emu.tools.getPinYinFirstLetter
import com.garberix.emu.widget.gamelist.getCoreMd5

import java.util.HashMap

/**
 * When no core matches the type's md5, corePath is left unset and the game is still inserted.
 */
fun saveGame(name: String?, path: String,md5Code:String?): Game {
    val game = Game()
    game.md5Code = md5Code
    game.name = name
    game.gamePath = path
    game.modifyTime = System.currentTimeMillis()
    game.initials = getPinYinFirstLetter(name)
    game.gameType =  getGameType(name)
    val type = game.gameType

    var coreMd5 = getCoreMd5(type)

    var core = getCoreByMd5Code(coreMd5)
    if (core != null){
        game.corePath = core!!.corePath
    }

    insertGame(game)
    return game
}
/**
 * Works like the three-argument form, except that a non-null cover becomes iconResource; a null
 * cover keeps the Game's own default.
 */
fun saveGame(name: String?, path: String,md5Code:String?,cover:Int?): Game {
    val game = Game()
    game.md5Code = md5Code
    game.name = name
    if(cover!=null){
       game.iconResource = cover
    }
    game.gamePath = path
    game.modifyTime = System.currentTimeMillis()
    game.initials = getPinYinFirstLetter(name)
    game.gameType =  getGameType(name)
    val type = game.gameType

    var coreMd5 = getCoreMd5(type)

    var core = getCoreByMd5Code(coreMd5)
    if (core != null){
        game.corePath = core!!.corePath
    }

    insertGame(game)
    return game
}
fun updataGame(game:Game,corePath: String?): Game {
    game.corePath = corePath
    updateGame(game)
    return game
}
/**
 * Inserts a new Core first, then points the given game at that core's path, saves the change and
 * returns the same Game object.
 */
fun saveCore(name: String?, path: String,md5Code:String?,game:Game): Game {
    saveCore(name, path,md5Code)
    game.corePath = path
    updateGame(game)
    return game
}

fun saveCore(name: String?, path: String?,md5Code:String?)  {
    val core = Core()
    core.md5Code = md5Code
    core.corePath = path
    core.name = name
    insertCore(core)
}

/**
 * The id is the md5Decode of the slot name joined with the millisecond time, so repeated saves
 * into one slot get different ids. The screenshot path is copied to game.lastHistory only when
 * game is non-null.
 */
fun saveHistory(stateSlot: Int, statePath: String?, shotPath: String?,game:Game?)  {
    val name = getHistoryName(game?.name,stateSlot)
    val now = System.currentTimeMillis()
    val md5Code = name+now
    val history = History()
    history.cover = shotPath
    history.id = md5Code.md5Decode()
    history.file = statePath
    history.reference = stateSlot
    history.gameMd5 = game?.md5Code
    history.name = name
    history.createTime = now
    if(game!=null){
        game.lastHistory = shotPath
    }
    updateGame(game)
    insertHistory(history)
}

/**
 * A null coreType returns null; a saved mapping for the type wins over the value stored under the
 * coreType key itself.
 */
fun getKeyJson(coreType:String?):String?{
    if(coreType==null)return null
    val mapping = queryKeyJsonByCoreType(coreType)
    if(mapping!=null)
        return mapping.mappingJson
    else
        return getDefaultKeyJson(coreType)
}

fun getDefaultKeyJson(coreType:String):String?{
    val mapping = SpAPI.getString(coreType, getDefaultString())
    return mapping
}

fun  isAutoSave():Boolean{
    return SpAPI.getBoolean("is_auto_save",getTrue())
}
fun  putAutoSave(isAutoSave:Boolean){
    SpAPI.putBoolean("is_auto_save",isAutoSave)
}
/**
 * Vibration defaults to off, while auto save above defaults to on.
 */
fun  iShock():Boolean{
    return SpAPI.getBoolean("is_auto_shock",getFalse())
}
fun  putShock(iShock:Boolean){
     SpAPI.putBoolean("is_auto_shock",iShock)
}
/**
 * A missing Bundle and a missing key both count as true, so the three rocker checks default to
 * rocker mode.
 */
private fun getBoolean(data:Bundle?,key:String):Boolean{
    if(data==null) return true
    return data.getBoolean(key,true)
}

fun isSingleRocker(data:Bundle?):Boolean{
    return getBoolean(data,"single_is_rocker")
}
fun isDoubleRocker(data:Bundle?):Boolean{
    return getBoolean(data,"double_is_rocker")
}
fun isDefaultRocker(data:Bundle?):Boolean{
    return getBoolean(data,"default_is_rocker")
}
fun putQQGroupKey(key:String?){
    SpAPI.putString("qq_group_key",key)
}
fun getQQGroupKey():String{
    return SpAPI.getString("qq_group_key", getDefaultString())!!
}
/**
 * Each tip flag reads true until set, so the tip shows on first run; the click tip below is the
 * exception and defaults to false.
 */
fun hasShowTip():Boolean{
    return SpAPI.getBoolean("show_user_agreement_tip",getTrue())
}
fun setShowTip(bool:Boolean){

    SpAPI.putBoolean("show_user_agreement_tip",bool)
}

fun hasShowCoreDownloadTip():Boolean{
    return SpAPI.getBoolean("show_core_file_download_tip",getTrue())
}
fun setShowCoreDownloadTip(bool:Boolean){

    SpAPI.putBoolean("show_core_file_download_tip",bool)
}

fun hasShowDownloadTip():Boolean{
    return SpAPI.getBoolean("show_download_tip",getTrue())
}
fun setShowDownloadTip(bool:Boolean){

    SpAPI.putBoolean("show_download_tip",bool)
}

fun hasShowTipOfClick():Boolean{
    return SpAPI.getBoolean("show_tip_of_click",getFalse())
}
fun setShowTipOfClick(bool:Boolean){

    SpAPI.putBoolean("show_tip_of_click",bool)
}

fun getLastOpenGame():String?{
    return SpAPI.getString("open_game_last")
}
fun setLastOpenGame(key:String?){
    SpAPI.putString("open_game_last",key)
}
fun putTipOnline(bool:Boolean){
    SpAPI.putBoolean("is_online_tip",bool)
}
fun getTipOnline():Boolean{
    return SpAPI.getBoolean("is_online_tip",getFalse())
}
/**
 * The whole map is stored as one JSON string under game_core_map and overwrites the previous one.
 */
fun putGameCoreMap(downloadStatusMap:HashMap<String,UpdataDownloadCoreEvent>){
    val json = getJson(downloadStatusMap)
    SpAPI.putString("game_core_map",json)
}
fun getGameCoreMap():HashMap<String,LinkedTreeMap<String,Any>>?{
    val json = SpAPI.getString("game_core_map")
    // Only the raw HashMap class reaches getObject, so values come back as LinkedTreeMap rather
    // than UpdataDownloadCoreEvent, and callers must read their fields by key.
    @Suppress("UNCHECKED_CAST")
    val type = HashMap::class.java
    val map = (getObject(json, type) as HashMap<String, LinkedTreeMap<String, Any>>?)
    return map
}
