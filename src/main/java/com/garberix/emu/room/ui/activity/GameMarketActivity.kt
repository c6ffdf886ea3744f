/*
 * Shows a two-column grid of market games and a panel of five emulator core install buttons,
 * switched by a row of tabs, and drives game downloads through a presenter. When a row's install
 * click passes its checks, the row's button and bean are stored under the game URL. The presenter
 * then calls back with that URL (linking, setProgress, taskFinished, downLoadError,
 * resetDownloadStatus), and the activity looks both up to update the button text and to persist
 * the bean through updateGameMarket. Core downloads run separately: their status comes as a map
 * from CoreFileDownloadManager, at start-up and through CoreFileStatusEvent posts, and each entry
 * is matched by file name to one fixed button. initView fills the maps, creates the presenter and
 * registers with EventBus; onDestroy undoes this and nulls the maps, after which the map-based
 * callbacks only log.
 */
package com.garberix.emu.room.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.garberix.base.aidl.OnClickBackListener
import com.garberix.base.common.BaseActivity
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.manager.isNetWorkAvailable
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getDefaultString
import com.garberix.base.sdk.setLeftIcon
import com.garberix.base.sdk.setTitle
import com.garberix.base.sdk.setTitleColor
import com.garberix.emu.R
import com.garberix.emu.cache.hasShowCoreDownloadTip
import com.garberix.emu.cache.updateGameMarket
import com.garberix.emu.download.CoreFileDownloadManager
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.model.event.CoreFileStatusEvent
import com.garberix.emu.main.model.event.MarketWifiChangedEvent
import com.garberix.emu.main.model.event.UpdataDownloadCoreEvent
import com.garberix.emu.room.handler.fromBeginDownloadCoreFile
import com.garberix.emu.room.model.GameMarketModel
import com.garberix.emu.room.model.bean.GameMarketBean
import com.garberix.emu.room.presenter.GameMarketPresenter
import com.garberix.emu.room.ui.adapter.GameMarketListAdapter
import com.garberix.emu.widget.gamelist.OnModifyGameListener
import com.garberix.emu.widget.gamelist.showChoiceForCore
import com.garberix.emu.window.CoreFileDownloadTipDialog

import java.io.File

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @description: 游戏商城
 */
class GameMarketActivity : BaseActivity(), OnClickBackListener, GameMarketModel.Model {

    /**
     * Holds the looked-up views; created in initView and used by every tab, install and status
     * handler.
     */
    private var viewHolder: ViewHolder? = null
    /**
     * Created in initView as a GameMarketPresenter over this activity, which it calls back through
     * the GameMarketModel.Model overrides below.
     */
    private var presenter: GameMarketModel.Presenter? = null
    private var listAdapter: GameMarketListAdapter? = null
    /**
     * Install buttons of list rows, keyed by gameUrl. An entry is added only when onInstallClick
     * gets past its network and tip checks, so callbacks for any other URL find no button and
     * change nothing. Nulled in onDestroy.
     */
    private var tvButtonMap: HashMap<String, TextView>? = null
    /**
     * Beans keyed by gameUrl and filled together with tvButtonMap; setProgress, taskFinished and
     * downLoadError change and persist these same objects.
     */
    private var gameMarketBeanMap: HashMap<String, GameMarketBean>? = null
    /**
     * Last network state reported by MarketWifiChangedEvent, starting at true. setProgress unwraps
     * it with !! and drops progress updates while it is false.
     */
    private var isNetworkConnected: Boolean? = true
    /**
     * Core download status by key; each value carries fileName, progress and isDownloaded.
     * initView replaces this empty map with the one returned by the manager, which the core
     * install buttons then pass to fromBeginDownloadCoreFile.
     */
    private var downloadStatusMap = hashMapOf<String, UpdataDownloadCoreEvent>()

