/*
 * Runs the game market screen: it builds the catalogue of downloadable games from the local
 * database, adds any catalogue rows that are missing, downloads a chosen game with OkDownload and
 * launches games that are already installed. init loads the list into the model and creates two
 * maps keyed by download URL. start fills those maps and enqueues a task whose listener reports
 * link, progress, error and completion back to the model, while viewDestroyed and netWorkChange
 * walk the same maps to cancel or reset tasks. startGame looks a game up by file name and then
 * does one of three things: launches it, with or without saved history; asks for a core when the
 * game cannot play yet; or resets the market row and button when the game is missing. Calls made
 * through model?. do nothing until init has stored the model, and the model!! calls throw before
 * that.
 */
package com.garberix.emu.room.presenter

import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import android.widget.Toast

import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.garberix.base.common.BasePresenter
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getColor
import com.garberix.base.sdk.getResources
import com.garberix.base.sdk.getString
import com.garberix.base.systembean.FileBean
import com.garberix.emu.R
import com.garberix.emu.cache.deleteGameByPathAndName
import com.garberix.emu.cache.getGameByName
import com.garberix.emu.cache.getGameFolder
import com.garberix.emu.cache.getGameMarketList
import com.garberix.emu.cache.getGameMarketListForId
import com.garberix.emu.cache.getGameMarketListForName
import com.garberix.emu.cache.getGameMarketListForType
import com.garberix.emu.cache.insetGameMarket
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.cache.queryLastHistoryByGameMd5
import com.garberix.emu.cache.updateGame
import com.garberix.emu.cache.updateGameMarket
import com.garberix.emu.download.encodeUrl
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.History
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.main.handler.exitCoreRetroArch
import com.garberix.emu.main.model.event.AddGameEvent
import com.garberix.emu.room.model.GameMarketModel
import com.garberix.emu.room.model.bean.GameMarketBean
import com.garberix.emu.room.ui.activity.GameMarketActivity
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.gamelist.OnModifyGameListener
import com.garberix.emu.widget.gamelist.getCoreByGame

import org.greenrobot.eventbus.EventBus

import java.io.File

/**
 * Launch calls use the activity member that BasePresenter provides. The constructor parameter is
 * not stored here. The three nullable fields stay null until init runs, and the null guards in
 * start, taskEnd, viewDestroyed and changeTaskStatus cover calls made before then.
 */
