package com.garberix.emu.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SlidingDrawer

/**
 * 游戏列表item的滑出菜单: the game's menu slides up over the cover when its handle (the "more"
 * icon) is tapped or dragged. The layout names the handle and content children with
 * android:handle and android:content; open, close and their listeners are the drawer's own.
 */
@Suppress("DEPRECATION")
class GameSlidingLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SlidingDrawer(context, attrs, defStyleAttr)
