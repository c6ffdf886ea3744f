/*
 * Home-screen actions written as extension functions on HomeActivity: menu routing, showing and
 * closing fragments over fragment_home, first-run dialogs with the guide, and importing emulator
 * cores. Importing runs as a sequential asynchronous chain: saveCore(index, list) hashes one core
 * with Md5Task, copies it into coreFolder with CopyTask, stores the result, then repeats for index
 * + 1. When the index runs past the list, the chain closes the shared LoadingDialog, which
 * initConfig opens before starting a ScanTask. handScanCore and handSdcardRetroArchCore are the
 * two entry points into that chain.
 */
package com.garberix.emu.main.handler

import android.support.v4.app.Fragment
import android.util.Log
import android.view.MenuItem
import android.view.View
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.api.getObj
import com.garberix.base.api.getSize
import com.garberix.base.manager.cleanFolder
import com.garberix.base.sdk.applyFilePermission
import com.garberix.base.sdk.backFragment
import com.garberix.base.sdk.cardAnimTransactionFragment
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.upDownAnimTransactionFragment
import com.garberix.brower.nozzle.OnCompleteFileHandlerListener
import com.garberix.brower.tools.CopyTask
import com.garberix.brower.tools.Md5Task
import com.garberix.brower.tools.ScanTask
import com.garberix.control.guide.NewbieGuide
import com.garberix.control.guide.core.Controller
import com.garberix.control.guide.listener.OnLayoutInflatedListener
import com.garberix.control.guide.model.GuidePage
import com.garberix.emu.R
import com.garberix.emu.analytics.EventReporter
import com.garberix.emu.cache.coreFolder
import com.garberix.emu.cache.getQQGroupKey
import com.garberix.emu.cache.hasShowDownloadTip
import com.garberix.emu.cache.hasShowTip
import com.garberix.emu.cache.queryCoreList
import com.garberix.emu.cache.saveCore
import com.garberix.emu.cache.scanGameConfigFile
import com.garberix.emu.cache.setShowTip
import com.garberix.emu.game.model.bean.Core
import com.garberix.emu.main.ui.activity.GameSortActivity
import com.garberix.emu.main.ui.activity.HomeActivity
import com.garberix.emu.main.ui.fragment.ScanContentFragment
import com.garberix.emu.main.ui.fragment.SelectCoreFragment
import com.garberix.emu.main.ui.fragment.SelectGameFragment
import com.garberix.emu.room.ui.activity.GameMarketActivity
import com.garberix.emu.room.ui.activity.GameOnlineActivity
import com.garberix.emu.tools.getJson
import com.garberix.emu.tools.joinQQGroup
import com.garberix.emu.widget.gamelist.resetRefresh
import com.garberix.emu.window.DisclaimerDialog
import com.garberix.emu.window.DownloadInstructionsDialog
import com.garberix.emu.window.LoadingDialog
import com.tencent.bugly.beta.Beta

/**
 * Returns getTrue() for every id, including ids that match no branch.
 */
internal fun HomeActivity.handlerMenu(item: MenuItem): Boolean {
    when (item.itemId) {
        R.id.menuOnline -> {
            GameOnlineActivity.start(currActivity)
        }
        R.id.menuQq -> {
            val activity = currActivity
            // The group key comes from the cache and is converted to a string and trimmed before
            // use.
            joinQQGroup(activity, getQQGroupKey().toString().trim())
            EventReporter.instance
                    .reportAddChat()
        }
        R.id.menuMenu -> {
            //点击了分类管理页
            GameSortActivity.launch(currActivity)
            EventReporter.instance
                    .reportCategory()
        }
        R.id.menu_market -> {
            GameMarketActivity.launch(currActivity)
            // The market screen slides in with a custom enter animation and uses no exit animation
            // (0).
            overridePendingTransition(R.anim.center_bottom_in, 0)
        }
    }
    return getTrue()
}


internal fun HomeActivity.showFromForGame() {
    // The dialog state and the fragment change happen only when applyFilePermission calls this
    // listener.
    applyFilePermission(currActivity, OnNextListener {
        viewHolder?.showDialog(true)
        upDownAnimTransactionFragment(supportFragmentManager, R.id.fragment_home,
                SelectGameFragment.newInstance())
    })
}

/**
 * The dialog state is set before the card-animated fragment is added; closeDialogFragment undoes
 * the two steps in reverse order.
 */
internal fun HomeActivity.showDialogFragment(dialogFragment: Fragment) {
    viewHolder?.showDialog(getTrue())
    cardAnimTransactionFragment(supportFragmentManager, R.id.fragment_home, dialogFragment)
}

internal fun HomeActivity.closeDialogFragment() {
    // Pops the back stack first, then clears the dialog state that showDialogFragment set.
    backFragment(supportFragmentManager)
    viewHolder?.showDialog(getFalse())
}

internal fun HomeActivity.selectCoreFragment(path: String?) {
    viewHolder?.showDialog(getTrue())
    // path is passed through to SelectCoreFragment unchanged.
    upDownAnimTransactionFragment(supportFragmentManager, R.id.fragment_home,
            SelectCoreFragment.newInstance(path))
}

internal fun cleanCore() {
    // Empties coreFolder, the same folder handlerInsertCore copies cores into, so those copies are
    // removed.
    cleanFolder(coreFolder)
}

private fun HomeActivity.showGuide() {
    // viewHolder!! throws if the view holder is not set yet, so the guide can only be shown after
    // it exists.
    NewbieGuide.with(currActivity)
            .setLabel("QQ")
            .alwaysShow(false)
            .addGuidePage(GuidePage.newInstance()
                    .addHighLight(viewHolder!!.getGuideView())
                    .setEverywhereCancelable(false)
                    .setLayoutRes(R.layout.dialog_guide_layout, R.id.tvSure)
                    .setOnLayoutInflatedListener(object : OnLayoutInflatedListener {
                        override fun onLayoutInflated(view: View, controller: Controller?) {

                        }
                    }))
            .show()
}

