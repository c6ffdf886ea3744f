/*
 * Top-level data-access helpers over the greenDAO session held by EmuApplication, covering games,
 * cores, market entries, save histories, key mappings and skin data. Games and cores are looked up
 * by md5 code, and their insert helpers check for an existing md5 first so a duplicate is skipped
 * instead of inserted. Deleting a game first clears the last-opened record and that game's
 * histories, then removes the row. Histories are read newest first by CreateTime, and getIndex
 * derives the next save number from the newest one. Every helper goes through getDBSession, so all
 * of them need the session to be set up first.
 */
package com.garberix.emu.cache

import android.text.TextUtils
import android.util.Log
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isNoneNull
import com.garberix.base.manager.createGivenFile
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getString
import com.garberix.emu.EmuApplication
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.GameSkinData
import com.garberix.emu.game.model.bean.GameSkinType
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.greendao.CoreDao
import com.garberix.emu.greendao.DaoSession
import com.garberix.emu.greendao.GameDao
import com.garberix.emu.greendao.GameMarketBeanDao
import com.garberix.emu.greendao.GameSkinDataDao
import com.garberix.emu.greendao.GameSkinTypeDao
import com.garberix.emu.greendao.HistoryDao
import com.garberix.emu.greendao.MappingDao
import com.garberix.emu.room.model.bean.GameMarketBean
import java.io.File
import java.util.ArrayList

/**
 * The !! throws NullPointerException when EmuApplication.daoSession has not been set, so every
 * helper in this file fails before session setup.
 */
fun getDBSession(): DaoSession {
    return EmuApplication.daoSession!!
}

fun queryGameList(): List<Game> {
    return getDBSession().gameDao.queryBuilder().list()
}

fun queryGameListAutoByTime(): List<Game> {
    // detachAll clears the DAO's identity scope so the returned games are freshly loaded rather
    // than cached instances; results are sorted newest ModifyTime first.
    getDBSession().gameDao.detachAll()
    return getDBSession().gameDao.queryBuilder().orderDesc(GameDao.Properties.ModifyTime).list()
}

fun queryGameListByType(type: String?): List<Game> {
    return getDBSession().gameDao.queryBuilder().where(GameDao.Properties.GameType.eq(type)).list()
}

fun queryGameListByLetter(type: String?, letter: String?): List<Game> {
    return getDBSession().gameDao.queryBuilder().where(GameDao.Properties.GameType.eq(type))
        .where(GameDao.Properties.Initials.eq(letter)).list()
}

/**
 * 插入游戏
 */
fun insertGame(game: Game) {
    // A non-empty md5 is required because it is the lookup key; the game is then stored only if
    // canSave passes and no row with that md5 exists, so a duplicate is silently ignored.
    if (game.md5Code != null && game.md5Code.isNotEmpty()) {
        Log.d("insertGame", "game.md5Code->" + game.md5Code + "  md5Code.toLowerCase().trim()->" + game.md5Code.toLowerCase().trim())
        if (!game.canSave()) {
            return
        }
        if (!exitsGame(game.md5Code)) {
            getDBSession().gameDao.insert(game)
            Log.e("插入游戏", "游戏插入成功")
        }
    } else {
        Log.e("插入游戏", "游戏插入失败")
    }
}

/**
 * The key is used both as the game's md5 for clearing the last-open record and histories and as
 * the game's primary key; those dependents are removed before the game row.
 */
fun deleteGameById(key: String) {
    deleteLastOpenRecord(key)
    deleteHistoryByGameId(key)
    getDBSession().gameDao.deleteByKey(key)
}

fun deleteGameByPathAndName(name: String, path: String) {
    val mGameByName = getGameByName(name)
    val mGameByPath = getGameByPath(path)
    // Deletes only when the name lookup and the path lookup both find a game with the same md5;
    // unique() throws if more than one row matches the name or the path.
    if (mGameByName != null && mGameByPath != null && mGameByName.md5Code == mGameByPath.md5Code) {
        deleteLastOpenRecord(mGameByName.md5Code)
        //删除历史
        deleteHistoryByGameId(mGameByName.md5Code)
        getDBSession().gameDao.deleteByKey(mGameByName.md5Code)
    }
}

private fun deleteLastOpenRecord(md5: String?) {
    //如果要删除的游戏ID和最后一次玩的游戏id是一样的，就要清空这个数据。
    if (!md5.isNullOrEmpty() && getLastOpenGame() == md5) {
        // Clears the last-open pointer so it no longer refers to a deleted game.
        setLastOpenGame(null)
    }
}

fun updateGame(game: Game?) {
    Log.e("更新游戏", "进入更新")
    // A null game or a game whose md5 has no row makes exitsGame false, so nothing is updated.
    if (exitsGame(game?.md5Code)) {
        getDBSession().gameDao.update(game)
        Log.e("更新游戏", "更新游戏成功")
    }
}

fun getGameListByMd5Code(md5Code: String?): List<Game> {
    // A null or empty md5 returns an empty list without querying, so exitsGame(null) is false.
    return if (TextUtils.isEmpty(md5Code)) {
        ArrayList()
    } else {
        getDBSession().gameDao.queryBuilder().where(GameDao.Properties.Md5Code.eq(md5Code)).list()
    }
}

