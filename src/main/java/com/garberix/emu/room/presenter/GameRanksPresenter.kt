/*
 * Runs a multiplayer room screen in which the host sends a game file and then its core file to a
 * joining guest before both launch an online session. On init, the presenter reads the room
 * parameters from the activity and decides from the post IP whether it is the host. It then binds
 * the file sender service for a host or the file receiver service for a guest. Room commands
 * arrive through handCommend and move the shared players set, transferType and the model's view
 * state. The two progress listeners read transferType to pick their text and the next step.
 * destroy must come after init, because connection is only assigned there.
 */
package com.garberix.emu.room.presenter

import android.Manifest
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.IBinder
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.getLocalIP
import com.garberix.base.api.getSize
import com.garberix.base.api.isNullString
import com.garberix.base.common.BasePresenter
import com.garberix.base.manager.judgePermission
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getString
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.cache.coreFolder
import com.garberix.emu.cache.getGameFolder
import com.garberix.emu.cache.getGmeByMd5
import com.garberix.emu.cache.saveCore
import com.garberix.emu.cache.saveGame
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.remote.event.CommandMessage
import com.garberix.emu.room.handler.createPlayer
import com.garberix.emu.room.handler.getGameMd5
import com.garberix.emu.room.handler.getGameName
import com.garberix.emu.room.handler.getPlayerList
import com.garberix.emu.room.handler.getPostIp
import com.garberix.emu.room.handler.isHost
import com.garberix.emu.room.handler.isWifi
import com.garberix.emu.room.handler.sendBatchCommand
import com.garberix.emu.room.handler.sendCommand
import com.garberix.emu.room.model.GameRanksModel
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.room.ui.activity.GameRanksActivity
import com.garberix.emu.widget.gamelist.resetRefresh
import com.garberix.emu.wifi.WifiHotspotHelper
import com.garberix.emu.wifi.WifiStateChangeReceiver
import com.garberix.remote.config.ParamConfig
import com.garberix.transfer.bean.TransferFile
import com.garberix.transfer.service.FileReceiverService
import com.garberix.transfer.service.FileSenderService
import com.garberix.transfer.tools.deleteProperties
import com.garberix.transfer.tools.getFilePosition
import com.garberix.transfer.tools.getProperties
import com.garberix.transfer.tools.getPropertiesName
import java.io.File

class GameRanksPresenter(activity: GameRanksActivity) : BasePresenter<GameRanksActivity>(activity), GameRanksModel.Presenter {

    /**
     * Assigned in setupTransfer; calling destroy before init throws
     * UninitializedPropertyAccessException when unbindService reads it.
     */
    private lateinit var connection: ServiceConnection
    /**
     * Destination folders handed to the receiver service, also used to check whether a partly
     * received file still exists on disk.
     */
    private var gameFolderPath: String? = null
    private var coreFolderPath: String? = null
    // 0: 游戏文件, 1: 内核文件
    private var transferType = -1

    private var model: GameRanksModel.Model? = null

    private var gameName: String? = null
    private var gameMd5: String? = null

    private var game: Game? = null

    private var postIp: String? = null
    /**
     * Overwritten in init from isHost(postIp).
     */
    private var host: Boolean = true
    private var wifi = false
    /**
     * At most one of receiver and sender is set, depending on the role; each is set on connect and
     * cleared on disconnect.
     */
    private var receiver: FileReceiverService? = null
    private var sender: FileSenderService? = null

    /**
     * Being a HashSet, a repeated join with an equal Player adds no second entry.
     */
    private val players = HashSet<Player>()

    private val wifiReceiver = WifiStateChangeReceiver()

    /**
     * 初始化数据
     */
    override fun init(model: GameRanksModel.Model?) {
        this.model = model
        gameMd5 = activity.getGameMd5()
        gameName = activity.getGameName()
        postIp = activity.getPostIp()
        wifi = activity.isWifi()
        host = isHost(postIp)

        // A null result means this device lacks the game, which decides between downloading and
        // plain sync once the receiver connects.
        game = getGmeByMd5(gameMd5)

        // Takes host and postIp as arguments, so they must be read from the activity first.
        setupTransfer(host, postIp)
        registerWifiReceiver(wifiReceiver)

        model?.initData(wifi, host, gameName)

        // A host without Wi-Fi acts through a hotspot: Wi-Fi is turned off, and hotspot info is
        // only fetched after the location permission callback runs next().
        if (!wifi && host) {
            WifiHotspotHelper.getInstance().disableWifi()
            judgePermission(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : OnNextListener {
                override fun next() {
                    WifiHotspotHelper.getInstance().getHotspotInfo(activity)
                }
            })
        }
    }

