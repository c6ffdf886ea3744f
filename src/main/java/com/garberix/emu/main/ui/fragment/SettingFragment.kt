/*
 * Drives a settings drawer made of two panels that swap visibility. It holds switches backed by
 * isAutoSave/putAutoSave and iShock/putShock, a button-opacity slider, version and upgrade
 * entries, and links to help, feedback, the disclaimer and an external web page. The fragment
 * keeps one ViewHolder, which is also the EventBus subscriber: setupListeners registers it and
 * onDestroy unregisters it. Between those two calls, it swaps panels on SettingDrawerFirstLayout
 * and SettingDrawerSecondLayout events and shows or hides the upgrade hint on UpgradePropmtEvent.
 * Several entries post MenuEvent(true) before opening anything.
 */
package com.garberix.emu.main.ui.fragment

import android.os.Handler
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatSeekBar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import com.garberix.base.api.getAppVersion
import com.garberix.base.common.BaseFragment
import com.garberix.base.common.BaseViewHolder
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.jumpWebBrower
import com.garberix.control.common.CommonSwitch
import com.garberix.emu.R
import com.garberix.emu.analytics.EventReporter
import com.garberix.emu.cache.isAutoSave
import com.garberix.emu.cache.iShock
import com.garberix.emu.cache.putAutoSave
import com.garberix.emu.cache.putShock
import com.garberix.emu.cache.setShowTipOfClick
import com.garberix.emu.main.model.event.MenuEvent
import com.garberix.emu.main.model.event.SettingDrawerFirstLayout
import com.garberix.emu.main.model.event.SettingDrawerSecondLayout
import com.garberix.emu.main.model.event.UpgradePropmtEvent
import com.garberix.emu.setting.ui.activity.HelpActivity
import com.garberix.emu.setting.ui.activity.ProblemFeedbackActivity
import com.garberix.emu.window.DisclaimerDialog
import com.garberix.emu.window.DownloadInstructionsDialog
import com.tencent.bugly.beta.Beta
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingFragment : BaseFragment() {

    override fun getContentView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.createView(container, R.layout.fragment_setting)


    override fun initView(view: View) {
        viewHolder = ViewHolder(view)
        // setupListeners registers this holder with EventBus, so it must run only once per holder;
        // EventBus rejects a second registration of the same subscriber.
        viewHolder?.setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the holder that setupListeners registered; if initView never ran, viewHolder
        // is null and nothing happens.
        viewHolder?.unregisterEvents()
    }

    /**
     * Set in initView and kept until onDestroy, which needs this same instance to unregister it.
     */
    private var viewHolder: ViewHolder? = null

    inner class ViewHolder(rootView: View) : BaseViewHolder(rootView) {

        /**
         * 菜单第一布局
         */
        private val firstLayout: LinearLayout = getView(R.id.llLayoutFirst)

        /**
         * 菜单第二布局
         */
        private val secondLayout: LinearLayout = getView(R.id.llLayoutSecond)
        private val backButton: AppCompatImageView = getView(R.id.iv_arrow_back)
        private val postbarLayout = getView<LinearLayout>(R.id.viewPostbarCommunication)
        private val alphaSeekBar: AppCompatSeekBar = getView(R.id.keyAlpha)
        /**
         * 按钮不透明度百分比
         */
        private val percentText: TextView = getView(R.id.tvPer)
        private val versionText: TextView = getView(R.id.tvVertical)
        private val upgradeHintText: TextView = getView(R.id.tvUpgradeHintlabel)
        /**
         * 点击查看版本更新
         */
        private val versionLayout: RelativeLayout = getView(R.id.rlVertical)
        /**
         * 帮助与反馈
         */
        private val helpFeedbackLayout: RelativeLayout = getView(R.id.viewHelpFeedback)
        private val helpView = getView<View>(R.id.viewHelp)
        private val disclaimerView = getView<View>(R.id.viewDisclaimer)
        private val problemFeedbackView = getView<View>(R.id.viewProblemFeedback)
        private val checkSwitch: CommonSwitch = getView(R.id.buttonCheck)
        private val shockSwitch: CommonSwitch = getView(R.id.buttonSwitch)

        fun setupListeners() {
            EventBus.getDefault().register(this)
            // The version text is read once at setup and not refreshed later.
            versionText.text = getAppVersion(context, "com.garberix.emu")
            // Both switches start from the stored values, and the listeners below write every
            // change straight back.
            checkSwitch.setStatus(isAutoSave())
            shockSwitch.setStatus(iShock())
            alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    // The text updates only when the touch ends, not while dragging; progress 50
                    // becomes 50.0f and shows as "50.0%".
                    percentText.text = (seekBar.progress * 1.0f).toString() + "%"
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {

                }
            })

            checkSwitch.setOnSwitchChangeListener(object : CommonSwitch.OnSwitchChangeListener {
                override fun switchChange(open: Boolean) {
                    putAutoSave(open)
                }
            })

            shockSwitch.setOnSwitchChangeListener(object : CommonSwitch.OnSwitchChangeListener {
                override fun switchChange(open: Boolean) {
                    putShock(open)
                }
            })

            helpView.setOnClickListener {
                EventBus.getDefault().post(MenuEvent(true))
                // The help screen starts 180 ms later through a Handler on this thread, after
                // MenuEvent(true) has been posted; the report call runs at once, before the screen
                // opens.
                Handler().postDelayed({
                    HelpActivity.start(helpView.context)
                }, 180)
                EventReporter.instance.reportHelp()
            }

            versionLayout.setOnClickListener {
                // The flag is set before the upgrade checks start, so it is already in place for
                // whatever they trigger.
                setShowTipOfClick(true)
                EventBus.getDefault().post(MenuEvent(true))
                Beta.checkUpgrade()
                Beta.checkAppUpgrade()
            }

            // The help-and-feedback entry and the back arrow only swap panels locally and post no
            // event.
            helpFeedbackLayout.setOnClickListener { showSecondLayout() }

            backButton.setOnClickListener { showFirstLayout() }

            postbarLayout.setOnClickListener {
                //用第三方浏览器打开web地址
                jumpWebBrower(currActivity, "https://tieba.baidu.com/f?kw=%E8%B6%85%E8%83%BD%E6%A8%A1%E6%8B%9F%E5%99%A8&ie=utf-8")
            }

            disclaimerView.setOnClickListener {
                EventBus.getDefault().post(MenuEvent(true))
                // currActivity is a BaseActivity, so already an AppCompatActivity. The download
                // instructions dialog opens only after the disclaimer completes.
                DisclaimerDialog.newInstance(true).withActivity(currActivity).setListener(
                        object : DisclaimerDialog.OnCompleteListener {
                            override fun complete() {
                                DownloadInstructionsDialog.newInstance(true).withActivity(currActivity).showDialog()
                            }

                        }
                ).showDialog()
            }

            problemFeedbackView.setOnClickListener {
                EventBus.getDefault().post(MenuEvent(true))
                // Uses the same delayed start as the help entry and takes its context from
                // helpView.
                Handler().postDelayed({
                    ProblemFeedbackActivity.start(helpView.context)
                }, 180)
            }
        }

        /**
         * After either method runs, exactly one of the two panels is visible.
         */
        private fun showFirstLayout() {
            firstLayout.visibility = View.VISIBLE
            secondLayout.visibility = View.GONE
        }

        fun showSecondLayout() {
            firstLayout.visibility = View.GONE
            secondLayout.visibility = View.VISIBLE
        }


        /**
         * Runs on the main thread whenever SettingDrawerFirstLayout is posted; the event's
         * contents are not read.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun openFirst(firstLayout: SettingDrawerFirstLayout) = showFirstLayout()

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun openSecond(secondLayout: SettingDrawerSecondLayout) = showSecondLayout()

        fun unregisterEvents() {
            EventBus.getDefault().unregister(this)
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        fun isShowUpgradeHint(event: UpgradePropmtEvent) {
            // The hint follows the flag of each event as it arrives, so the latest event decides.
            if (event.isUpgradePropmt) {
                upgradeHintText.visibility = View.VISIBLE
            } else {
                upgradeHintText.visibility = View.GONE
            }
        }
    }
}
