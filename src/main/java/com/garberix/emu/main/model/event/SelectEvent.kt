/*
 * Event whose mutable way field holds one of the companion type constants. Depending on the
 * constructor it also carries json, or a file name and path, leaving the rest null.
 */
package com.garberix.emu.main.model.event

class SelectEvent{
    companion object {
        const val TYPE_DEFAULT = 0
        const val TYPE_ROOT = 1
        const val TYPE_BD = 2
        const val TYPE_QQ = 3
        const val TYPE_RESULT = 4
    }
    var way = TYPE_DEFAULT
    var json: String? = null
    var fileName: String? = null
    var filePath: String? = null
    constructor(type: Int){
        way = type
    }
    constructor(type: Int, json: String?) : this(type){
        this.json = json
    }
    constructor(type: Int, name: String?, path: String?): this(type){
        fileName = name
        filePath = path
    }
}
