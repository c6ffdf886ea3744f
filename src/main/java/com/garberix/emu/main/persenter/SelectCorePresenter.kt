/*
 * Loads every stored core from the cache and tells the model which index, if any, matches a given
 * core path. init stores the model and path, initializes the model, then queries.
 */
package com.garberix.emu.main.persenter

import android.app.Activity
import com.garberix.base.common.BasePresenter
import com.garberix.emu.cache.queryCoreList
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.main.model.SelectCoreModel

class SelectCorePresenter(activity: Activity): BasePresenter<Activity>(activity),
    SelectCoreModel.Presenter {

    private var model : SelectCoreModel.Model? = null
    private var path : String? = null

    override fun init(model: SelectCoreModel.Model?, path: String?) {
        this.model = model
        this.path = path
        this.model?.init()
        getCoreList()
    }

    override fun getCoreList() {
        val coreList = queryCoreList()
        val requestSelect = getSelectedCore(coreList, path)
        this.model?.noticeCoreList(coreList,requestSelect)
    }

    /**
     * Returns the first matching index, or -1 when there is no path, no list or no match. For
     * cores with paths a, b, b and path b, the result is 1.
     */
    override fun getSelectedCore(cores: List<Core>?, path: String?) : Int{
        if(path.isNullOrEmpty()) return -1
        if(cores == null) return -1
        cores.forEachIndexed { index, core ->
            if(core.corePath == path) return index
        }
        return -1
    }
}
