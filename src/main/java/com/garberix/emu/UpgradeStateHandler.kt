/*
 * Turns Bugly upgrade state callbacks into UpgradePropmtEvent posts on the default EventBus. It
 * posts true after a successful upgrade, and false on failure or when there is no new version.
 */
package com.garberix.emu

import com.garberix.emu.main.model.event.UpgradePropmtEvent
import com.tencent.bugly.beta.upgrade.UpgradeStateListener

import org.greenrobot.eventbus.EventBus

class UpgradeStateHandler : UpgradeStateListener {


    override fun onUpgradeSuccess(p0: Boolean) {
        EventBus.getDefault().post(UpgradePropmtEvent(true))
    }

    override fun onUpgradeFailed(p0: Boolean) {
        EventBus.getDefault().post(UpgradePropmtEvent(false))
    }

    /**
     * Progress and download completion post nothing.
     */
    override fun onUpgrading(p0: Boolean) {}

    override fun onDownloadCompleted(p0: Boolean) {
    }

    override fun onUpgradeNoVersion(p0: Boolean) {
        EventBus.getDefault().post(UpgradePropmtEvent(false))

    }
}
