/*
 * Offers one shared object for writing and reading the three DataProvider setting groups through
 * their content URIs. init must be called first: it takes the application's ContentResolver and
 * registers a DataObserver on each URI. Until then, every put call does nothing and every getter
 * returns null. Writes go through insert. Reads go through query and take the extras Bundle from
 * the returned cursor.
 */
package com.garberix.emu.cache.content

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.garberix.base.sdk.getApplication

class ProcessDataManager {

    companion object {

        /**
         * The holder object is initialised on first access, so the instance is created only once,
         * lazily.
         */
        fun build(): ProcessDataManager = SingletonHolder.instance

        const val AUTHORITY = "com.garberix.dataProvider"

        private object SingletonHolder {
            val instance: ProcessDataManager = ProcessDataManager()
        }

    }

    private var dataResolver: ContentResolver? = null

    /**
     * Handler() with no arguments binds to the current thread's Looper and throws on a thread that
     * has none. The first build() call must therefore happen on a Looper thread.
     */
    private var handler = Handler()

    private val PROCESS_SINGLE_HANDLER_URI = Uri.parse("content://$AUTHORITY/${DataProvider.PATH_SINGLE}")

    private val PROCESS_DOUBLE_HANDLER_URI = Uri.parse("content://$AUTHORITY/${DataProvider.PATH_DOUBLE}")

    private val PROCESS_DEFAULT_HANDLER_URI = Uri.parse("content://$AUTHORITY/${DataProvider.PATH_DEFAULT}")


    fun init(): ProcessDataManager {
        dataResolver = getApplication().contentResolver
        // Passing true also delivers changes for URIs below each path.
        dataResolver?.registerContentObserver(
            PROCESS_SINGLE_HANDLER_URI,
            true,
            DataObserver(handler)
        )
        dataResolver?.registerContentObserver(
            PROCESS_DOUBLE_HANDLER_URI,
            true,
            DataObserver(handler)
        )
        dataResolver?.registerContentObserver(
            PROCESS_DEFAULT_HANDLER_URI,
            true,
            DataObserver(handler)
        )
        return this
    }

    private fun getData(uri: Uri): Bundle? {
        var data: Bundle? = null
        val cursor = dataResolver?.query(uri, null, null, null, null)
        // The extras are taken before close. The result is null when init has not run or the query
        // returns no cursor.
        cursor?.let { data = it.extras }
        cursor?.close()
        return data
    }

    fun putSingleHandle(content: ContentValues) {
        dataResolver?.insert(PROCESS_SINGLE_HANDLER_URI, content)
    }

    val singleHandle: Bundle? get() {
        return getData(PROCESS_SINGLE_HANDLER_URI)
    }

    fun putDoubleHandle(content: ContentValues) {
        dataResolver?.insert(PROCESS_DOUBLE_HANDLER_URI, content)
    }

    val doubleHandle: Bundle? get() {
        return getData(PROCESS_DOUBLE_HANDLER_URI)
    }

    fun putDefaultHandle(content: ContentValues) {
        dataResolver?.insert(PROCESS_DEFAULT_HANDLER_URI, content)
    }

    val defaultHandle: Bundle? get() {
        return getData(PROCESS_DEFAULT_HANDLER_URI)
    }

    /**
     * Returns the whole single-path Bundle, the same as singleHandle, not just the left map.
     */
    fun getSingleLeftMap(): Bundle? {
        return getData(PROCESS_SINGLE_HANDLER_URI)
    }

    /**
     * Like getSingleLeftMap, this returns the whole double-group Bundle, the same as doubleHandle.
     */
    fun getDoubleLeftMap(): Bundle? {
        return getData(PROCESS_DOUBLE_HANDLER_URI)
    }


}
