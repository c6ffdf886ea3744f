/*
 * Runs the home screen: the game list, its menus, and add, scan and edit dialogs. HomePresenter
 * loads and changes games and reports through the HomeModel.Model callbacks, which this activity
 * mostly hands to HomeViewHolder. Choices made in dialogs and menus come back as EventBus events
 * handled on the main thread, most of them forwarded to the presenter and followed by closing the
 * dialog. A WifiStateChangeReceiver and the bus registration are set up in initView and removed in
 * onDestroy. The list is reloaded on start when isRefresh allows, the home animation runs between
 * onResume and onPause, and back sends the task to the background instead of finishing.
 */
package com.garberix.emu.main.ui.activity

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.support.v4.app.Fragment
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import com.garberix.base.common.BaseActivity
import com.garberix.base.constant.Config
import com.garberix.base.manager.getFileFromUri
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getDefaultString
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.cache.initKeyCache
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.handler.closeDialogFragment
import com.garberix.emu.main.handler.handScanCore
import com.garberix.emu.main.handler.handlerMenu
import com.garberix.emu.main.handler.initConfig
import com.garberix.emu.main.handler.selectCoreFragment
import com.garberix.emu.main.handler.showDialogFragment
import com.garberix.emu.main.handler.showFromForGame
import com.garberix.emu.main.handler.showScanGame
import com.garberix.emu.main.model.HomeModel
import com.garberix.emu.main.model.event.AddGameEvent
import com.garberix.emu.main.model.event.MarketWifiChangedEvent
import com.garberix.emu.main.model.event.MenuEvent
import com.garberix.emu.main.model.event.SelectEvent
import com.garberix.emu.main.model.event.UpgradePropmtEvent
import com.garberix.emu.main.model.viewholder.HomeViewHolder
import com.garberix.emu.room.model.event.WifiConnectedEvent
import com.garberix.emu.tools.getJson
import com.garberix.emu.tools.stopHomeAnim
import com.garberix.emu.widget.gamelist.WindowEvent
import com.garberix.emu.widget.gamelist.handNoCoreStartGame
import com.garberix.emu.widget.gamelist.isRefresh
import com.garberix.emu.widget.gamelist.readGameHistory
import com.garberix.emu.widget.gamelist.showChoiceForCore
import com.garberix.emu.widget.gamelist.showEditForName
import com.garberix.emu.widget.gamelist.showSelectForCover
import com.garberix.emu.widget.gamelist.startGame
import com.garberix.emu.widget.gamelist.startNew
import com.garberix.emu.wifi.WifiStateChangeReceiver

import java.util.ArrayList

