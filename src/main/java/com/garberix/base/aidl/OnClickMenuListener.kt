/*
 * Pairs a menu-click handler, which gets the view, item, position and callback, with an id check.
 */
package com.garberix.base.aidl

import android.view.MenuItem
import android.view.View

interface OnClickMenuListener {

    fun clickMenu(parent: View, item: MenuItem, position: Int, callBack: OnCallbackListener)
    fun canClick(id: Int?): Boolean
}