fun exitsGame(md5Code: String?): Boolean {
    return getSize(
        getGameListByMd5Code(
            md5Code
        )
    ) > 0
}

fun getGmeByMd5(md5Code: String?): Game? {
    return getGameListByMd5Code(
            md5Code
        ).getObj(0
    )
}

fun getGameByName(name: String?): Game? {
    return getDBSession().gameDao.queryBuilder().where(GameDao.Properties.Name.eq(name)).unique()
}
fun getGameByPath(path: String?): Game? {
    return getDBSession().gameDao.queryBuilder().where(GameDao.Properties.GamePath.eq(path)).unique()
}

fun deleteCoreByName(fileName: String) {
    // Finds the core by name (unique() throws on several matches) and deletes it by its md5 key.
    val mCore = getDBSession().coreDao.queryBuilder().where(CoreDao.Properties.Name.eq(fileName)).unique()
    if (mCore != null) {
        getDBSession().coreDao.deleteByKey(mCore.getMd5Code())
        Log.d("删除内核", "内核删除成功：" + queryCoreList().toString())
    }
}

fun queryCoreList(): List<Core> {
    return getDBSession().coreDao.queryBuilder().list()
}

fun insertCore(core: Core) {
    // insertOrReplace is reached only when no core has this md5, so it acts as a plain insert.
    if (!exitsCore(core.md5Code)) {
        getDBSession().coreDao.insertOrReplace(core)
        Log.d("插入内核", "内核插入成功:" + queryCoreList().toString())
    }
}

fun getCoreListByMd5Code(md5Code: String?): List<Core> {
    return if (TextUtils.isEmpty(md5Code)) {
        ArrayList()
    } else {
        getDBSession().coreDao.queryBuilder().where(CoreDao.Properties.Md5Code.eq(md5Code)).list()
    }
}

fun exitsCore(md5Code: String?): Boolean {
    return getSize(
        getCoreListByMd5Code(
            md5Code
        )
    ) > 0
}

fun getCoreByMd5Code(md5Code: String?): Core? {
    return getCoreListByMd5Code(
            md5Code
        ).getObj(0
    )
}

fun getGameMarketList(): List<GameMarketBean> {
    return getDBSession().gameMarketBeanDao.loadAll()
}

fun getGameMarketListForType(type: String): List<GameMarketBean> {
    return getDBSession().gameMarketBeanDao.queryBuilder()
            .where(GameMarketBeanDao.Properties.GameType.eq(type)).list()
}

fun getGameMarketListForId(gameId: String): List<GameMarketBean> {
    return getDBSession().gameMarketBeanDao.queryBuilder()
            .where(GameMarketBeanDao.Properties.GameId.eq(gameId)).list()
}

fun getGameMarketListForName(gameName: String): List<GameMarketBean> {
    return getDBSession().gameMarketBeanDao.queryBuilder()
            .where(GameMarketBeanDao.Properties.GameFileName.eq(gameName)).list()
}

fun insetGameMarket(bean: GameMarketBean) {
    // Unlike games and cores, market entries are inserted without a duplicate check.
    getDBSession().gameMarketBeanDao.insert(bean)
    Log.d("insetGameMarket -> ", "GameName:" + bean.gameName)
}

fun updateGameMarket(bean: GameMarketBean) {
    getDBSession().gameMarketBeanDao.update(bean)
    Log.d("updateGameMarket -> ", "GameName:" + bean.gameName)
}

fun getHistoryCount(): Int {
    return getDBSession().historyDao.count().toInt()
}

/**
 * 插入存档
 */
fun insertHistory(history: History) {
    getDBSession().historyDao.insert(history)
}

/**
 * 根据游戏查询存档
 */
fun queryHistoryListByGameMd5(gameMd5: String?): List<History> {
    return getDBSession().historyDao.queryBuilder()
        .where(HistoryDao.Properties.GameMd5.eq(gameMd5))
        .orderDesc(HistoryDao.Properties.CreateTime)
        .list()
}

/**
 * The limit applies after the newest-first sort, so limit 1 yields only the latest save.
 */
fun queryHistoryListByGameMd5(gameMd5: String?, limit: Int): List<History> {
    return getDBSession().historyDao.queryBuilder()
        .where(HistoryDao.Properties.GameMd5.eq(gameMd5))
        .orderDesc(HistoryDao.Properties.CreateTime)
        .limit(limit)
        .list()
}

fun queryLastHistoryByGameMd5(gameMd5: String?): History? {
    return queryHistoryListByGameMd5(gameMd5, 1).getObj(0
    )
}

/**
 * 根据游戏查询存档
 */
fun getHistoryByGameMd5(gameMd5: String?): History {
    // gameMd5 is matched against the GameMd5 property; [0] throws when no history matches.
    return getDBSession().historyDao.queryBuilder()
        .where(HistoryDao.Properties.GameMd5.eq(gameMd5))
        .list()[0]
}