class GameMarketPresenter(activity: GameMarketActivity) : BasePresenter<GameMarketActivity>(
        activity
), GameMarketModel.Presenter {
    /**
     * The model is set once in init. Nothing in this class sets it back to null.
     */
    private var model: GameMarketModel.Model? = null
    /**
     * Maps a download URL to its running task. Only a COMPLETED taskEnd removes an entry, so
     * cancelled or failed tasks stay listed until a later start or completion for the same URL
     * replaces or removes them.
     */
    private var taskMap: HashMap<String, DownloadTask>? = null
    /**
     * Maps a download URL to the first bean started for that URL. changeTaskStatus reads it to
     * find the URL to hand back to the model, and a COMPLETED taskEnd clears it together with
     * taskMap.
     */
    private var gameBeanMap: HashMap<String, GameMarketBean>? = null

    private val tag = GameMarketPresenter::class.java.simpleName

    /**
     * tab is accepted but not read here. The catalogue is the same whatever tab is passed.
     */
    override fun init(
            model: GameMarketModel.Model,
            tab: String
    ) {
        this.model = model
        // getRecommendData reads the database and may insert missing catalogue rows, so the first
        // refresh can write up to 42 rows before the list reaches the model.
        model.refreshData(getRecommendData())
        // The maps are created only after refreshData returns. A start that arrived during the
        // refresh would find both maps null and would enqueue its task without recording it.
        taskMap = HashMap<String, DownloadTask>()
        gameBeanMap = HashMap<String, GameMarketBean>()
    }

    /**
     * Turns a tap on an install button into either an immediate "installed" state or a new
     * background download whose callbacks arrive through createDownloadListener.
     */
    override fun start(installButton: TextView, gameBean: GameMarketBean) {
        // If the game file is already in the game folder, the button is switched to the start
        // state and no download is created.
        if(installIfExists(gameBean, installButton)){
            return
        }
        Log.d(tag, "start:gameBean -> gamename:${gameBean.getGameName()}  gameurl:${gameBean.getGameUrl()}")
        //下载任务
        val task: DownloadTask = buildDownloadTask(gameBean)
        // The task is stored as its own tag under the button's view id, so code that holds the
        // task can find that entry by the same id.
        task.addTag(installButton.getId(), task)

        //将任务添加到map
        if (taskMap != null) {
            // The latest task for a URL is kept. A second start for the same URL replaces the
            // stored task, so viewDestroyed and changeTaskStatus act on the newest task for that
            // URL.
            taskMap?.put(gameBean.getGameUrl(), task)
        }
        // Unlike taskMap, this map keeps the first bean per URL. A repeated start for the same URL
        // leaves the original bean in place.
        if (gameBeanMap != null) {
            if (!gameBeanMap!!.containsKey(gameBean.getGameUrl())) {
                gameBeanMap?.put(gameBean.getGameUrl(), gameBean)
            }
        }
        //添加一个下载
        task.enqueue(createDownloadListener())
    }

    /**
     * A market file's address: the downloads host is a setting (emu.downloads, today's host by
     * default), and the path goes percent-encoded, as requests need it. Tasks, maps and rows all
     * carry this same url.
     */
    private fun marketUrl(path: String): String =
            encodeUrl(System.getProperty("emu.downloads", "https://downloads.example/") + path)

    /**
     * The file name comes from getGameFileName, so the downloaded file and the existence checks in
     * installIfExists and resetDownloadButton all point at the same name. The builder asks for
     * progress callbacks at most once every 2000 ms, pre-allocates the file length and posts the
     * callbacks on the UI thread.
     */
    private fun buildDownloadTask(bean: GameMarketBean): DownloadTask {
        // All downloads land in the shelf's game folder (/sdcard/RetroArch/games), so adding a
        // finished game to the shelf leaves it where it is. installIfExists and
        // resetDownloadButton build file paths from the same folder.
        return DownloadTask.Builder(bean.getGameUrl(), getGameFolder().path, bean.getGameFileName())//快速创建下载
                .setMinIntervalMillisCallbackProcess(2000)
                .setPreAllocateLength(true)
                .setAutoCallbackToUIThread(true)
                .build()
    }
    /**
     * Returns true only when a file name is set, the status is not 2 and the file already exists
     * in the game folder. In that case the bean gets status 1 and the file path, the row is saved,
     * the game is posted to the main list and a short toast is shown.
     */
    private fun installIfExists(bean: GameMarketBean, startBtn: TextView):Boolean{
        // A bean with no file name cannot be matched to a file on disk, so it always goes on to
        // download.
        if (bean.getGameFileName()!=null){//有可能有文件，不要直接下
            //直接判断文件是否存在，存在则更新按钮为启动游戏--数据库中status为1
            if ((bean.getGameStatus() == null) || (bean.getGameStatus() != 2)) {
                // Status 2 is the value fetchProgress hands to setProgress. The existence check is
                // skipped for that status, so a partly written file does not count as installed.
                val file = File(getGameFolder(), bean.getGameFileName())
                if (file.exists()) {
                    // Status 1 is the same value taskFinished receives on completion, so a file
                    // found here ends in the same state as a finished download.
                    bean.setGameStatus(1)
                    val gameFile = File(getGameFolder(), bean.getGameFileName())
                    bean.setGamePath(gameFile.getPath())
                    startBtn.setText(R.string.game_market_item_installed_start)
                    startBtn.setBackground(getResources().getDrawable(R.drawable.bg_button_green_stroke))
                    startBtn.setTextColor(getColor(R.color.green))
                    //更新数据库
                    updateGameMarket(bean)
                    //加入到游戏列表
                    postAddGameToMainList(bean, gameFile)
                    // The toast goes through the application context, so it does not depend on the
                    // button's activity still being shown.
                    Toast.makeText(getApplication(), "游戏文件已存在", Toast.LENGTH_SHORT).show()
                    return true
                }
            }
        }
        // false tells start to go ahead and build and enqueue a download.
        return false
    }

    /**
     * A new listener object is made for each enqueued task. It reads the presenter's model and
     * maps at callback time, not when the task is created.
     */
    private fun createDownloadListener(): DownloadListener {
       return object: DownloadListener {
            /**
             * Called when OkDownload opens its trial connection, before any bytes arrive. The
             * model receives only the URL so that it can mark that row as connecting.
             */
            override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
                model?.linking(task.url)
            }

            //下载进度
            override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
                // Worked example: 512 bytes downloaded so far with a 2048-byte file gives 0.25,
                // which is shown as "25%". task.file must be non-null here, or the !! throws inside
                // the callback.
                val currentOffset: Long = task.info?.totalOffset ?: increaseBytes
                // The division uses the current file length, not contentLength, and toInt
                // truncates. For example, 2047 of 2048 bytes gives 99.95, which becomes "99%". If
                // the length is 0, Float division gives Infinity or NaN instead of throwing.
                val progress: String = (((1.0f * currentOffset / task.file!!.length()) * 100).toInt()).toString() + "%"
                Log.d(tag, "fetchProgress() -> progress:$progress")
                // increaseBytes is the growth reported by this callback only, while the progress
                // string is based on the total offset. The model receives both, plus the status
                // value 2.
                model?.setProgress(task.url, progress, increaseBytes, task.file!!.length(), 2)
                Log.d(tag, "fetchProgress() -> blockIndex:$blockIndex")
                Log.d(tag, "fetchProgress() -> increaseBytes:$increaseBytes")
            }

            /**
             * Only logs. Completion handling is done in taskEnd.
             */
            override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
                Log.d(tag, "fetchEnd() -> filename:" + task.filename)
                Log.d(tag, "fetchEnd() -> contentLength:$contentLength")
            }

            /**
             * There are three outcomes. An exception ends in downLoadError and leaves both maps
             * untouched. COMPLETED clears both map entries and reports status 1 with the file. Any
             * other cause with no exception, for example one raised by a cancel, does nothing
             * beyond the first log.
             */
            override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
                Log.d(tag, "taskEnd() -> EndCause:" + cause.name)
                // printStackTrace returns Unit, so the log line shows "kotlin.Unit" while the
                // trace goes to standard error.
                if (e != null) {
                    Log.d(tag, "taskEnd() -> Exception:" + e.printStackTrace())
                    model?.downLoadError(task.url)
                    return
                }

                // The identity comparison works because EndCause values are enum constants.
                if (cause === EndCause.COMPLETED) {
                    // The entries are removed before taskFinished runs, so a later network change
                    // will not cancel or reset a game that has already finished.
                    if (taskMap != null) {
                        taskMap?.remove(task.url)
                    }
                    if (gameBeanMap != null) {
                        gameBeanMap?.remove(task.url)
                    }
                    // The file path and the File go to the model with status 1, which matches what
                    // installIfExists sets when it finds a file already on disk.
                    model?.taskFinished(task.url, task.file!!.getPath(), 1, task.file!!)
                    Log.d(tag, "taskEnd() -> gamename:" + task.filename)
                    Log.d(tag, "taskEnd() -> gameStatus:1")
                    Log.d(tag, "taskEnd() -> gamenamepath:" + task.file!!.getPath())
                    Log.d(tag, "taskEnd() -> fileLength:" + task.file!!.length())
                    Log.d(tag, "taskEnd() -> EndCause:" + cause.name)
                }
            }

            /**
             * The remaining callbacks are required by the DownloadListener interface and have no
             * effect here.
             */
            override fun taskStart(task: DownloadTask) {}

            override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}

            override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

            override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {}

            override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {}

            override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {}

            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {}
        }
    }

    /**
     * View销毁
     */
    override fun viewDestroyed() {
        // Cancels every task still recorded in taskMap, including tasks that already failed.
        // Nothing is removed from either map, so a later changeTaskStatus will walk the same
        // entries again.
        Log.d(tag, "viewDestroyed() -> 暂停所有task")
        //1、取消下载
        if (taskMap != null) {
            // For an empty map the loop does not run, so viewDestroyed before any start is
            // harmless.
            if (taskMap!!.size > 0) {
                for (key in taskMap!!.keys) {
                    // Cancellation goes through the shared OkDownload dispatcher by task object.
                    // This is why taskMap must hold the newest task for each URL.
                    OkDownload.with().downloadDispatcher().cancel(taskMap!!.get(key))
                    Log.d(tag, "viewDestroyed() -> taskManager!![key]!!:" + taskMap!!.get(key)!!.filename)
                }
            }
        }
    }

    /**
     * Announces a newly available game file to other screens by posting a one-item list of
     * FileBean on the default EventBus.
     */
    override fun postAddGameToMainList(
            gameBean: GameMarketBean?,
            gameFile: File?
    ) {
        // If either value is null, nothing is posted and only a log line records it.
        if ((gameBean != null) && (gameFile != null)) {
            // The list always holds exactly one entry, built from the downloaded file plus the
            // market bean's icon.
            val fileList: MutableList<FileBean> = ArrayList<FileBean>()
            val fileBean: FileBean = FileBean()
            fileBean.fileName = gameFile.getName()
            fileBean.fileIcon = gameBean.getGameIcon()
            fileBean.filePath = gameFile.getPath()
            fileBean.uri = gameFile.toURI()
            // isFileType takes isDirectory, so a plain downloaded file gives false.
            fileBean.isFileType = gameFile.isDirectory()
            fileList.add(fileBean)
            // The event is posted synchronously on the default bus. Whoever subscribes to
            // AddGameEvent decides how the game reaches the main list.
            EventBus.getDefault().post(AddGameEvent(fileList))
        } else {
            Log.d(tag, "gameBean：游戏对象为null")
        }
    }

    /**
     * 启动游戏
     *
     * @param gameName 游戏文件名
     */
    override fun startGame(installButton: TextView, gameName: String?) {
        // The parameter is a game file name, not a full path. It must equal the file name stored
        // for the game for getGameByName to find it.
        Log.d(tag, "gamePath:" + gameName)
        //从数据库检索当前文件
        //不存在 --> 提示错误信息 --> 修改按钮为下载
        //存在 --> 直接启动游戏

        val game: Game? = getGameByName(gameName)
        // A null result means the game is not recorded locally. That case falls to
        // resetDownloadButton, which also deletes any stale file.
        if (game != null) {
            Log.e(tag, "game:" + getJson(game))
            // The Game object itself is posted on the default EventBus before the launch decision
            // is made, so subscribers see it whether or not the game can play.
            EventBus.getDefault().post(game)
            // canPlay decides between an immediate launch and the core check. Here the core check
            // is always called with isOnline false, so once a core is found the auto-save setting
            // is honoured.
            if (game.canPlay()) {
                // When auto-save is on, the last saved history for the game is resumed if one
                // exists.
                if (isAutoSave()) {
                    launchWithHistory(game)
                } else {
                    launchGame(game)
                }
            } else {
                //无核心使用检测
                checkCoreAndLaunch(false, game, object : OnModifyGameListener {
                    // Persists the game after the core choice changes it, so the next startGame
                    // sees the new state.
                    override fun modifyGame(game: Game) {
                        updateGame(game)
                    }

                    // Uses model!!, so this callback throws if the model has not been set by init.
                    override fun nextDo(gamePath: String?) {
                        model!!.showSelectCoreFragment(gamePath)
                    }

                    // showDialog and closeDialog are left empty, so dialog display is driven
                    // entirely by the model.
                    override fun showDialog(dialog: Fragment) {
                    }

                    override fun closeDialog() {
                    }

                })
            }
        } else {
            // The reset is skipped when init has not run. Otherwise the model!! inside
            // resetDownloadButton would throw.
            if (model != null) {
                resetDownloadButton(gameName, installButton)
            }
        }
    }

    /**
     * Reverts every market row whose file name equals gameFileName exactly to the not-installed
     * state and removes the file on disk and its local game row. It then reports the error through
     * the model and restyles the button as an install button.
     */
    private fun resetDownloadButton(gameFileName: String?, btn: TextView) {
        // A null or empty name only logs. No row, file or button is touched.
        if ((gameFileName != null) && !(gameFileName.isEmpty())) {
            val gameMarketBeans = getGameMarketListForName(gameFileName)
            // getGameMarketListForName may return several rows. Each one is compared again by
            // exact file name before anything is changed.
            if ((gameMarketBeans != null) && gameMarketBeans.isNotEmpty()) {
                for (gameMarketBean in gameMarketBeans) {
                    // Rows are reset one by one, so two market rows that share a file name both
                    // end up with status 0 and size 0.
                    if (gameFileName == gameMarketBean.getGameFileName()) {
                        //设置游戏状态为未下载，即没安装
                        gameMarketBean.setGameStatus(0)
                        // The size is cleared together with the status, so the row no longer shows
                        // stale size data from the earlier download.
                        gameMarketBean.setGameSize(0L)
                        // The row is saved before the file is deleted, so the database shows
                        // not-installed even if the delete fails.
                        updateGameMarket(gameMarketBean)
                        //删除已下载的游戏--只删除该游戏
                        val gamePath = File(getGameFolder(), gameMarketBean.getGameFileName()).path
                        // The path is rebuilt from the game folder and the row's file name, the
                        // same way buildDownloadTask places downloads, rather than taken from the
                        // row's stored path.
                        val file = File(gamePath)
                        Log.d(tag, "resetDownloadButtonStatus() -> file.exists()：" + file.exists())
                        // A file that is already gone leaves the local game row untouched. Only an
                        // existing file also triggers the row deletion.
                        if (file.exists()) {
                            file.delete()
                            Log.d(tag, "resetDownloadButtonStatus() -> file.delete()：" + file.delete())
                            // The arguments are the file's name and its full path. The local game
                            // row is removed so that getGameByName will not find it again.
                            deleteGameByPathAndName(file.getName(), file.getPath())
                        }
                    }
                }
            }
            // From here the steps run even when no row matched, so the error message and the
            // install-style button appear for any non-empty name.
            Log.d(tag, "startGame -> gameName:$gameFileName")
            // Uses model!!. The caller startGame checks the model for null first, so this line
            // should not be reached with a null model.
            model!!.starGameError("游戏列表中未找到该游戏，请重新下载")
            // The install text, background and color are the counterpart of the installed style
            // applied in installIfExists.
            btn.setText(getString(R.string.game_market_item_install_button))
            btn.setBackground(getResources().getDrawable(R.drawable.bg_button_green))
            btn.setTextColor(getColor(R.color.game_market_item_game_install_button_text_color))
        } else {
            Log.d(tag, "startGame -> gameName:$gameFileName")
        }
    }

    /**
     * Network changes are forwarded without filtering, so repeated notifications of the same state
     * repeat the per-task work.
     */
    override fun netWorkChange(isConnected: Boolean) {
        // Because taskMap keeps tasks until a COMPLETED taskEnd, both cancelled and failed tasks
        // are visited here again.
        changeTaskStatus(isConnected)
    }

    /**
     * 改变下载状态
     */
    private fun changeTaskStatus(isConnected: Boolean) {
        // For a null or empty map nothing is done apart from the final log line.
        if (taskMap != null) {
            if (!taskMap!!.isEmpty()) {
                // The local copy gives the smart cast that the mutable field cannot, so the loop
                // can read entries without !!.
                val tasks = taskMap
                if (tasks != null) {
                    for (entry in tasks.entries) {
                        // A missing bean means no model callback for that entry. Cancelling on
                        // disconnect still happens because it uses the task itself.
                        val gameBean: GameMarketBean? =
                                gameBeanMap?.get(entry.key)
                        // On reconnect the task is not enqueued again here. The model receives the
                        // URL and decides how the row recovers.
                        if (isConnected) {
                            Log.d(tag, "changeTaskStatus->isStart_id:" + entry.value.id)
                            Log.d(tag, "changeTaskStatus->isStart_fileName:" + entry.value.filename)
                            if (gameBean != null) {
                                // The bean's URL equals the map key, because start stores both
                                // maps under getGameUrl.
                                model?.resetDownloadStatus(gameBean.getGameUrl())
                            }
                        } else {
                            Log.d(tag, "changeTaskStatus->isCancel_id:" + entry.value.id)
                            Log.d(tag, "changeTaskStatus->isCancel_fileName:" + entry.value.filename)
                            //取消下载
                            OkDownload.with().downloadDispatcher().cancel(entry.value)
                            if (gameBean != null) {
                                // resetButtonStatus is the disconnect counterpart of
                                // resetDownloadStatus and lets the model return the row's button
                                // to its idle look.
                                model?.resetButtonStatus(gameBean.getGameUrl())
                            }
                        }
                    }
                }
                return
            }
        }
        // Logs the map itself, which prints null or {} depending on whether init has run.
        Log.d(tag, "taskManager->" + taskMap)
    }

    /**
     * Pairs core and archive file names with download URLs built by marketUrl.
     */
    override fun installGameCore() {
        // When the exitCoreRetroArch flag is set, the call ends before any URL is built.
        if (exitCoreRetroArch) {
            Log.d(tag, "ExitCoreRetroArch")
            return
        }
        //核心文件名与下载地址（此处未使用）
        val coreUrls: HashMap<String?, String?> = HashMap<String?, String?>()
        // Each key is the file name and each value the URL from marketUrl, so a file name repeated
        // in the map would keep only its last URL.
        coreUrls.put("街机游戏核心.so", marketUrl("gameapp/街机游戏核心.so"))
        coreUrls.put("FC模拟器核心.so", marketUrl("gameapp/FC模拟器核心.so"))
        coreUrls.put("GBA模拟核心.so", marketUrl("gameapp/GBA模拟核心.so"))
        coreUrls.put("MD游戏核心.so", marketUrl("gameapp/MD游戏核心.so"))

        coreUrls.put(
                "neogeo.zip",
                marketUrl("gameapp/neogeo.zip")
        )
        coreUrls.put(
                "PAUTH.zip",
                marketUrl("gameapp/PAUTH.zip")
        )
        coreUrls.put(
                "pgm.zip",
                marketUrl("gameapp/pgm.zip")
        )
        coreUrls.put(
                "PPSSPP.zip",
                marketUrl("gameapp/PPSSPP.zip")
        )
        coreUrls.put("PSP游戏核心.so", marketUrl("gameapp/PSP游戏核心.so"))
    }

    /**
     * 历史启动
     */
    private fun launchWithHistory(game: Game) {
        // The history is matched by the game's MD5 code, not by its file name, so a renamed file
        // with the same content still finds its save.
        val history: History? = queryLastHistoryByGameMd5(game.getMd5Code())
        if (history != null) {
            // Resumes from the saved file and the reference stored in the history row.
            GameActivity.launchFromHistory(
                    activity,
                    game,
                    history.getFile(),
                    history.getReference()
            )
        } else {
            // A game with no history starts normally, the same as with auto-save off.
            launchGame(game)
        }
    }

    /**
     * 普通启动
     */
    private fun launchGame(game: Game) {
        // The launch uses the activity held by BasePresenter, so it must run while that activity
        // is alive.
        GameActivity.launch(activity, game)
    }

    /**
     * 是否有核心提示的弹框
     */
    private fun checkCoreAndLaunch(
            isOnline: Boolean,
            game: Game,
            listener: OnModifyGameListener
    ) {
        // getCoreByGame is the single source for core lookup. A null result means no core is known
        // for this game.
        val core: Core? = getCoreByGame(game)
        // With no core, nothing is launched here. The model shows the core choice and later calls
        // back through the listener's modifyGame or nextDo.
        if (core == null) {

            //显示下载我们准备好的核心
            model?.showGameMarketChoiceForCore(isOnline, game, listener)
        } else {
            // The core path is stored on the game and saved before launch, so the next startGame
            // can pass canPlay without looking the core up again.
            game.setCorePath(core.getCorePath())
            updateGame(game)
            // isOnline true always starts a plain launch, whatever the auto-save setting. false
            // follows the same auto-save rule as startGame.
            if (isOnline) {
                launchGame(game)
            } else {
                if (isAutoSave()) {
                    launchWithHistory(game)
                } else {
                    launchGame(game)
                }
            }
        }
    }

    /**
     * 获取推荐列表数据
     */
    private fun getRecommendData(): List<GameMarketBean> {
        // Reads every catalogue row in one query. The per-type functions below query again by type
        // and by id.
        val DBGameMarketList = getGameMarketList()
        // Icons and install status are refreshed on these beans before the decision, so the
        // returned list reflects files on disk whichever branch runs.
        updateGameMarketStatus(DBGameMarketList)
        // 42 is the full catalogue: 16 + 8 + 10 + 4 + 4 rows from the five type functions, which
        // cover ids 1 to 42 with each id used once. A database with 41 rows takes the rebuild
        // branch, one with 42 or more is returned as it is.
        if ((DBGameMarketList== null)
                || DBGameMarketList.isEmpty() || DBGameMarketList.size < 42) {
            // The rebuild keeps a fixed order: arcade, PSP, MD, GBA and FC groups, each in its own
            // id order. Any missing rows are inserted along the way.
            val recommendList: MutableList<GameMarketBean> = ArrayList<GameMarketBean>()
            // Each type function first returns the stored list for its type when the count
            // matches, and only otherwise looks up ids one by one.
            recommendList.addAll(getArcadeGames())
            recommendList.addAll(getPspGames())
            recommendList.addAll(getMdGames())
            recommendList.addAll(getGbaGames())
            recommendList.addAll(getFcGames())
            Log.d(tag, "getRecommendData() -> DBGameMarketList == null")
            // Beans built on this path did not pass through updateGameMarketStatus, so newly
            // inserted rows carry the default values they were built with.
            return recommendList
        } else {
            Log.d(tag, "getRecommendData() -> DBGameMarketList.size:" + DBGameMarketList.size)
            // Rows beyond the 42 catalogue ids are kept and shown, because this branch returns the
            // database list unfiltered.
            return DBGameMarketList
        }
    }

    /**
     * For every row it refreshes the icon through updateGameIcon, then sets the status from the
     * stored game path. Status 2 rows keep their status.
     */
    private fun updateGameMarketStatus(DBGameMarketList: List<GameMarketBean>?) {
        if ((DBGameMarketList != null) && !(DBGameMarketList.isEmpty())) {
            for (gameMarketBean in DBGameMarketList) {
                // updateGameIcon saves the row before the status below is changed, so the new
                // status exists only on the in-memory bean that init hands to the model.
                updateGameIcon(gameMarketBean)
                val gamePath: String? = gameMarketBean.getGamePath()
                Log.d(tag, "updateGameMarketStatus->gamePath:" + gamePath)

                // A null status is treated like any value other than 2 and is recalculated.
                if ((gameMarketBean.getGameStatus() == null) || (gameMarketBean.getGameStatus() != 2)) {
                    // The stored path is used here, while installIfExists rebuilds the path from
                    // the game folder and file name.
                    if (!TextUtils.isEmpty(gamePath)) {
                        val file = File(gamePath)
                        Log.d(tag, "updateGameMarketStatus->file.exists:" + file.exists())
                        // Status 1 when the file is present, 0 when it is gone. For example, a row
                        // with a path whose file was deleted goes from 1 to 0.
                        if (file.exists()) {
                            gameMarketBean.setGameStatus(1)
                        } else {
                            gameMarketBean.setGameStatus(0)
                        }
                    } else {
                        // A row with no path counts as not installed, even if a file with its name
                        // exists in the game folder. installIfExists catches that case when start
                        // is tapped.
                        gameMarketBean.setGameStatus(0)
                    }
                }
                Log.d(tag, "updateGameMarketStatus->gameStatus:" + gameMarketBean.getGameStatus())
            }
        }
    }

    /**
     * Chooses an icon resource by exact file name, so the keys must match the file names used in
     * the type functions character for character, including spaces and brackets.
     */
    private fun updateGameIcon(bean: GameMarketBean) {
        // A name with no matching branch keeps its current icon, and the row is still saved below.
        when (bean.getGameFileName()) {

//街机游戏
            "kof98.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_qh98);
            "mslug5.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_hjdt5);
            "kof97.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_qh97);
            "kof99.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_qh99);
            "kof2000.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_qh2000);
            "kof2001.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_qh2001);
            "kof2003.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_qh2003);
            "mslug4.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_hjdt4);
            "mslug3.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_hjdt3);
            "mslug2.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_hjdt2);
            "mslug.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_hjdt);
            "mslugx.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_hjdtx);
            "kov.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_sgz);
            "kov2.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_sgz2);
            "kov2p.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_sgz2p);
            "kovplus.zip" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_sgzplus);

            //psp游戏
            "PSP-《战神Ω斯巴达幽灵》 汉化版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_sbdyl);
            "PSP-《战神Ω奥林匹斯之链》汉化版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_zsalpszl);
            "PSP-《怪物猎人P3携带版3rd》汉化版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_gwlrp3);
            "PSP-《极品飞车13：变速》英文美版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_zjfc13);
            "PSP-《寂静岭：破碎的记忆》中文汉化版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_jjl_psdjy);
            "PSP-《拳皇KOF》格斗版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_kof);
            "PSP-《实况足球2014》中文版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_slzq2014);
            "PSP-《噬神者2》日文版.iso" ->
                bean.setGameIcon(R.mipmap.icon_game_market_psp_ssz2);

            //md游戏
            "MD-蝙蝠侠5.bin" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_bfx);
            "MD-餓狼傳說2.smd" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_elcs);
            "MD-索尼克加強版3.bin" ->
                bean.setGameIcon(R.mipmap.icon_game_market_arcade_sonic3);
            "MD-雷霆任務3.smd" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_ld3);
            "MD-魂斗羅 鐵血軍團.bin" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_hdl_txjt);
            "MD-街頭霸王2 Super.smd" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_jtbw2);
            "MD-美少女戰士.bin" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_msnzs);
            "MD-閃電出擊4.smd" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_sdcj4);
            "MD-蜘蛛侠5.smd" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_zzx5);
            "MD-侏羅紀公園3.bin" ->
                bean.setGameIcon(R.mipmap.icon_game_market_md_zljgy3);

            //gba游戏
            "超级马里奥.gba" ->
                bean.setGameIcon(R.mipmap.icon_game_market_fc_cjmlmfzc);
            "卡比之星.gba" ->
                bean.setGameIcon(R.mipmap.icon_game_market_gba_kbzx);
            "GBA-0125 - X-Men - Reign of Apocalypse(UE)(64Mb).gba" ->
                bean.setGameIcon(R.mipmap.icon_game_market_gba_xzj);
            "GBA-0007 - Akumajou Dracula - Circle of the Moon(JP)(64Mb).gba" ->
                bean.setGameIcon(R.mipmap.icon_game_market_gba_emc);

            //fc游戏
            "FC-259_双截龙4.nes" ->
                bean.setGameIcon(R.mipmap.icon_game_market_fc_sjl4);
            "FC-口袋妖怪 紅.nes" ->
                bean.setGameIcon(R.mipmap.icon_game_market_fc_kdygh);
            "FC-暗黑破壞神 [南晶科技].nes" ->
                bean.setGameIcon(R.mipmap.icon_game_market_fc_ahphs);
            "FC-火影忍者 [南晶科技].nes" ->
                bean.setGameIcon(R.mipmap.icon_game_market_fc_hyrz);
        }
        // Every call writes the row, so loading the catalogue saves every row once.
        updateGameMarket(bean)
    }

    /**
     * Returns the 16 arcade rows. If the stored set is incomplete, missing ids are built from
     * defaults and inserted, and ids found in the database are used as they are.
     */
    private fun getArcadeGames(): List<GameMarketBean> {
        // The !! throws if the type query returns null instead of an empty list.
        val arcadeGames =
                getGameMarketListForType("街机")!!
        // Only an exact count of 16 skips the per-id path. With 15 or 17 rows the list is rebuilt
        // id by id, and rows outside these ids are left out.
        if(!(arcadeGames.isEmpty())
                && (getGameMarketListForType("街机")!!.size == 16))
            // The type is queried again for the return value instead of reusing arcadeGames, so
            // two more database reads are made on this path.
            return getGameMarketListForType("街机")!!
        // Filled in id order. An id with several stored rows adds all of them, so the result can
        // hold more than 16 beans.
        val arcadeGameMarketList: MutableList<GameMarketBean> = ArrayList<GameMarketBean>()
        // The ids are not consecutive. 6, 7, 11, 12, 16, 17, 21, 22 and 25 to 42 belong to the
        // other four types.
        val kof98 = getGameMarketListForId("1")
        val sogj2 = getGameMarketListForId("2")
        val kof97 = getGameMarketListForId("3")
        val kof99 = getGameMarketListForId("4")
        val kof2000 = getGameMarketListForId("5")
        val kof2001 = getGameMarketListForId("8")
        val kof2003 = getGameMarketListForId("9")
        val hjdt4 = getGameMarketListForId("10")
        val hjdt3 = getGameMarketListForId("13")
        val hjdt2 = getGameMarketListForId("14")
        val hjdt = getGameMarketListForId("15")
        val hjdtx = getGameMarketListForId("18")
        val sgz = getGameMarketListForId("19")
        val sgz2 = getGameMarketListForId("20")
        val sgz2p = getGameMarketListForId("23")
        val sgzplus = getGameMarketListForId("24")
        // A present and non-empty lookup means the stored row wins. Its URL, size text and status
        // are kept, not the defaults below.
        if ((kof98 != null) && !(kof98.isEmpty())) {
            arcadeGameMarketList.addAll(kof98)
        } else {
            // The default row starts with status 0, a null field and two 0L values. The size text
            // is display text only, not a byte count.
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "1",
                    R.mipmap.icon_game_market_arcade_qh98,
                    "拳皇98",
                    "kof98.zip",
                    "街机",
                    marketUrl("gameapp/kof98.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "721.84MB",
                    true
            )
            // The insert happens during the read, so the next load finds this id and takes the
            // branch above.
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((sogj2 != null) && !(sogj2.isEmpty())) {
            arcadeGameMarketList.addAll(sogj2)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "2",
                    R.mipmap.icon_game_market_arcade_hjdt5,
                    "合金弹头5",
                    "mslug5.zip",
                    "街机",
                    marketUrl("gameapp/mslug5.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "475.31MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((kof97 != null) && !(kof97.isEmpty())) {
            arcadeGameMarketList.addAll(kof97)
        } else {
            // From this entry on, the arcade URLs go through a subfolder. The URL is also the task
            // and map key, so changing it affects only rows inserted later, because stored rows
            // keep their old URL.
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "3",
                    R.mipmap.icon_game_market_arcade_qh97,
                    "拳皇97",
                    "kof97.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kof97.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "874.60MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((kof99 != null) && !(kof99.isEmpty())) {
            arcadeGameMarketList.addAll(kof99)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "4",
                    R.mipmap.icon_game_market_arcade_qh99,
                    "拳皇99",
                    "kof99.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kof99.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.41GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((kof2000 != null) && !(kof2000.isEmpty())) {
            arcadeGameMarketList.addAll(kof2000)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "5",
                    R.mipmap.icon_game_market_arcade_qh2000,
                    "拳皇2000",
                    "kof2000.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kof2000.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "0.98GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((kof2001 != null) && !(kof2001.isEmpty())) {
            arcadeGameMarketList.addAll(kof2001)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "8",
                    R.mipmap.icon_game_market_arcade_qh2001,
                    "拳皇2001",
                    "kof2001.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kof2001.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.11GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((kof2003 != null) && !(kof2003.isEmpty())) {
            arcadeGameMarketList.addAll(kof2003)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "9",
                    R.mipmap.icon_game_market_arcade_qh2003,
                    "拳皇2003",
                    "kof2003.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kof2003.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "721.84MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((hjdt4 != null) && !(hjdt4.isEmpty())) {
            arcadeGameMarketList.addAll(hjdt4)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "10",
                    R.mipmap.icon_game_market_arcade_hjdt4,
                    "合金弹头4",
                    "mslug4.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/mslug4.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "263.06MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((hjdt3 != null) && !(hjdt3.isEmpty())) {
            arcadeGameMarketList.addAll(hjdt3)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "13",
                    R.mipmap.icon_game_market_arcade_hjdt3,
                    "合金弹头3",
                    "mslug3.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/mslug3.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "389.41MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((hjdt2 != null) && !(hjdt2.isEmpty())) {
            arcadeGameMarketList.addAll(hjdt2)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "14",
                    R.mipmap.icon_game_market_arcade_hjdt2,
                    "合金弹头2",
                    "mslug2.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/mslug2.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "118.98MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((hjdt != null) && !(hjdt.isEmpty())) {
            arcadeGameMarketList.addAll(hjdt)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "15",
                    R.mipmap.icon_game_market_arcade_hjdt,
                    "合金弹头",
                    "mslug.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/mslug.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "48.88MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((hjdtx != null) && !(hjdtx.isEmpty())) {
            arcadeGameMarketList.addAll(hjdtx)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "18",
                    R.mipmap.icon_game_market_arcade_hjdtx,
                    "合金弹头X",
                    "mslugx.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/mslugx.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "221.17MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((sgz != null) && !(sgz.isEmpty())) {
            arcadeGameMarketList.addAll(sgz)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "19",
                    R.mipmap.icon_game_market_arcade_sgz,
                    "三国志",
                    "kov.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kov.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "27.76MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }

        if ((sgz2 != null) && !(sgz2.isEmpty())) {
            arcadeGameMarketList.addAll(sgz2)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "20",
                    R.mipmap.icon_game_market_arcade_sgz2,
                    "三国志2",
                    "kov2.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kov2.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "36.44MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }
        if ((sgz2p != null) && !(sgz2p.isEmpty())) {
            arcadeGameMarketList.addAll(sgz2p)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "23",
                    R.mipmap.icon_game_market_arcade_sgz2p,
                    "三国志2P",
                    "kov2p.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kov2p.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "72.59MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }
        if ((sgzplus != null) && !(sgzplus.isEmpty())) {
            arcadeGameMarketList.addAll(sgzplus)
        } else {
            val gameMarketBean: GameMarketBean = GameMarketBean(
                    "24",
                    R.mipmap.icon_game_market_arcade_sgzplus,
                    "三国志PLUS",
                    "kovplus.zip",
                    "街机",
                    marketUrl("gameapp/街机可联机游戏/kovplus.zip"),
                    0,
                    null,
                    0L,
                    0L,
                    "0.92GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            arcadeGameMarketList.add(gameMarketBean)
        }
        // The list order fixes the display order of this group within getRecommendData.
        return arcadeGameMarketList
    }

    /**
     * Same scheme as getArcadeGames for 8 rows with ids 6, 7 and 31 to 36.
     */
    private fun getPspGames(): List<GameMarketBean> {
        val pspGameMarketBeans =
                getGameMarketListForType("PSP")!!
        // Unlike the other type functions, this one reuses the first query result for the return
        // value.
        if (!(pspGameMarketBeans.isEmpty())
                && (pspGameMarketBeans.size == 8)) {
            return pspGameMarketBeans
        }
        // The list is rebuilt whenever the stored count is not exactly 8, including when it is 0.
        val pspGameMarketList: MutableList<GameMarketBean> = ArrayList<GameMarketBean>()

        // Ids 6 and 7 use URLs at the top of the folder, while ids 31 to 36 use a subfolder. Both
        // forms are passed through marketUrl the same way.
        val sbdyl = getGameMarketListForId("6")
        val zsalpszl = getGameMarketListForId("7")
        val gwlrp3 = getGameMarketListForId("31")
        val zjfc13 = getGameMarketListForId("32")
        val jjl_psdjy = getGameMarketListForId("33")
        val kof = getGameMarketListForId("34")
        val slzq2014 = getGameMarketListForId("35")
        val ssz2 = getGameMarketListForId("36")

        // A stored row keeps whatever URL it was saved with, so the two URL forms stay as they
        // were first inserted.
        if ((sbdyl != null) && !(sbdyl.isEmpty())) {
            pspGameMarketList.addAll(sbdyl)
        } else {
            val gameMarketBean = GameMarketBean(
                    "6",
                    R.mipmap.icon_game_market_psp_sbdyl,
                    "战神Ω斯巴达幽灵",
                    "PSP-《战神Ω斯巴达幽灵》 汉化版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP-《战神Ω斯巴达幽灵》 汉化版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.71GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }

        if ((zsalpszl != null) && !(zsalpszl.isEmpty())) {
            pspGameMarketList.addAll(zsalpszl)
        } else {
            val gameMarketBean = GameMarketBean(
                    "7",
                    R.mipmap.icon_game_market_psp_zsalpszl,
                    "战神Ω奥林匹斯之链",
                    "PSP-《战神Ω奥林匹斯之链》汉化版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP-《战神Ω奥林匹斯之链》汉化版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.61GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        // The file name here matches a key in updateGameIcon exactly, and that match is what lets
        // a stored row get its icon refreshed.
        if ((gwlrp3 != null) && !(gwlrp3.isEmpty())) {
            pspGameMarketList.addAll(gwlrp3)
        } else {
            val gameMarketBean = GameMarketBean(
                    "31",
                    R.mipmap.icon_game_market_psp_gwlrp3,
                    "怪物猎人P3携带版3rd",
                    "PSP-《怪物猎人P3携带版3rd》汉化版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP/PSP-《怪物猎人P3携带版3rd》汉化版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.21GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        if ((zjfc13 != null) && !(zjfc13.isEmpty())) {
            pspGameMarketList.addAll(zjfc13)
        } else {
            val gameMarketBean = GameMarketBean(
                    "32",
                    R.mipmap.icon_game_market_psp_zjfc13,
                    "极品飞车13：变速",
                    "PSP-《极品飞车13：变速》英文美版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP/PSP-《极品飞车13：变速》英文美版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.8GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        if ((jjl_psdjy != null) && !(jjl_psdjy.isEmpty())) {
            pspGameMarketList.addAll(jjl_psdjy)
        } else {
            val gameMarketBean = GameMarketBean(
                    "33",
                    R.mipmap.icon_game_market_psp_jjl_psdjy,
                    "寂静岭：破碎的记忆",
                    "PSP-《寂静岭：破碎的记忆》中文汉化版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP/PSP-《寂静岭：破碎的记忆》中文汉化版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.01GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        if ((kof != null) && !(kof.isEmpty())) {
            pspGameMarketList.addAll(kof)
        } else {
            val gameMarketBean = GameMarketBean(
                    "34",
                    R.mipmap.icon_game_market_psp_kof,
                    "拳皇KOF",
                    "PSP-《拳皇KOF》格斗版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP/PSP-《拳皇KOF》格斗版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.17GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        if ((slzq2014 != null) && !(slzq2014.isEmpty())) {
            pspGameMarketList.addAll(slzq2014)
        } else {
            val gameMarketBean = GameMarketBean(
                    "35",
                    R.mipmap.icon_game_market_psp_slzq2014,
                    "实况足球2014",
                    "PSP-《实况足球2014》中文版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP/PSP-《实况足球2014》中文版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "461.55MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        if ((ssz2 != null) && !(ssz2.isEmpty())) {
            pspGameMarketList.addAll(ssz2)
        } else {
            val gameMarketBean = GameMarketBean(
                    "36",
                    R.mipmap.icon_game_market_psp_ssz2,
                    "噬神者2",
                    "PSP-《噬神者2》日文版.iso",
                    "PSP",
                    marketUrl("gameapp/PSP/PSP-《噬神者2》日文版.iso"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.75GB",
                    true
            )
            insetGameMarket(gameMarketBean)
            pspGameMarketList.add(gameMarketBean)
        }
        // The returned beans are a mix of stored rows and freshly inserted defaults, in id order.
        return pspGameMarketList
    }

    /**
     * Same scheme for 10 rows with ids 11, 12, 25, 26 and 37 to 42.
     */
    private fun getMdGames(): List<GameMarketBean> {
        val mdGameMarketBeans =
                getGameMarketListForType("MD")!!
        // The MD type is queried three times when the count is exactly 10: once for the check,
        // once for the size and once for the return value.
        if (!(mdGameMarketBeans.isEmpty())
                && (getGameMarketListForType("MD")!!.size == 10))
            return getGameMarketListForType("MD")!!
        val mdGameMarketList: MutableList<GameMarketBean> = ArrayList<GameMarketBean>()
        val bfx5 = getGameMarketListForId("11")
        val elcs2 = getGameMarketListForId("12")
        val sonic3 = getGameMarketListForId("25")
        val ld3 = getGameMarketListForId("26")
        val hl_txjt = getGameMarketListForId("37")
        val jtbw2 = getGameMarketListForId("38")
        val mszs = getGameMarketListForId("39")
        val sdcj4 = getGameMarketListForId("40")
        val zzx5 = getGameMarketListForId("41")
        val ljgy3 = getGameMarketListForId("42")
        // Ids 11 and 12 use top-level URLs, and the later ids use a subfolder.
        if ((bfx5 != null) && !(bfx5.isEmpty())) {
            mdGameMarketList.addAll(bfx5)
        } else {
            val gameMarketBean = GameMarketBean(
                    "11",
                    R.mipmap.icon_game_market_md_bfx,
                    "蝙蝠侠5",
                    "MD-蝙蝠侠5.bin",
                    "MD",
                    marketUrl("gameapp/MD-蝙蝠侠5.bin"),
                    0,
                    null,
                    0L,
                    0L,
                    "3.15MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((elcs2 != null) && !(elcs2.isEmpty())) {
            mdGameMarketList.addAll(elcs2)
        } else {
            val gameMarketBean = GameMarketBean(
                    "12",
                    R.mipmap.icon_game_market_md_elcs,
                    "餓狼傳說2",
                    "MD-餓狼傳說2.smd",
                    "MD",
                    marketUrl("gameapp/MD-餓狼傳說2.smd"),
                    0,
                    null,
                    0L,
                    0L,
                    "3.15MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((sonic3 != null) && !(sonic3.isEmpty())) {
            mdGameMarketList.addAll(sonic3)
        } else {
            // This row reuses an icon resource from the arcade set, and updateGameIcon assigns the
            // same one for this file name, so the icon stays the same after a refresh.
            val gameMarketBean = GameMarketBean(
                    "25",
                    R.mipmap.icon_game_market_arcade_sonic3,
                    "索尼克加強版3",
                    "MD-索尼克加強版3.bin",
                    "MD",
                    marketUrl("gameapp/MD/MD-索尼克加強版3.bin"),
                    0,
                    null,
                    0L,
                    0L,
                    "4.19MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((ld3 != null) && !(ld3.isEmpty())) {
            mdGameMarketList.addAll(ld3)
        } else {
            val gameMarketBean = GameMarketBean(
                    "26",
                    R.mipmap.icon_game_market_md_ld3,
                    "雷霆任務3",
                    "MD-雷霆任務3.smd",
                    "MD",
                    marketUrl("gameapp/MD/MD-雷霆任務3.smd"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.57MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((hl_txjt != null) && !(hl_txjt.isEmpty())) {
            mdGameMarketList.addAll(hl_txjt)
        } else {
            val gameMarketBean = GameMarketBean(
                    "37",
                    R.mipmap.icon_game_market_md_hdl_txjt,
                    "魂斗羅 鐵血軍團",
                    "MD-魂斗羅 鐵血軍團.bin",
                    "MD",
                    marketUrl("gameapp/MD/MD-魂斗羅 鐵血軍團.bin"),
                    0,
                    null,
                    0L,
                    0L,
                    "2.1MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((jtbw2 != null) && !(jtbw2.isEmpty())) {
            mdGameMarketList.addAll(jtbw2)
        } else {
            val gameMarketBean = GameMarketBean(
                    "38",
                    R.mipmap.icon_game_market_md_jtbw2,
                    "街頭霸王2 Super",
                    "MD-街頭霸王2 Super.smd",
                    "MD",
                    marketUrl("gameapp/MD/MD-街頭霸王2 Super.smd"),
                    0,
                    null,
                    0L,
                    0L,
                    "5.24MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((mszs != null) && !(mszs.isEmpty())) {
            mdGameMarketList.addAll(mszs)
        } else {
            val gameMarketBean = GameMarketBean(
                    "39",
                    R.mipmap.icon_game_market_md_msnzs,
                    "美少女戰士",
                    "MD-美少女戰士.bin",
                    "MD",
                    marketUrl("gameapp/MD/MD-美少女戰士.bin"),
                    0,
                    null,
                    0L,
                    0L,
                    "2.1MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((sdcj4 != null) && !(sdcj4.isEmpty())) {
            mdGameMarketList.addAll(sdcj4)
        } else {
            val gameMarketBean = GameMarketBean(
                    "40",
                    R.mipmap.icon_game_market_md_sdcj4,
                    "閃電出擊4",
                    "MD-閃電出擊4.smd",
                    "MD",
                    marketUrl("gameapp/MD/MD-閃電出擊4.smd"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.05MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((zzx5 != null) && !(zzx5.isEmpty())) {
            mdGameMarketList.addAll(zzx5)
        } else {
            val gameMarketBean = GameMarketBean(
                    "41",
                    R.mipmap.icon_game_market_md_zzx5,
                    "蜘蛛侠5",
                    "MD-蜘蛛侠5.smd",
                    "MD",
                    marketUrl("gameapp/MD/MD-蜘蛛侠5.smd"),
                    0,
                    null,
                    0L,
                    0L,
                    "3.15MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        if ((ljgy3 != null) && !(ljgy3.isEmpty())) {
            mdGameMarketList.addAll(ljgy3)
        } else {
            val gameMarketBean = GameMarketBean(
                    "42",
                    R.mipmap.icon_game_market_md_zljgy3,
                    "侏羅紀公園3",
                    "MD-侏羅紀公園3.bin",
                    "MD",
                    marketUrl("gameapp/MD/MD-侏羅紀公園3.bin"),
                    0,
                    null,
                    0L,
                    0L,
                    "4.19MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            mdGameMarketList.add(gameMarketBean)
        }
        // Together with the other four groups this brings the catalogue to 42 when nothing else is
        // stored.
        return mdGameMarketList
    }

    /**
     * Same scheme for 4 rows with ids 16, 17, 27 and 28.
     */
    private fun getGbaGames(): List<GameMarketBean> {
        val gbaGameMarketBeans =
                getGameMarketListForType("GBA")!!
        // Exactly 4 stored rows return the stored list. Any other count rebuilds these four ids.
        if (!(gbaGameMarketBeans.isEmpty())
                && (getGameMarketListForType("GBA")!!.size == 4))
            return getGameMarketListForType("GBA")!!
        val gbaGameMarketList: MutableList<GameMarketBean> = ArrayList<GameMarketBean>()
        val cjmlmfzc = getGameMarketListForId("16")
        val kbzx = getGameMarketListForId("17")
        val xzj = getGameMarketListForId("27")
        val emc = getGameMarketListForId("28")
        // The first row uses an icon from the FC set, both here and in updateGameIcon, so the two
        // stay consistent.
        if ((cjmlmfzc != null) && !(cjmlmfzc.isEmpty())) {
            gbaGameMarketList.addAll(cjmlmfzc)
        } else {
            val gameMarketBean = GameMarketBean(
                    "16",
                    R.mipmap.icon_game_market_fc_cjmlmfzc,
                    "超级马里奥",
                    "超级马里奥.gba",
                    "GBA",
                    marketUrl("gameapp/超级马里奥.gba"),
                    0,
                    null,
                    0L,
                    0L,
                    "4.00MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            gbaGameMarketList.add(gameMarketBean)
        }
        if ((kbzx != null) && !(kbzx.isEmpty())) {
            gbaGameMarketList.addAll(kbzx)
        } else {
            val gameMarketBean = GameMarketBean(
                    "17",
                    R.mipmap.icon_game_market_gba_kbzx,
                    "卡比之星",
                    "卡比之星.gba",
                    "GBA",
                    marketUrl("gameapp/卡比之星.gba"),
                    0,
                    null,
                    0L,
                    0L,
                    "8.00MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            gbaGameMarketList.add(gameMarketBean)
        }
        if ((xzj != null) && !(xzj.isEmpty())) {
            gbaGameMarketList.addAll(xzj)
        } else {
            // These file names carry spaces and brackets. marketUrl percent-encodes the URL, while
            // the file name on disk keeps them as written.
            val gameMarketBean = GameMarketBean(
                    "27",
                    R.mipmap.icon_game_market_gba_xzj,
                    "X-战警",
                    "GBA-0125 - X-Men - Reign of Apocalypse(UE)(64Mb).gba",
                    "GBA",
                    marketUrl("gameapp/GBA/GBA-0125 - X-Men - Reign of Apocalypse(UE)(64Mb).gba"),
                    0,
                    null,
                    0L,
                    0L,
                    "8.39MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            gbaGameMarketList.add(gameMarketBean)
        }
        if ((emc != null) && !(emc.isEmpty())) {
            gbaGameMarketList.addAll(emc)
        } else {
            val gameMarketBean = GameMarketBean(
                    "28",
                    R.mipmap.icon_game_market_gba_emc,
                    "Akumajou Dracula",
                    "GBA-0007 - Akumajou Dracula - Circle of the Moon(JP)(64Mb).gba",
                    "GBA",
                    marketUrl("gameapp/GBA/GBA-0007 - Akumajou Dracula - Circle of the Moon(JP)(64Mb).gba"),
                    0,
                    null,
                    0L,
                    0L,
                    "8.39MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            gbaGameMarketList.add(gameMarketBean)
        }
        // The four beans follow the order 16, 17, 27, 28.
        return gbaGameMarketList
    }

    /**
     * Same scheme for 4 rows with ids 21, 22, 29 and 30.
     */
    private fun getFcGames(): List<GameMarketBean> {
        val fcGameMarketBeans =
                getGameMarketListForType("FC")!!
        // As in getGbaGames, only a stored count of exactly 4 returns the stored list directly.
        if (!(fcGameMarketBeans.isEmpty())
                && (getGameMarketListForType("FC")!!.size == 4))
            return getGameMarketListForType("FC")!!
        val FCGameMarketList: MutableList<GameMarketBean> = ArrayList<GameMarketBean>()
        val sjl4 = getGameMarketListForId("21")
        val kdygh = getGameMarketListForId("22")
        val ahphs = getGameMarketListForId("29")
        val hyrz = getGameMarketListForId("30")
        // Ids 21 and 22 use top-level URLs, while 29 and 30 use a subfolder.
        if ((sjl4 != null) && !(sjl4.isEmpty())) {
            FCGameMarketList.addAll(sjl4)
        } else {
            val gameMarketBean = GameMarketBean(
                    "21",
                    R.mipmap.icon_game_market_fc_sjl4,
                    "双截龙4",
                    "FC-259_双截龙4.nes",
                    "FC",
                    marketUrl("gameapp/FC-259_双截龙4.nes"),
                    0,
                    null,
                    0L,
                    0L,
                    "262.16KB",
                    true
            )
            insetGameMarket(gameMarketBean)
            FCGameMarketList.add(gameMarketBean)
        }
        if ((kdygh != null) && !(kdygh.isEmpty())) {
            FCGameMarketList.addAll(kdygh)
        } else {
            val gameMarketBean = GameMarketBean(
                    "22",
                    R.mipmap.icon_game_market_fc_kdygh,
                    "口袋妖怪 紅",
                    "FC-口袋妖怪 紅.nes",
                    "FC",
                    marketUrl("gameapp/FC-口袋妖怪 紅.nes"),
                    0,
                    null,
                    0L,
                    0L,
                    "1.05MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            FCGameMarketList.add(gameMarketBean)
        }
        if ((ahphs != null) && !(ahphs.isEmpty())) {
            FCGameMarketList.addAll(ahphs)
        } else {
            // The file name contains square brackets, and the same name is used in updateGameIcon
            // and on disk, so the three must change together.
            val gameMarketBean = GameMarketBean(
                    "29",
                    R.mipmap.icon_game_market_fc_ahphs,
                    "暗黑破壞神",
                    "FC-暗黑破壞神 [南晶科技].nes",
                    "FC",
                    marketUrl("gameapp/FC/FC-暗黑破壞神 [南晶科技].nes"),
                    0,
                    null,
                    0L,
                    0L,
                    "2.10MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            FCGameMarketList.add(gameMarketBean)
        }
        if ((hyrz != null) && !(hyrz.isEmpty())) {
            FCGameMarketList.addAll(hyrz)
        } else {
            val gameMarketBean = GameMarketBean(
                    "30",
                    R.mipmap.icon_game_market_fc_hyrz,
                    "火影忍者",
                    "FC-火影忍者 [南晶科技].nes",
                    "FC",
                    marketUrl("gameapp/FC/FC-火影忍者 [南晶科技].nes"),
                    0,
                    null,
                    0L,
                    0L,
                    "2.10MB",
                    true
            )
            insetGameMarket(gameMarketBean)
            FCGameMarketList.add(gameMarketBean)
        }
        // This is the last group added in getRecommendData, so these rows appear at the end of the
        // rebuilt list.
        return FCGameMarketList
    }
}
