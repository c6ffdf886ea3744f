/*
 * Binds the splash screen. It shows the app version and wires the countdown view so that tapping
 * it and the count finishing both call listener.next.
 */
package com.garberix.emu.main.model.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.getAppVersion
import com.garberix.base.api.getPackageName
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.getApplication
import com.garberix.base.widget.CountTextView
import com.garberix.emu.R

class SplashViewHolder(view: View): BaseViewHolder(view){
    private val tvVersion = getView(R.id.tvVersion) as TextView
    private val tvCount = getView(R.id.tvCount) as CountTextView

    fun init(listener: OnNextListener){
        val application: Context = getApplication()
        // The version is read for the app's own package name through the application context.
        tvVersion.text = getAppVersion(application, getPackageName(application))
        tvCount.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                listener.next()
            }

        })
        tvCount.setOnCountCompleteListener(object : CountTextView.OnCountCompleteListener{
            override fun complete() {
                listener.next()
            }
        })
    }

    fun startCount(){
        // init only registers listeners; the countdown begins when this is called.
        tvCount.startCount()
    }
}
