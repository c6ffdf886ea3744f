/*
 * Event object carrying a list of file beans for adding games.
 */
package com.garberix.emu.main.model.event

import com.garberix.base.systembean.FileBean

class AddGameEvent(var gameList: List<FileBean>)
