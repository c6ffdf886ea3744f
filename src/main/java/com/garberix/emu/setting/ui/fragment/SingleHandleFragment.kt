/*
 * Edits the button mapping for a single handle, split into a left and a right list, and saves it
 * on request. initView registers with EventBus and builds the inner ViewHolder, whose init fills
 * both lists from the single-handle data in ProcessDataManager and assigns the fragment's two
 * adapter fields. A SettingEvent with action 1 refreshes both adapters. Any other action calls
 * collectMappings, which writes the raw lists and the rocker flag back to ProcessDataManager and
 * returns a key-code map that is stored as JSON. Both adapters must exist before a save, since
 * collectMappings dereferences them with !!.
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
import com.garberix.base.widget.VSpacesItemDecoration
import com.garberix.control.scroll.OverScrollDecoratorHelper
import com.garberix.emu.R
import com.garberix.emu.bluetooth.BluetoothManager
import com.garberix.emu.cache.saveKeyJson
import com.garberix.emu.cache.content.ProcessDataManager
import com.garberix.emu.setting.handler.getGameType
import com.garberix.emu.setting.handler.getKeyAction
import com.garberix.emu.setting.handler.getKeyCode
import com.garberix.emu.setting.handler.getLeftKeyCode
import com.garberix.emu.setting.handler.getMapping
import com.garberix.emu.setting.handler.getSingleLeftMap
import com.garberix.emu.setting.handler.getSingleRightMap
import com.garberix.emu.setting.handler.handleMenu
import com.garberix.emu.setting.model.event.SettingEvent
import com.garberix.emu.setting.ui.activity.SettingActivity
import com.garberix.emu.setting.ui.adapter.HandleLeftAdapter
import com.garberix.emu.tools.getJson
import com.garberix.emu.window.LocalWindow

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SingleHandleFragment : BaseFragment() {

    private var leftAdapter: HandleLeftAdapter? = null
    private var rightAdapter: HandleLeftAdapter? = null
    private var viewHolder: ViewHolder? = null

    /**
     * Recomputed on every read by casting currActivity, so the fragment must be hosted by a
     * SettingActivity or the cast throws.
     */
    private val gameType: String?
        get() = getGameType(currActivity as SettingActivity)

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return inflater.createView(container, R.layout.fragment_single_handle)
    }

    override fun initView(view: View) {
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        viewHolder = ViewHolder(view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onResetThread(event: SettingEvent) {
        if (event.action == 1) {
            if (leftAdapter != null) {
                leftAdapter?.refresh()
            }

            if (rightAdapter != null) {
                rightAdapter?.refresh()
            }

        } else {
            // The same JSON is written to SpAPI under "single_handle" and also passed to
            // saveKeyJson, wrapped by getMapping with type "HANDLE".
            val typeMap = viewHolder?.collectMappings()
            val json = getJson(typeMap)
            Log.e("json", "" + json)
            SpAPI.putString("single_handle", json)
            val mapping = getMapping("single_handle", "HANDLE", json)
            saveKeyJson(mapping)
        }
    }

    /**
     * Declared inner so that its init can assign the fragment's leftAdapter and rightAdapter and
     * read gameType and resources.
     */
    private inner class ViewHolder(view: View) : BaseViewHolder(view) {
        private val leftList: RecyclerView = getView(R.id.leftList)
        private val rightList: RecyclerView = getView(R.id.rightList)
        private val leftImage: ImageView = getView(R.id.ivLeft)
        private val singleView: View = getView(R.id.viewSingle)
        private val resultMap = HashMap<String, String>()

        init {
            // One LocalWindow instance is shared by the click handlers of both lists.
            val localWindow = LocalWindow.newInstance()
            val margin = this@SingleHandleFragment.resources.getDimensionPixelSize(R.dimen.dp_8)
            val handle = ProcessDataManager.build().init().singleHandle
            // The image is icon_handle_horizon3 when BluetoothManager reports isShow3Time, and
            // icon_handle_horizon otherwise.
            leftImage.setImageResource(if (BluetoothManager.build().isShow3Time()) {
                R.mipmap.icon_handle_horizon3
            } else {
                R.mipmap.icon_handle_horizon
            })
            leftList.addItemDecoration(VSpacesItemDecoration(margin))
            // Both adapters get the same gameType and click handling and differ only in menu
            // resource and stored map. canClick returns true for any id, so every item opens
            // handleMenu.
            leftAdapter = HandleLeftAdapter(gameType, createLeftMenu(),
                handle.getSingleLeftMap(), object : OnClickMenuListener {
                override fun canClick(id: Int?): Boolean {
                    return true
                }

                override fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener) {
                    handleMenu(localWindow, parent, item, position, gameType, getFalse(), callBack)
                }
            })
            leftList.adapter = leftAdapter

            rightList.addItemDecoration(VSpacesItemDecoration(margin))
            rightAdapter = HandleLeftAdapter(gameType, createRightMenu(),
                handle.getSingleRightMap(), object : OnClickMenuListener {
                override fun canClick(id: Int?): Boolean {
                    return true
                }
                override fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener) {
                    handleMenu(localWindow, parent, item, position, gameType, getFalse(), callBack)
                }
            })
            rightList.adapter = rightAdapter

            OverScrollDecoratorHelper.setUpStaticOverScroll(singleView, 0)
        }

        fun collectMappings(): HashMap<String, String> {
            // Cleared first because the same HashMap instance is returned on each call, so entries
            // from an earlier save do not linger.
            resultMap.clear()
            val leftItemMap = leftAdapter!!.getItemMap()
            val leftItemMapIt = leftItemMap.keys.iterator()
            // Stays false when the left map has no "1103" entry. Otherwise the action of that
            // entry decides it: action -1 gives true, and action 5 gives false.
            var isRocker = false
            while (leftItemMapIt.hasNext()) {
                val key = leftItemMapIt.next()
                val keyCode = getKeyCode("1", key)
                val action = getKeyAction(leftItemMap[key])
                // "1103" is not mapped to a key; its action only sets the rocker flag
                if (key == "1103") {
                    if (action == -1) {
                        isRocker = true
                    } else {
                        isRocker = false
                    }
                } else {
                    // Left keys are converted with getKeyCode("1", key) and then getLeftKeyCode. A
                    // right entry that yields the same code later overwrites this value.
                    resultMap[keyCode.getLeftKeyCode()] = "" + action
                }
            }
            // The right list has no special key, so each of its entries goes into resultMap.
            val rightItemMap = rightAdapter!!.getItemMap()
            val rightItemMapIt = rightItemMap.keys.iterator()
            while (rightItemMapIt.hasNext()) {
                val key = rightItemMapIt.next()
                val keyCode = getKeyCode("1", key)
                val action = getKeyAction(rightItemMap[key])
                resultMap[keyCode.getLeftKeyCode()] = "" + action
            }

            // Persists the unconverted item maps as JSON, plus the rocker flag, through
            // ProcessDataManager, separately from the converted map returned to the caller.
            val cv = ContentValues()
            cv.put("single_left_map", getJson(leftItemMap))
            cv.put("single_right_map", getJson(rightItemMap))
            cv.put("single_is_rocker", isRocker)
            ProcessDataManager.build().init().putSingleHandle(cv)
            Log.e("isRocker", "" + isRocker)
            return resultMap
        }

        @SuppressLint("RestrictedApi")
        private fun createLeftMenu(): Menu {
            val menu = NavigationMenu(context)
            val menuInflater =
                SupportMenuInflater(context)
            menuInflater.inflate(R.menu.mapping_left_single_menu, menu)
            return menu
        }

        @SuppressLint("RestrictedApi")
        private fun createRightMenu(): Menu {
            val menu = NavigationMenu(context)
            val menuInflater =
                SupportMenuInflater(context)
            menuInflater.inflate(R.menu.mapping_right_single_menu, menu)
            return menu
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {

        /**
         * Takes no mapping argument, unlike the key fragments; its data comes from
         * ProcessDataManager and the host activity.
         */
        fun newInstance(): SingleHandleFragment {
            return SingleHandleFragment()
        }
    }
}
