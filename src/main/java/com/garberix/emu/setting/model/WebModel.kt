/*
 * Declares a view that receives string content and can finish, plus a presenter bound to it
 * through init.
 */
package com.garberix.emu.setting.model

class WebModel {
    interface Model {
        fun loadData(content: String)
        fun init()
        fun backFinish()
        fun finishActivity()
    }

    interface Presenter {
        fun init(model: Model)
        fun loadHtml()
    }
}
