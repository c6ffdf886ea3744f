/*
 * The presenter loads cores and picks the index that matches a path; the Model shows the list with
 * that index.
 */
package com.garberix.emu.main.model

import com.garberix.emu.game.model.bean.Core

class SelectCoreModel{
    interface Presenter{
        fun init(model: Model?, path: String?)
        fun getCoreList()
        fun getSelectedCore(set: List<Core>?, path: String?): Int
    }
    interface Model{
        fun init()
        fun noticeCoreList(list: List<Core>?, selectedCoreIndex: Int)
    }
}
