/*
 * Exposes a bound Android service whose binder answers IGameDockService calls. The game list and a
 * game's history entries are read through the cache queries and returned as JSON strings; the
 * remaining calls do nothing or only log.
 */
package com.garberix.emu.aidl

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.garberix.emu.IGameDockService
import com.garberix.emu.cache.queryGameList
import com.garberix.emu.cache.queryHistoryListByGameMd5
import com.garberix.emu.tools.getJson

class AIDLService: Service() {

    private var mBinder: Binder = GameDockManager();

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    private inner class GameDockManager : IGameDockService.Stub(){
        override fun getGameList(): String {

            return getJson(queryGameList())
        }

        /**
         * gameId is passed to queryHistoryListByGameMd5 unchanged, including when it is null.
         */
        override fun getKeepFiles(gameId: String?): String {
            return getJson(queryHistoryListByGameMd5(gameId))
        }

        override fun readKeepFile(gameId: String?, path: String?, index: Int) {

        }

        override fun setOnClickGameMenuItemListener(index: Int) { }

        override fun switchKeyMap(key: Int) {
            Log.e("sa", "当前key：$key")
        }
    }
}
