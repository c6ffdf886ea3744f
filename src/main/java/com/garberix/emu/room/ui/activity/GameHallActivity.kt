/*
 * Lists nearby game rooms for the user to join and refreshes them on a timer while the screen is
 * visible. In initView the activity registers on EventBus and builds HallViewHolder and
 * GameHallPresenter. After that it forwards clicks and room taps to handler extension functions.
 * Discovered Device events are handled against the rooms set, and a RemoteEvent that ends the
 * search decides whether the empty state shows. The refresh timer starts in onStart and is
 * cancelled in onPause together with closeRemote, so it runs only between those two calls.
 */
package com.garberix.emu.room.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import com.garberix.base.api.isEmpty
import com.garberix.base.common.BaseActivity
import com.garberix.base.manager.isNetWorkAvailable
import com.garberix.base.manager.showSnackbar
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.remote.event.RemoteEvent
import com.garberix.emu.room.handler.clickEvent
import com.garberix.emu.room.handler.clickItemRoom
import com.garberix.emu.room.handler.closeRemote
import com.garberix.emu.room.handler.handleDestroy
import com.garberix.emu.room.handler.handleFindNewRoom
import com.garberix.emu.room.model.GameHallModel
import com.garberix.emu.room.model.bean.Room
import com.garberix.emu.room.model.event.WifiConnectedEvent
import com.garberix.emu.room.model.viewholder.HallViewHolder
import com.garberix.emu.room.presenter.GameHallPresenter
import com.garberix.remote.Device
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameHallActivity : BaseActivity(), GameHallModel.Model {
    var viewHolder: HallViewHolder? = null
        private set

    var presenter: GameHallModel.Presenter? = null
        private set

    companion object Launcher {
        fun start(activity: Activity) {
            // Without a network the hall never opens; the user gets a snackbar instead.
            if (!isNetWorkAvailable(activity)) {
                showSnackbar(activity, getString(R.string.tip_none_net))
                return
            }
            activity.startActivity(Intent(activity, GameHallActivity::class.java))
        }
    }

    override fun getContentView(): View {
        return createView(R.layout.activity_list)
    }

    override fun initView(view: View) {
        EventBus.getDefault().register(this)
        viewHolder = HallViewHolder(view)
        presenter = GameHallPresenter(this)
        presenter?.init(this)
    }

    override fun init() {
        viewHolder?.init(getString(R.string.title_hall), this)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every return to the started state and restarts the refresh that the last onPause
        // cancelled.
        presenter?.timerRefresh(this)
    }

    override fun onPause() {
        super.onPause()
        presenter?.cancelRefresh()
        closeRemote()
    }

    /**
     * Because this is a HashSet, rooms that are equal by Room.equals appear only once. The same
     * instance is passed to handleFindNewRoom, emptied by resetData and tested by finishSearch.
     */
    private val rooms = HashSet<Room>()
    override fun resetData() {
        rooms.clear()
        viewHolder?.refreshData(rooms)
    }

    override fun onRoomClick(room: Room?) {
        clickItemRoom(room)
    }

    override fun backFinish() {
        finish()
    }

    override fun onClick(v: View?) {
        clickEvent(v)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun findNewRoom(event: Device) {
        handleFindNewRoom(event, rooms)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun finishSearch(event: RemoteEvent) {
        // action code 4 marks the end of the room search
        if (event.actionCode == 4) {
            // The empty view is only toggled once the search ends, based on whether the shared set
            // holds any room at that point.
            viewHolder?.empty(isEmpty(rooms))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWifiChangeThread(event: WifiConnectedEvent) {
        viewHolder?.onWifiChange(event)
    }

    override fun onDestroy() {
        super.onDestroy()
        handleDestroy()
    }
}
