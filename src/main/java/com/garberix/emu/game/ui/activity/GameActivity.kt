/*
 * Hosts a running game. A companion launcher builds the start intent, and the activity hands
 * lifecycle, input and menu calls to a GamePresenter while GameViewHolder handles the on-screen
 * widgets. initView registers on the default EventBus before it creates the presenter and view
 * holder, and onDestroy unregisters. The presenter calls back through the GameModel.Model methods
 * to swap the fragment in fragment_content, resize the game surface and end loading. Key and
 * motion events go to the presenter first. EventBus delivers CloseEvent and MappingEvent on the
 * main thread.
 */
package com.garberix.emu.game.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import android.view.View

import com.garberix.base.api.SpAPI
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.backFragment
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.switchFragment
import com.garberix.emu.R
import com.garberix.emu.cache.setLastOpenGame
import com.garberix.emu.cache.updateGame
import com.garberix.emu.game.handler.getFragment
import com.garberix.emu.game.handler.handShowMappingManager
import com.garberix.emu.game.input.GamePresenter
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.game.model.event.CloseEvent
import com.garberix.emu.game.model.event.MappingEvent
import com.garberix.emu.game.model.viewholder.GameViewHolder
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.gamelist.resetRefresh
import com.garberix.library.game.model.GameModel
import com.garberix.remote.config.ParamConfig

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameActivity : BaseActivity(), GameModel.Model {

    /**
     * Set only in initView, so any call that runs earlier does nothing because of the ?. chains.
     */
    var presenter: GameModel.Presenter? = null
        private set
    var viewHolder: GameViewHolder? = null
        private set

    /**
     * Throttle state lives in the companion, so all three launch methods share one 800 ms window.
     */
    companion object GameLauncher {

        private var lastLaunchTime: Long = 0
        private var currentLaunchTime: Long = 0

        /**
         * 开始游戏
         */
        fun launch(context: Context, game: Game?) {
            currentLaunchTime = System.currentTimeMillis()
            // Drops any call within 800 ms of the last launch that reached buildIntent. Only
            // buildIntent moves lastLaunchTime: after a launch at 1000, a call at 1500 (gap 500)
            // is dropped and a call at 1900 (gap 900) goes through.
            if (currentLaunchTime - lastLaunchTime < 800) {
                return
            }
            context.startActivity(buildIntent(context, game))
        }

        fun launchFromHistory(context: Context, game: Game?, path: String?, index: Int) {

            currentLaunchTime = System.currentTimeMillis()
            if (currentLaunchTime - lastLaunchTime < 800) {
                return
            }

            // Adds the history path and index to the base intent.
            val intent = buildIntent(context, game)
            intent.putExtra("game_history_path", path)
            intent.putExtra("game_history_index", index)

            context.startActivity(intent)
        }

        fun launchOnline(context: Context, game: Game?, isHost: Boolean, hostIp: String?) {
            currentLaunchTime = System.currentTimeMillis()
            if (currentLaunchTime - lastLaunchTime < 800) {
                return
            }

            // Adds the online flag, the host role and the host address, which may be null.
            val intent = buildIntent(context, game)
            intent.putExtra("isOnline", getTrue())
            intent.putExtra("is_host", isHost)
            intent.putExtra("host_ip", hostIp)

            context.startActivity(intent)
        }

        private fun buildIntent(context: Context, game: Game?): Intent {

            // Runs only for launches that passed the throttle. It clears ParamConfig, then updates
            // and records the game before the intent exists.
            ParamConfig.cleanData()

            // Marks this launch as the start of the next throttle window.
            lastLaunchTime = currentLaunchTime

            // 跟新游戏的修改时间
            game?.modifyTime = System.currentTimeMillis()

            // 更新游戏记录
            updateGame(game)

            // 记录最后打开的游戏
            setLastOpenGame(game?.md5Code)

            // 刷新游戏列表
            resetRefresh(getTrue())

            // Serialized after modifyTime is set, so the JSON copy in "game_json" carries the new
            // time.
            val json = getJson(game)

            val intent = Intent(context, GameActivity::class.java)
            intent.putExtra("game_json", json)

            // Written on every launch kind, not only online ones.
            SpAPI.putLong("online_game_time", System.currentTimeMillis())

            return intent
        }

    }

    override fun getContentView(): View {
        return createView(this@GameActivity, R.layout.activity_game)
    }

    /**
     * The view holder is created before presenter.init, so a callback from that init that reaches
     * viewHolder finds it set.
     */
    override fun initView(view: View) {
        EventBus.getDefault().register(this@GameActivity)
        presenter = GamePresenter(this@GameActivity)
        viewHolder = GameViewHolder(view)
        presenter?.init(this@GameActivity)
    }

    override fun init() {
        // The activity is also the menu listener that the view holder casts it to when the menu
        // opens.
        viewHolder?.init(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // An intent delivered to the running instance goes to the presenter's readHistory.
        presenter?.readHistory(intent)
    }

    /**
     * 获取游戏界面回调
     */
    override fun getCallback(): SurfaceHolder.Callback2? = presenter?.getCallback()

    /**
     * @param isSkip 是否跳过
     */
    override fun skip(isSkip: Boolean) {
        presenter?.skip(isSkip)
    }

    /**
     * 初始化游戏核心
     *
     * @param mappingType 游戏类型
     */
    override fun handCoreInit(mappingType: String?) {
        // The fragment for the core comes from getFragment by mapping type.
        switchFragment(supportFragmentManager, R.id.fragment_content, getFragment(mappingType))
    }

    /**
     * 加载完成
     *
     * @param isSuccess 是否成功
     */
    override fun loadComplete(isSuccess: Boolean) {
        viewHolder?.loadComplete(isSuccess)
    }

    /**
     * 显示手柄配置界面
     */
    override fun showMappingManager() {
        // Removes the menu button with GONE while the mapping manager is shown; closeManager
        // brings it back through showAction.
        viewHolder?.showBtMenu(getFalse())
        handShowMappingManager();
    }

    /**
     * MenuItem菜单状态监听
     * @param item MenuItem
     * @return Boolean
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        presenter?.selectMenu(item)
        // Always reports the item as handled, whatever the presenter does with it.
        return true
    }

    override fun onPause() {
        super.onPause()
        presenter?.onPause()
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        Log.e("eventString onGeneric", "onGenericMotionEvent")
        // The default handling runs only when there is no presenter or the presenter returns
        // false.
        return if (presenter == null || !presenter!!.onGenericMotionEvent(event)) {
            super.onGenericMotionEvent(event)
        } else true
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        Log.e("onKeyEvent onKeyEvent", "onKeyEvent  " + event?.keyCode)
        return if (presenter == null || !presenter!!.dispatchKeyEvent(event)) {
            super.dispatchKeyEvent(event)
        } else true
    }

    /**
     * 将当前游戏方式切换到虚拟按键
     */
    override fun switchTouchFragment(fragment: Fragment) {
        switchFragment(supportFragmentManager, R.id.fragment_content, fragment)
    }

    override fun setGameViewParams(isSkin: Boolean, skinType: String) {
        viewHolder?.setGameViewParams(this@GameActivity, isSkin, skinType)
    }

    /**
     * 关闭手柄配置界面
     */
    override fun closeManager() {
        // Pops the fragment back stack and then shows the menu button again.
        backFragment(supportFragmentManager)
        viewHolder?.showAction(getTrue())
    }

    override fun onBackPressed() {
        // super is not called, so Back never finishes the activity directly; the presenter's
        // saveAndExit decides.
        presenter?.saveAndExit()
    }

    /**
     * 手柄按键关闭手柄配置界面
     *
     * @param event CloseEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun closeMappingThread(event: CloseEvent) {
        // The event's flag is never read, so any CloseEvent shows the current touch fragment.
        presenter?.showCurrTouchFragment()
    }

    /**
     * 显示操作手柄Menu
     *
     * @param event MappingEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectMappingThread(event: MappingEvent) {
        presenter?.handShowHandleFragment(event)
    }

    /**
     * 获取游戏类型
     */
    override fun getGameType(): String? = presenter?.getGameType()

    override fun onDestroy() {
        super.onDestroy()
        // Matches the register call in initView.
        EventBus.getDefault().unregister(this@GameActivity)
    }
}
