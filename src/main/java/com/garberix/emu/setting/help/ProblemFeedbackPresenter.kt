/*
 * Loads a web page into the feedback model 1200 ms after the presenter is initialized.
 */
package com.garberix.emu.setting.help

import android.os.Handler
import com.garberix.base.common.BasePresenter
import com.garberix.emu.setting.model.ProblemFeedbackModel
import com.garberix.emu.setting.ui.activity.ProblemFeedbackActivity

class ProblemFeedbackPresenter(

    activity: ProblemFeedbackActivity

) : BasePresenter<ProblemFeedbackActivity>(activity), ProblemFeedbackModel.Presenter {

    private var model : ProblemFeedbackModel.Model? = null

    override fun init(model: ProblemFeedbackModel.Model) {
        this.model = model
        this.model?.init()
        loadHtml()
    }

    override fun loadHtml() {
        // Handler() binds to the calling thread's Looper, so init must run on a thread that has
        // one. The model field is read only when the delayed task fires.
        Handler().postDelayed({
            model?.loadData("https://survey.example/feedback.aspx")
        }, 1200L)
    }

}
