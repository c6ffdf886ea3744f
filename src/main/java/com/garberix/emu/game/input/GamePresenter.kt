/*
 * Runs one emulator session for a game activity: it builds command-line style launch arguments
 * from the launching intent, starts the native core, and routes surface, key, motion and menu
 * events to it. Native callbacks drive the flow: the input description sets up the key layout,
 * state changes trigger saves or exits, and save results record history and may end the process.
 * The shared pauseType code ties a menu request to the later pause and save callbacks, and
 * pendingSlot holds a state slot until the drawing surface exists. The touch-mode fields are kept
 * together by showTouchFragment and read by the input handlers and reporting.
 */
package com.garberix.emu.game.input

import android.content.Intent
import android.os.Handler
import android.os.Process
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.garberix.base.api.SpAPI
import com.garberix.base.api.isNoneNull
import com.garberix.base.common.BasePresenter
import com.garberix.base.manager.createGivenFile
import com.garberix.base.manager.showSnackbar
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getString
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.analytics.EventReporter
import com.garberix.emu.cache.getGameSkinData
import com.garberix.emu.cache.getIndex
import com.garberix.emu.cache.getKeyJson
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.cache.isDefaultRocker
import com.garberix.emu.cache.isDoubleRocker
import com.garberix.emu.cache.isSingleRocker
import com.garberix.emu.cache.content.ProcessDataManager
import com.garberix.emu.game.handler.controlEvent
import com.garberix.emu.game.handler.controlKeyEvent
import com.garberix.emu.game.handler.getDelayTime
import com.garberix.emu.game.handler.getFragment
import com.garberix.emu.game.handler.getIntentGame
import com.garberix.emu.game.handler.getIntentIndex
import com.garberix.emu.game.handler.getMappingMap
import com.garberix.emu.game.handler.getSelectGameType
import com.garberix.emu.game.handler.getSkinType
import com.garberix.emu.game.handler.isSkinType
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.game.model.event.MappingEvent
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.game.ui.fragment.EmptyFragment
import com.garberix.emu.history.ui.activity.HistoryActivity
import com.garberix.emu.tools.getJson
import com.garberix.emu.tools.isSelf
import com.garberix.emu.window.LoadingDialog
import com.garberix.emu.window.StatusDialog
import com.garberix.emu.window.WindowMenu
import com.garberix.library.CoreInfo
import com.garberix.library.GameBtnInfo
import com.garberix.library.GameJNI.NdNativeCallback
import com.garberix.library.GameJNI.NdRetroarch
import com.garberix.library.GameUtil
import com.garberix.library.game.model.GameModel
import com.garberix.remote.config.ParamConfig
import java.util.HashMap
import java.util.Locale

/**
 * game presenter
 */
class GamePresenter(activity: GameActivity) : BasePresenter<GameActivity>(activity), GameModel.Presenter {

    /*Handle according to mapping mode*/
    var touchMode: Boolean = false
    /**
     * Starts as the core's library name from initKey, then holds the touch-mode code "0", "1" or
     * "2" or a skin or fragment type chosen in showTouchFragment; getSelectGameType and
     * buriedPoint read it.
     */
    var fragmentType: String? = null
    /**
     * Key mapping for the current touch mode; null whenever a non-touch fragment type is shown.
     */
    var mappingMap: HashMap<String, String>? = null
    var isRocker: Boolean = false
    var deviceName: String? = null
    var keyState = 0
    val bitUnit = 1
    var rockerX = 0f
    var rockerY = 0f

    /*Core Params*/
    private var core: NdRetroarch? = null
    private var game: Game? = null
    /**
     * True between surfaceCreated and surfaceDestroyed; readHistory uses it to decide whether a
     * slot can be loaded right away.
     */
    private var surfaceReady = false

    /*Interface Reference*/
    private var model: GameModel.Model? = null
    private val TAG = GamePresenter::class.java.simpleName
    private val timeout = 10000L
    /**
     * State slot waiting for the surface to be created; -1 means nothing is pending.
     */
    private var pendingSlot = -1
    /**
     * Request code for the next pause or save callback: 100 idle, 110 save only, 119 save then
     * exit, 120 exit without saving.
     */
    private var pauseType = 100
    private val handler = Handler()

