package com.garberix.emu.main.model.event

/**
 *@描述: 侧边菜单检查更新提示事件，[isUpgradePropmt]为true指更新提示红点显示，否则为隐藏
 */
class UpgradePropmtEvent(val isUpgradePropmt: Boolean)
