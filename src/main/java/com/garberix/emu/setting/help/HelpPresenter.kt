/*
 * Loads the local help page into the WebModel after a fixed delay, once init supplies the model.
 */
package com.garberix.emu.setting.help

import android.app.Activity
import android.os.Handler
import com.garberix.base.common.BasePresenter
import com.garberix.emu.http.HttpConfig
import com.garberix.emu.setting.model.WebModel
import com.garberix.emu.setting.ui.activity.HelpActivity

class HelpPresenter(activity: HelpActivity) : BasePresenter<HelpActivity>(activity), WebModel.Presenter {

    private var model: WebModel.Model? = null

    override fun init(model: WebModel.Model) {
        this.model = model
        this.model?.init()
        this.loadHtml()
    }


    override fun loadHtml() {
        // Handler() binds to the calling thread's Looper, so loadHtml must run on a thread that
        // has one. The load waits 1200 ms.
        Handler().postDelayed({ model?.loadData(HttpConfig.LOCAL_HELP_URL) }, 1200)
    }
}
