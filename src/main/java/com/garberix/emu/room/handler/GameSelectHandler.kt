package com.garberix.emu.room.handler

import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getNull
import com.garberix.base.sdk.getTrue
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.remote.handler.putGameParam
import com.garberix.emu.room.ui.activity.GameRanksActivity
import com.garberix.emu.room.ui.activity.GameSelectActivity
import com.garberix.emu.tools.getJson
import com.garberix.emu.wifi.WifiHotspotHelper
import com.garberix.emu.wifi.WifiStateChangeReceiver

fun GameSelectActivity.handlerSelect(game: Game?){

    Log.e("gameInfo ","" + getJson(game))
    if(WifiHotspotHelper.getInstance().isWifiNetwork(currActivity)){
        createGameRoom(getTrue(),game); //wifi网络
    }else{
        createGameRoom(getFalse(),game);
    }
}

fun GameSelectActivity.createGameRoom(isWifi:Boolean, game: Game?){
    var gameName = game?.name
    var gameMd5 = game?.md5Code
    putGameParam(gameMd5,getNormalName(gameName))//缓存游戏参数（远程使用）
    openRevise();
    GameRanksActivity.Launcher.start(currActivity,isWifi,gameMd5,"127.0.0.1",gameName,getNull())//创建游戏排位房间
    finish()
}

fun getNormalName(name: String?): String? {
    if(!TextUtils.isEmpty(name)){
        var nameBytes = name!!.toByteArray(Charsets.UTF_8)
        var len = nameBytes.size;
        // Only names longer than 30 bytes are cut; shorter ones come back built from the same
        // bytes.
        if(len>30){
            // the cut goes before a character that does not fit whole, never through it
            var end = 30
            // Bytes of the form 10xxxxxx continue a character, so end moves back to that
            // character's lead byte. For "A" plus eleven 3-byte characters (34 bytes), bytes 30
            // and 29 are continuations, so end stops at 28 and the result is "A" plus nine
            // characters.
            while (end > 0 && (nameBytes[end].toInt() and 0xC0) == 0x80) end--
            var bytes = ByteArray(end);
            for (i in 0 until end){
                bytes[i] = nameBytes[i]
            }
            return String(bytes, Charsets.UTF_8)
        }else{
            var bytes = ByteArray(len);
            for (i in 0 until len){
                bytes[i] = nameBytes[i]
            }
            return String(bytes, Charsets.UTF_8)
        }
    }else{
        return null;
    }
}

fun GameSelectActivity.registerWifiReceiver(wifiStateReceiver: WifiStateChangeReceiver?){
    var wifiReceiverFilter = IntentFilter()
    wifiReceiverFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
    wifiReceiverFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
    wifiReceiverFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
    wifiReceiverFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
    //注册wifi广播监听
    registerReceiver(
        wifiStateReceiver,
      wifiReceiverFilter
    );
}
fun GameSelectActivity.unregisterWifiReceiver(wifiStateReceiver: WifiStateChangeReceiver?){
    if(wifiStateReceiver != null){
        unregisterReceiver(wifiStateReceiver)
    }
}
