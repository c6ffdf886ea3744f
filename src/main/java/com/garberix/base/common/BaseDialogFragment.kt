/*
 * Base dialog fragment that styles itself in onCreate, prepares its window in onCreateView, calls
 * initView once the activity exists, and sizes the window in onStart. setActivity must be called
 * before showDialog, since it supplies the fragment manager that show uses and the activity that
 * currActivity returns.
 */
package com.garberix.base.common

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.garberix.base.R
import com.garberix.base.constant.Config
import com.garberix.base.manager.hideBottomFullUI

/**
 * create returns the dialog built for an activity; subclasses may narrow its type.
 */
abstract class BaseDialogFragment : DialogFragment() {

    private var mActivity: AppCompatActivity? = null
    private var manager: FragmentManager? = null
    private var isShowing: Boolean = false
    open fun isWrap(): Boolean = true

    /**
     * 需要设置相關 dialog 的相關 行為
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStyle()

    }

    /**
     * 相關 dialog 樣式
     */
    open fun initStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogTheme)

    }


    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Runs before the subclass view is built; the window then never takes input focus, and
        // hideBottomFullUI is applied to it.
        dialog.window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        hideBottomFullUI(dialog.window)
        return getContentView(inflater, container)

    }

    /**
     * 獲取 dialog 內容
     */
    abstract fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View?

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView(this.view!!)

    }

    /**
     * 初始化 UI
     */
    abstract fun initView(view: View)

    override fun onStart() {
        super.onStart()
        setDialogParam()


    }


    val currActivity: BaseActivity
        get() = mActivity!! as BaseActivity

    fun setActivity(activity: AppCompatActivity) {
        mActivity = activity
        manager = activity.supportFragmentManager
    }

    /**
     * 設置 dialog 參數
     */
    open fun setDialogParam() {
        val window = dialog!!.window!!
        val params = window.attributes
        // isWrap true gives wrap-content on both axes and false gives match-parent on both, so
        // width and height always share one mode.
        params.width = if (isWrap()) WindowManager.LayoutParams.WRAP_CONTENT
        else WindowManager.LayoutParams.MATCH_PARENT
        params.height = if (isWrap()) WindowManager.LayoutParams.WRAP_CONTENT
        else WindowManager.LayoutParams.MATCH_PARENT
        addAnim(params)
        // The edited params only take effect once assigned back to the window, after addAnim has
        // had its chance to change them.
        window.attributes = params

    }

    /**
     * add 動畫
     */
    open fun addAnim(params: WindowManager.LayoutParams) {

    }

    abstract fun create(activity: AppCompatActivity): Any

    open fun finish() {

    }

    open fun showDialog() {
        isShowing = true
        show(manager, Config.DIALOG_TAG)

    }

    open fun closeDialog() {
        finish()
        // finish runs on every close, but dismiss only once showDialog has been called on this
        // instance.
        if (isShowing) {
            dismiss()
        }

    }


}
