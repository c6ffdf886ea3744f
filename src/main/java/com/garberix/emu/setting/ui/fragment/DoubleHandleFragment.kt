/*
 * Shows and saves the key mapping used when two controllers are connected, as a left list and a
 * right list. Both lists are built from menus and from item maps read from ProcessDataManager's
 * doubleHandle. initView registers the fragment on EventBus and builds the ViewHolder; onDestroy
 * unregisters it. A SettingEvent with action 1 refreshes both adapters. Any other action runs
 * collectMapping, which stores the raw maps and a stick flag through putDoubleHandle; its key-code
 * map is then saved as JSON under "double_handle" with SpAPI and passed to saveKeyJson. Left and
 * right codes are built with separate functions, and the right list refuses its touch item.
 */
package com.garberix.emu.setting.ui.fragment

import android.annotation.SuppressLint
import android.content.ContentValues
import android.support.design.internal.NavigationMenu
import android.support.v7.view.SupportMenuInflater
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.garberix.base.aidl.OnCallbackListener
import com.garberix.base.aidl.OnClickMenuListener
import com.garberix.base.api.SpAPI
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.base.widget.VSpacesItemDecoration
import com.garberix.control.scroll.OverScrollDecoratorHelper
import com.garberix.emu.R
import com.garberix.emu.bluetooth.BluetoothManager
import com.garberix.emu.cache.content.ProcessDataManager
import com.garberix.emu.cache.saveKeyJson
import com.garberix.emu.setting.handler.getDoubleLeftMap
import com.garberix.emu.setting.handler.getDoubleRightMap
import com.garberix.emu.setting.handler.getMapping
import com.garberix.emu.setting.handler.getGameType
import com.garberix.emu.setting.handler.getKeyAction
import com.garberix.emu.setting.handler.getKeyCode
import com.garberix.emu.setting.handler.getLeftKeyCode
import com.garberix.emu.setting.handler.getRightKeyCode
import com.garberix.emu.setting.handler.handleMenu
import com.garberix.emu.setting.model.event.SettingEvent
import com.garberix.emu.setting.ui.activity.SettingActivity
import com.garberix.emu.setting.ui.adapter.HandleLeftAdapter
import com.garberix.emu.setting.ui.adapter.HandleRightAdapter
import com.garberix.emu.tools.getJson
import com.garberix.emu.window.LocalWindow
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * @title:双手柄连接映射.
 * @type:Fragment.
 */
