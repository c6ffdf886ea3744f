/*
 * Lets the host pick which game to serve for online play. initView registers a
 * WifiStateChangeReceiver and EventBus, builds ChoiceViewHolder and runs SelectPresenter.init.
 * onDestroy undoes both registrations. A list click goes from selectItem through selectGame to the
 * handlerSelect extension, and Wi-Fi connection events update the view holder on the main thread.
 */
package com.garberix.emu.room.ui.activity

import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.room.handler.handlerSelect
import com.garberix.emu.room.handler.registerWifiReceiver
import com.garberix.emu.room.handler.unregisterWifiReceiver
import com.garberix.emu.room.model.GameSelectModel
import com.garberix.emu.room.model.event.WifiConnectedEvent
import com.garberix.emu.room.model.viewholder.ChoiceViewHolder
import com.garberix.emu.room.presenter.SelectPresenter
import com.garberix.emu.wifi.WifiStateChangeReceiver
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameSelectActivity : BaseActivity(), GameSelectModel.Model {
    private var viewHolder: ChoiceViewHolder? = null

    private var receiver: WifiStateChangeReceiver? = null

    companion object Launcher {
        fun start(activity: Context) {
            activity.startActivity(Intent(activity, GameSelectActivity::class.java))
        }
    }

    override fun getContentView(): View {
        return createView(R.layout.activity_choice_game)
    }

    override fun initView(view: View) {
        receiver = WifiStateChangeReceiver()
        // The receiver is kept in a field so the same instance can be unregistered in onDestroy.
        getSelf().registerWifiReceiver(receiver)
        EventBus.getDefault().register(getSelf())
        // The presenter is held only in this local, so the activity keeps no reference to it after
        // initView returns.
        val presenter = SelectPresenter(getSelf())
        viewHolder = ChoiceViewHolder(view)
        presenter.init(getSelf())
    }

    override fun init() {
        viewHolder?.init(getString(R.string.title_game), getSelf())
    }

    /**
     *  单击列表项，选择游戏。
     *  在GameSelectModel接口调用。
     */
    override fun selectItem(game: Game) {
        selectGame(game)
    }

    /**
     * 更新列表
     */
    override fun refreshData(list: List<Game>?) {
        viewHolder?.refreshData(list)
    }

    /**
     * wifi是否连接。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiChangeThread(event: WifiConnectedEvent) {
        viewHolder?.onWifiChange(event)
    }

    override fun backFinish() {
        finish()
    }

    /**
     * Public as well as reachable through selectItem. It accepts null, while selectItem always
     * passes a non-null Game.
     */
    fun selectGame(game: Game?) {
        getSelf().handlerSelect(game)
    }

    override fun onGenericMotionEvent(event: MotionEvent?): Boolean {
        // The view holder sees every generic motion event, but its result is ignored and the
        // framework's default handling still decides the return value.
        viewHolder?.isHandle(event)
        return super.onGenericMotionEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        getSelf().unregisterWifiReceiver(receiver)
        EventBus.getDefault().unregister(getSelf())
    }

    private fun getSelf(): GameSelectActivity {
        return this
    }
}
