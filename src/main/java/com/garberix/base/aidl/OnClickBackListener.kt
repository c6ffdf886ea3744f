/*
 * A View.OnClickListener that must also implement a parameterless backFinish method.
 */
package com.garberix.base.aidl

import android.view.View

interface OnClickBackListener : View.OnClickListener {
    fun backFinish()
}
