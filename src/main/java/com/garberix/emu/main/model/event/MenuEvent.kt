/*
 * Event carrying a single flag, isClose, about a menu's state.
 */
package com.garberix.emu.main.model.event

class MenuEvent(val isClose: Boolean)