internal fun HomeActivity.showScanGame() {
    applyFilePermission(currActivity, OnNextListener {
        viewHolder?.showDialog(getTrue())
        upDownAnimTransactionFragment(supportFragmentManager, R.id.fragment_home,
                ScanContentFragment.newInstance())
    })
}

private fun showDownloadInstructions(activity: HomeActivity,
                                     listener: DownloadInstructionsDialog.OnCompleteListener) {
    // Shown only while the cached flag is set; when it is not, the listener is never called and
    // any chain waiting on it stops here.
    if (hasShowDownloadTip()) {
        DownloadInstructionsDialog.newInstance(false)
                .withActivity(activity)
                .setListener(listener)
                .showDialog()
        // 调用此接口，打开更新弹窗
        Beta.autoCheckUpgrade = true
    }
}

private fun showDisclaimer(activity: HomeActivity,
                           listener: DisclaimerDialog.OnCompleteListener) {
    // Same pattern as showDownloadInstructions: with the flag unset, nothing is shown and the
    // listener never runs.
    if (hasShowTip()) {
        DisclaimerDialog.newInstance(false)
                .withActivity(activity)
                .setListener(listener)
                .showDialog()
        // 调用此接口，打开更新弹窗
        Beta.autoCheckUpgrade = true
    }
}

// 加载配置文件
fun HomeActivity.initConfig(listener: ScanTask.OnScanResultListener?) {
    // Steps run in this order: reset refresh, start the update dialogs, scan config files, then
    // count stored cores. For example, 3 stored cores gives 3 < 5, so the loading dialog opens and
    // a scan starts; 5 or more skips both.
    resetRefresh(getTrue())
    // 完成更新
    completeUpdate()
    // 加载配置文件
    scanGameConfigFile()
    val coreList = queryCoreList()
    Log.e("coreJson", "" + getJson(coreList))
    if (getSize(coreList) < 5) {
        LoadingDialog.getInstance().withActivity(this).setMessage("正在初始化")
                .showDialog()
        // 首次安装应用，没有core文件
        ScanTask.build().createTask(listener)
    }
}

// 完成更新
fun HomeActivity.completeUpdate() {
    // With the disclaimer flag set, the chain is disclaimer, then clearing the flag, then download
    // instructions (only if their flag is set), then the guide. Otherwise the chain starts at the
    // download instructions.
    if (hasShowTip()) {
        showDisclaimer(this, object : DisclaimerDialog.OnCompleteListener {
            override fun complete() {
                setShowTip(false)
                showDownloadInstructions(this@completeUpdate, object : DownloadInstructionsDialog.OnCompleteListener {
                    override fun complete() {
                        this@completeUpdate.showGuide()
                    }
                })
            }
        })
    } else if (hasShowDownloadTip()) {
        showDownloadInstructions(this, object : DownloadInstructionsDialog.OnCompleteListener {
            override fun complete() {
                this@completeUpdate.showGuide()
            }
        })
    }
    // 显示新手教程
    if (hasShowTip()) {
        showGuide()
    }
}

// 处理扫描core
fun handScanCore(json: String?) {
    // Merges the scanned json with the local folders and starts the import chain at index 0.
    saveCore(0, getCoreFileList(json))
}

// 已存在retroArch 内核
fun handSdcardRetroArchCore() {
    // Indexing [0] needs at least one .so under the Download folder; with none, this throws before
    // any saving happens.
    val coreList = getExitCoreSdcardRetroArch().toList()
    Log.d("ExitCoreSdcardRetroArch", "handSdcardRetroArchCore:name->" + coreList[0].name)
    Log.d("ExitCoreSdcardRetroArch", "handSdcardRetroArchCore:md5Code->" + coreList[0].md5Code)
    Log.d("ExitCoreSdcardRetroArch", "handSdcardRetroArchCore:corePath->" + coreList[0].corePath)
    saveCore(0, coreList)
}

private fun saveCore(index: Int, list: List<Core>) {
    // When getObj gives null for this index, the chain has ended: the loading dialog closes and
    // nothing more is scheduled.
    val item = list.getObj(index) ?: run {
        LoadingDialog.getInstance().closeDialog()
        return
    }
    saveCore(item, object : OnCompleteFileHandlerListener {
        override fun complete(fileName: String?, newPath: String?, md5Code: String?) {
            // Stores the core before moving to the next one, so cores are saved one at a time in
            // list order. If a callback never fires, the chain stalls and the dialog stays open.
            saveCore(fileName, newPath, md5Code)
            saveCore(index + 1, list)
        }
    })
}

private fun saveCore(core: Core, listener: OnCompleteFileHandlerListener?) {
    // The MD5 is computed from the source path before copying, and the copy step then carries that
    // value forward.
    Md5Task.build().createMd5Code(core.corePath, object : Md5Task.OnCreateMd5Listener {
        override fun createMd5(md5Code: String?) {
            handlerInsertCore(core, md5Code, listener)
        }
    })

}

private fun handlerInsertCore(core: Core, md5Code: String?, listener: OnCompleteFileHandlerListener?) {
    CopyTask.build()
            .startTask(core.corePath, coreFolder, object : CopyTask.OnCopyCompleteListener {
                // fileName and newPath come from the copy, while md5Code is the hash of the source
                // file.
                override fun copyComplete(fileName: String?, newPath: String) {
                    Log.e("new core path", "" + newPath)
                    listener?.complete(fileName, newPath, md5Code)
                }
            })

}
