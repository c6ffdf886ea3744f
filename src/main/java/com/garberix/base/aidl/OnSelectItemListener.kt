/*
 * Generic single-method interface that hands one item of type T to its implementer.
 */
package com.garberix.base.aidl

interface OnSelectItemListener<T> {
    fun selectItem(bean: T)
}
