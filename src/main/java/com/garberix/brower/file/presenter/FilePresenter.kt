package com.garberix.brower.file.presenter

import com.garberix.base.common.BasePresenter
import com.garberix.brower.file.ui.activity.FileBrowerActivity

/**
 *
 * MVP 架构 为数据服务类
 * V 带入的 Activity
 * */

class FilePresenter(ac: FileBrowerActivity) : BasePresenter<FileBrowerActivity>(ac) {


}
