/*
 * Shows a folder-by-folder file picker. Each opened folder pushes a new FileBrowerFragment and
 * raises pageCount, while back or the toolbar icon pops one level, or closes the page at the first
 * level. Fragments post the tapped FileBean over EventBus: a folder opens a new level, and a file
 * ends the activity with its path through resultBack. fileBean keeps the current level so that its
 * parent can title the level shown after a pop. Callers start the page with startResult.
 */
package com.garberix.brower.file.ui.activity

import android.content.Intent
import android.support.v4.app.FragmentManager
import android.view.View
import com.garberix.base.aidl.OnNextListener
import com.garberix.base.common.BaseActivity
import com.garberix.base.constant.Config
import com.garberix.base.sdk.addFragment
import com.garberix.base.sdk.applyFilePermission
import com.garberix.base.sdk.backFragment
import com.garberix.base.sdk.createView
import com.garberix.base.systembean.FileBean
import com.garberix.brower.R
import com.garberix.brower.constant.BrowerConfig.Companion.FILE_NAME
import com.garberix.brower.constant.BrowerConfig.Companion.FILE_PATH
import com.garberix.brower.file.handler.getFileBean
import com.garberix.brower.file.handler.getFileTitle
import com.garberix.brower.file.handler.getParentFileBean
import com.garberix.brower.file.handler.resultBack
import com.garberix.brower.file.model.viewholder.FileBrowerViewHolder
import com.garberix.brower.file.ui.fragment.FileBrowerFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *
 * 文件浏览页面
 *
 * */

class FileBrowerActivity : BaseActivity() {
    //                记录当前路径
    private var fileBean: FileBean? = null

    //    整体UI控件
    private var holder: FileBrowerViewHolder? = null
    //    定义 fragment管理机制
    private var manager: FragmentManager? = null
    //   定义层级关系
    private var pageCount = 0

    /**
     * 返回页面内容布局
     */
    override fun getContentView() = createView(this, R.layout.activity_file_brower)

    /**
     * 页面 初始化操作
     */
    override fun initView(view: View) {
        //  注册 EventBus 事件监听
        EventBus.getDefault().register(this@FileBrowerActivity)
        // Assigned before noticeUI runs below, because changeTitle goes through holder?, which
        // would skip the title while holder is null.
        holder = FileBrowerViewHolder(view)
//        唯一管理器需要先提前传递初始化
        manager = supportFragmentManager
        holder?.run {
            initTitle(View.OnClickListener {
//                返回上一层级
                toLastPage()
            })
        }

//        页面数据的获取操作
//        此方法中包含的是文件目录 名称 以及层级的显示通过标题进行替换
        noticeUI(getFileBean())

    }

    companion object {
        /***
         *  申请文件权限后启动页面，并等待选中文件的结果回调
         */
        fun startResult(activity: BaseActivity, file: FileBean) {
            // The intent is built and launched only inside next, so nothing starts unless
            // applyFilePermission invokes that callback.
            applyFilePermission(activity, object : OnNextListener {
                override fun next() {
                    var intent = Intent(activity, FileBrowerActivity::class.java)
                    // These keys are the ones getFileBean reads back in initView to build the
                    // first level.
                    intent.putExtra(FILE_NAME, file.fileName)
                    intent.putExtra(FILE_PATH, file.filePath)
                    // 文件选择请求码
                    activity.startActivityForResult(intent, Config.FROM_FILE)
                }
            })
        }
    }

    /**
     * 更新UI：替换标题并添加新层级的 Fragment
     */
    private fun noticeUI(file: FileBean) {
        changeTitle(file)
        // Every level adds a fragment and one count. Opening the start folder and then two
        // subfolders leaves pageCount at 3.
        addFragment(manager, R.id.fragment_content, FileBrowerFragment.newInstance(file))
        pageCount++

    }

    /**
     * 替换Title名称
     *
     *
     */
    private fun changeTitle(file: FileBean) {
        // Stored so that toLastPage can derive the parent of the level it leaves.
        fileBean = file
        holder?.changeTitle(getFileTitle(file.fileName))

    }

    /**
     * 接收 Fragment 发布的文件Bean 事件
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun changeFileThead(file: FileBean) {
//        判断文件目录管控
        if (file.isFileType) {
//            此为文件夹
            noticeUI(file)
        } else {
//            选中文件，回传结果
            resultBack(file)

        }

    }

    //     页面返回时机 引导返回机制
    override fun onBackPressed() {
        // super.onBackPressed is not called, so back always goes through toLastPage, and the page
        // closes only from the first level.
        toLastPage()

    }

    //  返回上一层级，首层时关闭页面
    private fun toLastPage() {
        // From pageCount 3, back pops to 2, then to 1, and the next back calls finish. After each
        // pop the title comes from the parent of fileBean, so "/sdcard/a/b" shows "a". That parent
        // then becomes fileBean for the next pop.
        if (pageCount == 1) {
            finish()
        } else {
//            回退到上一层级
            backFragment(manager)
//           更新对于层级的计数器
            pageCount--
//    修改头部操作
            changeTitle(getParentFileBean(fileBean))

        }
    }

    /**
     * Undoes the EventBus registration from initView, so a destroyed activity receives no more
     * FileBean events.
     */
    override fun onDestroy() {
        super.onDestroy()
        //  注销 EventBus 事件监听
        EventBus.getDefault().unregister(this@FileBrowerActivity)
    }
}
