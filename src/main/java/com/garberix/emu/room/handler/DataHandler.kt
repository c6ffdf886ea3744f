/*
 * Pure helper functions that turn the cached games, the discovered players and the network state
 * into the lists and flags the online room screens use. The game list is filtered through
 * isCanOnline. Both player-list builders add the local player from getLocalPlayer to the roster.
 * No state is shared: each call reads the cache or the Wi-Fi helper afresh.
 */
package com.garberix.emu.room.handler

import android.text.TextUtils
import android.util.Log
import com.garberix.base.api.isEqual
import com.garberix.base.api.isNoneNull
import com.garberix.base.sdk.getApplication
import com.garberix.emu.cache.queryGameList
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.tools.getJson
import com.garberix.emu.wifi.WifiHotspotHelper

/**
 * 获取当前游戏缓存
 */
fun getGameList(): List<Game> {
    // The loop keeps only the games that isCanOnline accepts and keeps cache order, so an empty
    // cache or a cache with no eligible game yields an empty list.
    val games = queryGameList()
    val list = mutableListOf<Game>()

    for (game in games) {
        if (isCanOnline(game)) {
            list.add(game)
        }
    }

    return list
}

/**
 * 在线玩家包括自己和作为服务端
 */
fun Player?.getPlayerList(): List<Player> {
    val currList = mutableListOf<Player>()
    // A null receiver adds nothing, so the result holds only the local player; otherwise the peer
    // comes first and the local player second.
    if (isNoneNull(this)) {
        currList.add(this!!)
    }
    currList.add(getLocalPlayer())

    Log.e("玩家列表", "" + getJson(currList))
    return currList
}

/**
 * 在线玩家包括自己和作为客户端
 */

fun MutableSet<Player>.getPlayerList(): List<Player> {
    Log.e("玩家列表", "" + getJson(this))

    val currList = mutableListOf<Player>()
    val local = getLocalPlayer()
    currList.add(local)
    for (player in this) {
        // Entries with the local device IP are skipped, because the local player is already first.
        // For example, a set holding this device and two peers yields three entries, with the
        // local player first.
        if (isEqual(local.deviceIp, player.deviceIp)) {
            continue
        }
        currList.add(player)
    }
    return currList
}

/**
 * 是否是房主--发现ip为127.0.0.1代表服务端
 */
fun isHost(postIp: String?): Boolean {
    // String?.equals tolerates a null receiver, so a null postIp gives false instead of throwing.
    // Only the exact loopback text counts.
    return postIp.equals("127.0.0.1")
}

private fun isCanOnline(game: Game?): Boolean {
    if (game == null) {
        return false
    }

    if (TextUtils.isEmpty(game.corePath)) {
        return false
    }

    // A game qualifies only with a non-empty core path and a gameType exactly equal to one of
    // these three codes, compared case-sensitively.
    return listOf("FC", "JJ", "MD").any { game.gameType == it }
}

/**
 * 当前连接的WiFi名称
 */
fun String?.getCurrWifiName(): String? {
    // The SSID is read through the WifiHotspotHelper singleton with the application context, so no
    // Activity is needed.
    val ssid = WifiHotspotHelper.getInstance().getCurrentSsid(getApplication())
    // Both branches return the current SSID, because when the two values are equal, returning
    // the given name is the same value.
    return if (ssid != this) ssid else this
}
