/*
 * Starts app-wide services when the Application is created. It opens the database through
 * MigrationHelper and keeps a DaoSession in the companion. It then sets up SpAPI preferences and
 * analytics, and configures the Bugly upgrade hooks. EmuApplication.daoSession stays null until
 * onCreate has run.
 */
package com.garberix.emu

import android.os.Build
import android.util.Log
import android.widget.Toast
import com.talmetec.xanalyticssdk.XAnalyticsConfigure
import com.garberix.base.api.SpAPI
import com.garberix.base.api.getAppVersionNum
import com.garberix.base.common.BaseApplication
import com.garberix.brower.constant.getDBName
import com.garberix.emu.cache.hasShowTip
import com.garberix.emu.greendao.DaoMaster
import com.garberix.emu.greendao.DaoSession
import com.garberix.emu.greendao.MigrationHelper
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo
import com.tencent.bugly.beta.upgrade.UpgradeListener

public class EmuApplication : BaseApplication() {

    companion object {
        /**
         * Shared across the app, but its setter is private, so only initServices assigns it.
         */
        var daoSession: DaoSession? = null
            private set

        private fun setDaoSession(daoSession: DaoSession?) {
            Companion.daoSession = daoSession
        }
    }

    override fun onCreate() {
        super.onCreate()
        initServices()
    }

    private fun initServices() {
        // MigrationHelper's writable database is wrapped in a DaoMaster, and one session is
        // created and kept for the process.
        setDaoSession(
                DaoMaster(MigrationHelper(this, getDBName()).writableDatabase)
                        .newSession())

        SpAPI.init(this, getString(R.string.prefsname))

        // The launch time in epoch milliseconds is written after SpAPI.init has set up the store
        // named by R.string.prefsname.
        SpAPI.putLong("app_launch_time", System.currentTimeMillis())
        initAnalytics()
        // Automatic upgrade checking is off whenever hasShowTip() returns true.
        Beta.autoCheckUpgrade = !hasShowTip()
        Beta.upgradeStateListener = UpgradeStateHandler()
        // A non-null UpgradeInfo opens UpgradeActivity with it; a null one shows a short toast
        // instead.
        Beta.upgradeListener = object : UpgradeListener {
            override fun onUpgrade(p0: Int, p1: UpgradeInfo?, p2: Boolean, p3: Boolean) {
                if (p1 != null) {
                    UpgradeActivity.launch(getApplication(), p1)
                } else {
                    Toast.makeText(getApplication(), "没有更新", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The upgrade flag and both listeners are assigned before this call, so they are in place
        // when Bugly starts.
        Bugly.init(this, "YOUR_BUGLY_APP_ID", true)
        Log.e("获取当前版本", getAppVersionNum(this, "com.garberix.emu").toString() + "    " + Build.BRAND)
    }

    private fun initAnalytics() {
        val xAnalyticsConfigure = XAnalyticsConfigure.getInstance(this)
                .setLogEnable(false)
                .init(this)
                .setTrackEnable(true)
                .setPageAutoTrackEnable(false)
        xAnalyticsConfigure.setWidgetAutoTrackEnable(false)
    }
}
