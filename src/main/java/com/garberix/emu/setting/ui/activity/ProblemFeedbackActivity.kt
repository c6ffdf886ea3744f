/*
 * Hosts the problem-feedback page in the web layout, acting as the ProblemFeedbackModel.Model for
 * ProblemFeedbackPresenter and passing its calls on to a ProblemFeedbackViewHolder. Back presses,
 * page loads and activity results all go through the holder.
 */
package com.garberix.emu.setting.ui.activity

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.emu.R
import com.garberix.emu.setting.help.ProblemFeedbackPresenter
import com.garberix.emu.setting.model.ProblemFeedbackModel
import com.garberix.emu.setting.model.viewholder.ProblemFeedbackViewHolder

class ProblemFeedbackActivity :BaseActivity(),ProblemFeedbackModel.Model {
    private var viewHolder: ProblemFeedbackViewHolder?=null

    companion object Launcher{
        fun start(context: Context){
            val intent = Intent(context,ProblemFeedbackActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getContentView(): View? = createView(R.layout.activity_web)

    /**
     * The holder must exist before presenter.init, since init and loadData reach it only through
     * ?. and would otherwise be skipped.
     */
    override fun initView(view: View) {
        val presenter : ProblemFeedbackModel.Presenter = ProblemFeedbackPresenter(this)
        viewHolder = ProblemFeedbackViewHolder(view)
        presenter.init(self())
    }
    override fun init() {
        viewHolder?.init(getString(R.string.text_problem_feedback),self(),this)
    }
    override fun finishActivity() {
        finish()
    }

    override fun backFinish() {
        viewHolder?.handlerBack()
    }

    /**
     * Every result is passed on after super without checking requestCode, so telling requests
     * apart is left to the holder.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewHolder?.onActivityResult(requestCode, resultCode, data)
    }
    override fun loadData(url: String) {
        Log.e("url","$url")
        viewHolder?.loadData(url)
    }

    /**
     * Back goes to handlerBack instead of finishing, as with the toolbar icon.
     */
    override fun onBackPressed() {
        backFinish()
    }

    private fun self() = this
}
