/*
 * Stores and serves three separate groups of settings, each made of a left map string, a right map
 * string and a rocker flag, all kept through SpAPI. The URI path picks the group. insert copies
 * the group's values out of the given ContentValues into SpAPI under fixed keys, and query reads
 * those same keys back. query returns the values in the extras Bundle of a DataCursor, not as
 * cursor rows. Each group's keys carry its own prefix (single_, double_, default_), so writing one
 * group never overwrites another.
 */
package com.garberix.emu.cache.content

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.garberix.base.api.SpAPI

class DataProvider : ContentProvider() {

    companion object {
        const val PATH_SINGLE = "single"
        const val PATH_DOUBLE = "double"
        const val PATH_DEFAULT = "default"
        const val URI_SINGLE_CODE = 1
        const val URI_DOUBLE_CODE = 2
        const val URI_DEFAULT_CODE = 3
    }

    /**
     * Built in onCreate. Until then the safe calls below leave match null, which selects no
     * branch.
     */
    private var sUriMatcher: UriMatcher? = null

    override fun onCreate(): Boolean {

        sUriMatcher = UriMatcher(UriMatcher.NO_MATCH)
        sUriMatcher?.addURI(ProcessDataManager.AUTHORITY, PATH_SINGLE, URI_SINGLE_CODE)
        sUriMatcher?.addURI(ProcessDataManager.AUTHORITY, PATH_DOUBLE, URI_DOUBLE_CODE)
        sUriMatcher?.addURI(ProcessDataManager.AUTHORITY, PATH_DEFAULT, URI_DEFAULT_CODE)

        return false
    }


    /**
     * The ContentValues keys must be spelled exactly like the stored keys. Unknown URIs write
     * nothing, and null is returned in every case instead of a row Uri.
     */
    override fun insert(uri: Uri?, values: ContentValues): Uri? {
        val match = sUriMatcher?.match(uri)
        if (match == URI_SINGLE_CODE) {
            SpAPI.putString("single_left_map", values.getAsString("single_left_map"))
            SpAPI.putString("single_right_map", values.getAsString("single_right_map"))
            SpAPI.putBoolean("single_is_rocker", values.getAsBoolean("single_is_rocker"))
        } else if (match == URI_DOUBLE_CODE) {
            SpAPI.putString("double_left_map", values.getAsString("double_left_map"))
            SpAPI.putString("double_right_map", values.getAsString("double_right_map"))
            SpAPI.putBoolean("double_is_rocker", values.getAsBoolean("double_is_rocker"))
        } else if (match == URI_DEFAULT_CODE) {
            SpAPI.putString("default_left_map", values.getAsString("default_left_map"))
            SpAPI.putString("default_right_map", values.getAsString("default_right_map"))
            SpAPI.putBoolean("default_is_rocker", values.getAsBoolean("default_is_rocker"))
        }
        return null
    }

    override fun query(
        uri: Uri?,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor {

        // A cursor is returned for every URI. For an unmatched URI, no extras are assigned to it.
        val dataCursor = DataCursor()

        val match = sUriMatcher?.match(uri)

        // A fresh Bundle is made for each query, so one call's values never leak into another's.
        val extras = Bundle()
        if (match == URI_SINGLE_CODE) {

            extras.putString("single_left_map", SpAPI.getString("single_left_map"))
            extras.putString("single_right_map", SpAPI.getString("single_right_map"))
            extras.putBoolean("single_is_rocker", SpAPI.getBoolean("single_is_rocker"))

            dataCursor.extras = extras

        } else if (match == URI_DOUBLE_CODE) {

            extras.putString("double_left_map", SpAPI.getString("double_left_map"))
            extras.putString("double_right_map", SpAPI.getString("double_right_map"))
            extras.putBoolean("double_is_rocker", SpAPI.getBoolean("double_is_rocker"))

            dataCursor.extras = extras

        } else if (match == URI_DEFAULT_CODE) {

            extras.putString("default_left_map", SpAPI.getString("default_left_map"))
            extras.putString("default_right_map", SpAPI.getString("default_right_map"))
            extras.putBoolean("default_is_rocker", SpAPI.getBoolean("default_is_rocker"))

            dataCursor.extras = extras
        }


        return dataCursor
    }

    /**
     * The MIME type is never reported, and delete and update below change nothing and report zero
     * rows.
     */
    override fun getType(uri: Uri?): String? = null

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int = 0


    override fun update(
        uri: Uri?,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0


}
