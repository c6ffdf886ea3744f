/*
 * Thin helpers that set the navigation icon and click handler, logo, title, subtitle, menu and
 * colors on a support Toolbar. Some are extensions and some take the toolbar as a parameter.
 */
package com.garberix.base.sdk

import android.support.v7.widget.Toolbar
import android.view.View

/**
 * <pre>
 * desc: ToolBar的一些基础封装
 * </pre>
 *
 */

//toolbar左侧按钮
fun Toolbar.setLeftIcon(icon: Int, listener: View.OnClickListener?) {
    changeIcon(this, icon)
    // A null listener clears any earlier navigation click handler.
    setNavigationOnClickListener(listener)
}

//更换左边按钮icon
fun changeIcon(toolbar: Toolbar, icon: Int) {
    toolbar.setNavigationIcon(icon)
}

//左侧按钮定义为Logo
fun setLogo(toolbar: Toolbar, logoId: Int) {
    toolbar.setLogo(logoId)
}

//更换标题颜色
fun Toolbar.setTitleColor(color: Int) {
    // The value is passed through getColor before it is applied, as setBackgroundColor also does.
    setTitleTextColor(getColor(color))
}

//设置标题
fun setTitle(toolbar: Toolbar, title: String?) {
    toolbar.setTitle(title)
}

//设置副标题
fun setSubtitle(toolbar: Toolbar, title: String) {
    toolbar.setSubtitle(title)
}

//添加menu点击事件
fun setMenu(toolbar: Toolbar, menuId: Int, listener: Toolbar.OnMenuItemClickListener?) {
    // The menu is inflated before the listener is attached, and each call inflates its items into
    // the toolbar's menu again.
    toolbar.inflateMenu(menuId)
    toolbar.setOnMenuItemClickListener(listener)
}

//添加menu
fun setMenu(toolbar: Toolbar, menuId: Int) {
    toolbar.inflateMenu(menuId)
}

//设置背景颜色
fun setBackgroundColor(toolbar: Toolbar, color: Int) {
    toolbar.setBackgroundColor(getColor(color))
}