/**
 * 更新存档信息
 */
fun updateHistory(history: History?) {
    getDBSession().historyDao.update(history)
}

fun getIndex(gameId: String?): Int {
    // The next save number is the newest history's reference plus one, e.g. a newest reference of
    // 3 gives 4; with no history for the game it starts at 1.
    val mHistory = queryHistoryListByGameMd5(gameId, 1).getObj(0
    )
    return if (isNoneNull(mHistory)) {
        mHistory!!.reference.toInt() + 1
    } else {
        1
    }
}

fun deleteHistoryById(id: String) {
    getDBSession().historyDao.deleteByKey(id)
}

fun deleteHistoryByGameId(gameMd5: String) {
    // A failure while querying or deleting is printed and swallowed, so histories already deleted
    // stay deleted and the caller continues with the game deletion.
    try {
        val mHistoryList = queryHistoryListByGameMd5(gameMd5)
        mHistoryList.run {
            for (mHistory in this) {
                deleteHistoryById(mHistory.id)
            }
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun queryKeyJsonListByCoreType(coreType: String?, limit: Int): List<Mapping>? {
    // Stays null when the query throws, so callers get null rather than an empty list.
    var info: List<Mapping>? = null
    try {
        info = getDBSession().mappingDao.queryBuilder()
            .where(MappingDao.Properties.CoreType.eq(coreType))
            .limit(limit)
            .list()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    return info
}

fun queryKeyJsonByCoreType(coreType: String?): Mapping? {
    return queryKeyJsonListByCoreType(coreType, 1).getObj(0
    )
}

/**
 * 更新按键映射
 */
fun updateKeyJson(pressKey: Mapping?) {
    getDBSession().mappingDao.update(pressKey)
}

fun insertKeyJson(pressKey: Mapping?) {
    getDBSession().mappingDao.insert(pressKey)
}

fun saveKeyJson(pressKey: Mapping?) {
    // Upsert by core type: insert when no mapping exists for that core type, otherwise update,
    // which relies on the passed mapping's key matching the stored row.
    if (queryKeyJsonByCoreType(pressKey?.getCoreType()) == null) {
        insertKeyJson(pressKey)
    } else {
        updateKeyJson(pressKey)
    }

}

/**
 * 删除所有数据
 */
fun deleteAll() {
    // Clears the history, core, game and market tables; key mappings, skin data and skin types are
    // left untouched.
    deleteHistoryAll()
    deleteCoreAll()
    deleteGameAll()
    deleteGameMarketAll()
}

fun deleteHistoryAll() {
    getDBSession().historyDao.deleteAll()
}

fun deleteCoreAll() {
    getDBSession().coreDao.deleteAll()
}

fun deleteGameAll() {
    getDBSession().gameDao.deleteAll()
}

fun deleteGameMarketAll() {
    getDBSession().gameMarketBeanDao.deleteAll()
}

fun getHistoryName(
    gameName: String?,
    index: Int): String{
    // Joins the game name, the localized history text and the index with no separators, e.g. index
    // 2 appended straight after the text.
    return ("$gameName${getString(R.string.text_histroy)}$index")
}


val coreFolder: String get() {
    // Cores live under the app's internal files directory; the trailing slash lets callers append
    // a file name directly.
    return getApplication().filesDir.absolutePath + "/cores/"
}


fun getGameFolder(): File {
    // The !! throws if createGivenFile returns null.
    return createGivenFile("/RetroArch/games/")!!
}

fun getGameSkinBeanByFirst():GameSkinData?{
    return getGameSkinDataAll().getObj(0)
}

fun getGameSkinData(gameType:String): GameSkinData? {
    // unique() throws if more than one skin data row has the same game type.
    return getDBSession().gameSkinDataDao.queryBuilder().where(GameSkinDataDao.Properties.GameType.eq(gameType)).unique()
}
fun getGameSkinDataAll(): List<GameSkinData> {
    return getDBSession().gameSkinDataDao.loadAll()
}
fun updateGameSkinData(skinData: GameSkinData?) {
    return getDBSession().gameSkinDataDao.update(skinData)
}
fun insertGameSkinData(skinData: GameSkinData?) {
    // insertOrReplace overwrites any existing row with the same key instead of failing.
    getDBSession().gameSkinDataDao.insertOrReplace(skinData)
}
fun deleteGameSkinDataAll() {
    getDBSession().gameSkinDataDao.deleteAll()
}


fun getGameSkinTypeAll(): List<GameSkinType> {
    return getDBSession().gameSkinTypeDao.loadAll()
}
fun insertOrReplaceSkinType(skinType: GameSkinType?) {
    getDBSession().gameSkinTypeDao.insertOrReplace(skinType)
}

fun getGameSkinType(skinType: String): GameSkinType? {
    return getDBSession().gameSkinTypeDao.queryBuilder().where(GameSkinTypeDao.Properties.SkinType.eq(skinType)).unique()
}

fun deleteGameSkinTypeByType(skinType: String)  {
    // The skin type string is passed directly as the primary key to delete.
    getDBSession().gameSkinTypeDao.deleteByKey(skinType)
}
