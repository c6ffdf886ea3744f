package com.garberix.emu.main.model.event

/**
 * [isSuccess] true代表wifi可以正常使用，否则，没有可用的wifi网络
 */
class MarketWifiChangedEvent(
        var isSuccess: Boolean
)
