/*
 * Drives the game hall and online screens by posting RemoteEvent objects on the default EventBus
 * instead of calling the remote layer directly. Each control helper posts its own event code.
 * Every sendCommand overload ends in a code-1 event whose json is a Command stamped with this
 * device's IP and name. The hall's click handlers chain these steps. A room tap sends a join
 * command, launches the ranks screen, posts the open event, and finishes the hall after a delay.
 */
package com.garberix.emu.room.handler

import android.Manifest
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.getLocalIP
import com.garberix.base.api.getMobileName
import com.garberix.base.manager.judgePermission
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.remote.Command
import com.garberix.emu.remote.RemoteService
import com.garberix.emu.remote.event.RemoteEvent
import com.garberix.emu.remote.handler.dataClean
import com.garberix.emu.room.model.bean.Room
import com.garberix.emu.room.ui.activity.GameHallActivity
import com.garberix.emu.room.ui.activity.GameOnlineActivity
import com.garberix.emu.room.ui.activity.GameRanksActivity
import com.garberix.emu.room.ui.activity.GameScanActivity
import com.garberix.emu.room.ui.activity.GameSelectActivity
import com.garberix.emu.tools.getJson
import com.garberix.remote.Device
import org.greenrobot.eventbus.EventBus

//host或者client用
/**
 * 注册服务
 */
fun GameOnlineActivity.registerService() {
    //房间数据清空
    dataClean()
    // Room data is cleared before the service is started, so the service begins from an empty room
    // state.
    startService(Intent(currActivity, RemoteService::class.java))
}

/**
 * 开始搜索局域网房间
 */
fun startSearch() {
    // These helpers only post. The work happens in whichever subscriber handles the RemoteEvent
    // code, so if nothing is registered nothing happens.
    EventBus.getDefault().post(RemoteEvent(0))
}

/**
 * 关闭联机连接
 */
fun closeRemote() {
    EventBus.getDefault().post(RemoteEvent(3))
}

/**
 * 游戏开启连接
 */
fun openRevise() {
    EventBus.getDefault().post(RemoteEvent(2))
}

/**
 * 关闭联机
 */
fun destroyRemote() {
    EventBus.getDefault().post(RemoteEvent(5))
}

/**
 * 发送指令
 */
fun sendCommand(ip: String?, action: String) {
    // This is the shortest form: it uses a fresh default Command, leaves the timestamp unset, and
    // delegates to the three-argument overload.
    sendCommand(ip, action, Command())
}

fun sendCommand(ip: String?, action: String, type: Int, position: Long) {
    sendCommand(ip, action, Command(type), position)
}

/**
 * 须更改timestamp
 */
fun sendCommand(ip: String?, action: String, commend: Command, position: Long) {
    // It works like the Command overload below, but also writes position into timestamp. The name,
    // ip and payload of the passed Command are overwritten, so the caller's object is changed.
    val event = RemoteEvent(1)
    event.ip = ip

    commend.name = action
    commend.ip = getLocalIP()
    commend.payload = getMobileName()

    commend.timestamp = position

    // Serialization comes after every field is set; a field assigned after this line would not
    // reach the receiver.
    event.json = getJson(commend)
    sendCommand(event)
}

fun sendCommand(ip: String?, action: String, type: Int) {
    sendCommand(ip, action, Command(type))
}

fun sendCommand(ip: String?, action: String, commend: Command) {
    val event = RemoteEvent(1)
    // ip names the target device and is copied onto the event as given, null included.
    event.ip = ip

    commend.name = action
    commend.ip = getLocalIP()
    commend.payload = getMobileName()

    event.json = getJson(commend)
    sendCommand(event)
}

fun sendCommand(event: RemoteEvent) {
    EventBus.getDefault().post(event)
}

/**
 * 房间点击
 */
fun GameHallActivity.clickItemRoom(room: Room?) {
    // A null room is ignored, so tapping an empty item sends nothing and opens nothing.
    if (room == null) {
        return
    }

    val gameName = room.gameName
    val md5 = room.gameMd5
    val ip = room.deviceIp

    //发送加入房间命令id
    sendCommand(ip, "join")

    // The md5, ip and name come from the tapped room, and createPlayer builds the player entry
    // from that same room.
    GameRanksActivity.Launcher.start(currActivity, getTrue(), md5, ip, gameName, createPlayer(room))

    openRevise()

    // Steps run in order: join command, ranks screen launch, open event. The hall is finished 200
    // ms later rather than at once.
    delayedFinish(200)
}

/**
 * 所有点击事件
 */
fun GameHallActivity.clickEvent(v: View?) {
    when (v?.id) {
        R.id.tvRefresh -> {
            // Refresh clears the current data before posting a new search, so rooms found earlier
            // are dropped first.
            resetData()
            startSearch()
        }

        // The scan screen opens only after camera permission passes. Inside the callback, v is
        // non-null, because a null view has no id and cannot match this branch.
        R.id.tvScan -> judgePermission(currActivity, arrayOf(Manifest.permission.CAMERA),
            object : OnNextListener {
                override fun next() {
                    GameScanActivity.Launcher.start(v!!.context)
                    backFinish()
                }
            })

        R.id.tvCreate -> {
            // Create goes to game selection and finishes the hall at once.
            GameSelectActivity.Launcher.start(currActivity)
            finish()
        }
    }
}

/**
 * 销毁
 */
fun GameHallActivity.handleDestroy() {
    // Unregistering first means no EventBus event is delivered here while the view holder and
    // presenter are being destroyed.
    EventBus.getDefault().unregister(this)
    val holder = viewHolder
    if (holder != null) holder.destroy()

    val presenter = this.presenter
    if (presenter != null) presenter.destroy()
}

/**
 * 新增房间
 */
fun GameHallActivity.handleFindNewRoom(device: Device, rooms: HashSet<Room>) {
    Log.e("device", device.toMess())
    //排除自己和空房间
    if (device.isSelf() || device.isEmptyData()) {
        return
    }

    val room = Room(device)
    // rooms is a HashSet, so whether a repeat device adds a second entry depends on Room's equals
    // and hashCode.
    rooms.add(room)

    val viewHolder = this.viewHolder
    // The whole set is handed to the view holder on each new room; nothing is redrawn while the
    // holder is null.
    if (viewHolder != null) viewHolder.refreshData(rooms)
}
