/*
 * Event whose type is fixed at construction from the companion constants; json stays null unless
 * the second constructor is used.
 */
package com.garberix.emu.main.model.event

class ScanEvent{
    val mType: Int
    var json: String? = null
    constructor(type: Int){
        mType = type
    }
    constructor(type: Int, json: String?): this(type){
        this.json = json
    }
    companion object {
        const val TYPE_DEFAULF = 0
        const val TYPE_RESULT = 1
        const val TYPE_SETTING = 2
    }
}
