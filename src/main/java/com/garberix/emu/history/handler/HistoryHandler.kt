/*
 * Helpers for the history screen that read the game passed to the activity, format save times and
 * track which history entries are selected. The selection is a set of history ids stored in SpAPI
 * under "history_set": cleanSelect empties it, and the two getSelect functions match it against a
 * list of histories. getPageViewList splits a history list into pages of HistoryListView for a
 * pager, and each page is built by createHistoryListView.
 */
package com.garberix.emu.history.handler

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import com.google.gson.Gson
import com.garberix.base.api.SpAPI
import com.garberix.base.api.getChildList
import com.garberix.base.api.getLimit
import com.garberix.base.api.isEmpty
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.history.ui.activity.HistoryActivity
import com.garberix.emu.widget.HistoryListView
import java.text.SimpleDateFormat
import java.util.HashSet

/**
 * Parses the "game_json" string extra of the activity's intent into a Game with Gson.
 */
fun HistoryActivity.getIntentGame(): Game {
    val extra: String = intent.getStringExtra("game_json")
    return Gson().fromJson<Game>(extra, Game::class.java)
}

/**
 * The lint warning is suppressed because the formatter is built without an explicit Locale, so it
 * uses the device's default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
fun getTime(time: Long): String {
    return SimpleDateFormat("yyyy-MM-dd HH:mm").format(time)
}

/**
 * Keeps the order of list and adds each history whose id is in the stored set, so a list holding
 * the same history twice yields it twice; an empty set or list gives an empty result.
 */
fun getSelectHistoryList(list: List<History>?): MutableList<History> {
    val result: MutableList<History> = mutableListOf()
    val set = SpAPI.getSet("history_set")
    if (isEmpty(set) || isEmpty(list)) {
        return result
    } else {
        if (list == null) {
            throw NullPointerException()
        } else {
            for (history in list) {
                for (s in set) {
                    if (history.id == s) {
                        result.add(history)
                    }
                }
            }
        }
        return result
    }
}

/**
 * Unlike getSelectHistoryList, this returns only the first history, in list order, whose id is in
 * the stored set, or null when none matches.
 */
fun getSelectHistory(list: List<History>?): History? {
    val set = SpAPI.getSet("history_set")
    if (isEmpty(set) || isEmpty(list)) {
        return null
    } else {
        if (list == null) {
            throw NullPointerException()
        } else {
            for (history in list) {
                for (s in set) {
                    if (history.id == s) {
                        return history
                    }
                }
            }
        }
        return null
    }
}

fun cleanSelect() {
    val set = HashSet<String>()
    SpAPI.putSet("history_set", set)
}

// One HistoryListView per page of 8 entries.
fun getPageViewList(context: Context, list: List<History>?): MutableList<HistoryListView> {
    val historyListView = mutableListOf<HistoryListView>()
    if (isEmpty(list)) return historyListView
    val limit = getLimit(list, 8)
    // With limit 0 the range 0..-1 is empty and no view is added.
    for (i in 0..limit - 1) {
        historyListView.add(createHistoryListView(context, list, i))
    }
    return historyListView
}

fun createHistoryListView(context: Context, list: List<History>?, page: Int): HistoryListView {
    return HistoryListView(context).also {
        // MATCH_PARENT in both directions, so each page fills the pager.
        val layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        it.layoutParams = layoutParams
        // The page index and page size 8 go to getChildList, which supplies the entries shown on
        // this page.
        it.refreshData(getChildList(list, page, 8))
    }
}
