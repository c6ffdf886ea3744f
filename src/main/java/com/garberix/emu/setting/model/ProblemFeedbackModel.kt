/*
 * Declares a view contract that takes string content and can finish, plus a presenter bound to it
 * through init.
 */
package com.garberix.emu.setting.model

class ProblemFeedbackModel {
    interface Model {
        fun init()
        fun loadData(content:String)
        fun backFinish()
        fun finishActivity()
    }

    interface Presenter {
        fun init(model: Model)
        fun loadHtml()
    }
}