class DoubleHandleFragment : BaseFragment() {
    /**
     * Null until initView runs; an event arriving before that skips collectMapping, and getJson
     * receives null.
     */
    private var viewHolder: ViewHolder? = null
    private var leftAdapter: HandleLeftAdapter? = null
    private var rightAdapter: HandleRightAdapter? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_double_handle)
    }

    override fun initView(view: View) {
        // The isRegistered check keeps a repeated initView from registering twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewHolder = ViewHolder(view)
    }

    /**
     * 读取游戏类型
     */
    private fun readGameType() = getGameType(currActivity as SettingActivity)

    /**
     * Wires both lists and the left icon once, in init; mapping is reused across collectMapping
     * calls.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val leftIcon = getView(R.id.ivLeft) as ImageView
        private val leftList = getView(R.id.leftList) as RecyclerView
        private val rightList = getView(R.id.rightList) as RecyclerView //右侧手柄映射列表
        private val mapping = HashMap<String, String>()

        init {
            // One window instance is shared by the menu listeners of both lists.
            val window = LocalWindow.newInstance()
            val itemSpace = resources.getDimensionPixelSize(R.dimen.dp_8)

            //初始化双手柄映射设置
            val doubleHandle = ProcessDataManager.build().init().doubleHandle
            // The icon is chosen only here, from BluetoothManager's isShow3Time(), so a later
            // change shows only when the view is rebuilt.
            leftIcon.setImageResource(if (BluetoothManager.build().isShow3Time()) R.mipmap.icon_handle_left3 else R.mipmap.icon_handle_left)
            //左侧手柄的映射
            leftList.apply {
                addItemDecoration(VSpacesItemDecoration(itemSpace))
                // The adapter gets the game type once, but each click reads it again through
                // readGameType, which casts currActivity to SettingActivity.
                leftAdapter = HandleLeftAdapter(readGameType(), leftMenu(), getDoubleLeftMap(doubleHandle), object : OnClickMenuListener {
                    override fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener) {
                        // The left listener passes getTrue() and the right one getFalse(); that
                        // flag is the only argument that differs.
                        handleMenu(window, parent, item, position, readGameType(), getTrue(), callBack)
                    }

                    override fun canClick(id: Int?): Boolean {
                        // Every left item is clickable.
                        return true
                    }
                })
                adapter = leftAdapter
            }

            //右侧手柄的映射
            rightList.apply {
                addItemDecoration(VSpacesItemDecoration(itemSpace))
                rightAdapter = HandleRightAdapter(readGameType(), rightMenu(), getDoubleRightMap(doubleHandle), object : OnClickMenuListener {
                    override fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener) {
                        handleMenu(window, parent, item, position, readGameType(), getFalse(), callBack)
                    }

                    override fun canClick(id: Int?): Boolean {
                        // Only R.id.menuTouch is refused; a null id is not equal to it, so it
                        // counts as clickable.
                        return id != R.id.menuTouch //触摸项不可点击
                    }
                })
                adapter = rightAdapter
            }

            OverScrollDecoratorHelper.setUpOverScroll(leftList, 0)
            OverScrollDecoratorHelper.setUpOverScroll(rightList, 0)
        }

        //左侧手柄的Menu
        @SuppressLint("RestrictedApi")
        private fun leftMenu(): Menu {
            // Builds a new menu on each call from mapping_left_menu; the suppression covers the
            // restricted support-library classes.
            val menu = NavigationMenu(context)
            val inflater = SupportMenuInflater(context)
            inflater.inflate(R.menu.mapping_left_menu, menu)
            return menu
        }

        //右侧手柄的Menu
        @SuppressLint("RestrictedApi")
        private fun rightMenu(): Menu {
            // Same as leftMenu, but inflated from mapping_right_menu.
            val menu = NavigationMenu(context)
            val inflater = SupportMenuInflater(context)
            inflater.inflate(R.menu.mapping_right_menu, menu)
            return menu
        }

        /**
         * 收集所有的键值对
         */
        fun collectMapping(): HashMap<String, String> {
            // Clearing first keeps entries from an earlier call out of this result.
            mapping.clear()
            val leftMap = leftAdapter!!.getItemMap()
            var isRocker = false
            leftMap.keys.forEach {
                // Both sides call getKeyCode with "2", but left codes are turned into keys with
                // getLeftKeyCode and right codes with getRightKeyCode.
                val keyCode = getKeyCode("2", it)
                val keyAction = getKeyAction(leftMap[it])
                // Item "1103" is not mapped; it only sets isRocker, which becomes true when its
                // action is -1. Any other item maps to its action as decimal text, so action 5 is
                // stored as "5".
                if (it.equals("1103")) {//选择项暂存
                    if (keyAction == -1) {
                        isRocker = true
                    }
                } else {//其它可操作的项设置为单机键位映射
                    mapping[keyCode.getLeftKeyCode()] = "" + keyAction
                }
            }

            val rightMap = rightAdapter!!.getItemMap()
            rightMap.keys.forEach {
                val keyCode = getKeyCode("2", it)
                val keyAction = getKeyAction(rightMap[it])
                // The right list also skips item "1103", so it appears only in the raw right map
                // saved below.
                if (it.equals("1103")) { //隐藏的选择项跳过
                } else { //其它可操作的项设置为单机键位映射
                    mapping[keyCode.getRightKeyCode()] = "" + keyAction
                }
            }

            //设置杆映射与选择映射，相关key也保存下来
            val ct = ContentValues()
            ct.put("double_left_map", getJson(leftMap))
            ct.put("double_right_map", getJson(rightMap))
            ct.put("double_is_rocker", isRocker)
            // Runs on every non-refresh event, before onResetThread stores the key-code JSON under
            // "double_handle".
            ProcessDataManager.build().init().putDoubleHandle(ct)
            Log.e("isRocker", "" + isRocker + "    ")
            return mapping
        }
    }

    /**
     * 界面值发生改变
     */
    @Subscribe(threadMode = ThreadMode.MAIN) fun onResetThread(event: SettingEvent) {
        // Only action 1 means redraw; any other value, including new ones, falls into the save
        // branch.
        if (event.action == 1) {
            leftAdapter?.refresh()
            rightAdapter?.refresh()
        } else {
            val json = getJson(viewHolder?.collectMapping())
            Log.e("json", "" + json)
            // The same JSON goes to SpAPI and, through getMapping with the "HANDLE" type, to
            // saveKeyJson.
            SpAPI.putString("double_handle", json)

            //更新映射数据（主线程执行）
            saveKeyJson(getMapping("double_handle","HANDLE",json))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the registration done in initView.
        EventBus.getDefault().unregister(this)
    }

    private var cache: HashMap<String, String>? = null
    fun clearCache() {
        cache?.clear()
    }

    companion object {
        fun newInstance(): DoubleHandleFragment {
            return DoubleHandleFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