    /**
     * Paired with unregisterReceiver in destroy.
     */
    private fun registerWifiReceiver(wifiReceiver: WifiStateChangeReceiver) {
        val filter = IntentFilter()
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)// 网络状态改变
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        activity.registerReceiver(wifiReceiver, filter)
    }

    private fun setupTransfer(host: Boolean, postIp: String?) {
        gameFolderPath = getGameFolder()?.absolutePath
        coreFolderPath = coreFolder
        connection = if (host) {
            object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    val myBinder = service as FileSenderService.MyBinder
                    sender = myBinder.service
                    // The host's progress callbacks go to sendListener.
                    sender?.setProgressChangListener(sendListener)
                }

                /**
                 * Rebinds with the same connection object, so a dropped service is reattached and
                 * the field gets set again.
                 */
                override fun onServiceDisconnected(name: ComponentName) {
                    sender = null
                    connectService(FileSenderService::class.java, connection)
                }
            }
        } else {
            object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    val myBinder = service as FileReceiverService.MyBinder
                    receiver = myBinder.service
                    receiver?.setProgressChangListener(receiveListener)
                    // Starts the receive loop only if it is not already running, with the folders
                    // cached above.
                    if (receiver != null && !receiver!!.isRunning()) {
                        FileReceiverService.startReceiveTransfer(gameFolderPath, coreFolderPath)
                    }
                    // The game is missing, so after 1 s the guest asks the host for the game file
                    // (type 0) from the saved resume offset.
                    if (game == null) {
                        Handler().postDelayed({
                            val properties = getProperties(gameMd5, 0)
                            var filePosition = getFilePosition(gameMd5, properties)

                            val propertiesName = getPropertiesName(gameMd5, 0, properties)
                            if (!isNullString(propertiesName)) {
                                val fileName = "$gameFolderPath/$propertiesName"
                                // A resume record with no matching file means the bytes are gone.
                                // For example, a stored position of 5000 with no file drops to 0
                                // and the download restarts from the beginning.
                                if (!File(fileName).exists()) filePosition = 0
                            }
                            // Set before the request so progress text reads as game syncing and
                            // onTransferSucceed takes the game branch.
                            transferType = 0
                            FileReceiverService.setFileType(0)
                            sendCommand(postIp, "download", 0, filePosition)
                        }, 1000)
                    } else {
                        // The game is already present, so the host is told at once; its
                        // "synchronized" branch enables the start button.
                        sendCommand(postIp, "synchronized")
                    }
                }

                override fun onServiceDisconnected(name: ComponentName) {
                    receiver = null
                    connectService(FileReceiverService::class.java, connection)
                }
            }
        }
        if (host) connectService(FileSenderService::class.java, connection)
        else connectService(FileReceiverService::class.java, connection)
    }

    /**
     * Builds an explicit intent for the given service class and binds it through BasePresenter's
     * bindService.
     */
    private fun connectService(service: Class<out Service>, connection: ServiceConnection) {
        val intent = Intent(activity, service)
        bindService(intent, connection)
    }

    /**
     * 同步完成
     */
    private fun showSyncComplete() {
        // Only a finished core (type 1) enables starting; a finished game file only updates the
        // text.
        runOnUiThread {
            model?.setProgress(getString(R.string.tip_sync_complete))
            if (transferType == 1) {
                model?.canStart()
            }
        }
    }

    /**
     * 处理收到的房间命令
     */
    override fun handCommend(event: CommandMessage) {
        // Command names not listed here are ignored.
        when (event.name) {
            "synchronized" -> {
                // Received by the host when a guest already had the game.
                model?.setProgress(getString(R.string.tip_sync_complete))
                model?.canStart()
            }
            "cancel" -> {
                // the player leaves the room's list too, or the next join shows its card again
                players.remove(createPlayer(event.ip, event.payload))
                model?.deleteData(event.ip)
                stopTransfer()
            }
            "file_exit" -> {
                // The peer reports that the file of this type already exists; the host then stops
                // sending and shows completion through stopTransfer.
                transferType = event.type
                stopTransfer()
            }
            "join" -> {
                val player = createPlayer(event.ip, event.payload)
                players.add(player)
                // 出现第二张卡片时才显示开始按钮
                if (host && getSize(players.getPlayerList()) > 1) {
                    model?.showStart()
                }
                // 刷新数据
                model?.refreshData(players.getPlayerList())
            }
            "start" -> {
                // The guest launches with the host flag false and the sender's IP as the host
                // address, then closes the room.
                GameActivity.launchOnline(activity, game, getFalse(), event.ip)
                finish()
            }
            "download" -> {
                transferType = event.type
                // The timestamp field carries the byte offset to resume from, taken from the
                // guest's download request.
                val filePosition = event.timestamp
                val ip = event.ip
                // Type 0 sends the game file and type 1 the core file; any other type sends
                // nothing.
                if (event.type == 0) {
                    val transferFile = TransferFile(File(game?.gamePath!!), filePosition, gameMd5)
                    FileSenderService.startSendTransfer(transferFile, ip)
                } else if (event.type == 1) {
                    val transferFile = TransferFile(File(game?.corePath!!), filePosition, gameMd5)
                    FileSenderService.startSendTransfer(transferFile, ip)
                }
            }
            "dismiss" -> {
                // Sent by the host from backFinish.
                Toast.makeText(activity, getString(R.string.tip_game_dissolved), Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * 主机玩家开始游戏
     */
    override fun startGame() {
        // The host launches itself first with its local IP. After 1800 ms it sends "start" to
        // every guest IP, and the room closes 300 ms after that.
        GameActivity.launchOnline(activity, game, getTrue(), getLocalIP())
        Handler().postDelayed({
            sendBatchCommand("start", model?.getIPSet())
            activity.delayedFinish(300)
        }, 1800)
    }

    /**
     * 停止文件传输
     */
    override fun stopTransfer() {
        Log.e("dasdasdasdasd", "文件已存在, 请稍后")
        // Only the host shows completion here; a guest just stops its receiver.
        if (host) {
            sender?.stopAndFree(isShutdown = getTrue())
            showSyncComplete()
        } else {
            receiver?.stopAndFree(isShutdown = getTrue())
        }
    }

    /**
     * 返回键按下
     */
    override fun backFinish() {
        // A host clears the parameters and dismisses all guests, while a guest only cancels. Both
        // wait 400 ms before stopping the hotspot and finishing, giving the command time to go
        // out.
        if (host) {
            ParamConfig.cleanData()
            sendBatchCommand("dismiss", model?.getIPSet())
        } else {
            sendCommand(postIp, "cancel")
        }
        Handler().postDelayed({
            WifiHotspotHelper.getInstance().stopHotspot()
            finish()
        }, 400)
    }

    /**
     * 资源释放
     */
    override fun destroy() {
        // Stops any transfer, then releases the service binding and the Wi-Fi receiver registered
        // in init.
        this.stopTransfer()
        activity.unbindService(connection)
        activity.unregisterReceiver(wifiReceiver)
    }

    /**
     * Guest-side callbacks; they chain the game download into the core download.
     */
    val receiveListener = object : FileReceiverService.OnReceiveProgressChangListener {
        override fun onStartComputeMD5() {
        }

        // After the game arrives, it saves the game, switches to core mode, computes the core's
        // resume offset, clears the game's resume record and asks for the core after 600 ms. After
        // the core arrives, it attaches the core to the saved game.
        override fun onTransferSucceed(fileTransfer: TransferFile?) {
            runOnUiThread {
                model?.setProgress(getString(R.string.tip_wait_start_game))
                if (transferType == 0) {
                    // The receiver and transferType switch to core mode before the request, so the
                    // next success takes the core branch.
                    FileReceiverService.setFileType(1)
                    transferType = 1
                    if (!TextUtils.isEmpty(gameMd5) && fileTransfer != null) {
                        val fileName = fileTransfer.fileName
                        val filePath = fileTransfer.filePath
                        game = saveGame(fileName, filePath, gameMd5)
                        Log.e("保存游戏", "${game?.toMess()}")
                    }
                    val properties = getProperties(gameMd5, 1)
                    var filePosition = getFilePosition(gameMd5, properties)
                    val propertiesName = getPropertiesName(gameMd5, 1, properties)

                    if (!isNullString(propertiesName)) {
                        val fileName = "$coreFolderPath/$propertiesName"
                        if (!File(fileName).exists()) filePosition = 0
                    }
                    deleteProperties(gameMd5, 0)
                    // Marks the game list for refresh, since a new game was saved.
                    resetRefresh(getTrue())
                    Handler().postDelayed({
                        sendCommand(postIp, "download", 1, filePosition)
                    }, 600)
                } else if (transferType == 1) {
                    if (game != null && fileTransfer != null) {
                        val fileName = fileTransfer.fileName
                        val filePath = fileTransfer.filePath
                        val md5 = fileTransfer.md5
                        game = saveCore(fileName, filePath, md5, game!!)
                        Log.e("保存内核", "${game?.toMess()}")
                    }
                    // Removes the core's resume record once it is fully received.
                    deleteProperties(gameMd5, 1)
                }
            }
        }

        // The file is already complete locally. The host is told with file_exit, then the same
        // success path runs so the game-then-core chain continues.
        override fun onFileExited(fileType: Int, fileTransfer: TransferFile?) {
            transferType = fileType
            sendCommand(postIp, "file_exit", transferType)
            onTransferSucceed(fileTransfer)
        }

        override fun initFile() {
            runOnUiThread {
                model?.setProgress(getString(R.string.tip_init_file))
            }
        }

        override fun onProgressChanged(fileTransfer: TransferFile?, totalTime: Long, percent: Int, instantSpeed: Double, instantRemainingTime: Long, averageSpeed: Double, averageRemainingTime: Long) {
            transferFile = fileTransfer
            runOnUiThread {
                // For example, type 0 at 42 percent shows the game-syncing text followed by
                // "(42%)".
                val tip = if (transferType == 0) getString(R.string.tip_game_syncing) else getString(R.string.tip_core_syncing)
                model?.setProgress("${tip}(${percent}%)")
            }
        }

        // A failure only shows the error text; nothing here retries or requests the file again.
        override fun onTransferFailed(fileTransfer: TransferFile?, exception: Exception) {
            Log.e("传输失败1", "异常原因: ${exception.message}")
            runOnUiThread {
                model?.setProgress(getString(R.string.tip_transfer_error))
            }
        }

        override fun onExceptionEvent(isNormal: Boolean, exception: Exception) {
            Log.e("传输失败2", "是否正常: $isNormal     异常原因: ${exception.message}")
        }

        private var transferFile: TransferFile? = null
    }

    /**
     * Host-side callbacks for files sent in answer to "download".
     */
    val sendListener = object : FileSenderService.OnSendProgressChangListener {
        override fun initFile() {
            runOnUiThread {
                model?.setProgress(getString(R.string.tip_init_file))
            }
        }

        // While the MD5 is being computed, the syncing text shows without a percentage.
        override fun onStartComputeMD5() {
            runOnUiThread {
                val tip = if (transferType == 0) getString(R.string.tip_game_syncing) else getString(R.string.tip_core_syncing)
                model?.setProgress(tip)
            }
        }

        override fun onProgressChanged(fileTransfer: TransferFile?, totalTime: Long, percent: Int, instantSpeed: Double, instantRemainingTime: Long, averageSpeed: Double, averageRemainingTime: Long) {
            runOnUiThread {
                val tip = if (transferType == 0) getString(R.string.tip_game_syncing) else getString(R.string.tip_core_syncing)
                model?.setProgress("${tip}(${percent}%)")
            }
        }

        // Completion enables starting only when the finished send was the core (transferType 1).
        override fun onTransferSucceed(fileTransfer: TransferFile?) {
            showSyncComplete()
        }

        // Like the guest side, a failed send only shows the error text.
        override fun onTransferFailed(fileTransfer: TransferFile?, exception: Exception) {
            Log.e("mess", "${exception.message}")
            Log.e("传输失败3", "异常原因: ${exception.message}")
            runOnUiThread {
                model?.setProgress(getString(R.string.tip_transfer_error))
            }
        }

        override fun onExceptionEvent(isNormal: Boolean, exception: Exception) {
            Log.e("传输失败4", "是否正常: $isNormal     异常原因: ${exception.message}  ")
        }

    }


}
