/*
 * Fills one row of a key-mapping list from a MenuItem: its title, the label of the key tag now
 * assigned to it, and a click target. keyMap is keyed by the item's order as a string and holds
 * key tags. getKeyValue turns a tag into a display label, and some labels change with gameType. A
 * click is handed to the listener with a callback, and that callback updates both the label and
 * the shared keyMap entry.
 */
package com.garberix.emu.setting.model.viewholder

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garberix.base.aidl.OnCallbackListener
import com.garberix.base.aidl.OnClickMenuListener
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.tools.closeRotaAnim
import com.garberix.emu.tools.openRotaAnim

class HandleViewHolder(
    view: View
) : BaseViewHolder(view) {


    internal val viewMapping: View = getView(R.id.viewMapping)
    private val tvName = getView(R.id.tvName) as TextView
    internal val tvMapping = getView(R.id.tvMapping) as TextView
    internal val ivTag = getView(R.id.ivTag) as ImageView

    fun initData(
        gameType: String?,
        position: Int,
        item: MenuItem?,
        keyMap: HashMap<String, String>,
        listener: OnClickMenuListener?
    ) {
        // A null item leaves the row's views untouched, including any click listener set earlier.
        if (item == null) return
        tvName.text = item.title
        // The key is the item's order as a string, so order 3 looks up "3". A missing entry passes
        // null and shows an empty label.
        tvMapping.text = getKeyValue(keyMap["" + item.order], gameType)
        viewMapping.setOnClickListener {
            // A null listener makes the comparison false, so the click is ignored. The rotate
            // animation starts only when canClick returns true.
            if (listener?.canClick(item.itemId) == true) {
                openRotaAnim(ivTag)
                // openRotaAnim before this call and closeRotaAnim in dismiss mark the start and
                // end of the listener's interaction on ivTag.
                listener.clickMenu(viewMapping, item, position, object : OnCallbackListener {
                    override fun callBack(keyTag: String) {
                        tvMapping.text = getKeyValue(keyTag, gameType)
                        // The caller's HashMap is changed in place, so the new tag stays in the
                        // map that was passed to initData.
                        keyMap["" + item.order] = keyTag
                    }

                    override fun dismiss() {
                        closeRotaAnim(ivTag)
                    }
                })
            }
        }
    }


    /**
     * Unknown or null tags give an empty string. Only A, B, X, Y, select, L and R depend on
     * gameType. For example, tag "9" gives button_c under "JJ", button_skill_x under "PSP" and
     * button_x otherwise.
     */
    internal fun getKeyValue(keyTag: String?, gameType: String?): String {
        return when (keyTag) {
            "8" -> getA(gameType)
            "0" -> getB(gameType)
            "9" -> getX(gameType)
            "1" -> getY(gameType)
            "3" -> getString(R.string.button_start)
            "2" -> getSelect(gameType)
            "10" -> getL(gameType)
            "11" -> getR(gameType)
            "12" -> getString(R.string.button_l2)
            "13" -> getString(R.string.button_r2)
            "14" -> getString(R.string.button_l3)
            "15" -> getString(R.string.button_r3)
            "16" -> getString(R.string.button_cross)
            "17" -> getString(R.string.button_rocker)
            "4" -> getString(R.string.button_skill_up)
            "5" -> getString(R.string.button_skill_down)
            "6" -> getString(R.string.button_skill_left)
            "7" -> getString(R.string.button_skill_right)
            else -> ""
        }
    }

    /**
     * Only the exact, case-sensitive string "JJ" switches to the coin label; null or any other
     * type gets select.
     */
    private fun getSelect(gameType: String?): String {
        return if (gameType == "JJ") {
            getString(R.string.button_coin)
        } else {
            getString(R.string.button_select)
        }
    }

    /**
     * Under "MD" the L and R tags show the C and Z labels; C is also the X label under "JJ".
     */
    private fun getL(gameType: String?): String {
        return if (gameType == "MD") {
            getString(R.string.button_c)
        } else {
            getString(R.string.button_l)
        }
    }

    private fun getR(gameType: String?): String {
        return if (gameType == "MD") {
            getString(R.string.button_z)
        } else {
            getString(R.string.button_r)
        }
    }

    /**
     * Only "PSP" switches A and B to the skill labels; every other value, null included, uses the
     * plain ones.
     */
    private fun getA(gameType: String?): String {
        return if (gameType == "PSP") getString(R.string.button_skill_a)
        else getString(R.string.button_a)
    }

    private fun getB(gameType: String?): String {
        return if (gameType == "PSP") getString(R.string.button_skill_b)
        else getString(R.string.button_b)
    }

    private fun getX(gameType: String?): String {
        return when (gameType) {
            "PSP" -> getString(R.string.button_skill_x)
            "JJ" -> getString(R.string.button_c)
            else -> getString(R.string.button_x)
        }
    }

    private fun getY(gameType: String?): String {
        return when (gameType) {
            "PSP" -> getString(R.string.button_skill_y)
            "JJ" -> getString(R.string.button_d)
            else -> getString(R.string.button_y)
        }
    }

}
