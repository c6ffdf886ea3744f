/*
 * Wraps one process-wide SharedPreferences file behind static typed getters and setters. init must
 * run first and stores the preferences in a companion field. Every read checks that field and
 * returns the caller's default when isNull reports it unset. Every write takes a fresh editor from
 * the field and applies the change. Before init, edit is null, so writes do nothing.
 */
package com.garberix.base.api

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

@SuppressLint("CommitPrefEdits")
class SpAPI {
    companion object {
        /**
         * Shared by all callers; stays null until init and is replaced if init runs again with
         * another name.
         */
        private var prefs: SharedPreferences? = null
        /**
         * Recomputed on each access, so each put method works on its own new editor and never
         * shares pending edits with another call.
         */
        private val edit: SharedPreferences.Editor?
            get() = prefs?.edit()

        fun init(context: Context, prefsname: String) {
            // Opens or creates the named file with MODE_MULTI_PROCESS; calling init again switches
            // every later read and write to that file.
            prefs = context.getSharedPreferences(
                prefsname,
                Context.MODE_MULTI_PROCESS
            )
        }

        fun getBoolean(key: String, defaultVal: Boolean): Boolean {
            return if (isNull(prefs)) defaultVal else prefs!!.getBoolean(key, defaultVal)
        }

        fun getBoolean(key: String): Boolean {
            return getBoolean(key, false)
        }


        fun getString(key: String, defaultVal: String?): String? {
            return if (isNull(prefs)) defaultVal else prefs!!.getString(key, defaultVal)
        }

        fun getString(key: String): String? {
            return getString(key, null)
        }


        fun getInt(key: String, defaultVal: Int): Int {
            return if (isNull(prefs)) {
                Log.e("init fail", "prefs is null  " + (prefs == null))
                defaultVal
            } else prefs!!.getInt(key, defaultVal)
        }

        fun getInt(key: String): Int {
            return getInt(key, 0)
        }


        fun getFloat(key: String, defaultVal: Float): Float {
            return if (isNull(prefs)) defaultVal else prefs!!.getFloat(key, defaultVal)
        }

        fun getFloat(key: String): Float {
            return getFloat(key, 0F)
        }


        fun getLong(key: String, defaultVal: Long): Long {
            return if (isNull(prefs)) defaultVal else prefs!!.getLong(key, defaultVal)
        }

        fun getLong(key: String): Long {
            return getLong(key, 0L)
        }


        fun getSet(key: String): Set<String> {
            // A fresh empty set is both the default passed to getStringSet and the result when
            // prefs is unset, so callers get an empty set for a missing key.
            val set = hashSetOf<String>()
            return if (isNull(prefs)) set else prefs!!.getStringSet(key, set)
        }


        fun putString(key: String, value: String?) {
            edit?.run {
                if (isNoneNull(this)) {
                    putString(key, value)
                    // apply updates the in-memory values at once and writes to disk in the
                    // background, so a read right after sees the new value.
                    apply()
                }
            }
        }

        fun putInt(key: String, value: Int) {
            edit?.run {

                if (isNoneNull(this)) {
                    Log.e("init success", "value  " + value + "  " + key)
                    putInt(key, value)
                    apply()
                }
            }
        }

        fun putFloat(key: String, value: Float) {
            edit?.run {
                if (isNoneNull(this)) {
                    putFloat(key, value)
                    apply()
                }
            }
        }

        fun putLong(key: String, value: Long) {
            edit?.run {
                if (isNoneNull(this)) {
                    putLong(key, value)
                    apply()
                }
            }
        }

        fun putBoolean(key: String, value: Boolean) {
            edit?.run {
                if (isNoneNull(this)) {
                    putBoolean(key, value)
                    apply()
                }
            }
        }

        fun putSet(key: String, set: Set<String>) {
            edit?.run {
                if (isNoneNull(this)) {
                    this.putStringSet(key, set)
                    apply()
                }
            }
        }
    }
}
