/*
 * Shows a mapping overlay with two MappingListView lists, one for controller layouts and one for
 * core key mappings, and acts as the listener for both. Menu callbacks ask BluetoothManager for
 * availability, icons and colours of the three layout items (menuDouble, menuSingle, menuDefault).
 * noticeUI records the last item and clears the other list's selection, and clickMenuItem opens
 * SettingActivity to edit a mapping or layout. Tapping outside or the close icon runs
 * postMappingResult, which posts a MappingEvent or a CloseEvent on the default EventBus.
 * newInstance hands the Mapping over as JSON, and initView loads a Mapping with getMapping before
 * binding the ViewHolder.
 */
package com.garberix.emu.game.ui.fragment

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getColor
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.passJson
import com.garberix.control.scroll.OverScrollDecoratorHelper
import com.garberix.emu.R
import com.garberix.emu.bluetooth.BluetoothManager
import com.garberix.emu.game.handler.createNewPressKey
import com.garberix.emu.game.handler.getHandlePosition
import com.garberix.emu.game.handler.getKeyPosition
import com.garberix.emu.game.handler.getMapping
import com.garberix.emu.game.handler.getId
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.game.model.event.CloseEvent
import com.garberix.emu.game.model.event.MappingEvent
import com.garberix.emu.game.ui.activity.GameActivity
import com.garberix.emu.setting.handler.noneDefaultMap
import com.garberix.emu.setting.handler.noneDoubleMap
import com.garberix.emu.setting.handler.noneSingleMap
import com.garberix.emu.setting.ui.activity.SettingActivity
import com.garberix.emu.tools.itemAnim
import com.garberix.emu.tools.getJson
import com.garberix.emu.widget.MappingListView
import org.greenrobot.eventbus.EventBus

class MappingManagerFragment : BaseFragment(), MappingListView.OnClickMenuItemListener {
    /**
     * Null until initView runs, so every earlier call through it is skipped by the safe call.
     */
    private var viewHolder: ViewHolder? = null
    private var mapping: Mapping? = null
    /**
     * Starts at 0, which none of the generated resource ids equals. Until noticeUI runs,
     * postMappingResult therefore takes its else branch and only closes; a null item in noticeUI
     * has the same effect.
     */
    private var selectedItemId: Int? = 0

    override fun getContentView(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): View {
        return inflater.createView(container, R.layout.fragment_mapping_manager)
    }

    override fun initView(view: View) {
        // Must be set before bind, because bind passes mapping to getId to pick the recommended
        // key item.
        mapping = getMapping()
        viewHolder = ViewHolder(view)
        viewHolder?.bind(mapping?.gameType, this)
    }


    override fun selectMenuItem(item: MenuItem?) {
        EventBus.getDefault().post(MappingEvent(item?.itemId))
    }

    override fun noticeUI(item: MenuItem?) {
        val itemId = item?.itemId
        selectedItemId = item?.itemId
        // A layout id clears the key list's selection, and every other id, including null, clears
        // the handle list's. Only one of the two lists keeps a visible choice at a time.
        if (itemId == R.id.menuDouble
            || itemId == R.id.menuSingle
            || itemId == R.id.menuDefault
        ) {
            viewHolder?.clearKeySelection()
        } else {
            viewHolder?.clearHandleSelection()
        }
    }


    override fun isEdit(itemId: Int?): Boolean {
        // Each layout id returns the result of its own none*Map check; any other id, including
        // null, gives false.
        when (itemId) {
            R.id.menuDouble -> return noneDoubleMap()
            R.id.menuSingle -> return noneSingleMap()
            R.id.menuDefault -> return noneDefaultMap()
        }
        return false
    }

    override fun isAvailable(item: MenuItem?): Boolean {
        // The layout items depend on BluetoothManager's reported capabilities, while every other
        // item, and a null item, is always available.
        when (item?.itemId) {
            R.id.menuDouble -> return BluetoothManager.build().canDoubleHandle()
            R.id.menuSingle -> return BluetoothManager.build().canSingleHandle()
            R.id.menuDefault -> return BluetoothManager.build().hasDefaultHandle()
        }
        return true
    }


