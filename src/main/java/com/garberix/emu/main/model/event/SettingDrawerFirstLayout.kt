/*
 * Empty event; HomeViewHolder posts it whenever the drawer closes.
 */
package com.garberix.emu.main.model.event

class SettingDrawerFirstLayout
