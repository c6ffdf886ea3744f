/*
 * Binds the home screen layout and relays its events. init wires the toolbar menu, the game
 * adapter and the drawer to a HomeModel.Model listener. The other methods are thin calls that push
 * games, dialogs and focus changes into those views. The drawer is locked against swipes and opens
 * only from the left view's menu click, and every close posts a SettingDrawerFirstLayout event.
 * The adapter's select index is shared with the scroll bar, which reads and moves it. init must
 * run before the other methods so the adapter is attached to the list.
 */
package com.garberix.emu.main.model.viewholder

import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getApplication
import com.garberix.control.common.RecyclerScrollBar
import com.garberix.emu.R
import com.garberix.emu.cache.hasShowTipOfClick
import com.garberix.emu.cache.setShowTipOfClick
import com.garberix.emu.game.model.bean.Game
import com.garberix.emu.main.model.HomeModel
import com.garberix.emu.main.model.event.SettingDrawerFirstLayout
import com.garberix.emu.main.ui.adapter.GameAdapter
import com.garberix.emu.tools.startHomeAnim
import com.garberix.emu.widget.LeftView
import com.garberix.emu.widget.gamelist.GameListView
import com.garberix.emu.widget.gamelist.showDialogBg
import org.greenrobot.eventbus.EventBus

class HomeViewHolder(view: View) : BaseViewHolder(view) {
    private val viewMenu = getView<View>(R.id.viewMenu)
    private val drawLayout = getView(R.id.drawLayout) as DrawerLayout
    private val leftView = getView(R.id.leftView) as LeftView
    private val vRedDot = getView<View>(R.id.v_upgrade_hint_dot)    // 侧边菜单小红点
    private val toolbar = getView(R.id.toolbar) as Toolbar
    private val gameList = getView(R.id.gameList) as GameListView
    private val scrollBar = getView(R.id.scrollBar) as RecyclerScrollBar
    private val dialogBg = getView<View>(R.id.dialogBg)
    private val ivLight = getView(R.id.ivLight) as ImageView
    /**
     * Holds the games and the current selection; the scroll bar callbacks below read and change
     * its select value.
     */
    private var adapter = GameAdapter()

    fun init(listener: HomeModel.Model){
        // An empty listener still makes the menu view clickable, so taps on it are consumed and do
        // nothing further.
        viewMenu.setOnClickListener{ }
        toolbar.inflateMenu(R.menu.home_menu)
        toolbar.setOnMenuItemClickListener(listener)
        leftView.hideIcon()
        leftView.asCircle().setIcon(R.mipmap.icon_head)
        // Locked closed means the user cannot swipe the drawer open; the programmatic openDrawer
        // call from the left view still opens it.
        drawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        leftView.setMenuListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                drawLayout.openDrawer(Gravity.START)
            }
        })
        drawLayout.addDrawerListener(object : DrawerLayout.DrawerListener{
            override fun onDrawerStateChanged(p0: Int) {
            }

            override fun onDrawerSlide(p0: View, p1: Float) {
            }

            override fun onDrawerClosed(p0: View) {
                // Posted on every close, whether by closeMenu or by the user, for any bus
                // subscriber of this event.
                EventBus.getDefault().post(SettingDrawerFirstLayout())
            }

            override fun onDrawerOpened(p0: View) {
            }

        })
        adapter.setListener(listener)
        gameList.setGameAdapter(adapter)
        // The scroll bar reads, sets and clears the selection only through the adapter, so both
        // always refer to the same index.
        scrollBar.bindRecycler(gameList, object : RecyclerScrollBar.OnScrollWithRecyclerViewListener {
            override fun resetSelectPosition() {
                adapter.select = -1
            }

            override fun selectPosition(select: Int) {
                Log.e("设置新焦点", "$select")
                adapter.selectPosition(select)
            }

            override fun getCurrSelectPosition(): Int {
                return adapter.select
            }
        })
        gameList.bindScrollBar(scrollBar)
    }

    fun startHomeAnim(){
        startHomeAnim(ivLight)
        // Reapplies the stored selection after the light animation starts; for example, select 3
        // calls selectPosition(3) again.
        adapter.selectPosition(adapter.select)
    }

    fun showDialog(isShow: Boolean){
        showDialogBg(dialogBg, isShow)
    }

    fun getGuideView(): View{
        // The menuQq view exists inside the toolbar only after init has inflated home_menu, so
        // this lookup depends on init having run.
        return toolbar.findViewById(R.id.menuQq)
    }

    fun closeMenu(){
        drawLayout.closeDrawers()
    }

    fun setHandle(isHandle: Boolean){
        adapter.isHandle = isHandle
    }

    fun refreshData(list: ArrayList<Game>){
        adapter.setGames(list)
    }

    fun refreshItem(game: Game){
        adapter.updateGame(game)
    }

    fun createGame(game: Game){
        adapter.addGame(game)
    }

    fun removeGame(gameId: String){
        adapter.removeGame(gameId)
    }

    /**
     * 显示或隐藏某個UI的紅點
     * @param isShow true显示，否则隐藏
     */
    fun isShowUpgradeHint(isShow: Boolean){
        // Showing the dot is unconditional; hiding it first checks the stored click-tip flag.
        if(isShow){
            vRedDot.visibility = View.VISIBLE
        }else{
            // The toast appears once per set flag: clearing it right after keeps later hides
            // silent until the flag is set again.
            if(hasShowTipOfClick()){
                Toast.makeText(getApplication(), "已是最新版本", Toast.LENGTH_SHORT).show()
                setShowTipOfClick(false)
            }
            vRedDot.visibility = View.GONE
        }
    }

    //强制主界面的焦点失效
    fun isAwake(isAwake: Boolean){
        // Focus is switched off whatever isAwake is; only the awake call receives the flag.
        gameList.isFocusable = false
        gameList.isFocusableInTouchMode = false
        gameList.awake(isAwake)
    }
}