    override fun clickMenuItem(item: MenuItem?) {
        // Core items call startWithMapping with a fixed code and a new press key made from the
        // current mapping and that core's name. Layout items call startWithType with a fixed code
        // and the running game type. Unmatched ids do nothing.
        when (item?.itemId) {
            R.id.menuMd -> {
                SettingActivity.startWithMapping(
                    currActivity,
                    1,
                    createNewPressKey(mapping, "PicoDrive")
                )
            }
            R.id.menuPsp -> {
                SettingActivity.startWithMapping(
                    currActivity,
                    2,
                    createNewPressKey(mapping, "PPSSPP")
                )
            }
            R.id.menuFc -> {
                SettingActivity.startWithMapping(
                    currActivity,
                    3,
                    createNewPressKey(mapping, "FB Alpha 2012")
                )
            }
            R.id.menuGba -> {
                SettingActivity.startWithMapping(
                    currActivity,
                    4,
                    createNewPressKey(mapping, "mGBA")
                )
            }
            R.id.menuNes -> {
                SettingActivity.startWithMapping(
                    currActivity,
                    5,
                    createNewPressKey(mapping, "FCEUmm")
                )
            }
            R.id.menuDouble -> {
                SettingActivity.startWithType(
                    currActivity,
                    7,
                    runningGameType
                )
            }
            R.id.menuSingle -> {
                SettingActivity.startWithType(
                    currActivity,
                    6,
                    runningGameType
                )
            }
            R.id.menuDefault -> {
                SettingActivity.startWithType(
                    currActivity,
                    8,
                    runningGameType
                )
            }
            else -> {
            }
        }
    }


    override fun getIcon(item: MenuItem?): Drawable? {
        // Double checks hasDoubleHandle, single checks hasLeftHandle, and default checks
        // hasDefaultHandle. When the handle is present, isShow3Time picks the "3" variant, which
        // default does not have. Other items keep their own menu icon, and a null item gives null.
        when (item?.itemId) {
            R.id.menuDouble -> {
                if (!BluetoothManager.build().hasDoubleHandle()) {
                    return ContextCompat.getDrawable(
                        currActivity,
                        R.mipmap.icon_double_gamepad_off
                    )
                } else {
                    if (BluetoothManager.build().isShow3Time()) {
                        return ContextCompat.getDrawable(
                            currActivity,
                            R.mipmap.icon_double_gamepad3
                        )
                    } else {
                        return ContextCompat.getDrawable(
                            currActivity,
                            R.mipmap.icon_double_gamepad
                        )
                    }
                }
            }
            R.id.menuSingle -> {
                if (!BluetoothManager.build().hasLeftHandle()) {
                    return ContextCompat.getDrawable(
                        currActivity,
                        R.mipmap.icon_horizon_gamepad_off
                    )
                } else {
                    if (BluetoothManager.build().isShow3Time()) {
                        return ContextCompat.getDrawable(
                            currActivity,
                            R.mipmap.icon_horizon_gamepad3
                        )
                    } else {
                        return ContextCompat.getDrawable(
                            currActivity,
                            R.mipmap.icon_horizon_gamepad
                        )
                    }
                }
            }
            R.id.menuDefault -> {
                if (BluetoothManager.build().hasDefaultHandle()) {
                    return ContextCompat.getDrawable(
                        currActivity,
                        R.mipmap.icon_default_gamepad
                    )
                } else {
                    return ContextCompat.getDrawable(
                        currActivity,
                        R.mipmap.icon_default_gamepad_off
                    )
                }
            }
        }
        return item?.icon
    }

    override fun getColor(item: MenuItem?): Int {
        // Uses the same presence checks as getIcon: white when present, color_close when absent,
        // white for every other id. The inner calls pass an Int, so they resolve to the
        // resource-id getColor and not back into this method.
        when (item?.itemId) {
            R.id.menuDouble -> {
                return if (BluetoothManager.build().hasDoubleHandle())
                    getColor(R.color.white)
                else getColor(R.color.color_close)
            }
            R.id.menuSingle -> {
                return if (BluetoothManager.build().hasLeftHandle())
                    getColor(R.color.white)
                else getColor(R.color.color_close)
            }
            R.id.menuDefault -> {
                return if (BluetoothManager.build().hasDefaultHandle())
                    getColor(R.color.white)
                else getColor(R.color.color_close)
            }
        }
        return getColor(R.color.white)
    }


