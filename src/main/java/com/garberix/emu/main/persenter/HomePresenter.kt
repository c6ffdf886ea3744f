/*
 * Runs the home screen: it starts the game list, adds games from files and applies edits. init
 * stores the model, fetches a key through getQQGroupKey, initializes the model and starts a
 * background check of market games. Adding a game goes through a fixed chain. Md5Task hashes the
 * file, and shearGame rejects a hash that is already stored. Otherwise ShearTask moves the file
 * into getGameFolder(), and registerGame saves the game to the cache and hands it to the model. A
 * batch walks its list one entry at a time and closes the loading dialog only at the end. A core
 * change needs handlerGame to be called earlier, so that a game is remembered.
 */
package com.garberix.emu.main.persenter

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BasePresenter
import com.garberix.base.constant.FileType
import com.garberix.base.manager.createGivenFile
import com.garberix.base.manager.createRootFile
import com.garberix.base.sdk.getApplication
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getString
import com.garberix.base.sdk.getTrue
import com.garberix.base.systembean.FileBean
import com.garberix.brower.constant.getPath
import com.garberix.brower.tools.Md5Task
import com.garberix.brower.tools.ShearTask
import com.garberix.brower.window.SelectAppDialog
import com.garberix.emu.R
import com.garberix.emu.cache.deleteGameById
import com.garberix.emu.cache.exitsGame
import com.garberix.emu.cache.getGameFolder
import com.garberix.emu.cache.getGameMarketList
import com.garberix.emu.cache.putQQGroupKey
import com.garberix.emu.cache.saveGame as saveDataGame
import com.garberix.emu.cache.updateGame
import com.garberix.emu.cache.updateGameMarket
import com.garberix.emu.cache.bean.Version
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.http.HttpManager
import com.garberix.emu.http.QueryTask
import com.garberix.emu.http.RequestCallback
import com.garberix.emu.main.model.HomeModel
import com.garberix.emu.main.model.event.SelectEvent
import com.garberix.emu.main.ui.activity.HomeActivity
import com.garberix.emu.tools.getObject
import com.garberix.emu.window.LoadingDialog
import java.io.File
import java.util.ArrayList
import kotlin.concurrent.thread

class HomePresenter(ac: HomeActivity): BasePresenter<HomeActivity>(ac),HomeModel.Presenter {

    companion object {
        private val TAG = HomePresenter.javaClass.simpleName
    }

    /**
     * Set in init. Every later use is a safe call, so calls made before init change nothing on
     * screen.
     */
    private var model : HomeModel.Model? = null
    /**
     * Remembered by handlerGame and read by modifyCore; it is never cleared, so later core changes
     * reuse it.
     */
    private var game : Game? = null

    override fun init(model: HomeModel.Model) {
        this.model = model
        getQQGroupKey()
        this.model?.init(model)
        checkDamagedGames()
    }

