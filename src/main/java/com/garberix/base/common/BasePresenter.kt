/*
 * Presenter base that holds its activity and forwards common activity calls to it; bindView must
 * be given a non-null view before getView is used, since getView throws otherwise.
 */
package com.garberix.base.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.view.View
import java.io.File

open class BasePresenter<A : Activity> {

    var activity: A
    var contentView: View? = null

    constructor(ac: A) {
        activity = ac
    }

    open fun bindView(view: View?) {
        contentView = view
    }

    fun getView(): View {
        return contentView!!
    }

    fun getIntent(): Intent {
        return activity.intent
    }

    fun getExternalFilesDir(type: String): File {
        return activity.getExternalFilesDir(type)
    }

    fun runOnUiThread(action: Runnable) {
        activity.runOnUiThread(action)
    }

    fun bindService(service: Intent, serviceConnection: ServiceConnection) {
        // BIND_AUTO_CREATE creates the service if needed for as long as the binding exists.
        activity.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE)
    }


    fun startActivity(intent: Intent) {
        activity.startActivity(intent)
    }


    fun finish() {
        activity.finish()
    }


}