    override fun init(model: GameModel.Model?) {
        this.model = model
        game = getIntentGame(getIntent())
        this.model?.init()
        // The core is built with the launch arguments and a callback object whose methods reach
        // back into this presenter; buildLaunchArgs returns null when there is no game.
        core = NdRetroarch(buildLaunchArgs(game), object : NdNativeCallback {
            override fun getInputDesc(gameBtnInfos: Array<GameBtnInfo?>?) {
                Log.e("json", "" + getJson(gameBtnInfos))
                // Relies on core already being assigned, since core!! throws otherwise.
                initKey(gameBtnInfos, core!!.coreGetCoreInfo())
            }

            override fun savePic(path: String?, data: ByteArray?, width: Int, height: Int): Boolean {
                return GameUtil.savePic(path, data, width, height)
            }

            // Builds a locale tag such as "zh_CN" from language "zh" and country "CN"; an empty
            // language gives "en", and an empty country gives the language alone.
            override fun getUserLanguageString(): String {
                val language = Locale.getDefault().language
                val region = Locale.getDefault().country
                if (language.isEmpty())
                    return "en"
                else if (region.isEmpty()) {
                    return language
                }
                return language + "_" + region
            }

            override fun onStateChanged(state: Int) {
                Log.e("game state", "state: $state")
                handleState(state)
            }

            override fun onGameExit() {
                LoadingDialog.getInstance().closeDialog()
                exitGame()
            }

            // For a plain save (110) the dialog closes here and the code returns to idle;
            // save-and-exit (119) is finished inside saveStateResult.
            override fun onStateSaved(stateSlot: Int, statePath: String?, shotPath: String?) {
                LoadingDialog.getInstance().cancelTimer()
                saveStateResult(stateSlot, statePath, shotPath)
                if (pauseType == 110) {
                    LoadingDialog.getInstance().closeDialog()
                    pauseType = 100
                }
            }

            override fun onError(err: Int, msg: String?) {
                // Error codes 0 and 1 show a dialog whose confirm exits the game; every error,
                // listed or not, reports loading as failed.
                when (err) {
                    0, 1 ->
                        StatusDialog.getInstance()
                                .withActivity(activity)
                                .setCallback(object : StatusDialog.Callback() {
                                    override fun onConfirm() {
                                        exitGame()
                                    }
                                })
                                .setTitle(getString(R.string.start_error))
                                .setMessage(getString(R.string.mess_start_error))
                                .showDialog()
                }
                model?.loadComplete(false)
            }

            override fun onNetStateChanged(state: Int) {}

            override fun onNetPlayerChanged(nick: String?, device: Int, join: Boolean, self: Boolean) {}
        })
        core?.run()
    }

    /**
     * Derives the view setup from the core's library name; handCoreInit runs even when that name
     * is empty, and then it receives the empty value unchanged.
     */
    override fun initKey(keyArray: Array<GameBtnInfo?>?, coreInfo: CoreInfo) {
        fragmentType = coreInfo.libraryName
        var currType: String? = fragmentType
        if (!fragmentType.isNullOrEmpty()) {
            val skin = isSkinType(fragmentType!!)
            currType = getSkinType(fragmentType!!)
            Log.e(TAG, "initKey(): $fragmentType")
            Log.e(TAG, "isSkinType(mappingType!!) -> $skin")
            Log.e(TAG, "getSkinType(mappingType!!) -> $currType")
            model?.setGameViewParams(skin, currType)
        }
        model?.handCoreInit(currType)
        // Marks loading complete after a delay chosen from the library name, then drops any
        // messages with code 0 still queued on this handler.
        handler.postDelayed({
            model?.loadComplete(getFalse())
            handler.removeMessages(0)
        }, getDelayTime(fragmentType))
    }