    /**
     * Runs when the user taps outside the panel or its close icon. A controller layout that isEdit
     * reports true closes the overlay instead of applying it. Core key mappings are always applied,
     * and having no recognised selection just closes.
     */
    private fun postMappingResult() {
        // Example: with menuDouble last noticed and isEdit true, this posts CloseEvent(getTrue()).
        // With isEdit false it posts MappingEvent(menuDouble), and the five core ids always post
        // their MappingEvent.
        when (selectedItemId) {
            R.id.menuDouble,
            R.id.menuSingle,
            R.id.menuDefault -> {
                if (isEdit(selectedItemId)) {
                    EventBus.getDefault().post(CloseEvent(getTrue()))
                } else {
                    EventBus.getDefault().post(MappingEvent(selectedItemId))
                }
            }
            R.id.menuPsp,
            R.id.menuMd,
            R.id.menuFc,
            R.id.menuNes,
            R.id.menuGba -> {
                EventBus.getDefault().post(MappingEvent(selectedItemId))
            }
            else ->
                EventBus.getDefault().post(CloseEvent(getTrue()))
        }
    }

    /**
     * Re-read from the activity on each access, so a layout click uses the game type current at
     * click time; the host must be a GameActivity.
     */
    private val runningGameType: String?
        get() = (currActivity as GameActivity).getGameType()

    companion object {
        fun newInstance(mapping: Mapping?): MappingManagerFragment {
            val fragment = MappingManagerFragment()
            // The mapping travels as JSON through passJson rather than as a field, so a fresh
            // instance from the no-arg constructor can carry it.
            fragment.passJson(getJson(mapping))
            return fragment
        }
    }

    /**
     * Inner so the click handlers can reach postMappingResult and the fragment's mapping.
     */
    private inner class ViewHolder internal constructor(contentView: View) :
        BaseViewHolder(contentView) {
        private val outsideView: View
        private val closeButton: View
        private val handleListView: MappingListView
        private val keyListView: MappingListView

        fun bind(gameType: String?, listener: MappingListView.OnClickMenuItemListener) {
            // Both dismiss targets run the same path, so closing via the icon and tapping outside
            // decide the result identically.
            outsideView.setOnClickListener {
                postMappingResult()
            }
            closeButton.setOnClickListener {
                postMappingResult()
            }
            handleListView.setOnClickMenuItemListener(listener)
            keyListView.setOnClickMenuItemListener(listener)
            // The fragment is the only listener for both lists. Which list an item came from is
            // told apart purely by its menu id in noticeUI and postMappingResult.
            keyListView.recommend(getId(mapping))
            handleListView.layoutAnimation = itemAnim
            handleListView.overScrollMode = View.OVER_SCROLL_NEVER
            keyListView.layoutAnimation = itemAnim
            keyListView.overScrollMode = View.OVER_SCROLL_NEVER

            OverScrollDecoratorHelper.setUpOverScroll(
                handleListView,
                1
            )
            OverScrollDecoratorHelper.setUpOverScroll(
                keyListView,
                1
            )
            // The starting positions of both lists come from the game type that initView read from
            // the mapping.
            keyListView.initPoisition(getKeyPosition(gameType))
            handleListView.initPoisition(getHandlePosition(gameType))
        }

        fun clearKeySelection() {
            keyListView.select(-1)
        }

        fun clearHandleSelection() {
            handleListView.select(-1)
        }

        /**
         * Runs during construction, before bind can be called, and assigns the four views. The two
         * casts throw if the layout's list ids are not MappingListView.
         */
        init {
            outsideView = getView(R.id.viewOut)
            closeButton = getView(R.id.ivClose)
            handleListView = getView(R.id.handleList) as MappingListView
            keyListView = getView(R.id.keyList) as MappingListView
        }
    }
}
