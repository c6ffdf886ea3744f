/*
 * Shows help content in the shared web layout: the activity is the WebModel.Model that
 * HelpPresenter calls back into, and it passes those calls on to a WebViewHolder.
 */
package com.garberix.emu.setting.ui.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.setting.help.HelpPresenter
import com.garberix.emu.setting.model.WebModel
import com.garberix.emu.setting.model.viewholder.WebViewHolder

class HelpActivity :BaseActivity(),WebModel.Model{
    private var webViewHolder:WebViewHolder?=null

    companion object Launcher{
        fun start(context: Context){
            val intent = Intent(context,HelpActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): View? = createView(R.layout.activity_web)

    /**
     * The holder is created before presenter.init so that init or loadData calls reaching this
     * activity find it; before that, the ?. calls would drop them without notice.
     */
    override fun initView(view: View) {
        val presenter : WebModel.Presenter = HelpPresenter(this)
        webViewHolder = WebViewHolder(view)
        presenter.init(self())
    }
    override fun init() {
        webViewHolder?.init(getString(R.string.text_help),self())
    }
    override fun finishActivity() {
        finish()
    }

    override fun backFinish() {
        webViewHolder?.handlerBack()
    }

    override fun loadData(url: String) {
        Log.e("url","$url")
        webViewHolder?.loadData(url)
    }

    /**
     * System back takes the same path as the toolbar icon, stepping back through web history
     * before finishing.
     */
    override fun onBackPressed() {
        backFinish()
    }

    private fun self() = this
}