    override fun getCallback(): SurfaceHolder.Callback2 {
        return this
    }

    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
    }

    /**
     * Attaches the surface and gives it focus before loading a slot that readHistory deferred,
     * then clears the deferral so it is loaded once.
     */
    override fun surfaceCreated(holder: SurfaceHolder?) {
        core?.setWindow(holder?.surface)
        core?.windowFocusChanged(getTrue())
        surfaceReady = true
        if (pendingSlot != -1) {
            core?.loadGame(pendingSlot)
            pendingSlot = -1
        }
    }

    override fun surfaceRedrawNeeded(holder: SurfaceHolder?) {

    }

    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        core?.windowDestroy()
        surfaceReady = false
    }

    /**
     * An index of -1 means no slot was chosen. With a ready surface the slot loads now; without
     * one, cores with save type 1 defer it to surfaceCreated, for example index 3 becomes
     * pendingSlot 3, while other cores load it at once.
     */
    override fun readHistory(intent: Intent?) {
        val index = getIntentIndex(intent)
        Log.e("get game index", "get index: $index")
        if (surfaceReady && index != -1) {
            core?.loadGame(index)
        } else if (isSaveable() && index != -1) {
            pendingSlot = index
        } else if (index != -1) {
            core?.loadGame(index)
        }
    }

    /**
     * The save entries pass their request codes to saveHistory: 110 keeps playing after the save,
     * 119 exits after it.
     */
    override fun selectMenu(item: MenuItem) {
        WindowMenu.getInstance().dismiss()
        when (item.itemId) {
            R.id.menuExit -> saveAndExit()
            R.id.menuHistory -> HistoryActivity.start(activity, game)
            R.id.menuMapping -> {
                model?.showMappingManager()
                EventReporter.instance.reportGamepadEdit()
            }
            R.id.menuSave -> saveHistory(110)
            R.id.saveAndExit -> saveHistory(119)
        }
    }

    override fun onPause() {
        core?.windowFocusChanged(false)
    }

    /**
     * Core arguments share the game, core, saves, states, internal and external paths; an online
     * host adds "-H", an online client adds "-C" with the host address, and an offline launch with
     * a history path adds "-l" with that path.
     */
    private fun buildLaunchArgs(game: Game?): Array<String?>? {
        val isOnline = getIntent().getBooleanExtra("isOnline", false)
        // createGivenFile may return null, so these path entries may be null in the array.
        val savesPath = createGivenFile("/RetroArch/saves")?.path
        val statesPath = createGivenFile("/RetroArch/states")?.path
        val externalFilesPath = getExternalFilesDir("").absolutePath
        val basicPath = createGivenFile("/RetroArch/basic")?.path
        Log.e("load game params", "" + game?.toMess())
        return when {
            isNoneNull(game) -> {
                val gamePath = game?.gamePath
                val corePath = game?.corePath
                when {
                    isOnline -> {
                        val isHost = getIntent().getBooleanExtra("is_host", true)
                        val hostIp: String? = getIntent().getStringExtra("host_ip")
                        when {
                            isHost -> arrayOf("-g", gamePath, "-L", corePath, "-s", savesPath, "-S", statesPath,
                                    "--interpath", externalFilesPath,
                                    "--exterpath", basicPath,
                                    "-H")

                            else -> arrayOf("-g", gamePath, "-L", corePath, "-s", savesPath, "-S", statesPath,
                                    "--interpath", externalFilesPath,
                                    "--exterpath", basicPath,
                                    "-C", hostIp)
                        }
                    }
                    else -> {
                        val gameHistoryPath = getIntent().getStringExtra("game_history_path")
                        if (TextUtils.isEmpty(gameHistoryPath)) {
                            arrayOf("-g", gamePath, "-L", corePath, "-s", savesPath, "-S", statesPath,
                                    "--interpath", externalFilesPath,
                                    "--exterpath", basicPath)
                        } else {
                            arrayOf("-g", gamePath, "-L", corePath, "-s", savesPath, "-S", statesPath,
                                    "-l", gameHistoryPath,
                                    "--interpath", externalFilesPath,
                                    "--exterpath", basicPath)
                        }
                    }
                }
            }
            else -> null
        }
    }

    /**
     * With auto-save on, this becomes save-and-exit; otherwise it records code 120 and pauses, and
     * the pause callback (state 2) then exits without saving.
     */
    override fun saveAndExit() {
        ParamConfig.cleanData()
        when {
            isAutoSave() -> saveHistory(119)
            else -> {
                pauseType = 120
                core?.pauseGame()
            }
        }
    }

    /**
     * Shows a loading dialog that, after the 10 second timeout, closes and shows a snackbar whose
     * dismissal exits the game; the save callback cancels that timer first.
     */
    override fun saveHistory(pauseType: Int) {
        LoadingDialog
                .getInstance()
                .withActivity(activity)
                .setMessage(getString(R.string.loading_add_history))
                .startTimer(object : LoadingDialog.Callback {
                    override fun onTimeout() {
                        LoadingDialog.getInstance().closeDialog()
                        showSnackbar(activity, getString(R.string.tip_time_out), getString(R.string.text_sure),
                                object : Snackbar.Callback() {
                                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                                        super.onDismissed(transientBottomBar, event)
                                        exitGame()
                                    }
                                })
                    }
                }, timeout)
                .showDialog()
        // Must be stored before the core call, since the pause or save callbacks read this code to
        // decide what to do next.
        this.pauseType = pauseType
        when {
            // For cores with save type 1, a game in state 2 is resumed and any other state saves
            // straight to the slot from getIndex(md5Code); other cores are paused, and the pause
            // callback then saves through resumeOrSave.
            isSaveable() -> when {
                core?.gameState == 2 -> core?.resumeGame()
                else -> core?.saveGame(getIndex(game?.md5Code))
            }
            else -> core?.pauseGame()
        }
    }

    /**
     * Other cores were paused to save, so they are resumed here; the saved slot, state path and
     * screenshot path are then written to history, and code 119 ends the session.
     */
    private fun saveStateResult(stateSlot: Int, statePath: String?, shotPath: String?) {
        when {
            !isSaveable() -> core?.resumeGame()
            else -> {
            }
        }
        com.garberix.emu.cache.saveHistory(stateSlot, statePath, shotPath, game)
        when (pauseType) {
            119 -> exitGame()
        }
    }

    /**
     * Reports session data before quitting the core, then schedules the process shutdown.
     */
    private fun exitGame() {
        buriedPoint()
        pauseType = 100
        core?.quit()
        killApp()
    }

    /**
     * Waits 800 ms before finishing the activity and ending this process.
     */
    private fun killApp() {
        Handler().postDelayed({
            activity.finish()
            Process.killProcess(Process.myPid())
            System.runFinalization()
            System.gc()
        }, 800)
    }

    /**
     * State 2 is handled as a pause that may have been requested for saving or exiting; state 3 is
     * when the first frame appears and loading is marked successful.
     */
    private fun handleState(state: Int) {
        when (state) {
            2 -> resumeOrSave()

            3 -> {
                Log.e("游戏加载", "出画面了")
                model?.loadComplete(true)
            }
        }
    }

    /**
     * Code 100 means the pause was not requested here, so nothing happens.
     */
    private fun resumeOrSave() {
        //110 保存, 119 保存并退出, 120 直接退出
        when (pauseType) {
            100 -> {
            }

            110, 119 -> core?.saveGame(getIndex(game?.md5Code))

            120 -> exitGame()
        }
    }

    /**
     * Only a core save type of 1 counts as saveable; a null core gives false.
     */
    private fun isSaveable(): Boolean {
        return when (core?.coreGetSaveType()) {
            1 -> true
            else -> false
        }
    }

    override fun getGameType(): String? {
        return game?.gameType
    }

    /**
     * Uses core!!, so it may only be called after init has created the core; the stored key JSON
     * is chosen by the core's library name.
     */
    override fun getMapping(): Mapping {
        val mapping = Mapping()
        mapping.coreType = core!!.coreGetCoreInfo().libraryName
        mapping.gameType = getSelectGameType()
        mapping.mappingJson = getKeyJson(mapping.coreType)
        return mapping
    }

    override fun controlKeyEvent(pressed: Boolean, port: Short, action: Short) {
        core?.pressKey(pressed, port, action)
    }

    override fun controlRockerEvent(port: Int, array: IntArray) {
        core?.keyAnalog(port, array)
    }

    override fun skip(bool: Boolean) {
        core?.setFastForward(bool)
    }

    /**
     * Stores the input device name for buriedPoint before handing the event to the shared key
     * handler.
     */
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        deviceName = event?.device?.name
        return controlKeyEvent(event)
    }

    /**
     * The return value depends only on the device name, not on how controlEvent handled the event.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        deviceName = event?.device?.name
        controlEvent(event)
        return isSelf(deviceName)
    }

    /**
     * Menu ids pick the fixed touch modes; any other event uses the skin data for its type when
     * present, and otherwise shows the event's own type.
     */
    override fun handShowHandleFragment(event: MappingEvent) {
        when (event.eventId) {
            R.id.menuDouble -> showTouchFragment("2")
            R.id.menuSingle -> showTouchFragment("1")
            R.id.menuDefault -> showTouchFragment("0")
            else -> {
                val gameSkinData = getGameSkinData(getSkinType(event.eventType))
                gameSkinData?.let {
                    val type = it.gameType
                    Log.e(TAG, "SpAPI.getString(Config.MAPPING_SKIN_KEY) -> $type")
                    // The skin flag is whether the stored type contains "Skin"; skin!! throws if
                    // that type is null.
                    val skin = type?.contains("Skin")
                    Log.e(TAG, "type?.contains(Skin) -> $skin")
                    model?.setGameViewParams(skin!!, type)
                    showTouchFragment(type)
                } ?: showTouchFragment(event.eventType)
            }
        }
    }

    /**
     * 显示当前选择模式
     */
    override fun showCurrTouchFragment() {
        //皮肤游戏模式选择判断
        val type = fragmentType!!
        val gameSkinData = getGameSkinData(getSkinType(type))
        if (gameSkinData != null) {
            val gameType = gameSkinData.gameType
            val skin = gameType?.contains("Skin")
            model?.setGameViewParams(skin!!, gameType)
            showTouchFragment(gameType)

        } else {
            //普通游戏模式选择判断
            showTouchFragment(fragmentType)
        }
    }

    /**
     * 显示常规按键或触屏按键
     */
    override fun showTouchFragment(fragmentType: String?) {
        // Closes the mapping manager before the fragment is switched.
        model?.closeManager()
        // Each touch mode stores its code, its rocker flag from the saved handle data and its
        // mapping map; any other type clears all three touch fields and asks getFragment for a
        // fragment.
        val fragment = when (fragmentType) {
            "2" -> {
                touchMode = true
                this.fragmentType = "2";
                isRocker = isDoubleRocker(ProcessDataManager.Companion.build().init().doubleHandle)
                mappingMap = getMappingMap("2")
                Log.e("mapping json1", "" + getJson(mappingMap))
                EmptyFragment.newInstance(getString(R.string.model_double))
            }
            "1" -> {
                touchMode = true
                this.fragmentType = "1"
                isRocker = isSingleRocker(ProcessDataManager.Companion.build().init().singleHandle)
                mappingMap = getMappingMap("1")
                Log.e("mapping json3", "" + getJson(mappingMap))
                EmptyFragment.newInstance(getString(R.string.model_single))
            }
            "0" -> {
                touchMode = true
                this.fragmentType = "0"
                isRocker = isDefaultRocker(ProcessDataManager.Companion.build().init().defaultHandle)
                mappingMap = getMappingMap("0")
                Log.e("mapping json2", "" + getJson(mappingMap))
                EmptyFragment.newInstance(getString(R.string.model_default))
            }
            else -> {
                touchMode = false
                isRocker = false
                mappingMap = null
                this.fragmentType = fragmentType
                getFragment(fragmentType)
            }
        }
        model?.switchTouchFragment(fragment)
    }

    override fun getSelectGameType(): String? {
        return getSelectGameType(fragmentType)
    }

    override fun buriedPoint() {
        // Nothing is reported when no input device was ever seen.
        if (deviceName.isNullOrEmpty()) return
        // The real device name is reported only in touch mode "0"; every other mode reports the
        // fixed label.
        val padType = if (fragmentType == "0") deviceName else "ExamplePadDevice"
        padType?.let {
            EventReporter.instance.reportPadBinding(padType, game?.name)
        }

        //online game time
        val gameTime = SpAPI.getLong("online_game_time")
        val isHost = !getIntent().getStringExtra("host_ip").isNullOrEmpty()
        EventReporter.instance.reportGameOnline(isHost, game?.name ?: "", gameTime)
    }
}
