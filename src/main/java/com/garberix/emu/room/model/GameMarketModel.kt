/*
 * Contracts between a game-market screen and its presenter for listing games, downloading or
 * unpacking them, installing a core and launching a game. The presenter is bound with init(model,
 * tab), and each row's task starts from that row's button and bean. Progress, errors and
 * completion come back through Model methods that take the game's URL as their first argument, so
 * one download is told apart from another. Network changes and page teardown also go through the
 * presenter.
 */
package com.garberix.emu.room.model

import android.widget.TextView
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.room.model.bean.GameMarketBean
import com.garberix.emu.widget.gamelist.OnModifyGameListener
import java.io.File

class GameMarketModel {

    /**
     * Download state arrives as separate calls rather than one object. setProgress passes the
     * progress as a String next to the downloaded length, the total length and a status code.
     * taskFinished hands over both the path string and the File.
     */
    interface Model {

        /**
         * 装载数据
         */
        fun refreshData(list: List<GameMarketBean>)

        /**
         * 连接中
         */
        fun linking(gameUrl: String)

        /**
         * 下载错误
         */
        fun downLoadError(gameUrl: String)

        /**
         * 下载界面数据重置
         */
        fun resetDownloadStatus(gameUrl: String)

        /**
         * 设置下载进度
         */
        fun setProgress(gameUrl: String, progress: String, gamePressLength: Long, gameLength: Long, gameStatus: Int)

        /**
         * 任务完成
         */
        fun taskFinished(gameUrl: String, gamePath: String, gameStatus: Int, gameFile: File)

        /**
         * 页面按钮状态重置
         */
        fun resetButtonStatus(gameUrl: String)

        /**
         * 文件已经存在
         */
        fun gameExisting(gameName: String)

        /**
         * 展示选择核心页面
         */
        fun showSelectCoreFragment(gameName: String?)

        /**
         * 游戏启动错误
         */
        fun starGameError(erroeMessage: String)

        /**
         * 展示游戏市场核心选择
         */
        fun showGameMarketChoiceForCore(isZip: Boolean, game: Game, listener: OnModifyGameListener?)

    }

    /**
     * Methods that act on a row take that row's TextView, which gives the presenter the button
     * itself. postAddGameToMainList accepts null for both the bean and the file.
     */
    interface Presenter {

        /**
         * 页面初始化
         */
        fun init(model: Model, tab: String)

        /**
         * 页面销毁
         */
        fun viewDestroyed()

        /**
         * 开始任务，任务可能是下载任务和解压任务
         */
        fun start(installButton: TextView, gameBean: GameMarketBean)

        /**
         * 将完成的任务发送到当前页面的主列表
         */
        fun postAddGameToMainList(gameBean: GameMarketBean?, gameFile: File?)

        /**
         * 网络情况改变后，处理数据
         */
        fun netWorkChange(isConnected: Boolean)

        /**
         * 安装游戏核心
         */
        fun installGameCore()

        /**
         * 运行游戏
         */
        fun startGame(button: TextView, gamePath: String?)
    }
}
