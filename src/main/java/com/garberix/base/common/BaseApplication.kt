/*
 * Keeps the running application in a companion field set in onCreate, so getApplication on any
 * instance, including one from build, returns it.
 */
package com.garberix.base.common

import android.app.Application
import android.support.multidex.MultiDexApplication

open class BaseApplication : MultiDexApplication() {

    companion object {

        private var app: Application? = null

        fun build(): BaseApplication = BaseApplication()

    }

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    fun getApplication(): Application {
        return app!!
    }


}
