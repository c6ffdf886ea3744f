/*
 * Provides top-level helpers that launch and edit games from the list menus. startGame resumes
 * from the last history record for the game's md5 when one exists, and otherwise starts fresh.
 * handNoCoreStartGame first resolves a core through the md5 mapped from the game's type and asks
 * for a core when none matches. The core, rename and cover flows report back through
 * OnModifyGameListener and write the shared "has_refresh" preference. isRefresh reads that
 * preference once and resets it to false. The remaining helpers fade a dialog background, find a
 * game's index by md5 and map type or file names to fixed md5 strings.
 */
package com.garberix.emu.widget.gamelist

import android.support.v7.app.AppCompatActivity
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPropertyAnimatorListener
import android.text.TextUtils
import android.view.View
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.aidl.OnSelectPhotoBackListener
import com.garberix.base.api.SpAPI
import com.garberix.base.common.BaseActivity
import com.garberix.base.constant.Config
import com.garberix.base.constant.FileType
import com.garberix.base.sdk.applyFilePermission
import com.garberix.base.sdk.getFalse
import com.garberix.base.systembean.PhotoBean
import com.garberix.brower.window.SelectAppDialog
import com.garberix.emu.analytics.EventReporter
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.cache.queryLastHistoryByGameMd5
import com.garberix.emu.cache.updateGame
import com.garberix.emu.cache.updateHistory
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.history.ui.activity.HistoryActivity
import com.garberix.emu.tools.getPinYinFirstLetter
import com.garberix.emu.window.EditDialog
import java.io.File

/**
 * 开始游戏
 *
 * @param game 要开始的游戏
 */
fun startGame(activity: BaseActivity, game: Game) {
    val history = queryLastHistoryByGameMd5(game.getMd5Code())
    if (null != history) {
        val file = history.getFile()
        // The reference is set to 1 only when the saved file exists on disk and no reference was
        // recorded. The history is saved before launching.
        if (file != null && File(file).exists() && null == history.getReference()) {
            history.setReference(1)
            updateHistory(history)
        }
        // Resumes with the history's file and reference as they stand, even when the file check
        // above failed.
        GameActivity.GameLauncher.launchFromHistory(activity.currActivity, game, file, history.getReference())
    } else {
        activity.startNew(game)
    }
}

/**
 * 开始游戏
 *
 * @param game 要开始的游戏
 */
fun BaseActivity.startNew(game: Game) {
    GameActivity.GameLauncher.launch(currActivity, game)
}

fun BaseActivity.handNoCoreStartGame(isNew: Boolean, game: Game, listener: OnModifyGameListener?) {
    // Null when no core matches the md5 mapped from this game's type, including types that
    // getCoreMd5 does not list.
    val core = getCoreByGame(game)
    if (null == core) {
        // With no core, the game is not launched; a permission request follows and nextDo receives
        // a null path.
        showChoiceForCore(this, true, null, listener)
    } else {
        // The core path is saved into the game before any launch.
        game.setCorePath(core.getCorePath())
        updateGame(game)
        // isNew always forces a fresh start; otherwise the game resumes from history only when
        // auto-save is on.
        if (isNew) {
            startNew(game)
        } else {
            if (isAutoSave()) {
                startGame(this, game)
            } else {
                startNew(game)
            }
        }
    }
}

fun getCoreByGame(game: Game?): Core? {
    return com.garberix.emu.cache.getCoreByMd5Code(getCoreMd5(game?.getGameType()))
}

/**
 * 打开游戏历史
 *
 */
fun BaseActivity.readGameHistory(game: Game) {
    HistoryActivity.start(currActivity, game)
}

/**
 * FOR CORE
 *
 */
fun showChoiceForCore(activity: BaseActivity, bool: Boolean, corePath: String?, listener: OnModifyGameListener?) {

    // The refresh flag and nextDo are set only inside the next callback given to
    // applyFilePermission.
    applyFilePermission(activity.currActivity, object : OnNextListener {
        override fun next() {
            resetRefresh(bool)
            listener?.nextDo(corePath)
        }
    })

}

/**
 * FOR NAME
 *
 */
