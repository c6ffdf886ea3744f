/*
 * Describes one downloadable app or game. Every property is nullable and starts as null, so an
 * instance can be built empty and filled in field by field, and each value must be null-checked
 * when read.
 */
package com.garberix.emu.room.model.bean

class GameInfoDataBean {
    var CategoryName: String? = null
    var Size: String? = null
    var Provider: String? = null
    var AppIcon: String? = null
    var Description: String? = null
    var PkgName: String? = null
    var Introduction: String? = null
    var VersionName: String? = null
    var UpdatedAt: Long? = null
    var AppName: String? = null
    var Tags: MutableList<String>? = null
    var DownloadURL: String? = null
    var AppType: Int? = null
    var TiebaUrl: String? = null
    var VersionCode: Int? = null
}
