/*
 * Holds a nullable JSON string in the mutable keyJson field.
 */
package com.garberix.emu.setting.model.event

class KeyJsonEvent(
    var keyJson: String?
)
