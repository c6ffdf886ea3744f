/*
 * Waiting room for a multiplayer match. Launcher packs the game, the host address, a Wi-Fi flag
 * and an optional player JSON into the intent. The presenter is created with this activity and
 * drives it through the GameRanksModel.Model callbacks, each of which only forwards to
 * RanksViewHolder. Commands from the remote side arrive as CommandMessage events on the main
 * thread and go to the presenter. onDestroy unregisters from EventBus and then releases the view
 * holder and the presenter.
 */
package com.garberix.emu.room.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import com.garberix.base.api.getLocalIP
import com.garberix.base.api.getMobileName
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getSizeDimen
import com.garberix.brower.file.handler.getUIFileName
import com.garberix.emu.R
import com.garberix.emu.remote.event.CommandMessage
import com.garberix.emu.room.handler.getGameMd5
import com.garberix.emu.room.handler.getGameName
import com.garberix.emu.room.handler.getHostPlayer
import com.garberix.emu.room.handler.getPlayerList
import com.garberix.emu.room.model.GameRanksModel
import com.garberix.emu.room.model.bean.Player
import com.garberix.emu.room.model.bean.QRBean
import com.garberix.emu.room.model.viewholder.RanksViewHolder
import com.garberix.emu.room.presenter.GameRanksPresenter
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.scan.encode.CodeCreator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameRanksActivity : BaseActivity(), GameRanksModel.Model {
    private var presenter: GameRanksModel.Presenter? = null
    private var viewHolder: RanksViewHolder? = null

    companion object Launcher {
        private const val IS_WIFI = "is_wifi"
        private const val PLAYER_JSON = "player_json"
        fun start(activity: Context, isWifi: Boolean, gameMd5: String?, postIp: String?, gameName: String?, player: Player?) {
            val intent = Intent(activity, GameRanksActivity::class.java)
            intent.putExtra("game_md5", gameMd5)
            intent.putExtra("game_name", gameName)
            intent.putExtra("post_ip", postIp)
            intent.putExtra(IS_WIFI, isWifi)
            // The player extra is left out when player is null, so readers must handle a missing
            // PLAYER_JSON.
            if (player != null) {
                intent.putExtra(PLAYER_JSON, getJson(player))
            }
            activity.startActivity(intent)
        }
    }

    override fun getContentView(): View {
        return createView(R.layout.activity_ranks)
    }

    override fun initView(view: View) {
        // Registration happens before the presenter is assigned. A CommandMessage delivered in
        // that window finds presenter still null and is dropped by the safe call.
        EventBus.getDefault().register(getSelf())
        presenter = GameRanksPresenter(getSelf())
        viewHolder = RanksViewHolder(view)
        presenter?.init(getSelf())
    }

    override fun initData(isWifi: Boolean, isHost: Boolean, gameName: String?) {
        viewHolder?.init(isWifi, isHost, gameName.getUIFileName(), getSelf())
        /*本机创建数据*/
        viewHolder?.refreshData(getSelf().getHostPlayer().getPlayerList())
    }

    override fun onQrBeanReady(bean: QRBean) {
        viewHolder?.setWifiName(bean.name)
        // The bean gets the game identity plus this device's IP and name before it is serialized,
        // so all four fields are part of the JSON encoded below.
        bean.gameName = getSelf().getGameName()
        bean.gameMd5 = getSelf().getGameMd5()
        bean.deviceIp = getLocalIP()
        bean.playerName = getMobileName()
        val logo = BitmapFactory.decodeResource(getSelf().resources, R.mipmap.icon_logo)
        // Encodes that JSON as a square QR image, dp_160 on each side, passing the app logo as the
        // fourth argument.
        val bitmap = CodeCreator.createQRCode(getJson(bean), getSizeDimen(R.dimen.dp_160), getSizeDimen(R.dimen.dp_160), logo)
        viewHolder?.setCodeImage(bitmap)
        viewHolder?.setHostText(bean.name, bean.pass)
    }

    override fun setProgress(press: String?) {
        viewHolder?.setProgress(press)
    }

    override fun getIPSet(): List<String>? {
        return viewHolder?.getIPSet()
    }

    override fun refreshData(list: List<Player>) {
        viewHolder?.refreshData(list)
    }

    override fun deleteData(ip: String?) {
        viewHolder?.deleteData(ip)
    }

    override fun canStart() {
        viewHolder?.canStart()
    }

    override fun showStart() {
        viewHolder?.showStart()
    }

    override fun startGame() {
        presenter?.startGame();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceviseCommandThread(event: CommandMessage) {
        presenter?.handCommend(event)
    }

    override fun onBackPressed() {
        // super runs first, and then backFinish hands leaving the room to the presenter.
        super.onBackPressed()
        backFinish()
    }

    override fun backFinish() {
        presenter?.backFinish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(getSelf())
        viewHolder?.destroy()
        presenter?.destroy()
    }

    /**
     * Returns this activity as its concrete type and is used in place of this throughout.
     */
    private fun getSelf(): GameRanksActivity {
        return this
    }


}
