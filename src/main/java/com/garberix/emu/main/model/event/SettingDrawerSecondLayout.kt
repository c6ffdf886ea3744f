/*
 * Empty marker event class with no fields or behaviour.
 */
package com.garberix.emu.main.model.event

class SettingDrawerSecondLayout
