/*
 * Groups the two contracts of the game screen. Model is the view side, and it is also a
 * NavigationView item-selected listener. Presenter receives the Model in init and is itself a
 * SurfaceHolder.Callback2. Presenter takes key, joystick and motion input and handles saving
 * history and mappings.
 */
package com.garberix.library.game.model

import android.content.Intent
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SurfaceHolder
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.game.model.event.MappingEvent
import com.garberix.library.CoreInfo
import com.garberix.library.GameBtnInfo

class GameModel {

    /**
     * Because Model extends OnNavigationItemSelectedListener, it can be passed directly to
     * WindowMenu.setNavigationItemSelectedListener.
     */
    interface Model : NavigationView.OnNavigationItemSelectedListener {

        /**
         * Here the callback may be null, while the Presenter's getCallback returns a non-null one.
         */
        fun getCallback(): SurfaceHolder.Callback2?

        fun getGameType(): String?

        /**
         * 初始化View
         */
        fun init()

        /**
         * 载入结束，显示控制按钮
         */
        fun loadComplete(isSuccess: Boolean)

        /**
         * 核心初始化
         */
        fun handCoreInit(mappingType: String?)

        /**
         * 跳过预览，立即进入游戏
         */
        fun skip(bool: Boolean)

        /**
         * 更换前端view
         */
        fun switchTouchFragment(fragment: Fragment)

        /**
         * 设置GameView的位置
         */
        fun setGameViewParams(isSkin: Boolean, skinType: String)

        /**
         * load success, closeManager touch layout
         */
        fun closeManager()

        /**
         * load success, showMappingManager touch layout
         */
        fun showMappingManager()

    }

    /**
     * Extending SurfaceHolder.Callback2 lets the presenter be registered with a SurfaceHolder for
     * surface created, changed, destroyed and redraw-needed calls.
     */
    interface Presenter : SurfaceHolder.Callback2 {

        /**
         * Presenter itself implements SurfaceHolder.Callback2, so it is a type-valid value to
         * return here.
         */
        fun getCallback(): SurfaceHolder.Callback2

        /**
         * Both the game type and the selected game type may be null.
         */
        fun getGameType(): String?

        fun getSelectGameType(): String?

        fun getMapping(): Mapping

        /**
         * Model 初始化
         */
        fun init(model: Model?)

        /**
         * 又点了back键
         */
        fun dispatchKeyEvent(event: KeyEvent?): Boolean

        /**
         * 捕捉键盘攻击，并发给模拟器
         */
        fun controlKeyEvent(pressed: Boolean, port: Short, action: Short)

        /**
         * 捕捉摇杆控制信息，并发给模拟器
         */
        fun controlRockerEvent(port: Int, array: IntArray)

        /**
         * 初始化按钮
         */
        fun initKey(keyArray: Array<GameBtnInfo?>?, coreInfo: CoreInfo)

        /**
         * 显示相应的handle
         */
        fun showTouchFragment(fragmentType: String?)

        /**
         * This has no argument, unlike showTouchFragment, which takes the fragment type to show.
         */
        fun showCurrTouchFragment()

        /**
         * The Boolean follows the Android View convention, where true means the event was
         * consumed.
         */
        fun onGenericMotionEvent(event: MotionEvent?): Boolean
        // 跳过
        fun skip(bool: Boolean)

        // 进入游戏并开启监听
        fun readHistory(intent: Intent?)

        // 暂停，保存数据
        fun saveHistory(pauseType: Int)

        // 保存映射
        fun saveAndExit()

        // 埋点控制
        fun buriedPoint()

        // 控制后台挂起
        fun onPause()

        // 处理handle 映射修改
        fun handShowHandleFragment(event: MappingEvent)

        // 侧边栏菜单选择
        fun selectMenu(item: MenuItem)

    }
}