    /**
     * Registers for EventBus events (paired with the unregister in onDestroy), prepares the maps
     * and the grid, creates the presenter and loads the "recommend" list, then paints the five
     * core buttons from the status map.
     */
    override fun initView(view: View) {
        // 注册EventBus
        EventBus.getDefault().register(this)
        // 初始化下载核心文件服务
        CoreFileDownloadManager.instance.init()

        tvButtonMap = HashMap()
        // Read after init() on the same manager; this map feeds updateInstallButtons below and the
        // core install buttons in onTabClick.
        downloadStatusMap = CoreFileDownloadManager.instance.getDownloadStatusMap()
        gameMarketBeanMap = HashMap()
        viewHolder = ViewHolder(view)
        viewHolder?.bindListeners(this)
        viewHolder?.recyclerView?.layoutManager = GridLayoutManager(currActivity, 2, GridLayoutManager.VERTICAL, false)
        listAdapter = GameMarketListAdapter()
        // Row callbacks from the adapter: install starts a download, launch hands the game's file
        // name to the presenter.
        listAdapter?.setInstallListener(object : GameMarketListAdapter.GameInstallListener {
            override fun onInstallClick(installButton: TextView, gameBean: GameMarketBean) {
                // checkNetwork returns true when there is no network, after showing a toast, so
                // the click is dropped.
                if (checkNetwork()) return
                // When hasShowCoreDownloadTip() is true, no download starts at all; the dialog's
                // confirm only switches to the core tab so a core can be installed first.
                if (hasShowCoreDownloadTip()) {
                    CoreFileDownloadTipDialog.setShown(false)
                            .withActivity(currActivity as AppCompatActivity)
                            .setListener(object : CoreFileDownloadTipDialog.OnTipConfirmListener {
                                override fun onConfirm() {
                                    viewHolder?.onTabClick(R.id.tb_game_market_core)
                                }
                            }).showDialog()
                } else {
                    // Starts the download and then records the button and bean under gameUrl, so
                    // the presenter's later callbacks for that URL can find them. Clicking the
                    // same game again replaces both entries.
                    presenter?.start(installButton, gameBean)
                    tvButtonMap?.put(gameBean.gameUrl, installButton)
                    gameMarketBeanMap?.put(gameBean.gameUrl, gameBean)
                }
            }

            // Unlike install, launch is not gated by checkNetwork.
            override fun onLaunchClick(installButton: TextView, gameBean: GameMarketBean) {
                presenter?.startGame(installButton, gameBean.gameFileName)
            }
        })
        viewHolder?.recyclerView?.adapter = listAdapter
        // Created only after the adapter and its listener are set. "recommend" is also the filter
        // value under which filterByType shows every row.
        presenter = GameMarketPresenter(this)
        presenter?.init(this, "recommend")
        // Sets each core button to finished or install from the status map read above; an empty
        // map leaves the buttons as laid out.
        updateInstallButtons(downloadStatusMap)
    }

    /**
     * Returns true, after a short toast, when isNetWorkAvailable reports no network, and false
     * otherwise; every caller returns early on true.
     */
    private fun checkNetwork(): Boolean {
        if (!isNetWorkAvailable(currActivity)) {
            Toast.makeText(currActivity, "当前暂无网络", Toast.LENGTH_SHORT).show()
            return true
        }
        return false
    }

