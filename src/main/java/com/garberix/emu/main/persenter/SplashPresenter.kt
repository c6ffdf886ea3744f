/*
 * Runs the splash screen. On bind it builds the view holder, asks the model to check permissions
 * and hands the holder this presenter. initFile creates the game folder and then calls next. next
 * opens the home screen only once the model reports it has initialized. The secondary constructor
 * is the only place the model is set.
 */
package com.garberix.emu.main.persenter

import android.content.Intent
import android.view.View
import com.garberix.base.api.SpAPI
import com.garberix.base.common.BasePresenter
import com.garberix.emu.cache.initGameFolder
import com.garberix.emu.cache.initKeyCache
import com.garberix.emu.main.model.SplashModel
import com.garberix.emu.main.model.viewholder.SplashViewHolder
import com.garberix.emu.main.ui.activity.HomeActivity
import com.garberix.emu.main.ui.activity.SplashActivity

class SplashPresenter(ac: SplashActivity) : BasePresenter<SplashActivity>(ac), SplashModel.Presenter {

    constructor(ac : SplashActivity,model: SplashModel.Model?) : this(ac){
        this.model = model
    }

    private var model : SplashModel.Model? = null
    private var viewHolder : SplashViewHolder? = null

    override fun bindView(view: View?) {
        super.bindView(view)
        viewHolder = SplashViewHolder(getView())
        model?.checkPermission()
        viewHolder?.init(this)
        // The flag is cleared before initKeyCache runs, so the key cache is set up on first launch
        // only.
        if(SpAPI.getBoolean("app_first",true)) {
            SpAPI.putBoolean("app_first",false)
            initKeyCache()
        }
    }

    override fun startCount() {
        viewHolder?.startCount()
    }

    override fun next() {
        // A null model or a false hasInit() leaves the splash screen open.
        if(model?.hasInit() == true) {
            HomeActivity.launch(activity)
            finish()
        }
    }

    /**
     * Starts HomeActivity with an explicit Intent and skips the hasInit check that next applies.
     */
    fun jumpToHome(i : Intent) {
        startActivity(Intent(activity, HomeActivity::class.java))
        finish()
    }

    override fun initFile() {
        // The game folder is created before next() may leave this screen.
        initGameFolder()
        next()
    }
}
