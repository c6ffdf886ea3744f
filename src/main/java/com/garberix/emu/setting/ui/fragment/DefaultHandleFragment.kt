/*
 * Shows and saves the default controller key mapping as two lists, left and right. Each list has
 * an adapter built from an inflated menu and from item maps read from ProcessDataManager's
 * defaultHandle. initView registers the fragment on EventBus and builds the ViewHolder, which
 * creates both adapters; onDestroy unregisters it. A SettingEvent with action 1 only refreshes the
 * adapters. Any other action runs collectMapping, which stores the raw item maps and a stick flag
 * through putDefaultHandle; its key-code map is then turned into JSON, written under
 * "default_handle" with SpAPI and passed to saveKeyJson.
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
import com.garberix.emu.cache.content.ProcessDataManager
import com.garberix.emu.cache.saveKeyJson
import com.garberix.emu.setting.handler.getDefaultLeftMap
import com.garberix.emu.setting.handler.getDefaultRightMap
import com.garberix.emu.setting.handler.getMapping
import com.garberix.emu.setting.handler.getGameType
import com.garberix.emu.setting.handler.getKeyAction
import com.garberix.emu.setting.handler.getKeyCode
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
 * @title:默认手柄映射.
 * @type:Fragment.
 */
class DefaultHandleFragment : BaseFragment() {
    /**
     * Null until initView runs; an event arriving before that skips collectMapping, and getJson
     * receives null.
     */
    private var viewHolder: ViewHolder? = null
    /**
     * Both adapters are assigned in the ViewHolder init block, before collectMapping can run, so
     * its !! dereferences hold.
     */
    private var leftAdapter: HandleLeftAdapter? = null
    private var rightAdapter: HandleRightAdapter? = null

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View {
        return inflater.createView(container, R.layout.fragment_default_handle)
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
     * Wires both lists once, in init; mapping is reused across collectMapping calls rather than
     * allocated per call.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val leftList = getView(R.id.leftList) as RecyclerView
        private val rightList = getView(R.id.rightList) as RecyclerView //右侧手柄映射列表
        private val mapping = HashMap<String, String>()

        init {
            // One window instance is shared by the menu listeners of both lists.
            val window = LocalWindow.newInstance()
            val itemSpace = resources.getDimensionPixelSize(R.dimen.dp_8)

            //初始化默认映射设置
            val defaultHandle = ProcessDataManager.build().init().defaultHandle
            //左侧手柄的映射
            leftList.apply {
                addItemDecoration(VSpacesItemDecoration(itemSpace))
                // The game type is read once for the adapter, but the listener calls readGameType
                // again on every click, so each click sees the activity's value at that moment.
                // readGameType casts currActivity to SettingActivity, so it fails under any other
                // host activity.
                leftAdapter = com.garberix.emu.setting.ui.adapter.HandleLeftAdapter(readGameType(), leftMenu(), getDefaultLeftMap(defaultHandle), object : OnClickMenuListener {
                    override fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener) {
                        // The left listener passes getTrue() and the right one getFalse(); that
                        // flag is the only difference between the two handlers.
                        handleMenu(window, parent, item, position, readGameType(), getTrue(), callBack)
                    }

                    override fun canClick(id: Int?): Boolean {
                        // Every item in the default left list is clickable.
                        return true
                    }
                })
                adapter = leftAdapter
            }

            //右侧手柄的映射
            rightList.apply {
                addItemDecoration(VSpacesItemDecoration(itemSpace))
                rightAdapter = com.garberix.emu.setting.ui.adapter.HandleRightAdapter(readGameType(), rightMenu(), getDefaultRightMap(defaultHandle), object : OnClickMenuListener {
                    override fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener) {
                        handleMenu(window, parent, item, position, readGameType(), getFalse(), callBack)
                    }

                    override fun canClick(id: Int?): Boolean {
                        return true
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
            // Builds a new menu on each call. The RestrictedApi suppression covers NavigationMenu
            // and SupportMenuInflater, which are support-library internals.
            val menu = NavigationMenu(context)
            val inflater = SupportMenuInflater(context)
            inflater.inflate(R.menu.mapping_left_default_menu, menu)
            return menu
        }

        //右侧手柄的Menu
        @SuppressLint("RestrictedApi")
        private fun rightMenu(): Menu {
            // Same as leftMenu, but inflated from mapping_right_default_menu.
            val menu = NavigationMenu(context)
            val inflater = SupportMenuInflater(context)
            inflater.inflate(R.menu.mapping_right_default_menu, menu)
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
                val keyCode = getKeyCode("0", it)
                val keyAction = getKeyAction(leftMap[it])
                // Item "1103" is never added to mapping; it only sets isRocker, which becomes true
                // when its action is -1 and otherwise stays false.
                if (it.equals("1103")) {//选择项暂存
                    if (keyAction == -1) {
                        isRocker = true
                    }
                } else {//其它可操作的项设置为单机键位映射
                    // Every other left item maps its key code to the action written as decimal
                    // text, so action 5 is stored as "5".
                    mapping[keyCode.getKeyCode()] = "" + keyAction
                }
            }

            val rightMap = rightAdapter!!.getItemMap()
            rightMap.keys.forEach {
                val keyCode = getKeyCode("0", it)
                val keyAction = getKeyAction(rightMap[it])
                // Item "2103" is left out of mapping and kept only in the raw right map saved
                // below.
                if (it.equals("2103")) { //隐藏的选择项跳过
                } else { //其它可操作的项设置为单机键位映射
                    // Both sides key on getKeyCode(), so when a right item yields the same key
                    // code as a left one, this later loop overwrites the left value.
                    mapping[keyCode.getKeyCode()] = "" + keyAction
                }
            }

            //设置杆映射与选择映射，相关key也保存下来
            val ct = ContentValues()
            // The raw item maps and the stick flag are saved together so the lists can be rebuilt
            // from defaultHandle next time.
            ct.put("default_left_map", getJson(leftMap))
            ct.put("default_right_map", getJson(rightMap))
            ct.put("default_is_rocker", isRocker)
            // Runs on every non-refresh event, before onResetThread stores the key-code JSON.
            ProcessDataManager.build().init().putDefaultHandle(ct)
            Log.e("isRocker", "" + isRocker + "    ")
            return mapping
        }
    }

    /**
     * 选项值发生改变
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
            // saveKeyJson, both under "default_handle".
            SpAPI.putString("default_handle", json)

            //更新映射数据（主线程执行）
            saveKeyJson(getMapping("default_handle","HANDLE",json))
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
        fun newInstance(): DefaultHandleFragment {
            return DefaultHandleFragment()
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
