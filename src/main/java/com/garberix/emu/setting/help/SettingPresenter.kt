/*
 * Switches the settings screen between key-layout fragments and their skin versions, keyed by a
 * page number, and saves the chosen layout's screen geometry on save. showPage maps the activity's
 * starting page to a fragment. changeSkin toggles between a plain page (1 to 5) and its skin
 * partner (9 to 13). Every switch rewrites page, animEnabled and extended together before calling
 * model.init. On save, resolveSkinName turns the current page into a game type and fills the
 * geometry fields as a side effect, and saveSkinData2 then writes them; reset and save also
 * broadcast SettingEvent actions over EventBus.
 */
package com.garberix.emu.setting.help

import android.util.Log
import android.view.View
import com.garberix.base.common.BasePresenter
import com.garberix.base.sdk.getPage
import com.garberix.base.sdk.getPassJson
import com.garberix.base.sdk.getString
import com.garberix.emu.R
import com.garberix.emu.cache.deleteGameSkinTypeByType
import com.garberix.emu.cache.insertGameSkinData
import com.garberix.emu.cache.insertOrReplaceSkinType
import com.garberix.emu.game.model.bean.GameSkinData
import com.garberix.emu.game.model.bean.GameSkinType
import com.garberix.emu.setting.model.SettingModel
import com.garberix.emu.setting.model.event.SettingEvent
import com.garberix.emu.setting.ui.activity.SettingActivity
import com.garberix.emu.setting.ui.fragment.DefaultHandleFragment
import com.garberix.emu.setting.ui.fragment.DoubleHandleFragment
import com.garberix.emu.setting.ui.fragment.SingleHandleFragment
import com.garberix.emu.setting.ui.fragment.KeyContentFcSkinFragment
import com.garberix.emu.setting.ui.fragment.KeyContentGbaSkinFragment
import com.garberix.emu.setting.ui.fragment.KeyFcFragment2
import com.garberix.emu.setting.ui.fragment.KeyGbaFragment2
import com.garberix.emu.setting.ui.fragment.KeyMdFragment2
import com.garberix.emu.setting.ui.fragment.PspKeyFragment
import com.garberix.emu.setting.ui.fragment.MdSkinKeyContentFragment
import com.garberix.emu.setting.ui.fragment.PspSkinKeyContentFragment
import com.garberix.emu.setting.ui.fragment.NesKeyFragment
import com.garberix.emu.setting.ui.fragment.NesSkinKeyContentFragment
import com.garberix.emu.setting.ui.fragment.VirtualKeyFragment
import com.garberix.emu.window.LoadingDialog
import org.greenrobot.eventbus.EventBus

