/*
 * Reads the launch extras of GameRanksActivity and builds Player values from an IP and a device
 * name; sendBatchCommand sends one action to each IP in a list, in order.
 */
package com.garberix.emu.room.handler

import android.text.TextUtils
import com.garberix.base.api.getLocalIP
import com.garberix.base.api.getMobileName
import com.garberix.base.api.isEmpty
import com.garberix.base.sdk.getFalse
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.room.model.bean.Room
import com.garberix.emu.room.ui.activity.GameRanksActivity
import com.garberix.emu.tools.getObject

fun GameRanksActivity.isWifi():Boolean{
    return intent.getBooleanExtra("is_wifi",getFalse())
}
fun GameRanksActivity.getPostIp(): String? {
    return intent.getStringExtra("post_ip")
}
fun GameRanksActivity.getGameMd5(): String? {
    return intent.getStringExtra("game_md5")
}
fun GameRanksActivity.getGameName(): String? {
    return intent.getStringExtra("game_name")
}
/**
 * An absent or empty player_json extra gives null without parsing; otherwise getObject turns the
 * JSON into a Player.
 */
fun GameRanksActivity.getHostPlayer(): Player? {
    var playerJson = intent.getStringExtra("player_json")
    return if(TextUtils.isEmpty(playerJson)){
        null
    }else{
        getObject(playerJson, Player::class.java)
    }
}

fun getLocalPlayer(): Player {
    return createPlayer(getLocalIP(),getMobileName())
}
fun createPlayer(ip:String?,name:String?): Player {
    var player: Player = Player()
    player.deviceIp = ip
    player.deviceName = name
    return player
}
/**
 * A null room yields a Player whose IP and name are both null.
 */
fun createPlayer(room: Room?): Player {
    return  createPlayer(room?.deviceIp,room?.deviceName)
}
/**
 * 发送指令
 */
fun sendBatchCommand(action:String,ips:List<String>?){
    // An empty list sends nothing; otherwise sendCommand runs once per IP, duplicates included.
    if(!isEmpty(ips)){
        for (i in ips!!.indices){
            sendCommand(ips[i],action)
        }
    }
}
