/*
 * Runs queryGameListAutoByTime on an AsyncTask worker thread and passes the list to the listener
 * on the main thread.
 */
package com.garberix.emu.http

import android.os.AsyncTask
import com.garberix.emu.cache.queryGameListAutoByTime
import com.garberix.emu.game.model.bean.Game

class QueryTask() : AsyncTask<String, String, List<Game>>() {
    private var listener: OnQueryResultListener? = null

    interface OnQueryResultListener {
        fun getList(list: List<Game>?)
    }

    fun startTask(listener: OnQueryResultListener) {
        this.listener = listener
        // An AsyncTask instance can execute only once, so each query needs a new QueryTask from
        // build().
        this.execute()
    }

    override fun doInBackground(vararg params: String?): List<Game> {
        return queryGameListAutoByTime()
    }

    override fun onPostExecute(result: List<Game>?) {
        listener?.getList(result)
    }

    companion object {
        fun build(): QueryTask {
            return QueryTask()
        }
    }

}
