/*
 * Exercises the top-level list and text helpers of this package under Robolectric: paging a list,
 * reading by index without exceptions, and deciding when text counts as empty.
 */
package com.garberix.base.api

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataAPITest {

    @Test
    fun pagesAListAndCountsItsPages() {
        val list = (0 until 10).toList()
        // 10 items in pages of 4 make 3 pages, the last one short.
        assertEquals(3, getLimit(list, 4))
        assertEquals(listOf(0, 1, 2, 3), getChildList(list, 0, 4))
        assertEquals(listOf(8, 9), getChildList(list, 2, 4))
        // Page 3 starts past the end and gives null, not an empty list.
        assertNull(getChildList(list, 3, 4))
        assertEquals(0, getLimit(null as List<Int>?, 4))
    }

    @Test
    fun readsByIndexWithoutThrowing() {
        val list = listOf("a", "b")
        assertEquals("b", list.getObj(1))
        // An index past the end, a negative index and a null list all give null instead of
        // throwing. An IntArray out of range gives -1.
        assertNull(list.getObj(2))
        assertNull(list.getObj(-1))
        assertNull((null as List<String>?).getObj(0))
        assertEquals(-1, intArrayOf(5).getObj(1))
        assertEquals(0, getSize(null as List<String>?))
    }

    @Test
    fun treatsBlankNullAndEmptyJsonAsEmptyText() {
        assertTrue(isNullString(null))
        assertTrue(isNullString("  "))
        // Blank text, the word null and an empty JSON object all count as empty. An object with a
        // field does not.
        assertTrue(isNullString("null"))
        assertTrue(isNullString("{}"))
        assertFalse(isNullString("{\"a\":1}"))
        // Two nulls are not equal for isEquals.
        assertFalse(isEquals(null, null))
    }
}
