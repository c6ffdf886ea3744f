/*
 * Shows the splash screen, reports the auto-save and shock settings, and asks for storage,
 * location and phone-state permissions. When next() is called, SplashPresenter sets up files,
 * hasInit becomes true, and the presenter moves on. Lifecycle hooks are handed to shared handler
 * functions.
 */
package com.garberix.emu.main.ui.activity

import android.Manifest
import android.view.View

import com.garberix.base.common.BaseActivity
import com.garberix.base.manager.judgePermission
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.analytics.EventReporter
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.cache.iShock
import com.garberix.emu.main.handler.handlerBackPressed
import com.garberix.emu.main.handler.handlerStart
import com.garberix.emu.main.handler.handlerStop
import com.garberix.emu.main.handler.handlerWindowFocusChanged
import com.garberix.emu.main.model.SplashModel
import com.garberix.emu.main.persenter.SplashPresenter

class SplashActivity : BaseActivity(), SplashModel.Model {

    var presenter: SplashPresenter? = null
        private set

    /**
     * Stays false until next() runs; hasInit() exposes it so callers can tell whether initFile has
     * happened.
     */
    private var hasInit: Boolean = false
    override fun getContentView(): View = createView(this, R.layout.activity_splash)

    override fun initView(view: View) {
        presenter = SplashPresenter(this, this)
        presenter?.bindView(view)
        applySettings()
    }

    private fun applySettings() {
        EventReporter.instance.reportSettings(isAutoSave(), iShock())
    }

    override fun onStart() {
        // handlerStart runs before the base class onStart.
        handlerStart()
        super.onStart()
    }

    override fun hasInit(): Boolean = hasInit

    override fun checkPermission() {
        // This activity is passed as the last argument, alongside the four permissions.
        judgePermission(currActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE), this)
    }

    override fun next() {
        // hasInit is set after initFile and before presenter.next, so anything reached from next
        // already sees true.
        presenter?.initFile()
        hasInit = true
        presenter?.next()
    }

    override fun onBackPressed() {
        handlerBackPressed()
        super.onBackPressed()
    }

    override fun onStop() {
        super.onStop()
        // A splash that finished for the home screen has not gone to the background.
        if (!isFinishing) handlerStop()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        handlerWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }
}
