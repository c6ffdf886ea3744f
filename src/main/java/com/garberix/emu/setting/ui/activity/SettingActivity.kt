/*
 * Hosts the settings screen: SettingPresenter drives it through the SettingModel.Model callbacks,
 * and SettingViewHolder owns the views, including an alpha value that can be read, set and
 * animated. The launchers put a page number and a boolean flag in the intent, plus either a game
 * type or a mapping as JSON. init uses that flag to set up the holder, then swaps the given
 * fragment into R.id.fragment_content. Alpha changes also arrive as EventBus AlphaEvents.
 */
package com.garberix.emu.setting.ui.activity

import android.content.Intent
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import com.garberix.base.common.BaseActivity
import com.garberix.base.sdk.createView
import com.garberix.base.sdk.getBoolean
import com.garberix.base.sdk.getFalse
import com.garberix.base.sdk.getTrue
import com.garberix.base.sdk.passBoolean
import com.garberix.base.sdk.passJson
import com.garberix.base.sdk.passPage
import com.garberix.base.sdk.switchFragment
import com.garberix.emu.R
import com.garberix.emu.game.model.bean.Mapping
import com.garberix.emu.setting.help.SettingPresenter
import com.garberix.emu.setting.model.SettingModel
import com.garberix.emu.setting.model.event.AlphaEvent
import com.garberix.emu.setting.model.viewholder.SettingViewHolder
import com.garberix.emu.tools.getJson
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SettingActivity :BaseActivity(),SettingModel.Model{
    private var viewHolder : SettingViewHolder?=null
    private var presenter: SettingModel.Presenter? = null
    override fun getContentView() : View? = createView(R.layout.activity_setting)
    /**
     * Registers with EventBus first so AlphaEvents can reach the holder; the matching unregister
     * is in onDestroy, without which the bus would keep holding this activity.
     */
    override fun initView(view: View) {
        EventBus.getDefault().register(self())
        presenter = SettingPresenter(self())
        viewHolder = SettingViewHolder(view)
        presenter?.init(self())
    }
    override fun init(fragment: Fragment,isSkinLayout: Boolean) {
        // The flag read from the intent selects the holder layout: true when started with a game
        // type (the handle pages, which have no key alpha), false when started with a mapping.
        viewHolder?.init(getBoolean(),self())
        // True when either holds: a mapping start with no skin layout gives false, while any
        // game-type start gives true.
        viewHolder?.setViewAlpha(isSkinLayout || getBoolean())
        switchFragment(supportFragmentManager, R.id.fragment_content,fragment)
    }
    override fun onClick(v: View?) {
        presenter?.handleClick(v)
    }
    override fun getAlpha(): Float?{
       return viewHolder?.getAlpha()
    }
    override fun startAnim() {
        viewHolder?.anim()
    }

    /**
     * Delivered on the main thread whatever thread posted the event, so it may touch views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onAlphaChangeThread(event: AlphaEvent){
        viewHolder?.setAlpha(event.value)
    }

    private fun self() = this
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(self())
    }
    companion object Launcher{
        fun startWithType(activity: BaseActivity, page: Int, gameType: String?) {
            Log.e("gameType", "" + gameType)
            val intent = Intent(activity, SettingActivity::class.java)
            intent.passPage(page)
            intent.passBoolean(getTrue())
            intent.putExtra("game_type", gameType)
            activity.startActivity(intent)
        }
        fun startWithMapping(activity: BaseActivity,page:Int, mapping: Mapping?){
            val intent = Intent(activity,SettingActivity::class.java)
            intent.passPage(page)
            intent.passBoolean(getFalse())
            intent.passJson(getJson(mapping))
            activity.startActivity(intent)
        }
    }
}
