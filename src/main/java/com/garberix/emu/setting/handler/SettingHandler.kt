/*
 * Connects the handle settings screen to its popup menus and key codes. handleMenu picks a menu
 * resource with getMenu, sizes it with getCount and positions it with getModel. It then routes
 * selections to an OnCallbackListener. getKeyCode and getKeyAction turn stored string tags into
 * KeyEvent codes or small integers, and unmatched tags fall back to sentinel values.
 */
package com.garberix.emu.setting.handler

import android.support.design.widget.NavigationView
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.PopupWindow
import com.garberix.base.aidl.OnCallbackListener
import com.garberix.base.sdk.getTrue
import com.garberix.emu.R
import com.garberix.emu.setting.ui.activity.SettingActivity
import com.garberix.emu.window.LocalWindow

/**
 * The rocker and touch items share one menu. Any other item, including null, uses the game type's
 * menu.
 */
fun getMenu(item: MenuItem?, gameType: String?) = if (item?.itemId == R.id.menuRocker || item?.itemId == R.id.menuTouch) {
    R.menu.window_rocker_menu
} else {
    getMenu(gameType)
}


/**
 * A null or unlisted game type gets the default hand menu.
 */
fun getMenu(gameType: String?) = when (gameType) {
    "JJ" -> R.menu.window_hand_fc
    "MD" -> R.menu.window_hand_md
    "PSP" -> R.menu.window_hand_psp
    else -> R.menu.window_hand_default
}


fun handleMenu(window: LocalWindow, parent: View, item: MenuItem?, position: Int, gameType: String?, isLeft: Boolean, callBack: OnCallbackListener) {
    // Calling this while the window is showing acts as a toggle: it only hides the window and sets
    // nothing up.
    if (window.isShowing()) {
        window.hide()
        return
    }

    val menu = getMenu(item, gameType)

    window.setup(parent, getModel(isLeft, position), getCount(menu))
            .setMenu(menu)
            .setItemListener(object : NavigationView.OnNavigationItemSelectedListener {
                override fun onNavigationItemSelected(menu: MenuItem): Boolean {
                    // The callback receives the item's titleCondensed text, not its id.
                    callBack.callBack(menu.titleCondensed.toString())
                    window.hide()
                    return getTrue()
                }
            }).setDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    callBack.dismiss()
                }
            }).display()
}


/**
 * Handle types "1" and "2" use the remapped face buttons. Every other type, including an empty
 * string, uses the fixed default table.
 */
fun getKeyCode(handleType: String, key: String) = when (handleType) {
    "1" -> getSelfKeyCode(handleType, key)

    "2" -> getSelfKeyCode(handleType, key)

    else -> getDefaultKeyCode(key)
}


// Face buttons are assigned differently for handle type "1" and the others
private fun getSelfKeyCode(handleType: String, key: String?) = run {
    // For "1", keyA to keyD are A, B, X and Y. For "2" they are B, Y, A and X. So tag "1104" gives
    // BUTTON_B on "1" and BUTTON_Y on "2".
    val isSingle = handleType == "1"
    val keyA = if (isSingle) KeyEvent.KEYCODE_BUTTON_A else KeyEvent.KEYCODE_BUTTON_B
    val keyB = if (isSingle) KeyEvent.KEYCODE_BUTTON_B else KeyEvent.KEYCODE_BUTTON_Y
    val keyC = if (isSingle) KeyEvent.KEYCODE_BUTTON_X else KeyEvent.KEYCODE_BUTTON_A
    val keyD = if (isSingle) KeyEvent.KEYCODE_BUTTON_Y else KeyEvent.KEYCODE_BUTTON_X

    // Unknown tags return 0 here but -3 in getDefaultKeyCode. "1103" and "2103" return -1 and -2
    // in both tables.
    when (key) {
        "1101" -> KeyEvent.KEYCODE_BUTTON_L1

        "1102" -> KeyEvent.KEYCODE_BUTTON_L2

        "1103" -> -1

        "1104" -> keyB

        "1105" -> keyC

        "1106" -> keyD

        "1107" -> keyA


        "2101" -> KeyEvent.KEYCODE_BUTTON_R1

        "2102" -> KeyEvent.KEYCODE_BUTTON_R2

        "2103" -> -2

        "2104" -> keyC

        "2105" -> keyA

        "2106" -> keyD

        "2107" -> keyB

        else -> 0
    }
}


private fun getDefaultKeyCode(key: String?) = when (key) {
    "1101" -> KeyEvent.KEYCODE_BUTTON_L2

    "1102" -> KeyEvent.KEYCODE_BUTTON_L1

    "1103" -> -1

    "1104" -> KeyEvent.KEYCODE_DPAD_UP

    "1105" -> KeyEvent.KEYCODE_DPAD_DOWN

    "1106" -> KeyEvent.KEYCODE_DPAD_LEFT

    "1107" -> KeyEvent.KEYCODE_DPAD_RIGHT

    "1108" -> KeyEvent.KEYCODE_BUTTON_START

    "2101" -> KeyEvent.KEYCODE_BUTTON_R2

    "2102" -> KeyEvent.KEYCODE_BUTTON_R1

    "2103" -> -2

    "2104" -> KeyEvent.KEYCODE_BUTTON_A

    "2105" -> KeyEvent.KEYCODE_BUTTON_B

    "2106" -> KeyEvent.KEYCODE_BUTTON_X

    "2107" -> KeyEvent.KEYCODE_BUTTON_Y

    "2108" -> KeyEvent.KEYCODE_BUTTON_SELECT

    else -> -3
}


/**
 * Tags "0" to "15" map to the same number, "16" to -2 and "17" to -1. Anything else, including
 * null, gives -3.
 */
fun getKeyAction(keyTag: String?) = when (keyTag) {
    "0" -> 0
    "1" -> 1
    "2" -> 2
    "3" -> 3
    "4" -> 4
    "5" -> 5


    "6" -> 6
    "7" -> 7
    "8" -> 8
    "9" -> 9
    "10" -> 10

    "11" -> 11
    "12" -> 12
    "13" -> 13
    "14" -> 14
    "15" -> 15

    "16" -> -2

    "17" -> -1


    else -> -3
}


/**
 * For example, 5.getLeftKeyCode() gives "L5" and 5.getRightKeyCode() gives "R5".
 */
fun Int.getLeftKeyCode() = "L" + this


fun Int.getRightKeyCode() = "R" + this


fun Int.getKeyCode() = "" + this


fun getGameType(activity: SettingActivity) = activity.intent.getStringExtra("game_type")


/**
 * Returns 16 for each hand menu, 2 for the rocker menu and 0 for any other id.
 */
fun getCount(menuId: Int) = when (menuId) {
    R.menu.window_hand_default,
    R.menu.window_hand_fc,
    R.menu.window_hand_md,
    R.menu.window_hand_psp
    -> 16

    R.menu.window_rocker_menu
    -> 2

    else
    -> 0
}


/**
 * Positions 3 and above give 0 for left and 1 for right. Lower positions give 2 and 3, so position
 * 1 on the right yields 3.
 */
fun getModel(isLeft: Boolean, position: Int) = if (position >= 3) if (isLeft) 0 else 1
else if (isLeft) 2 else 3