import com.garberix.emu.main.persenter.HomePresenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HomeActivity : BaseActivity(), HomeModel.Model {

    /**
     * Kept so onDestroy can unregister the same instance; null before initView.
     */
    private var wifiReceiver: WifiStateChangeReceiver? = null

    var viewHolder: HomeViewHolder? = null
        private set

    private var presenter: HomeModel.Presenter? = null

    override fun getContentView(): View = createView(this, R.layout.activity_home)

    override fun initView(view: View) {
        wifiReceiver = WifiStateChangeReceiver()
        registerWifiReceiver(wifiReceiver)

        // Paired with unregister in onDestroy; without it none of the @Subscribe handlers fire.
        EventBus.getDefault().register(self())
        presenter = HomePresenter(self())
        viewHolder = HomeViewHolder(view)

        // Comes after viewHolder is assigned; init(model) below uses a safe call, so if it ran
        // with no view holder the view holder's init would be skipped without an error.
        presenter?.init(self())
        Log.d(TAG, "HomeActivity -> CoreFileDownloadManager.init()")
    }

    /**
     * The view holder is set up first, then initConfig runs with this activity.
     */
    override fun init(model: HomeModel.Model) {
        viewHolder?.init(model)
        initConfig(self())
    }

    /**
     * The json may be null and is passed to handScanCore unchanged.
     */
    override fun result(json: String?) {
        Log.e(TAG, "result -> coreJson:$json")
        handScanCore(json)
    }

    /**
     * The list is reloaded on a start only when isRefresh returns true, while initKeyCache runs on
     * every start.
     */
    override fun onStart() {
        super.onStart()
        if (isRefresh())
            presenter?.refreshGameList()
        initKeyCache()
    }

    override fun onResume() {
        super.onResume()
        viewHolder?.startHomeAnim()
    }

    /**
     * An X value of exactly 0f gives false; any other value gives true. A null event also gives
     * true, because the null value is unequal to 0f.
     */
    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        val t = event?.getAxisValue(MotionEvent.AXIS_X)
        viewHolder?.setHandle(t != 0f)
        return super.onGenericMotionEvent(event)
    }

    override fun noticeItemSelectChange() {
        viewHolder?.isAwake(getTrue())
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return handlerMenu(item)
    }

    /**
     * hasScroll is not used; the whole list is logged as JSON before it reaches the view holder.
     */
    override fun noticeGameList(hasScroll: Boolean, list: ArrayList<Game>) {
        Log.e("游戏列表", "${getJson(list)}")
        viewHolder?.refreshData(list)
    }

    override fun noticeGameItem(game: Game) {
        viewHolder?.refreshItem(game)
    }

    override fun createGame(game: Game) {
        viewHolder?.createGame(game)
    }

    override fun removeGame(gameId: String) {
        viewHolder?.removeGame(gameId)
    }

    /**
     * Unlike GameSortActivity there is no canPlay check here; games without a core come in through
     * handNoCoreToPlay.
     */
    override fun playNew(game: Game) {
        startNew(game)
    }

    override fun playLast(game: Game) {
        startGame(this, game)
    }

    override fun handNoCoreToPlay(isNew: Boolean, game: Game) {
        handNoCoreStartGame(isNew, game, self())
    }

    override fun addGame() {
        showFromForGame()
    }

    override fun scanGame() {
        showScanGame()
    }

    /**
     * A null or empty corePath is replaced by getDefaultString() before the core chooser opens.
     */
    override fun modifyCore(game: Game) {
        showChoiceForCore(this, getFalse(), if (game.corePath.isNullOrEmpty()) getDefaultString() else game.corePath, self())
    }

    override fun readHistory(game: Game) {
        readGameHistory(game)
    }

    /**
     * Passes getFalse() where GameSortActivity passes getTrue() for the same call.
     */
    override fun resetName(game: Game) {
        showEditForName(this, getFalse(), game, self())
    }

    override fun resetCover(game: Game) {
        showSelectForCover(getFalse(), game, self())
    }

    override fun modifyGame(game: Game) {
        presenter?.modifyGame(game)
    }

    override fun showDialog(fragment: Fragment) {
        showDialogFragment(fragment)
    }

    override fun closeDialog() {
        closeDialogFragment()
    }

    override fun nextDo(path: String?) {
        selectCoreFragment(path)
    }

    override fun deleteGame(game: Game) {
        presenter?.deleteGame(game.md5Code)
    }

    /**
     * One receiver gets four actions: network state, Wi-Fi enabled state, connectivity and
     * supplicant state changes.
     */
    private fun registerWifiReceiver(receiver: WifiStateChangeReceiver?) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION)
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION)
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
        registerReceiver(receiver, intentFilter)
    }

    /**
     * Republishes only the success flag as MarketWifiChangedEvent, so listeners of that event need
     * not know about WifiConnectedEvent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiChangeThread(event: WifiConnectedEvent) {
        EventBus.getDefault().post(MarketWifiChangedEvent(event.isSuccess))
    }

    /**
     * The presenter handles the selection before the dialog closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectDialogThead(event: SelectEvent) {
        presenter?.handlerEvent(event)
        closeDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectGameThead(event: Game) {
        presenter?.handlerGame(event)
    }

    /**
     * The chosen core is applied, then the dialog is closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectCoreThead(event: Core) {
        presenter?.modifyCore(event)
        closeDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCancelWindowThead(event: WindowEvent) {
        closeDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseMenuThead(event: MenuEvent) {
        viewHolder?.closeMenu()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpgradePropmt(event: UpgradePropmtEvent) {
        viewHolder?.isShowUpgradeHint(event.isUpgradePropmt)
    }

    /**
     * The posted gameList goes to the presenter as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAddGameList(event: AddGameEvent) {
        presenter?.addGameList(event.gameList)
    }

    /**
     * Only Config.FROM_FILE is handled. resultCode is logged but not checked, and data can be
     * null, in which case a null uri goes to getFileFromUri.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result of the file browser picking a game file
        if (requestCode == Config.FROM_FILE) {
            Log.e("file brower result", "uri:  ${data?.data}" +
                    " requestCode: $requestCode   resultCode:  $resultCode ")
            presenter?.saveGame(getFileFromUri(data?.data))
        }
    }

    /**
     * With nonRoot false this works only while the activity is the root of its task; the activity
     * is not finished, so its receiver and bus registration stay active.
     */
    override fun onBackPressed() {
        moveTaskToBack(false)
    }

    override fun onPause() {
        super.onPause()
        stopHomeAnim()
    }

    /**
     * The receiver is unregistered only if initView created it; the bus registration is removed in
     * either case.
     */
    override fun onDestroy() {
        super.onDestroy()
        wifiReceiver?.let { unregisterReceiver(it) }
        EventBus.getDefault().unregister(self())
    }

    private fun self() = this

    companion object HomeLauncher {
        /**
         * Inside the companion, HomeActivity refers to the companion object, so this tag is the
         * companion's simple class name.
         */
        private val TAG: String = HomeActivity.javaClass.simpleName

        fun launch(context: Context) {
            context.startActivity(Intent(context, HomeActivity::class.java))
        }
    }
}