fun showEditForName(activity: BaseActivity, bool: Boolean, game: Game, listener: OnModifyGameListener?) {
    // The dialog opens prefilled with the game's current name.
    val dialog = EditDialog.newInstance(game.getName())
    dialog.setListener(object : EditDialog.OnEditListener {

        override fun commit(text: String) {
            resetRefresh(bool)
            // Empty text leaves the game unchanged but still closes the dialog. The refresh flag
            // is written on every commit.
            if (!TextUtils.isEmpty(text)) {
                game.setName(text)
                // Initials are recomputed from the new name so they stay in step with it.
                game.setInitials(getPinYinFirstLetter(text))
                listener?.modifyGame(game)

                /*======事件上报======*/
                EventReporter.instance.reportRename()
            }
            listener?.closeDialog()
        }

        override fun cancel() {
            listener?.closeDialog()
        }

    })
    // The listener shows the dialog, so nothing appears when the listener is null.
    listener?.showDialog(dialog)
}

/**
 * FOR COVER
 *
 * @param bool 是否按即按即刷新
 */
fun BaseActivity.showSelectForCover(bool: Boolean, game: Game, listener: OnModifyGameListener?) {
    // Unlike the rename flow, the refresh flag is written before the picker opens, whether or not
    // a photo is chosen.
    resetRefresh(bool)
    // The picked photo's path becomes the cover and is passed on to listener.modifyGame.
    setSelectPhotoBackListener(object : OnSelectPhotoBackListener {
        override fun photoBack(photoBean: PhotoBean) {
            game.setCover(photoBean.photoPath)
            listener?.modifyGame(game)

            /*======事件上报======*/
            EventReporter.instance.reportReplaceIcon()
        }
    })
    // FROM_ALBUM is the request code the image picker reports back with.
    SelectAppDialog.build()
            .initResultCode(Config.FROM_ALBUM).setFileType(FileType.FILE_FOR_IMAGE).create(currActivity as AppCompatActivity).showDialog()
}
/**
 * The view is made visible first so a fade-in can be seen. A fade-out hides it as INVISIBLE only
 * when the 400 ms animation ends, so its layout space is kept.
 */
fun showDialogBg(dialogBg: View, isShow: Boolean) {
    dialogBg.visibility = View.VISIBLE
    val toA = if (isShow) 1f else 0f
    ViewCompat.animate(dialogBg).alpha(toA).setDuration(400).setListener(object : ViewPropertyAnimatorListener {
        override fun onAnimationStart(view: View?) {

        }

        override fun onAnimationEnd(view: View?) {
            if (!isShow) {
                dialogBg.visibility = View.INVISIBLE
            }
        }

        override fun onAnimationCancel(view: View?) {

        }

    }).start()
}

/**
 * Scans in order and returns the first index whose md5 equals gameMd5. Returns -1 for a null or
 * empty list, a null md5 or no match.
 */
fun getIndexByGameId(list: MutableList<out Game>?, gameMd5: String?): Int {
    if (null == list || list.isEmpty() || null == gameMd5) return -1

    val size = list.size
    for (i in 0 until size) {
        if (gameMd5 == list[i].getMd5Code()) {
            return i
        }
    }

    return -1
}

/**
 * Reads the flag and then clears it, so a true value reaches only one caller.
 */
fun isRefresh(): Boolean {
    val refresh = SpAPI.getBoolean("has_refresh", getFalse())
    resetRefresh(getFalse())
    return refresh
}

fun resetRefresh(bool: Boolean) {
    SpAPI.putBoolean("has_refresh", bool)
}

/**
 * Returns the fixed md5 for each listed type name; null or any other type returns an empty string.
 */
fun getCoreMd5(gameType: String?): String {

    gameType?.let {
        when (gameType) {
            "FC" -> return "9fa00671f19bf4c472cf480999916764"
            "GBA" -> return "60f9518a6f1b8e12ee00af3cf1d94844"
            "PSP" -> return "72f0c62628ab844b82bc62d7a69a79d1"
            "MD" -> return "ba00a2f0e04b3a019a1855442583d056"
            "JJ" -> return "24724f73cf48ea1ac69f9054afdbafad"
        }
    }

    return ""
}



/**
 * Uses the same md5 values keyed by core file name; each name maps to the same value as its type
 * in getCoreMd5.
 */
fun getCoreMd5ByGameName(gameName: String?): String {
    when (gameName) {
        "FC模拟器核心.so" -> return "9fa00671f19bf4c472cf480999916764"
        "GBA模拟核心.so" -> return "60f9518a6f1b8e12ee00af3cf1d94844"
        "PSP游戏核心.so" -> return "72f0c62628ab844b82bc62d7a69a79d1"
        "MD游戏核心.so" -> return "ba00a2f0e04b3a019a1855442583d056"
        "街机游戏核心.so" -> return "24724f73cf48ea1ac69f9054afdbafad"
    }

    return ""
}