    // 接受WIFI改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiChangeThread(event: MarketWifiChangedEvent) {
        // Acts only on a change. Because isNetworkConnected starts at true, a first event with
        // isSuccess true does nothing, while false is stored and forwarded to the presenter. The
        // stored value also gates setProgress.
        if (isNetworkConnected == null || isNetworkConnected != event.isSuccess) {
            isNetworkConnected = event.isSuccess
            Log.d(GameMarketActivity.TAG, "WifiConnectedEvent ->" + event.isSuccess)
            presenter?.netWorkChange(event.isSuccess)

        }
    }

    /**
     * Finishes the activity, unlike the back key and the toolbar icon, which only move the task to
     * the back.
     */
    override fun backFinish() {
        finish()
    }

    /**
     * Every tab and core install button is routed here through bindListeners; the view id alone
     * picks the branch in onTabClick.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            viewHolder?.onTabClick(v.id)
        }
    }

    /**
     * Replaces the adapter's list; filterByType later reads it back through getBeanList.
     */
    override fun refreshData(list: List<GameMarketBean>) {
        listAdapter?.setBeanList(list)
    }

    override fun starGameError(erroeMessage: String) {
        Toast.makeText(this, erroeMessage, Toast.LENGTH_SHORT).show()
    }

    /**
     * When gameUrl was never registered, tvButton is null and the text stays as it is.
     */
    override fun linking(gameUrl: String) {
        val tvButton = tvButtonMap?.get(gameUrl)
        if (tvButtonMap != null) {
            Log.d(GameMarketActivity.TAG, "linking ->gameUrl:" + gameUrl)
            tvButton?.setText(R.string.game_market_item_linking)
        } else {
            Log.d(GameMarketActivity.TAG, "linking ->tvButtonMap == null")
        }
    }

    /**
     * gameSize is added to the bean's running total, while gameLength replaces the total length.
     * Example: a stored 300 plus 200 with gameLength 1000 gives 500 / 1000 * 100 = 50, shown as
     * "50%". Results above 100 show "100%", and gameLength 0 or below shows "0%".
     */
    override fun setProgress(gameUrl: String, progress: String, gameSize: Long, gameLength: Long, gameStatus: Int) {
        var downLoadProgress: String
        // The !! on isNetworkConnected needs it non-null. Updates that arrive while it is false
        // are not added to the bean's total.
        if (gameUrl.length > 0 && gameMarketBeanMap != null && isNetworkConnected!!) {
            val gameBean = gameMarketBeanMap?.get(gameUrl)
            if (gameBean != null) {
                gameBean.gameSize = gameBean.gameSize + gameSize
                gameBean.gameLength = gameLength
                gameBean.gameStatus = gameStatus
                if (tvButtonMap != null) {
                    val tvDownloadButton = tvButtonMap?.get(gameUrl)
                    if (gameLength > 0) {
                        // Float division keeps the fraction until toInt truncates it, so 999 of
                        // 1000 shows "99%".
                        val currentProgress = (gameBean.gameSize.toFloat() / gameLength * 100).toInt()
                        downLoadProgress = if (currentProgress <= 100) currentProgress.toString() + "%" else "100%"
                    } else {
                        downLoadProgress = "0%"
                    }
                    Log.d(GameMarketActivity.TAG, "setProgress ->tvDownloadButton:$downLoadProgress")
                    tvDownloadButton?.setText(downLoadProgress)
                } else {
                    Log.d(GameMarketActivity.TAG, "linking -> tvButtonMap == null")
                }
                // Persists the bean after every accepted update, even when no button is registered
                // for the URL.
                updateGameMarket(gameBean)
            } else {
                Log.d(GameMarketActivity.TAG, "setProgress -> gameBean == null")
            }
        } else {
            Log.d(GameMarketActivity.TAG, "setProgress -> gameUrl == null, gameMarketBeanMap == nul, isNetworkConnected:$isNetworkConnected")
        }
    }

    /**
     * Gives the row button the installed style also used by gameExisting and by finished core
     * buttons. It then stores the path and status and resets gameSize to 0, so a later download of
     * the same bean starts its running total from zero.
     */
    override fun taskFinished(gameUrl: String, gamePath: String, gameStatus: Int, gameFile: File) {
        if (tvButtonMap != null) {
            val tvButton = tvButtonMap?.get(gameUrl)
            tvButton?.setText(R.string.game_market_item_installed_start)
            tvButton?.setBackground(resources.getDrawable(R.drawable.bg_button_green_stroke))
            tvButton?.setTextColor(getColor(R.color.green))
        } else {
            Log.d(GameMarketActivity.TAG, "taskFinished -> tvButtonMap == null")
        }

        if (gameUrl.length > 0 && gameMarketBeanMap != null) {
            val gameMarketBean = gameMarketBeanMap?.get(gameUrl)
            if (gameMarketBean != null) {
                gameMarketBean.gamePath = gamePath
                gameMarketBean.gameStatus = gameStatus
                gameMarketBean.gameSize = 0
                updateGameMarket(gameMarketBean)

                // Runs only after the bean has been persisted; passes the bean and the finished
                // file to the presenter to add the game to the main list.
                presenter?.postAddGameToMainList(gameMarketBean, gameFile)
            } else {
                Log.d(GameMarketActivity.TAG, "taskFinished -> gameBean == null")
            }
        } else {
            Log.d(GameMarketActivity.TAG, "taskFinished -> gameUrl == null, gameMarketBeanMap == nul")
        }
    }

    // 游戏已存在
    override fun gameExisting(gameUrl: String) {
        // Same button styling as taskFinished, but the bean is neither changed nor persisted.
        if (tvButtonMap != null) {
            val tvButton = tvButtonMap?.get(gameUrl)
            tvButton?.setText(R.string.game_market_item_installed_start)
            tvButton?.setBackground(resources.getDrawable(R.drawable.bg_button_green_stroke))
            tvButton?.setTextColor(getColor(R.color.green))
        } else {
            Log.d(GameMarketActivity.TAG, "taskFinished -> tvButtonMap == null")
        }
    }

    override fun showGameMarketChoiceForCore(isNew: Boolean, game: Game, listener: OnModifyGameListener?) {
        // A null or empty corePath falls back to getDefaultString().
        showChoiceForCore(this, isNew, if (game.corePath.isNullOrEmpty()) getDefaultString() else game.corePath, listener)
    }

    override fun showSelectCoreFragment(path: String?) {
        // The path argument is not used; only the toast is shown.
        Toast.makeText(currActivity, "请在游戏列表添加核心", Toast.LENGTH_SHORT).show()
    }

    /**
     * Retries the download: persists the bean as it stands, then starts it again with the
     * registered button. tvButtonMap is dereferenced with !!, so it must be non-null here; the
     * check above covers only gameMarketBeanMap.
     */
    override fun downLoadError(gameUrl: String) {
        if (gameUrl.length > 0 && gameMarketBeanMap != null) {

            val gameBean = gameMarketBeanMap?.get(gameUrl)
            val tvTextView = tvButtonMap!![gameUrl]
            if (tvTextView != null && gameBean != null) {
                updateGameMarket(gameBean)
                presenter?.start(tvTextView, gameBean)
            } else {
                Log.d(GameMarketActivity.TAG, "downLoadError -> tvTextView == null")
                Log.d(GameMarketActivity.TAG, "downLoadError -> gameBean == null")
            }
        } else {
            Log.d(GameMarketActivity.TAG, "downLoadError -> gameUrl == null, gameMarketBeanMap == nul")
        }
    }

    /**
     * Puts the button back to the linking text, as linking does, and leaves the bean untouched.
     */
    override fun resetButtonStatus(gameUrl: String) {
        val tvButton = tvButtonMap?.get(gameUrl)
        if (tvButtonMap != null) {
            Log.d(GameMarketActivity.TAG, "resetButtonStatus -> tvButtonMap.setText")
            tvButton?.setText(R.string.game_market_item_linking)
        } else {
            Log.d(GameMarketActivity.TAG, "resetButtonStatus -> tvButtonMap == null")
        }
    }

    /**
     * Restarts the download for gameUrl. Because of the !!, both the button and the bean must be
     * registered for that URL.
     */
    override fun resetDownloadStatus(gameUrl: String) {
        if (tvButtonMap != null) {
            val tvButton = tvButtonMap?.get(gameUrl)
            val gameBean = gameMarketBeanMap!![gameUrl]
            Log.d(GameMarketActivity.TAG, "resetDownloadStatus -> tvButtonMap.setText")
            presenter?.start(tvButton!!, gameBean!!)
        } else {
            Log.d(GameMarketActivity.TAG, "resetDownloadStatus -> tvButtonMap == null")
        }
    }

    /**
     * The back key keeps the activity alive by moving the whole task to the back; other keys get
     * the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                moveTaskToBack(true)
                return true
            }
            else -> Unit
        }
        return super.onKeyDown(keyCode, event)
    }

    // 接受CoreDownloadStatu
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCoreDownloadStatus(event: CoreFileStatusEvent) { // 刷新进度
        // ThreadMode.MAIN delivers the post on the main thread, so the buttons can be changed
        // directly.
        updateDownloadStatus(event.downloadStatusMap)
    }

    // 刷新安装按钮状态
    private fun updateInstallButtons(downloadStatusMap: HashMap<String, UpdataDownloadCoreEvent>) {
        // Used once at start-up. Unlike updateDownloadStatus it ignores progress and shows only
        // finished or install; file names not listed here, including the zip files, are skipped.
        if (viewHolder != null && downloadStatusMap.isNotEmpty()) {
            for (key in downloadStatusMap.keys) {
                val event = downloadStatusMap[key]
                if (event != null) {
                    // Each core file name maps to one fixed button, so fileName must match these
                    // strings exactly.
                    when (event.fileName) {
                        "PSP游戏核心.so" -> updateInstallButton(event, viewHolder!!.pspInstallButton)
                        "街机游戏核心.so" -> updateInstallButton(event, viewHolder!!.arcadeInstallButton)
                        "FC模拟器核心.so" -> updateInstallButton(event, viewHolder!!.fcInstallButton)
                        "MD游戏核心.so" -> updateInstallButton(event, viewHolder!!.mdInstallButton)
                        "GBA模拟核心.so" -> updateInstallButton(event, viewHolder!!.gbaInstallButton)
                        else -> {
                        }
                    }
                }
            }
        }
    }

    // 刷新进度
    private fun updateDownloadStatus(downloadStatusMap: HashMap<String, UpdataDownloadCoreEvent>) {
        // Runs for every CoreFileStatusEvent with the whole map, so every listed core button is
        // repainted each time.
        if (viewHolder != null && downloadStatusMap.isNotEmpty()) {
            for (key in downloadStatusMap.keys) {
                val event = downloadStatusMap[key]
                if (event != null) {
                    Log.d(TAG, "onCoreDownloadStatus -> event.isDownloaded:" + event.isDownloaded)
                    Log.d(TAG, "onCoreDownloadStatus -> event.fileName:" + event.fileName)
                    Log.d(TAG, "onCoreDownloadStatus -> event.progress:" + event.progress)
                    // The four zip names are matched but have no button, so, like any unknown
                    // name, they change nothing.
                    when (event.fileName) {
                        "PSP游戏核心.so" -> updateDownloadProgress(event, viewHolder!!.pspInstallButton)
                        "街机游戏核心.so" -> updateDownloadProgress(event, viewHolder!!.arcadeInstallButton)
                        "FC模拟器核心.so" -> updateDownloadProgress(event, viewHolder!!.fcInstallButton)
                        "MD游戏核心.so" -> updateDownloadProgress(event, viewHolder!!.mdInstallButton)
                        "GBA模拟核心.so" -> updateDownloadProgress(event, viewHolder!!.gbaInstallButton)
                        "PPSSPP.zip" -> {
                        }
                        "PAUTH.zip" -> {
                        }
                        "pgm.zip" -> {
                        }
                        "neogeo.zip" -> {
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * 刷新安装按钮状态
     */
    private fun updateInstallButton(event: UpdataDownloadCoreEvent, view: TextView) {
        // isDownloaded picks the finished style; otherwise the button shows the install label, the
        // only text onTabClick accepts to start a core download.
        if (event.isDownloaded) {
            view.text = currActivity.getString(R.string.game_market_item_install_button_finished)
            view.background = resources.getDrawable(R.drawable.bg_button_green_stroke)
            view.setTextColor(getColor(R.color.green))
        } else {
            view.text = currActivity.getString(R.string.game_market_item_install_button)
            view.background = resources.getDrawable(R.drawable.bg_button_green)
            view.setTextColor(getColor(R.color.game_market_item_game_install_button_text_color))
        }
    }

    /**
     * 刷新下载进度
     */
    private fun updateDownloadProgress(event: UpdataDownloadCoreEvent, view: TextView) {
        // Example: with isDownloaded false and progress 42 the button shows "42%", which
        // onTabClick does not treat as install, so repeat clicks are ignored; progress -1 falls to
        // the else branch and shows install again.
        if (event.isDownloaded) {
            view.text = currActivity.getString(R.string.game_market_item_install_button_finished)
            view.background = resources.getDrawable(R.drawable.bg_button_green_stroke)
            view.setTextColor(getColor(R.color.green))
        } else if (event.progress >= 0) {
            view.text = event.progress.toString() + "%"
        } else {
            // a file whose download failed for good offers install again
            updateInstallButton(event, view)
        }
    }

    override fun getContentView(): View {
        return this.createView(R.layout.activity_game_market)
    }

    /**
     * presenter.viewDestroyed() runs first. Both maps are then emptied and nulled, so a later
     * presenter callback takes its null branch and only logs. The unregister pairs with the
     * register in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter?.viewDestroyed()
        tvButtonMap?.clear()
        tvButtonMap = null
        gameMarketBeanMap?.clear()
        gameMarketBeanMap = null
        EventBus.getDefault().unregister(this)
    }

    /**
     * Looks up all views once and holds the tab logic. As an inner class it uses the activity's
     * checkNetwork, listAdapter, downloadStatusMap and getColor.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {

        /**
         * Public, like the five install buttons, because the activity sets the grid's layout
         * manager and adapter on it and repaints the buttons.
         */
        val recyclerView = getView<RecyclerView>(R.id.rv_game_market_gameList)
        private val toolbar = getView<Toolbar>(R.id.toolbar)
        /**
         * Core panel, shown only under the core tab in place of recyclerView.
         */
        private val icLayoutCore = getView<LinearLayout>(R.id.ic_layout_core)
        private val tbRecommended = getView<TextView>(R.id.tb_game_market_recommended)
        private val tbArcade = getView<TextView>(R.id.tb_game_market_arcade)
        private val tbPsp = getView<TextView>(R.id.tb_game_market_psp)
        private val tbMd = getView<TextView>(R.id.tb_game_market_md)
        private val tbGba = getView<TextView>(R.id.tb_game_market_gba)
        private val tbFc = getView<TextView>(R.id.tb_game_market_fc)
        private val tbCore = getView<TextView>(R.id.tb_game_market_core)
        val fcInstallButton = getView<TextView>(R.id.tv_item_game_market_fc_install_button)
        val gbaInstallButton = getView<TextView>(R.id.tv_item_game_market_gba_install_button)
        val mdInstallButton = getView<TextView>(R.id.tv_item_game_market_md_install_button)
        val pspInstallButton = getView<TextView>(R.id.tv_item_game_market_psp_install_button)
        val arcadeInstallButton = getView<TextView>(R.id.tv_item_game_market_arcade_install_button)

        /**
         * The listener must also be a View.OnClickListener, or each cast throws. The activity
         * passes itself, and its onClick sends the view id back to onTabClick.
         */
        fun bindListeners(listener: OnClickBackListener) {

            setTitle(toolbar, getString(R.string.text_game_market))
            toolbar.setTitleColor(R.color.white)
            // The toolbar back icon moves the task to the back, the same as the back key.
            toolbar.setLeftIcon(R.mipmap.icon_back_new, View.OnClickListener { moveTaskToBack(true) })
            tbRecommended.setOnClickListener(listener as View.OnClickListener)
            tbArcade.setOnClickListener(listener as View.OnClickListener)
            tbPsp.setOnClickListener(listener as View.OnClickListener)
            tbMd.setOnClickListener(listener as View.OnClickListener)
            tbGba.setOnClickListener(listener as View.OnClickListener)
            tbFc.setOnClickListener(listener as View.OnClickListener)
            tbCore.setOnClickListener(listener as View.OnClickListener)
            fcInstallButton.setOnClickListener(listener as View.OnClickListener)
            gbaInstallButton.setOnClickListener(listener as View.OnClickListener)
            mdInstallButton.setOnClickListener(listener as View.OnClickListener)
            pspInstallButton.setOnClickListener(listener as View.OnClickListener)
            arcadeInstallButton.setOnClickListener(listener as View.OnClickListener)
        }

        /**
         * One branch per view id. The five core install buttons may start a download. The seven
         * tabs switch between the list and the core panel and recolour the tabs so that only the
         * chosen one has the checked colours. Unknown ids do nothing.
         */
        fun onTabClick(id: Int) {
            when (id) {
                R.id.tv_item_game_market_arcade_install_button -> {
                    // Starts only while the button shows the install label, so "n%" and the
                    // finished label block repeat clicks. Every install button passes the same
                    // downloadStatusMap, not its own file name.
                    if (arcadeInstallButton.text == getString(R.string.game_market_item_install_button)) {
                        if (checkNetwork()) return
                        fromBeginDownloadCoreFile(downloadStatusMap)
                    }
                }
                R.id.tv_item_game_market_fc_install_button -> {
                    if (fcInstallButton.text == getString(R.string.game_market_item_install_button)) {
                        if (checkNetwork()) return
                        fromBeginDownloadCoreFile(downloadStatusMap)
                    }
                }
                R.id.tv_item_game_market_gba_install_button -> {
                    if (gbaInstallButton.text == getString(R.string.game_market_item_install_button)) {
                        if (checkNetwork()) return
                        fromBeginDownloadCoreFile(downloadStatusMap)
                    }
                }
                R.id.tv_item_game_market_md_install_button -> {
                    if (mdInstallButton.text == getString(R.string.game_market_item_install_button)) {
                        if (checkNetwork()) return
                        fromBeginDownloadCoreFile(downloadStatusMap)
                    }
                }
                R.id.tv_item_game_market_psp_install_button -> {
                    if (pspInstallButton.text == getString(R.string.game_market_item_install_button)) {
                        if (checkNetwork()) return
                        fromBeginDownloadCoreFile(downloadStatusMap)
                    }
                }
                // List tabs call filterByType, which also shows the list and hides the core panel,
                // and then paint themselves selected and the other six plain.
                R.id.tb_game_market_arcade -> {
                    filterByType("街机")

                    tbRecommended.setBackgroundColor(Color.TRANSPARENT)
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbArcade.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                    tbPsp.setBackgroundColor(Color.TRANSPARENT)
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbMd.setBackgroundColor(Color.TRANSPARENT)
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbGba.setBackgroundColor(Color.TRANSPARENT)
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbFc.setBackgroundColor(Color.TRANSPARENT)
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbCore.setBackgroundColor(Color.TRANSPARENT)
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_color))
                }
                // The only tab that does not filter: it hides the list and shows the core panel
                // directly.
                R.id.tb_game_market_core -> {
                    recyclerView.visibility = View.GONE
                    icLayoutCore.visibility = View.VISIBLE
                    tbRecommended.setBackgroundColor(Color.TRANSPARENT)
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbArcade.setBackgroundColor(Color.TRANSPARENT)
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbPsp.setBackgroundColor(Color.TRANSPARENT)
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbMd.setBackgroundColor(Color.TRANSPARENT)
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbGba.setBackgroundColor(Color.TRANSPARENT)
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbFc.setBackgroundColor(Color.TRANSPARENT)
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbCore.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                }
                R.id.tb_game_market_fc -> {
                    filterByType("FC")

                    tbRecommended.setBackgroundColor(Color.TRANSPARENT)
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbArcade.setBackgroundColor(Color.TRANSPARENT)
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbPsp.setBackgroundColor(Color.TRANSPARENT)
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbMd.setBackgroundColor(Color.TRANSPARENT)
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbGba.setBackgroundColor(Color.TRANSPARENT)
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbFc.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                    tbCore.setBackgroundColor(Color.TRANSPARENT)
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_color))
                }
                R.id.tb_game_market_gba -> {
                    filterByType("GBA")

                    tbRecommended.setBackgroundColor(Color.TRANSPARENT)
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbArcade.setBackgroundColor(Color.TRANSPARENT)
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbPsp.setBackgroundColor(Color.TRANSPARENT)
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbMd.setBackgroundColor(Color.TRANSPARENT)
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbGba.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                    tbFc.setBackgroundColor(Color.TRANSPARENT)
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbCore.setBackgroundColor(Color.TRANSPARENT)
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_color))
                }
                R.id.tb_game_market_md -> {
                    filterByType("MD")

                    tbRecommended.setBackgroundColor(Color.TRANSPARENT)
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbArcade.setBackgroundColor(Color.TRANSPARENT)
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbPsp.setBackgroundColor(Color.TRANSPARENT)
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbMd.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                    tbGba.setBackgroundColor(Color.TRANSPARENT)
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbFc.setBackgroundColor(Color.TRANSPARENT)
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbCore.setBackgroundColor(Color.TRANSPARENT)
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_color))
                }
                R.id.tb_game_market_psp -> {
                    filterByType("PSP")

                    tbRecommended.setBackgroundColor(Color.TRANSPARENT)
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbArcade.setBackgroundColor(Color.TRANSPARENT)
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbPsp.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                    tbMd.setBackgroundColor(Color.TRANSPARENT)
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbGba.setBackgroundColor(Color.TRANSPARENT)
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbFc.setBackgroundColor(Color.TRANSPARENT)
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbCore.setBackgroundColor(Color.TRANSPARENT)
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_color))
                }
                R.id.tb_game_market_recommended -> {
                    // "recommend" shows every row, matching the type loaded in initView.
                    filterByType("recommend")

                    tbRecommended.setBackgroundColor(getColor(R.color.box_checked_color))
                    tbRecommended.setTextColor(getColor(R.color.game_market_tab_type_selected_color))
                    tbArcade.setBackgroundColor(Color.TRANSPARENT)
                    tbArcade.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbPsp.setBackgroundColor(Color.TRANSPARENT)
                    tbPsp.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbMd.setBackgroundColor(Color.TRANSPARENT)
                    tbMd.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbGba.setBackgroundColor(Color.TRANSPARENT)
                    tbGba.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbFc.setBackgroundColor(Color.TRANSPARENT)
                    tbFc.setTextColor(getColor(R.color.game_market_tab_type_color))
                    tbCore.setBackgroundColor(Color.TRANSPARENT)
                    tbCore.setTextColor(getColor(R.color.game_market_tab_type_color))
                }
                else -> {
                }
            }
        }

        /**
         * Shows the items whose view tag equals type, or all items for "recommend". Here only item
         * views the layout manager has currently laid out are changed (findViewByPosition returns
         * null for the rest); the adapter's filterType applies the type to rows bound later.
         */
        private fun filterByType(type: String) {
            // Reverses the core tab's swap of list and core panel.
            recyclerView.visibility = View.VISIBLE
            icLayoutCore.visibility = View.GONE
            listAdapter?.let { adapter ->
                adapter.filterType = type
                val dataList = adapter.getBeanList()
                // getBeanList must not return null here, because of the !!. An empty list leaves
                // every item as it was.
                if (dataList!!.isNotEmpty()) {
                    dataList.let {
                        val sum = it.size
                        for (i in 0 until sum) {
                            // Returns null for positions that are not currently laid out, and
                            // those are skipped.
                            val view = recyclerView.layoutManager!!.findViewByPosition(i)
                            if (view != null) {
                                // Example: with type "FC", a view tagged "FC" stays visible and
                                // one tagged "GBA" is hidden; "recommend" shows every laid-out
                                // view regardless of its tag.
                                if (type == "recommend") {
                                    adapter.setItemVisible(true, view)
                                } else if (view.tag == type) {
                                    adapter.setItemVisible(true, view)
                                } else {
                                    adapter.setItemVisible(false, view)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Tag for every log call in this class.
         */
        val TAG = "GameMarketActivity"

        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, GameMarketActivity::class.java))
        }
    }
}