class SettingPresenter(

    activity: SettingActivity

) : BasePresenter<SettingActivity>(activity), SettingModel.Presenter {

    private var model: SettingModel.Model? = null

    /**
     * Current page number. It is the key for both changeSkin and resolveSkinName, so it must
     * change whenever a different fragment is shown.
     */
    private var page: Int = 0

    /**
     * Passed to model.init with each fragment; only skin pages 9 to 13 set it to true.
     */
    private var extended: Boolean = false

    /**
     * marginTop, screenWidth and screenHeight are filled by resolveSkinName just before
     * saveSkinData2 copies them into the stored skin data. Between saves they keep the values from
     * the last call.
     */
    private var marginTop: Int = 0

    private var screenWidth: Int = 0

    private var screenHeight: Int = 0

    private val tag: String = this.javaClass.simpleName

    /**
     * False for handle pages 6 to 8. On those pages, clicks on the background do not start the
     * model's animation.
     */
    private var animEnabled: Boolean = true

    /**
     * Milliseconds before the loading dialog's timeout finishes the screen after a save.
     */
    private val finishDelay = 2800L

    override fun init(model: SettingModel.Model?) {
        this.model = model
        // The starting page comes from the activity; any number without a branch falls to the
        // default virtual key page.
        showPage(activity.getPage())
    }

    /**
     * 显示指定页面
     */
    private fun showPage(page: Int) {
        // Pages 1 to 5 are plain key layouts and 6 to 8 are handle layouts built without the
        // passed JSON. Pages 9 to 13 are skin layouts, shown with extended set.
        when(page) {
            1 -> {
                this.page = 1
                this.animEnabled = true
                this.extended = false
                model?.init(KeyMdFragment2.newInstance(activity.getPassJson()), extended)
            }
            2 -> {
                this.page = 2
                this.animEnabled = true
                this.extended = false
                model?.init(PspKeyFragment.newInstance(activity.getPassJson()), extended)
            }
            3 -> {
                this.page = 3
                this.animEnabled = true
                this.extended = false
                model?.init(KeyFcFragment2.newInstance(activity.getPassJson()), extended)
            }
            4 -> {
                this.page = 4
                this.animEnabled = true
                this.extended = false
                model?.init(KeyGbaFragment2.newInstance(activity.getPassJson()), extended)
            }
            5 -> {
                this.page = 5
                this.animEnabled = true
                this.extended = false
                model?.init(NesKeyFragment.newInstance(activity.getPassJson()), extended)
            }
            6 -> {
                this.page = 6
                this.animEnabled = false
                this.extended = false
                model?.init(SingleHandleFragment.newInstance(), extended)
            }
            7 -> {
                this.page = 7
                this.animEnabled = false
                this.extended = false
                model?.init(DoubleHandleFragment.newInstance(), extended)
            }
            8 -> {
                this.page = 8
                this.animEnabled = false
                this.extended = false
                model?.init(DefaultHandleFragment.newInstance(), extended)
            }
            9 -> {
                this.page = 9
                this.animEnabled = true
                this.extended = true
                model?.init(KeyContentGbaSkinFragment.newInstance(activity.getPassJson()), extended)
            }
            10 -> {
                this.page = 10
                this.animEnabled = true
                this.extended = true
                model?.init(MdSkinKeyContentFragment.newInstance(activity.getPassJson()), extended)
            }
            11 -> {
                this.page = 11
                this.animEnabled = true
                this.extended = true
                model?.init(PspSkinKeyContentFragment.newInstance(activity.getPassJson()), extended)
            }
            12 -> {
                this.page = 12
                this.animEnabled = true
                this.extended = true
                model?.init(KeyContentFcSkinFragment.newInstance(activity.getPassJson()), extended)
            }
            13 -> {
                this.page = 13
                this.animEnabled = true
                this.extended = true
                model?.init(NesSkinKeyContentFragment.newInstance(activity.getPassJson()), extended)
            }
            else -> {
                // This branch leaves animEnabled at its previous value.
                this.page = 0
                this.extended = false
                model?.init(VirtualKeyFragment.newInstance(), extended)
            }
        }
    }

    override fun handleClick(v: View?) {
        when (v?.id) {

            R.id.buttonReset -> {
                // Action 1 makes the shown fragment put its keys back to their defaults.
                EventBus.getDefault().post(SettingEvent(1))
            }
            R.id.buttonSave -> {
                // Saving runs before the event and the dialog, so the stored skin data is written
                // before the screen finishes.
                saveSkinData2()
                // Action 2 carries the model's current alpha value to subscribers.
                postSettingEvent(2, model?.getAlpha()!!)
                // The dialog's timeout callback calls finish after finishDelay, so the screen
                // closes on its own once the saving message has shown.
                LoadingDialog.getInstance()
                        .withActivity(activity)
                        .startTimer(object : LoadingDialog.Callback {
                            override fun onTimeout() {
                                finish()
                            }
                        }, finishDelay)
                        .setMessage(getString(R.string.tip_saving))
                        .showDialog()
            }
            R.id.ivBackground -> {
                if (animEnabled) model?.startAnim()
            }
            R.id.buttonChangeSkin -> {
                // Passes the current page; changeSkin replaces it with its partner page.
                changeSkin(page)
            }
            else -> {
            }
        }
    }


    /**
     * 保存皮肤数据
     */
    private fun saveSkinData2() {

        // For pages with no mapping (0 and 6 to 8) this is null and nothing is stored, though the
        // save event and dialog still follow.
        val skinName = resolveSkinName(page)

        skinName?.let {
            val skinData = GameSkinData()
            skinData.gameType = it
            skinData.gameScreenMarginTop = marginTop
            skinData.gameScreenWidth = screenWidth
            skinData.gameScreenHeight= screenHeight
            insertGameSkinData(skinData)

            Log.e(tag, "saveSkinData(): ${it}")

            // A skin name is recorded as a skin type, while a plain name instead deletes the skin
            // type of its partner. Example: page 10 yields "PicoDrive_Skin", which contains "Skin"
            // and is inserted; page 1 yields "PicoDrive", which deletes the "PicoDrive_Skin" row.
            if (it.contains("Skin")) {
                val data = GameSkinType()
                data.skinType = it
                insertOrReplaceSkinType(data)
            } else {
                when (it) {
                    "PPSSPP" -> {
                        deleteGameSkinTypeByType("PPSSPP_Skin")
                    }
                    "FB Alpha 2012" -> {
                        // Unlike the other partners, this name uses a space, matching what
                        // resolveSkinName returns for page 12.
                        deleteGameSkinTypeByType("FB Alpha 2012 Skin")
                    }
                    "mGBA" -> {
                        deleteGameSkinTypeByType("mGBA_Skin")
                    }
                    "PicoDrive" -> {
                        deleteGameSkinTypeByType("PicoDrive_Skin")
                    }
                    "FCEUmm" -> {
                        deleteGameSkinTypeByType("FCEUmm_Skin")
                    }
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * 发送带参数的设置事件
     */
    private fun postSettingEvent(type: Int, value: Float) {
        // Unlike the reset event, this one carries a value along with its action type.
        EventBus.getDefault().post(SettingEvent(type, value))
    }

    /**
     * 改变皮肤
     */
    private fun changeSkin(page: Int) {

        // Toggles the pairs 1↔10, 2↔11, 3↔12, 4↔9 and 5↔13. For example, on page 4 a press shows
        // KeyContentGbaSkinFragment and sets page 9, and the next press returns to page 4. Pages 0
        // and 6 to 8 match no branch, so nothing changes.
        when (page) {

            1 -> {
                this.page = 10
                this.animEnabled = true
                this.extended = true
                model?.init(MdSkinKeyContentFragment.newInstance(activity.getPassJson()), extended)
            }

            2 -> {
                this.page = 11
                this.animEnabled = true
                this.extended = true
                model?.init(PspSkinKeyContentFragment.newInstance(activity.getPassJson()), extended)
            }

            3 -> {
                this.page = 12
                this.animEnabled = true
                this.extended = true
                model?.init(KeyContentFcSkinFragment.newInstance(activity.getPassJson()), extended)
            }

            4 -> {
                this.page = 9
                this.animEnabled = true
                this.extended = true
                model?.init(KeyContentGbaSkinFragment.newInstance(activity.getPassJson()), extended)
            }

            5 -> {
                this.page = 13
                this.animEnabled = true
                this.extended = true
                model?.init(NesSkinKeyContentFragment.newInstance(activity.getPassJson()), extended)
            }

            9 -> {
                this.page = 4
                this.animEnabled = true
                this.extended = false
                model?.init(KeyGbaFragment2.newInstance(activity.getPassJson()), extended)
            }

            10 -> {
                this.page = 1
                this.animEnabled = true
                this.extended = false
                model?.init(KeyMdFragment2.newInstance(activity.getPassJson()), extended)
            }

            11 -> {
                this.page = 2
                this.animEnabled = true
                this.extended = false
                model?.init(PspKeyFragment.newInstance(activity.getPassJson()), extended)
            }

            12 -> {
                this.page = 3
                this.animEnabled = true
                this.extended = false
                model?.init(KeyFcFragment2.newInstance(activity.getPassJson()), extended)
            }

            13 -> {
                this.page = 5
                this.animEnabled = true
                this.extended = false
                model?.init(NesKeyFragment.newInstance(activity.getPassJson()), extended)
            }

        }
    }

    /**
     * 获取皮肤游戏名称
     */
    private fun resolveSkinName(page: Int?) = when (page) {
        // Each branch sets the three geometry fields before yielding the name. Plain pages store
        // zeros and skin pages fixed values; for example, page 10 sets 55, 357 and 267 and yields
        // "PicoDrive_Skin".
        1 -> {
            marginTop = 0
            screenWidth = 0
            screenHeight = 0
            "PicoDrive"
        }
        10 -> {
            marginTop = 55
            screenWidth = 357
            screenHeight = 267
            "PicoDrive_Skin"
        }
        3 -> {
            marginTop = 0
            screenWidth = 0
            screenHeight = 0
            "FB Alpha 2012"
        }
        12 -> {
            marginTop = 95
            screenWidth = 364
            screenHeight = 263
            "FB Alpha 2012 Skin"
        }
        2 -> {
            marginTop = 0
            screenWidth = 0
            screenHeight = 0
            "PPSSPP"
        }
        11 -> {
            marginTop = 50
            screenWidth = 470
            screenHeight = 280
            "PPSSPP_Skin"
        }
        4 -> {
            marginTop = 0
            screenWidth = 0
            screenHeight = 0
            "mGBA"
        }
        9 -> {
            marginTop = 60
            screenWidth = 370
            screenHeight = 320
            "mGBA_Skin"
        }
        5 -> {
            marginTop = 0
            screenWidth = 0
            screenHeight = 0
            "FCEUmm"
        }
        13 -> {
            marginTop = 40
            screenWidth = 400
            screenHeight = 280
            "FCEUmm_Skin"
        }

        else -> {
            // Gives no name for pages 0 and 6 to 8, and the geometry fields keep whatever an
            // earlier call set.
            null
        }
    }
}