    // Market games whose file exists but whose status is not 2 get their size reset
    private fun checkDamagedGames() {
        // Runs on a new thread so the file checks and cache writes do not block the caller.
        // Results go only to updateGameMarket; the model is not notified.
        thread {
            val gameMarketList = getGameMarketList()
            if(!gameMarketList.isNullOrEmpty()){
                for (bean in gameMarketList) {
                    // The path is built from a fixed directory plus gameFileName, not from
                    // getGameFolder().
                    File("/sdcard/RetroArch/games/${bean.gameFileName}").also {
                        Log.d(TAG, "checkGameMarketForDamagedFile() -> file.exists()：${it.exists()}")
                        if(it.exists()) {
                            if(bean.gameStatus != 2){
                                bean.gameSize = 0
                                Log.d(TAG, "checkGameMarketForDamagedFile() -> gameBean.name：${bean.gameName}")
                                Log.d(TAG, "checkGameMarketForDamagedFile() -> gameBean.gameSize：${bean.gameSize}")
                                updateGameMarket(bean)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun refreshGameList() {
        QueryTask.build().startTask(object : QueryTask.OnQueryResultListener {
            override fun getList(list: List<Game>?) {
                // A null result becomes an empty list, and the list is copied into a fresh
                // ArrayList before it reaches the model.
                model?.noticeGameList(getTrue(), ArrayList(list ?: ArrayList()))
            }
        })
    }

    override fun getFileBean(intent: Intent): FileBean {
        //通过intent传递的数据拿到文件数据
        val bean = FileBean()
        // A missing extra leaves the matching FileBean field null.
        val fileName = intent?.getStringExtra("file_name")
        val filePath = intent?.getStringExtra("file_path")
        bean.fileName = fileName
        bean.filePath = filePath
        return bean
    }

    override fun saveGame(file: File?) {
        if (file == null) return
        // This is a substring test, so "game.so.zip" is skipped as well as "libx.so".
        if(file.name.contains(".so")) return
        // The dialog shown here is closed either in shearGame for a duplicate or in registerGame
        // after saving.
        LoadingDialog.getInstance().withActivity(activity).setMessage(getString(R.string.loading_add_game)).showDialog()
        Md5Task.build().createMd5Code(file, object : Md5Task.OnCreateMd5Listener {
            override fun createMd5(md5Code: String?) {
                // Single adds pass isBatch false so that this game's own path closes the dialog;
                // the icon is always 0 here.
                shearGame(getFalse(), file.absolutePath, md5Code, 0)
            }
        })
    }

    override fun batchSaveGame(list: List<FileBean>) {
        // An empty list returns before any dialog is shown.
        if(list.isNullOrEmpty()) return
        LoadingDialog.getInstance().withActivity(activity).setMessage(getString(R.string.loading_add_game)).showDialog()
        saveGamesFrom(list,0)
    }

    override fun addGameList(list: List<FileBean>) {
        if(list.isNullOrEmpty()) return
        // Same walk as batchSaveGame but no dialog is opened; the final isVisible check keeps the
        // end step harmless.
        saveGamesFrom(list,0)
    }

    /**
     * Adds the entry at [index], then moves to index + 1 after a 200 ms delay, so the files are
     * hashed and moved one at a time in list order.
     */
    private fun saveGamesFrom(list: List<FileBean>?, index : Int){
        val bean = list.getObj(index)
        Md5Task.build().createMd5Code(File(bean?.filePath), object : Md5Task.OnCreateMd5Listener {
            override fun createMd5(md5Code: String?) {
                shearGame(true,bean?.filePath,md5Code,bean?.fileIcon)
                // Handler() posts to the looper of the thread running this callback. For a list of
                // 3, entries 0, 1 and 2 run in turn, each 200 ms after the previous shearGame call
                // returns. After entry 2 the dialog is closed.
                Handler().postDelayed({
                    if(index + 1 < getSize(list)) {
                        saveGamesFrom(list,index+1)
                    }else{
                        if(LoadingDialog.getInstance().isVisible) LoadingDialog.getInstance().closeDialog()
                    }
                },200)
            }
        })
    }

    private fun shearGame(isBatch : Boolean,path : String?,md5Code : String?,iconResource : Int?){
        Log.d(TAG, "isBatch->$isBatch" + "path->$path" + "md5Code->$md5Code" + "iconResource->$iconResource")
        // Duplicates are detected by MD5 hash alone. A duplicate returns without moving the file,
        // and in a batch the walk still goes on to the next entry.
        if(exitsGame(md5Code)) {
            // In a batch the dialog is left open, because saveGamesFrom closes it at the end.
            if(!isBatch) LoadingDialog.getInstance().closeDialog()
            Toast.makeText(getApplication(),"游戏已存在", Toast.LENGTH_SHORT).show()
            return
        }
        // The game is registered only inside the completion callback, using the file name and path
        // after the move.
        ShearTask.build().startTask(path, getGameFolder(),object : ShearTask.OnShearCompleteListener{
            override fun shearComplete(fileName: String?, newPath: String) {
                Log.e("new game path","" + newPath)
                registerGame(isBatch,fileName,newPath,md5Code,iconResource)
            }
        })
    }

    private fun registerGame(isBatch : Boolean ,name : String?,path : String,md5Code : String?,iconResource : Int?){

        Log.d(TAG, "isBatch->$isBatch" + "name->$name" + "path->$path" + "md5Code->$md5Code" + "iconResource->$iconResource")
        // The cache function is imported under an alias so it does not clash with this class's own
        // saveGame override.
        val game = saveDataGame(name, path, md5Code, iconResource)
        if(!isBatch) LoadingDialog.getInstance().closeDialog()
        this.model?.createGame(game)
    }

    override fun deleteGame(gameId: String) {
        // The cache entry is removed first, then the model drops the row with the same id.
        deleteGameById(gameId)
        model?.removeGame(gameId)
    }

    override fun modifyGame(game: Game) {
        // The cache is written first, then the model refreshes the single item.
        updateGame(game)
        model?.noticeGameItem(game)
    }

    override fun handlerEvent(event: SelectEvent) {
        // Ways 1 to 3 open the same game-file picker at different start folders: the root file,
        // getPath(1) and getPath(2). Way 4 parses event.json as a FileBean array and batch-saves
        // it. Any other value does nothing.
        when(event.way){
            1 ->{
                SelectAppDialog.build()
                    .setFileType(FileType.FILE_FOR_GAME)
                    .setTargetFile(createRootFile())
                    .create(activity)
                    .showDialog()
            }
            2 ->{
                SelectAppDialog.build()
                    .setFileType(FileType.FILE_FOR_GAME)
                    .setTargetFile(createGivenFile(getPath(1)))
                    .create(activity)
                    .showDialog()
            }
            3 ->{
                SelectAppDialog.build()
                    .setFileType(FileType.FILE_FOR_GAME)
                    .setTargetFile(createGivenFile(getPath(2)))
                    .create(activity)
                    .showDialog()
            }
            4 ->{
                batchSaveGame(
                    getObject<Array<FileBean>>(event.json,Array<FileBean>::class.java).toList())
            }
        }
    }

    override fun handlerGame(game: Game) {
        this.game = game
    }

    override fun modifyCore(core: Core) {
        // Does nothing unless handlerGame has stored a game. The core's path is copied onto that
        // game, then modifyGame persists it and notifies the model.
        if(isNoneNull(core) && game != null) {
            game?.corePath = core.corePath
            modifyGame(game!!)
        }
    }

    override fun getQQGroupKey() {
        HttpManager.getQQGroupKey(QqGroupKeyCallback())
    }

    class QqGroupKeyCallback : RequestCallback<Any?>{
        override fun callBack(result: Any?) {
            // The result is cast to Version?. A null result stores null data through
            // putQQGroupKey.
            saveQqGroupKey(result as Version?)
        }

        fun saveQqGroupKey(version: Version?) {
            putQQGroupKey(version?.data)
        }
    }
}
